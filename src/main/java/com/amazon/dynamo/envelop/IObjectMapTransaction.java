/*
 * Marker interface with no members; implementing it adds no behaviour.
 */
package com.amazon.dynamo.envelop;

public interface IObjectMapTransaction {
}
