/*
 * Runtime marker; ReflectedClass sets m_bSingleton on classes that carry it.
 */
package utils.reflected;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface Singleton
{}
