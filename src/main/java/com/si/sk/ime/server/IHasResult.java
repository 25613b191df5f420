/*
 * Runnable that also exposes an Object result through getResult.
 */
package com.si.sk.ime.server;

public interface IHasResult extends Runnable {
Object getResult();
}
