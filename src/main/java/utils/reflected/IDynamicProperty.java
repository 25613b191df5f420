package utils.reflected;

import java.lang.annotation.Annotation;

/**
 * A property shared in the model: a field reached by its id.
 */
public interface IDynamicProperty<T> {
	T get() throws ReflectedClass.CallExceptionWrapper;
	void set(T val) throws ReflectedClass.CallExceptionWrapper;
	Annotation queryAnnotation(Class c);
	String getFullName();
}
