/*
 * Holds a credential and yields a write value, which may throw reflection-call exceptions.
 */
package CyleVel.com;

import java.lang.reflect.InvocationTargetException;

interface ISharedPropertyWriter{
	Object getCredential();
	void setCredential( Object credential );
	Object getWriteValue() throws IllegalArgumentException, IllegalAccessException, InvocationTargetException;
}
