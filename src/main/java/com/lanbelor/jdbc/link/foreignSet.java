/*
 * Runtime annotation on a list property, naming the table and the paired columns whose matching
 * rows fill it.
 */
package com.lanbelor.jdbc.link;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface foreignSet {
	String[] foreignColumns();
	String fromTable();
	String[] nativeColumns();

}
