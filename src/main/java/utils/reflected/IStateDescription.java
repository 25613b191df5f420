package utils.reflected;

/**
 * The model state: read, changed and handed to its listeners.
 */
public interface IStateDescription extends IGetStateDescription {
	void setStateParameter(String id, Object val) throws ReflectedClass.CallExceptionWrapper;
	void populate();
}
