/*
 * Keeps a list of entries, each a URL and a thumbnail, read from a repository XML file, and a
 * timed active state that Act drives. Act activates once more than m_Period ms have passed since
 * the last passivation. It passivates after more than 4000 ms of display unless kept active. Each
 * passivation advances m_iCounter, which rotates the entry each position shows in getThumbnail and
 * select.
 */
package com.si.sk.ime.server;

import AndroidBridge.XmlParseHelper;

import CyleVel.com.IImageProvider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class AdvertiserSk implements IRenderedAction {

	int m_iCounter = 0;
	long m_LastSession = System.currentTimeMillis();
	int m_Period = 10000;
	long m_LastDisplayTime = System.currentTimeMillis();
	boolean m_bActive = false;
	boolean m_bKeepActive = false;

	class AdvertiserSlot {
		Bitmap m_Thumb;
		String m_sUrl;
	}

	class ParseListener implements XmlParseHelper.IXmlParseHandler, XmlParseHelper.IamXmlParseListener {

		ArrayList<AdvertiserSlot> m_List = new ArrayList<AdvertiserSlot>();

		public XmlParseHelper.IXmlParseHandler ElementReceived(String sName,
				Hashtable<String, String> attributes) {
			// Only entry elements make a slot; if the thumbnail fails to load, the entry is
			// skipped, and m_iAdvertised follows the list size after each element.
			if (sName.equalsIgnoreCase("entry")) {
				AdvertiserSlot adv = new AdvertiserSlot();
				adv.m_sUrl = attributes.get("url");
				String sImage = attributes.get("thumbnail");
				IImageProvider oImageProvider = UrgentSharedData.ResourceAccess.sm_IImageProvider;
				String sFile = String.format("advertising/%s", sImage);
				try {
					oImageProvider.LoadFile(sFile);
				} catch (Exception e) {
					CLog.d("debug.exception","356 Message = "+e.getMessage());
					return null;
				}
				adv.m_Thumb = (Bitmap) oImageProvider.getImage();
				m_List.add(adv);
			}
			m_iAdvertised = m_List.size();
			return null;
		}

		public void value(char[] arrValue, int iStart, int iLen) {
		}

		public boolean endElement(String sName) {
			return false;
		}

		@Override
		public Hashtable<String, XmlParseHelper.IXmlParseHandler> getPerElementHandlers() {
			m_collExportedHandlers.put("entry", this);
			return m_collExportedHandlers;
		}

		void reset() {
			m_List.clear();
		}

		Hashtable<String, XmlParseHelper.IXmlParseHandler> m_collExportedHandlers = new Hashtable<String, XmlParseHelper.IXmlParseHandler>();

	}

	Context m_Ctx;
	ParseListener m_ParseListener = new ParseListener();
	int m_iAdvertised = 0;

	void setCloseActSchedule() {
		// Backdating by 4100 ms passes Act's 4000 ms limit, so the next Act while active
		// passivates unless keep-active is set.
		m_LastDisplayTime = System.currentTimeMillis() - 4100L;
	}

	boolean permanentActive() {
		boolean result = false;
		if (m_bActive) {
			m_bKeepActive = false;
			passivate();
		} else {
			// Backdating by twice the period passes Activate's elapsed check at once, and
			// m_bKeepActive stops Act from passivating; the result is true when this call
			// activates and false when it passivates.
			m_LastSession = System.currentTimeMillis() - 2 * m_Period;
			m_bKeepActive = true;
			result = Activate();
		}
		return result;
	}

	boolean Activate() {
		if (m_bActive) {
			return false;
		}
		m_LastDisplayTime = System.currentTimeMillis();
		// Stays passive until more than m_Period ms (10000 by default) have passed since the last
		// passivation; the display timer restarts either way.
		if (System.currentTimeMillis() - m_LastSession > m_Period) {
			m_bActive = true;
		}
		return m_bActive;
	}

	boolean isActive() {
		return false;
	}

	void passivate() {
		if (m_bActive) {
			m_LastSession = System.currentTimeMillis();
			m_bActive = false;
			// Advancing the counter shows a different entry at each position next time.
			++m_iCounter;
		}
	}

	void Initialize(Context ctx) {
		try {
			m_Ctx = ctx;
			m_ParseListener.reset();
			String sSrc = String.format("advertising/%s", "repository.xml");
			InputStream IXmlSourceStream = UrgentSharedData.ResourceAccess.sm_IStreamProvider.URLInputStream(sSrc);
			UrgentSharedData.XML_HELPER.sm_XMLHelper.fromStream(IXmlSourceStream, m_ParseListener.getPerElementHandlers());
			IXmlSourceStream.close();
		}
		catch (Exception e){
			CLog.d("debug.exception","355 Message = "+e.getMessage());
		}
	}

	static AdvertiserSk sm_TheInstance;

	static AdvertiserSk getInstance() {
		if (sm_TheInstance == null) {
			sm_TheInstance = new AdvertiserSk();
		}
		return sm_TheInstance;
	}

	Bitmap getThumbnail(int position) {
		if (!m_bActive) {
			return null;
		}
		try {
			if( m_iAdvertised == 0 )
			{
				Bitmap bitmap = null;
				return bitmap;
			}
			// Positions are 1-based: with m_iCounter 3 and 5 entries, position 1 gives index 3 and
			// position 4 gives 6 % 5 = 1.
			int index = (m_iCounter + (position - 1)) % m_iAdvertised;
			Bitmap bitmap = m_ParseListener.m_List.get(index).m_Thumb;
			return bitmap;
		}
		catch (Exception e){
			CLog.d("debug.exception","357 Message = "+e.getMessage());
			return null;
		}
	}

	// Defers the next state change made by Act
	void newSession() {
		// While active this restarts the 4000 ms display timer; while passive it restarts the
		// m_Period wait.
		if (m_bActive) {
			m_LastDisplayTime = System.currentTimeMillis();
		} else {
			m_LastSession = System.currentTimeMillis();
		}
	}

	void select(int position) {
		position -= 1;
		try {
			// With no entries the modulo throws ArithmeticException, which the catch logs; m_Ctx
			// comes from Initialize.
			int index = (m_iCounter + position) % m_iAdvertised;
			String sURL = m_ParseListener.m_List.get(index).m_sUrl;
			Intent oIntentURL = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
			// NEW_TASK is needed to start an activity from a context that is not an Activity.
			oIntentURL.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			m_Ctx.startActivity(oIntentURL);
		}
		catch(Exception e) {
			CLog.d("debug.exception","358 Message = "+e.getMessage());
		}
	}

	@Override
	public boolean Act(Object data) {
		// Returns true only when this call changes the state.
		boolean bResult = false;
		if (!m_bActive) {
			Activate();
			bResult = m_bActive;
		} else {
			if ((System.currentTimeMillis() - m_LastDisplayTime) > 4000
					&& !m_bKeepActive) {
				passivate();
				bResult = true;
			}
		}
		return bResult;
	}
}
