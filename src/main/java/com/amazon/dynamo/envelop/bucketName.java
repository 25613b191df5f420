package com.amazon.dynamo.envelop;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *  Mark a string attribute as a possible source to select specific record store.
 * Example:
 * <code>
 * 	@bucketName
 *  private String m_Bucket;
 * </code>
 * Hint: "bucketName" refers to type of object. Records with different content shall be stored to the different buckets
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface bucketName
{
	
}
