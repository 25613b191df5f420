/*
 * A Date whose text form is its millisecond count, so toString output can be parsed back by the
 * String constructor.
 */
package com.lanbelor.utilities.helper;

import java.util.Date;

public class DateWrapper extends Date {

	public DateWrapper() {
	}
	
	public DateWrapper(Date dt) {
		long l = dt.getTime();
		this.setTime(l);
	}
	
	public DateWrapper(long date) {
		super(date);
	}

	public String toString() {
		return Long.toString(this.getTime());
	}

	public DateWrapper(String s) {
		Long l = Long.valueOf(s);
		this.setTime(l);
	}

}
