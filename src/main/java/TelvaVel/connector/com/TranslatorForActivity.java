/*
 * Finds the translator by reflection: it loads the shared-data class, then its nested
 * INTERNATIONALIZATION class, and calls the static accessTranslator. Any failure, including a
 * result that isn't an ILingual, is logged and gives null.
 */
package TelvaVel.connector.com;

import InputMethod.api.thirdparty.com.ILingual;

import com.si.sk.ime.server.CLog;

public class TranslatorForActivity {
public static ILingual getTranslator() {
	ILingual oRet = null;
	try{
	Class.forName("com.si.sk.ime.server.UrgentSharedData");
	Class cSettings = Class.forName("com.si.sk.ime.server.UrgentSharedData$INTERNATIONALIZATION");
	CLog.d("debug.bus", "getTranslator cSettings="+ (cSettings!=null?"ok":"null"));
	oRet = (ILingual)cSettings.getMethod("accessTranslator").invoke(null,(Object[])null);
	}catch(Exception ex){
	CLog.d("debug.exception", "599 Message = " + ex.getMessage());	
	CLog.d("debug.bus", "getSettingsConnector Exception="+ex.getMessage());	
	oRet = null;
	}
	return oRet;
}

}
