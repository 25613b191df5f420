package com.amazon.dynamo.envelop;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The annotation marks an attribute as the back link to parent object.
 * Back link should be unique and preferably human readable.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface objectURI
{

}
