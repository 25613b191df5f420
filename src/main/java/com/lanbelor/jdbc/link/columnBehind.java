/*
 * Runtime annotation that maps a property to column id; isAuto marks a generated key and isPrimary
 * marks the key.
 */
package com.lanbelor.jdbc.link;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface columnBehind {
	
	String id();
	boolean isAuto() default false;
	boolean isPrimary() default false;
	
	

}
