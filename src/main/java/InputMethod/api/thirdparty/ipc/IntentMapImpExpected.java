/*
 * Message whose action is the endpoint the receiver listed for getService() in an ExpectedServices
 * map; setReplayAction copies it into m_sID, which toIntent uses.
 */
package InputMethod.api.thirdparty.ipc;

import CyleVel.com.CoreFacade;

import com.si.sk.ime.server.CLog;

public abstract class IntentMapImpExpected extends IntentMapImp {
public abstract String getService();
	
	public void setReplayAction(ExpectedServices expected) {
		try{
			// Until this runs, m_sID is null, because its initializer calls id(), which reads the
			// still-unset field; an unknown role also sets null.
			m_sID = expected.getExpectedServices().get(getService());
			CLog.d("debug.intent_map", CoreFacade.DEBUG_PRINT.Format("send destination  %s service %s exected.len=%d", this.m_sID, getService(), expected.getExpectedServices().size()));
		}catch(Exception e){
			CLog.d("debug.exception", "557 Message = "+e.getMessage());
		}

	}

	@Override
	public String id() {
		return m_sID;
	}	
	
}
