/*
 * Postponed Runnable task with execute, a done status, and a chainable setter for elapsed
 * milliseconds.
 */
package com.si.sk.ime.server;

interface IPosponedTimerTask extends Runnable {
void execute();
IPosponedTimerTask setEllapseTime( long  lEllapseInMilis);
boolean getDone();
}
