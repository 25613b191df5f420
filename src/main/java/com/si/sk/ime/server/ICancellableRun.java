/*
 * Runs an action on a given thread index and supports cancellation.
 */
package com.si.sk.ime.server;

public interface ICancellableRun {
    void run(Runnable action, int iThreadIndex);
    void cancel();
}
