package com.si.sk.ime.server.keyhandlers;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation to mow per key. e.g. backspace
 * 
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface backspace {

}
