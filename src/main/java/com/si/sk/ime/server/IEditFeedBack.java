/*
 * Edit feedback callbacks for deletions, replied sequences, reset, last compose time and
 * connection binding.
 */
package com.si.sk.ime.server;

import android.view.inputmethod.InputConnection;

public interface IEditFeedBack  {
void	onDelete();
void	onSequenceReplied(int iSequence);
void	reset();
long getLastComposeTime();
void onSet(InputConnection ic);
}
