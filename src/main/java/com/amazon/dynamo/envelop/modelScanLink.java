package com.amazon.dynamo.envelop;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * That annotation marks attribute of object class to provide a definition of owner object.
 * 
 * Example:
 * <code>
 * 	@modelScanLink(objectClass = "com.example.Patient", achorLink="m_Doctor", setTypeAttribute="m_Patients")
 * 	private Doctor m_Doctor;
 * </code>
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface modelScanLink
{
	/**
	 * Class name of the linked object.
	 * @return the class name
	 */
	String objectClass();
	/**
	 *  Attribute name that keeps attribute that refers to owner.
	 */
	String achorLink();
	/**
	 * Property set in related owner that keeps the aggregated values.
	 * @return retrieved collection name.
	 */
	String setTypeAttribute();
}
