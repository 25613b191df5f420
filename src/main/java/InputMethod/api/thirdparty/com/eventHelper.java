/*
 * Subscribes a component to the bus's class-load events, reporting success as a boolean.
 */
package InputMethod.api.thirdparty.com;

import com.si.sk.ime.server.CLog;

public class eventHelper<CONTEXT>
{
  public boolean connectEvent(ISkIMEBus bus, ISkThirdPartyEvent<CONTEXT> eventImp, Class thisClass)
    {
	boolean bRet=true;
	try{
	    IThirdPartyConnectionPoint<CONTEXT> skCP = (IThirdPartyConnectionPoint<CONTEXT>) bus.queryInterface(IThirdPartyConnectionPoint.class);
	    skCP.SubscribeClassLoadEvents(thisClass, new Class[] {}, eventImp);
	}catch(Exception iCurr){
	    CLog.d("debug.exception","549 "+"Message = "+iCurr.getMessage());
	    bRet=false;
	}
	return bRet;
    }
}
