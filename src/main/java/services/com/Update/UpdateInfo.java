/*
 * Carries an update notice through Android Intent extras: its status, topic, unit, and lists of
 * new words and contacts. WriteTo turns each array into a count extra plus one extra per element
 * under an indexed key. UpdateFrom reads the counts, checks them, and rebuilds the arrays with the
 * same key builders, so both sides rely on formContactId and formWordId. STATUS and TOPICS hold
 * string constants, most of them prefixed with their nested class name.
 */
package services.com.Update;

import InputMethod.api.thirdparty.ipc.IntentMapImp;

import CyleVel.com.CoreFacade;

import android.content.Intent;
import android.os.Bundle;

import com.si.sk.ime.server.CLog;

public class UpdateInfo extends IntentMapImp{
	public static class STATUS {
		/**
		 * Each value is the nested class's binary name plus a suffix, for example
		 * "services.com.Update.UpdateInfo$STATUS/request".
		 */
		public static final String REQUEST=STATUS.class.getName()+"/request",
				STARTED = STATUS.class.getName()+"/start",
				FAILED = STATUS.class.getName()+"/failed",
				COMLPLETE = STATUS.class.getName()+"/complete",
				RAW_CONTENT = STATUS.class.getName()+"/raw_content";
	}
	
	public static class TOPICS{
		/**
		 * PERSONALIZTION is the bare string "personal", unlike the class-prefixed DICTIONARIES.
		 */
		public static final String PERSONALIZTION = "personal",
				DICTIONARIES = TOPICS.class.getName()+"/dictionaries";
	}

	public String m_sUpdateStatus,
				m_sUpdateContent;
	public String m_sUpdatedUnit = "" ;
	public static class UpdateContent{
		public  String [] m_NewWords= new String [0];
		public String [] m_NewContacts= new String[0];
		public long m_Label = System.currentTimeMillis();
		
		/**
		 * True when either array has an element. For example, 0 words and 2 contacts gives true.
		 */
		public boolean hasContent(){
			return (m_NewWords.length + m_NewContacts.length>0);
		}
	}
	public UpdateContent m_Content = new UpdateContent();;
	
	
	
	@Override
	public void UpdateFrom(Intent it) throws Exception {
			Bundle b= it.getExtras();
			m_sUpdateContent= b.getString("m_sUpdateContent");
			m_sUpdateStatus = b.getString("m_sUpdateStatus");
			m_sUpdatedUnit = b.getString("m_sUpdatedUnit"); 
			// Bundle.getInt returns 0 for an absent key, so missing counts give empty arrays.
			int nContacts =b.getInt("m_Content.contacts");
			int nWords  = b.getInt("m_Content.words");
			// Each element needs its own extra, so counts above the bundle's total size are
			// rejected. The long cast keeps the sum from overflowing. For example, 3 words plus 2
			// contacts in a bundle of 4 extras throws.
			if (nContacts < 0 || nWords < 0 || (long) nContacts + nWords > b.size()) {
				throw new IllegalArgumentException(
						"invalid content counts: words=" + nWords + " contacts=" + nContacts);
			}
			m_Content.m_NewContacts  = new String[nContacts];
			m_Content.m_NewWords = new String[nWords];
			String [] contacts = m_Content.m_NewContacts,
					words = m_Content.m_NewWords;
			CLog.d("debug.update.pesonal",

				CoreFacade.DEBUG_PRINT.Format(
						"new words= %d new contacts =%d",nWords,nContacts
					
					));			
			for(int i=0;i< nContacts;i++){
				
				// Bundle.getString returns null for an absent indexed key, so a gap becomes a null
				// element rather than an error.
				contacts[i] = b.getString(formContactId(i));
				CLog.d("debug.update.pesonal",

					CoreFacade.DEBUG_PRINT.Format(
							"contacts %d= %s",i,contacts[i]

						));			
			}
			for(int i=0;i< nWords;i++){
				words[i] = b.getString(formWordId(i));
				CLog.d("debug.update.pesonal",

					CoreFacade.DEBUG_PRINT.Format(
							"word %d= %s",i,words[i]

						));
			}
			// Falls back to -1 when no label extra exists, replacing the creation-time default.
			m_Content.m_Label = b.getLong("m_Content.m_Label",-1);
			CLog.d("debug.personalization", "Read content "+m_sUpdateContent);
			CLog.d("debug.personalization", "Read status "+m_sUpdateStatus);

		
	}
	/**
	 * For example, i = 2 gives "m_Content.contact-2". The reading and writing sides must agree on
	 * this format.
	 */
	String formContactId(int i) {
		return String.format("m_Content.contact-%d",i);
		 
	}
	String formWordId (int i){
		return String.format("m_Content.word-%d",i);
		 
	}

	@Override
	public void WriteTo(Intent it) {
		it.putExtra("m_sUpdateStatus", m_sUpdateStatus);
		it.putExtra("m_sUpdateContent", m_sUpdateContent);
		it.putExtra("m_sUpdatedUnit", m_sUpdatedUnit);
		int nContacts=0, nWords = 0;
		// If an array is null, .length throws. The exception is logged and the count stays 0, so
		// nothing from that list is written.
		try{
			nContacts =m_Content.m_NewContacts.length;
			}catch(Exception exc){
				CLog.d("debug.exception", "585 Message = "+exc.getMessage());
			}
			try{
			nWords  = m_Content.m_NewWords.length;
			}catch(Exception exc){
				CLog.d("debug.exception", "586 Message = "+exc.getMessage());
			}
			
		
		it.putExtra("m_Content.contacts",nContacts);
		it.putExtra("m_Content.words",nWords);
		it.putExtra("m_Content.m_Label",m_Content.m_Label);
		CLog.d("debug.update.pesonal",

			CoreFacade.DEBUG_PRINT.Format(
					"write intent new words= %d new contacts =%d",nWords,nContacts
				
				));
		for(int i=0;i< nContacts;i++){
			String sK = UpdateInfo.this.formContactId(i);
			String sV= m_Content.m_NewContacts[i];
 			it.putExtra(sK,sV);
			CLog.d("debug.update.pesonal",

				CoreFacade.DEBUG_PRINT.Format(
						"write intent contacts: %s->%s ",sK,sV

					));
		}
		for(int i=0;i< nWords;i++){
			String sK = UpdateInfo.this.formWordId(i);
			String sV = m_Content.m_NewWords[i];
			it.putExtra(sK,sV);
			CLog.d("debug.update.pesonal",

				CoreFacade.DEBUG_PRINT.Format(
						"write intent words: %s->%s ",sK,sV

					));
		}
		CLog.d("debug.personalization", "Wrote content "+m_sUpdateContent);
		CLog.d("debug.personalization", "Wrote status "+m_sUpdateStatus);
	}
	

	public UpdateInfo() {
		
	}
	
	
	/**
	 * Sets the topic as m_sUpdateContent and the status. The no-argument constructor leaves both
	 * null.
	 */
	public UpdateInfo(String sTopic, String status) {
		m_sUpdateContent= sTopic;
		m_sUpdateStatus=status;
	}

	@Override
	public IntentMapImp content() {
		return null;
	}

	@Override
	public String id() {
		// Uses the runtime class, so a subclass reports its own name.
		return this.getClass().getName();
	}



}
