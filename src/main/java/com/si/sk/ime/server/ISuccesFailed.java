/*
 * Generic callback that reports success with SuccessData or failure with ErrorData.
 */
package com.si.sk.ime.server;

public interface ISuccesFailed<SuccessData ,ErrorData > {
void onSuccess(SuccessData sd);
void onFailed(ErrorData ed);
}
