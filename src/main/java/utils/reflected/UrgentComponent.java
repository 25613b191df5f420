/*
 * Runtime marker; ReflectedClass records its presence on a class in m_bUrgent.
 */
package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface UrgentComponent
{}
