/*
 * Runtime annotation pairing a sharingID with the roles listed in rolesCanModilfy.
 */
package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface ShareAccessControl {

	String sharingID();
	String []   rolesCanModilfy ();
}
