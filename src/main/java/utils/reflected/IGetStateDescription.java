package utils.reflected;

import java.util.Map;

/**
 * A read-only view of the model state.
 */
public interface IGetStateDescription {
	String fullDescription();
	Map<String, Object> getComponents();
	Object getStateParam(String id) throws ReflectedClass.CallExceptionWrapper;
}
