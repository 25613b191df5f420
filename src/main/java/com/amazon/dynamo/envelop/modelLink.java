package com.amazon.dynamo.envelop;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Mark an object to be known as "possible owner".
 * The annotation marks a class attribute that can be used to trace for owner instance within the DB.
 * Example:
 * <code>
 * 	@modelLink(objectClass = "com.example.Entity", targetKey = "user_id", acnhorProperty = "m_voterId")
 * 	private Entity m_Entity;
 * </code>
 * Hint: A "possible owner" attribute must be a key for the owner type.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface modelLink
{
	/**
	 * Class name of possible owner.
	 * @return the owner class name
	 */
	String objectClass();
	/***
	 * Target key. The parameter must match A key attribute name in possible owner class.
	 * @return the parameter (attribute) name as it is defined in owner.
	 */
	String targetKey();
	/***
	 * Local attribute that holds the matching owner ID.
	 * @return local attribute name that plays a role of necessary data attribute.
	 */
	String acnhorProperty();
}
