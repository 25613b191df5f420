/*
 * Supplies a cancellable runner selected by a Class passed as metadata.
 */
package com.si.sk.ime.server;

public interface ICancellableRunnerFactory {
    ICancellableRun getRunner(Class runMeta);
}
