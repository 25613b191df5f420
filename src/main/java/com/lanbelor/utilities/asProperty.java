/*
 * Runtime annotation whose id names the property a method backs.
 */
package com.lanbelor.utilities;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface asProperty {
	String id();
}
