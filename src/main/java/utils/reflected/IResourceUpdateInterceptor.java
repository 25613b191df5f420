package utils.reflected;

import utils.resources.MapResourceSettings;

/**
 * Told of each resource and parameter map that a resource update builds.
 */
public interface IResourceUpdateInterceptor {
	void onResourceGenerated(String strID, Object resource);
	void onParameterMap(String strID, MapResourceSettings settings);
}
