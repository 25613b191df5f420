/*
 * Defines the message types exchanged between server and keyboard as broadcasts, each a nested
 * IntentMapImp subclass that maps its fields to named extras. Most extend IntentMapImpExpected, so
 * their action is whatever endpoint an ExpectedServices map lists under getService().
 * REQUEST_INPUT_SERVICE instead uses a fixed action and itself carries such a map. Each class's
 * WriteTo and UpdateFrom must use the same keys and value types.
 */
package InputMethod.api.thirdparty.ipc;

import android.content.Intent;
import android.os.Bundle;

import com.si.sk.ime.server.CLog;

/**
 * Contains request format between server and keyboard and data model 
 *
 */
public class ServiceCommunication {
	
	/**
	 * requests from server to keyboard (application)
	 *
	 */
	public static class BroadcastListener {
		/**
		 * commands to IM 
		 *
		 */
		
		public static class toIM 
			{
				
			public static class SYSTEM_MOTION_EVENT extends IntentMapImpExpected{
				public int m_iKey  = -1; 
				public int m_iEvent  = -1;
				public int m_idMotion  = -1;
				public int m_iX = 0;  
				public int m_iY = 0;
				public int m_iSetSector = -1;
				@Override
				public void UpdateFrom(Intent it) throws Exception {
					it.getExtras();
					
					m_iKey = it.getIntExtra("m_iKey", -1);
					m_iEvent = it.getIntExtra("m_iEvent", -1);
					m_idMotion = it.getIntExtra("m_idMotion", -1);
					// Missing extras read as -1, so X and Y, which start at 0, come back as -1
					// when absent.
					m_iY = it.getIntExtra("m_iY", -1);
					m_iX = it.getIntExtra("m_iX", -1);
					m_iSetSector = it.getIntExtra("m_iSetSector", -1);
				}

				@Override
				public void WriteTo(Intent it) {
					
					it.putExtra("m_iKey", m_iKey);
					it.putExtra("m_iEvent", m_iEvent);
					it.putExtra("m_idMotion", m_idMotion);
					it.putExtra("m_iX", m_iX); 
					it.putExtra("m_iY", m_iY);

					it.putExtra("m_iSetSector", m_iSetSector);
					
				}
				
				
				@Override
				public IntentMapImp content() {
					return null;
				}

				@Override
				public String getService() {
					// The role is the nested class's binary name, ending in
					// $toIM$SYSTEM_MOTION_EVENT, and must match the role under which the receiver
					// listed its endpoint.
					return this.getClass().getName();
				}
			}
			/**
			 * notify keyboard about external content change 
			 *
			 */
			
			public static class ExternalChangeContent extends IntentMapImpExpected{
				public static final String ID = "sk.broadcast.listener.events.content_change"; 
				/**
				 * CUSTOM_CONTENT and CHANGE_DICTIONARY hold the same string, so comparing
				 * m_sReason with either matches both.
				 */
				public static final String CUSTOM_CONTENT = "sk.broadcast.listener.events.content_change.new_dictionary";
				public static final String CHANGE_DICTIONARY = "sk.broadcast.listener.events.content_change.new_dictionary";
				

				
				public String m_sReason = CHANGE_DICTIONARY;
				public String m_sLocale = "US";
				public String m_sRowSource = "";
				public String m_sRowURI = "";
				public String m_sPersonalID = "";
				public String m_sTarget = ""; // name of service for replay
				
				
				@Override
				public void UpdateFrom(Intent it) throws Exception {
					it.getExtras();
					
					// getStringExtra returns null for an absent key, so defaults such as "US"
					// become null rather than being kept.
					m_sReason = it.getStringExtra("m_sReason");
					
					m_sLocale = it.getStringExtra("m_sLocale");
					
					m_sRowSource =it.getStringExtra("m_sRowSource");
					
					m_sRowURI = it.getStringExtra("m_sRowURI");
					
					m_sPersonalID = it.getStringExtra("m_sPersonalID");

					m_sTarget = it.getStringExtra("m_sTarget");

					
				}

				@Override
				public void WriteTo(Intent it) {
					it.putExtra("m_sReason", m_sReason);
					
					it.putExtra("m_sLocale", m_sLocale);
					
					it.putExtra("m_sRowSource", m_sRowSource);
					
					it.putExtra("m_sRowURI", m_sRowURI);
					
					it.putExtra("m_sPersonalID", m_sPersonalID);

					it.putExtra("m_sTarget", m_sTarget);
				}
				
				@Override
				public String getService() {
					// Uses the fixed ID as its role, so the receiver must list its endpoint under
					// that string.
					return ExternalChangeContent.ID ;
				}
				
				@Override
				public IntentMapImp content() {
					return null;
				}
			}

			public static class textTransmission extends IntentMapImpExpected{
				
				public static final String SERVICE_ID = textTransmission.class.getName();

				/**
				 * Allowed values of m_iTransmitAction.
				 */
				public static final int COMMIT = 0;
				public static final int COMPOSING = 1;
				public static final int FINISH = 2;
				public static final int SINGLE = 3;
				
				String m_sText = null;
				String m_sAddress;

				public String getText(){
					return m_sText;
				}
				
				public void setText(String s){
					m_sText = s;
				}
				public int getKey(){
					return m_iKey;
				}
				public int m_iTransmitAction = COMMIT ;
				int m_iKey = -1;
				
				@Override
				public void UpdateFrom(Intent it) {
					m_sText = it.getExtras().getString("current.text");
					// Bundle.getInt returns 0 for an absent key, so a missing key reads as 0
					// rather than -1, and a missing action reads as COMMIT; an intent with no
					// extras throws here.
					m_iKey = it.getExtras().getInt("current.keys.single");
					m_iTransmitAction = it.getExtras().getInt("m_iTransmitAction");
					CLog.d("debug.compose", "@@@@  READ FROM  m_iTransmitAction="+m_iTransmitAction);
				}

				@Override
				public void WriteTo(Intent i) {
					// m_sText may be null; putExtra stores that null and it reads back as null.
					i.putExtra("current.text", m_sText);
					i.putExtra("current.keys.single", m_iKey);
					i.putExtra("m_iTransmitAction",m_iTransmitAction);
					CLog.d("debug.compose", "@@@@  WRITE TO m_iTransmitAction="+m_iTransmitAction);
				}

				@Override
				public IntentMapImp content() {
					return this;
				}

				@Override
				public String getService() {
					return SERVICE_ID;
				}

				public void setKey(int iKey) {
					this.m_iKey = iKey;
				}

				/**
				 * Takes one of COMMIT, COMPOSING, FINISH or SINGLE; the value is not checked.
				 */
				public void setTextAction(int iTextAction) {
					m_iTransmitAction = iTextAction;
					CLog.d("debug.compose", "m_iTransmitAction="+m_iTransmitAction);
				}
			}

			/**
			 * server requesting from keyboard to do something
			 *
			 */
			
			public static class REQUEST_INPUT_SERVICE  extends IntentMapExpectsServices{
				/**
				 * Returned by id(), so unlike the IntentMapImpExpected messages this action is
				 * fixed and already set during construction.
				 */
				public static final String ID = "sk.broadcast.listener.server.service_request";
				public static final String IMPORT = "sk.broadcast.listener.server.showgraphics.input.import";
				public static final String START = "sk.broadcast.listener.server.showgraphics.input.show";
				public static final String REVOKE_ALL = "sk.broadcast.listener.server.showgraphics.input.revoke_all";
				public static final String BLIND_INSERT = "sk.broadcast.listener.server.showgraphics.input.blind";
				public static final String PAUSE = "sk.broadcast.listener.server.showgraphics.input.pause";
				public static final String RESUME = "sk.broadcast.listener.server.showgraphics.input.resume";
				public static final String END = "sk.broadcast.listener.server.showgraphics.input.hide";
				
				
				 public String m_QuesterID = ""; 
				 public String m_sReason = START;
				 Object m_CallData = null;
				 
				 
				 
				 /**
				  * Marks the request as IMPORT with the SVG text as call data; WriteOwnContent
				  * sends it through toString().
				  */
				 public void setImportRequest(String sRequestedSymbolSvgData){
					 this.m_sReason = IMPORT;
					 this.m_CallData =sRequestedSymbolSvgData;
				 }
				 /**
				  * Leaves m_CallData as it was, so an earlier import or insert payload is still
				  * sent with the revoke.
				  */
				 public void setRevoke(){
					 this.m_sReason = REVOKE_ALL;
				 }
				 

					 
					 
				 public Object getCallData(){
					 return m_CallData; 
				 }
				 
				public void setBlindInsertRequest(String sTextToGetInput)
				{
					this.m_sReason = BLIND_INSERT; 
					this.m_CallData = sTextToGetInput;
					
				}
				
				@Override
				public String id() {
					return ID;
				}
				@Override
				public IntentMapImp content() {
					return this;
				}
				@Override
				public void WriteOwnContent(Intent i) {
					i.putExtra("m_QuesterID", m_QuesterID);
					i.putExtra("m_sReason", m_sReason);
					i.putExtra("m_sTextTransmissionEndPoint", m_sReason);
					// Call data is sent only when non-null. UpdateOwnContent reads it back as a
					// String whatever its original type, and an absent extra reads back as null.
					if (m_CallData != null)
						i.putExtra("m_CallData", m_CallData.toString());
				
				}
				@Override
				public void UpdateOwnContent(Intent i) {
					Bundle b = i.getExtras(); 
					// Both fields become null when their extras are absent, replacing the
					// defaults.
					this.m_QuesterID =b.getString("m_QuesterID");
					this.m_sReason =b.getString("m_sReason");
					try{
						this.m_CallData =b.getString("m_CallData");
					}catch(Exception e){
						
						CLog.d("debug.exception", "558 Message = "+e.getMessage());
					}
				}
				 
				 
			}
			
			public static class TransmitTouch extends IntentMapImpExpected{
				/**
				 * Both this constant and getService() use the class's binary name.
				 */
				public static final String SERVICE_ID = TransmitTouch.class.getName();
				public static final String EXPECTED_ACTION = "TransmitTouch.Event";
			    
			    public float m_fX; 
			    public float m_fY;
			    public float m_fDist = 0;
			    public int m_iSector = 0;
			    public int m_iAction = -1;
			    public float m_fAngle;
			    
				@Override
				public void UpdateFrom(Intent it) throws Exception {
					Bundle b = it.getExtras();
					// getFloat and getInt return 0 for absent keys, so a missing ACT reads as 0
					// rather than the -1 default.
					m_fX =b.getFloat("X");
				    m_fY  =b.getFloat("Y");
				    m_fDist =b.getFloat("DST");
					m_iSector =b.getInt("SECTOR");
				    m_iAction =b.getInt("ACT");
				    m_fAngle = b.getFloat("ANGLE");
				}

				@Override
				public void WriteTo(Intent i) {
					 i.putExtra("X",m_fX);
					 i.putExtra("Y",m_fY);
					 i.putExtra("DST",m_fDist);
					 i.putExtra("ACT",m_iAction);
					 i.putExtra("SECTOR",m_iSector);
					 i.putExtra("ANGLE",m_fAngle);
					
				}

				@Override
				public String getService() {
					return TransmitTouch.class.getName();
				}

				@Override
				public IntentMapImp content() {
					return this;
				}
			}
		}
	}
}
