package com.amazon.dynamo.envelop;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Kept at runtime so that reflection in EstablishMapping can find it.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface BucketStream{

	//marks the file or stream field - or the setter/getter within an object - that should be used
	//as the stream to transfer
}
