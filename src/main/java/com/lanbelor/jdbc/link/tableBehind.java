/*
 * Runtime annotation giving a class's table name and the columns that identify one of its rows.
 */
package com.lanbelor.jdbc.link;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface tableBehind {
	String name();
	String[] uniqueConstraint() default {};

}
