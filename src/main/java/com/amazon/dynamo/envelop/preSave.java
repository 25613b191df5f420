package com.amazon.dynamo.envelop;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Mark a method to be run just prior to saving the object to the store.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface preSave
{

}
