/*
 * Empty marker interface that declares no methods for implementers.
 */
package com.si.sk.ime.server;

public interface IHasSettings {
}
