package com.lanbelor.jdbc.link;

/**
 * foreignColumns and nativeColumns pair up by position and must have equal length.
 */
public @interface foreignSet {
	String[] foreignColumns();
	String fromTable();
	String[] nativeColumns();

}
