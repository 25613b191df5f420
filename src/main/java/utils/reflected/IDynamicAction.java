package utils.reflected;

/**
 * An action published in the model: a method reached by its call id.
 */
public interface IDynamicAction {
	Object exec() throws ReflectedClass.CallExceptionWrapper;
	Object exec(Object... args) throws ReflectedClass.CallExceptionWrapper;
	Object call(Object... params) throws ReflectedClass.CallExceptionWrapper;
	void args(Object[] args);
}
