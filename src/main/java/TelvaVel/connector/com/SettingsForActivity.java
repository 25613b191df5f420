/*
 * Finds the settings connector by reflection and returns null on any failure, so callers must
 * check for null.
 */
package TelvaVel.connector.com;

import com.si.sk.ime.server.CLog;

public class SettingsForActivity {
	public static ISettingsConnector getSettingsConnector() {
		@SuppressWarnings({ "unused", "rawtypes" })
		ISettingsConnector oRet = null;
		try{
		// Class.forName initializes the outer class before its nested SETTINGS class is looked up.
		Class.forName("com.si.sk.ime.server.UrgentSharedData");
		Class cSettings = Class.forName("com.si.sk.ime.server.UrgentSharedData$SETTINGS");
		CLog.d("debug.bus", "getSettingsConnector cSettings="+ (cSettings!=null?"ok":"null"));
		// Calls the static, no-argument getConnector; a missing class or method, or a result of
		// another type, throws and ends in the catch below.
		oRet = (ISettingsConnector)cSettings.getMethod("getConnector").invoke(null,(Object[])null);
		}catch(Exception ex){
		CLog.d("debug.exception", "598 Message = " + ex.getMessage());	
		CLog.d("debug.bus", "getSettingsConnector Exception="+ex.getMessage());	
		oRet = null;
		}
		return oRet;
	}
}
