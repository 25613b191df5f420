/*
 * Millisecond lengths of an hour, a day and a 30-day month.
 */
package com.si.sk.ime.server;

public class TimeConsts {

	 static final long HOUR_MILLISECONDS=60*60*1000;
	 static final long DAY_MILLISECONDS=HOUR_MILLISECONDS*24;
	 static final long MONTH_MILLISECONDS=DAY_MILLISECONDS*30;
}
