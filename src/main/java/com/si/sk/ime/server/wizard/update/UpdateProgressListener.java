/*
 * Receives update download percentages and the result of each update check.
 */
package com.si.sk.ime.server.wizard.update;

public interface UpdateProgressListener {
    public void onUpdateProgress(int percent);

    public void onUpdateCheckCompleted();

    public void onUpdateCheckFailed(int errorCode, String errorMessage);

}
