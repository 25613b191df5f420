/*
 * Runnable task contract that also offers stor and an isActive query.
 */
package com.si.sk.ime.server;

public interface IAddtionalPromotionImplementer extends Runnable {
boolean stor();
boolean isActive();
}
