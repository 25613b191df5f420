package com.amazon.dynamo.envelop;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Mark a method to be run right after necessary data are loaded from store.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface postLoad
{

}
