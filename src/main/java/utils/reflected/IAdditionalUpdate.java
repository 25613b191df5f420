package utils.reflected;

/**
 * An extra update that fills managed objects from resources.
 */
public interface IAdditionalUpdate {
	IMapResourceValues buildParamMap(String strID);
	void UpdateObjectInContext(ReflectedObject ro);
	String getResourceString();
	void setResourceInterceptor(IResourceUpdateInterceptor interceptor);
}
