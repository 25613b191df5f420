/*
 * Runtime annotation whose roleId ReflectedClass copies into m_strRoleInModel.
 */
package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface RoleInModel {

	public String roleId ();
}
