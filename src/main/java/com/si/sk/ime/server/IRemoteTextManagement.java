/*
 * Remote text housekeeping: erase the batch, and begin or end a dead season.
 */
package com.si.sk.ime.server;

public interface IRemoteTextManagement {

/*============= House keeping ===================*/

void eraseBatch();
void beginDeadSeason();
void endDeadSeason();
}
