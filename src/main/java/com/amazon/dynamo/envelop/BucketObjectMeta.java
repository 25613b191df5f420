package com.amazon.dynamo.envelop;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Runtime retention is needed because EstablishMapping reads this annotation through reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface BucketObjectMeta {
	String key();	//tag name used to represent the meta data in the bucket
					// the user should make sure that the same field has the same key in respect to the connected class
					
	//type will be indicated by underlying field's type
}
