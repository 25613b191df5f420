/*
 * Runtime marker: MarshalClassDomain.setClass maps only declared fields that carry it.
 */
package marshal.com.binary;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface toBeMarshalled {

}
