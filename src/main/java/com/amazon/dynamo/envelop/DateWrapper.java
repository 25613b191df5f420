/*
 * A Date whose text form is its millisecond time, and which can be rebuilt from that text.
 */
package com.amazon.dynamo.envelop;

import java.util.Date;

public class DateWrapper extends Date {
	public DateWrapper(){}
	public DateWrapper(Date dt){setTime(dt.getTime());}
	public DateWrapper(long date){super(date);}
	public String toString(){
		return Long.toString(getTime());
	}
	public DateWrapper(String s){
		Long l=Long.valueOf(s);
		setTime(l);
	}
	
}
