package CyleVel.com;

import java.util.ArrayList;
import java.util.Iterator;

//KeyState functionality
class KeyState
extends StateInfo {
	// ---------------------- exported items ----------------------------------
	public final int iSinglePress = 1, // single press . . .
			iNone = 0, // no press
			iDoublePress = 4, iContinous = 2, // simple & with interval threshold
			iDoubleCountinous = 32;
	public static final int iBaseKeyMask = 0xF, iMouseButtonFlag = 0x40; // BaseKeyMask - mouse extended keys lower 64 codes masking

	// ----------------------- exported structures ----------------------------
	public class PressDescription {
		public final int iShort = 1, iContinous = 2;

		int m_iCode = 0; // code
		public int iMode = iShort; // pressing mode
		public boolean bActive = true;

		PressDescription() {
		}

		PressDescription(int Key, int Mode) {
			m_iCode = Key;
			iMode = Mode;
		}

		/**
		 * The mode is added to the code rather than ORed in, e.g. code 64 held in iContinous mode
		 * gives 66.
		 */
		int getPressCode() {
			return m_iCode + iMode;
		}
	}

	// ---------------------- code --------------------------------------------
	public class PressInfo extends PressDescription {
		public int iChannel = -1;
		int iMask = 0; // if some piece of information is to be added
		// value which wont affect comparison
		public long lTime;

		PressInfo() {
			super();
		}

		PressInfo(int Key) {
			super();
			// The press time is taken at creation; getKeyTime and the continuous check in
			// PressButton measure from it.
			lTime = System.currentTimeMillis();
			m_iCode = Key;
		}

		PressInfo(int Key, int mask, int iaChannel) {
			super();
			lTime = System.currentTimeMillis();
			m_iCode = Key;
			iMask = mask;
			iChannel = iaChannel;
		}
	}

	/**
	 * Kept oldest first, so the last element is the most recent press. PressButton keeps it to two
	 * entries at most.
	 */
	ArrayList<PressInfo> m_PressHistory = new ArrayList<PressInfo>();
	int iCode = 0, // key portrait as a code
			iPressResume; // sum of the press modes
	long m_lMaxTime = -1, m_lDiscriminationTime = 300; // in milliseconds
	// code of last press
	int m_iLastPressedCode = -1;
	public int m_IsBeingReleased = -1;

	/**
	 * Replaces the 300 ms default hold time after which a repeated press counts as continuous.
	 */
	KeyState(long lDiscriminationTime) {
		m_lDiscriminationTime = lDiscriminationTime;
	}

	/**
	 * Milliseconds since the key was pressed, or -1 when the key is not in the history.
	 */
	public long getKeyTime(int iButton) {
		PressInfo res = findByCode(iButton);
		long lResult = -1;
		if (res != null)
			lResult = System.currentTimeMillis() - res.lTime;
		return lResult;
	}

	/**
	 * Returns true when the press is taken: a new key with iRepeate 0 or 1, or a held key with
	 * iRepeate 0. Any other repeat returns false and changes nothing except the trimming below.
	 */
	public Boolean PressButton(int iButton, int iRepeate/*
														 * currentpress count index
														 */,
			int iMask, Object oChannel) {// uses iRepeate to detect wether it is
											// a first time press or a regular
											// continuance
		// manipulator pressings: if press count in that cycle is
		// !=0 - ommit
		Boolean b;
		// Drops the oldest press before handling a key that is not yet held, so adding a key
		// leaves at most two entries. This runs even when the press is then rejected.
		PressInfo pi = findByCode(iButton);
		if (m_PressHistory.size() > 1 && pi == null)
			m_PressHistory.remove(0);
		if (pi != null) {// already there
			if (iRepeate != 0)
				b = false;
			else {
				// A held key reported again after more than m_lDiscriminationTime ms becomes
				// continuous. Nothing here sets it back to short while it stays in the history.
				if (System.currentTimeMillis() - pi.lTime > m_lDiscriminationTime)
					pi.iMode = iContinous;
				b = true;
			}
		} else {
			if (iRepeate > 1)
				b = false;
			else {
				int iChannel = -1;
				if (oChannel != null)
					iChannel = (Integer) oChannel;
				m_PressHistory.add(new PressInfo(iButton, iMask, iChannel));
				m_iLastPressedCode = iButton;
				// Recomputes iCode and iPressResume so they include the new press.
				Report();
				b = true;
			}
		}
		return b;
	}

	boolean isActiveKey(int iCode) {
		PressInfo pi = findByCode(iCode);
		return pi == null ? false : pi.bActive;
	}

	void PassivateKey(int iCode) {
		// For a key not in the history, findByCode returns null. The resulting exception is only
		// logged, and Report still runs.
		try{
			findByCode(iCode).bActive = false;
		}catch(Exception e){
			com.si.sk.ime.server.CLog.d("debug.exception", "605 Message = "+e.getMessage());	
		}
		Report();
	}

	/**
	 * Returns the first entry with this code, or null.
	 */
	PressInfo findByCode(int iCode) {
		int iSize = m_PressHistory.size();
		if (iSize == 0)
			return null;
		for (int i = 0; i < iSize; i++) {
			PressInfo info = m_PressHistory.get(i);
			if (info.m_iCode == iCode)
				return info;
		}
		return null;
	}

	public int releaseButton(int iButton){
	PressInfo pressInfo = findByCode(iButton); 
		if( pressInfo == null )
			return -1;
		else{
				long lTime = pressInfo.lTime;
				m_PressHistory.remove( pressInfo );
				Report();
				// Returns the packed iCode recomputed after removal, not the released key's code.
				// -1 means the key was not held.
				return iCode;
		}
	}
	public int releaseButton(int iButton, boolean bHWOnly){
		PressInfo pressInfo = findByCode(iButton); 
			if( pressInfo == null )
				return -1;
			else{
				// With bHWOnly set, a press whose code has bit 0x100 set stays held and -2 is
				// returned.
				if( !bHWOnly || /* virtual press */ (pressInfo.m_iCode & 0x100) == 0 ){
					long lTime = pressInfo.lTime;
					m_PressHistory.remove( pressInfo );
					Report();
					
					return iCode;
				}else
					return -2;
			}
		}

	public int getLastPressedButton() {
		int iPressed = m_PressHistory.size();
		if (iPressed == 0)
			return -1;
		PressInfo pi = m_PressHistory.get(iPressed - 1);
		return pi.m_iCode;
	}

	PressInfo getLastPressInfo() {
		int iPressed = m_PressHistory.size();
		if (iPressed == 0)
			return null;
		return m_PressHistory.get(iPressed - 1);
	}

	/**
	 * iKey is an index into the history, not a key code; an index out of range throws
	 * IndexOutOfBoundsException.
	 */
	public void SetChannelToKey(int iChannel, int iKey) {
		m_PressHistory.get(iKey).iChannel = iChannel;
	}

	// removes first occurence
	public boolean RemoveKeyByChannel(int iChannel) {
		// Report is not called here, so iCode and iPressResume keep their old values until the
		// next Report.
		int iSize = m_PressHistory.size();
		for (int i = 0; i < iSize; i++)
			if (m_PressHistory.get(i).iChannel == iChannel) {
				m_PressHistory.remove(i);
				return true;
			}
		return false;
	}

	/**
	 * Packs each entry into 9 bits, oldest highest. Inactive entries still shift, so positions are
	 * kept. Example: active codes 5 then 3 give (5 << 9) + 3 = 2563. Masks are ORed in, and codes
	 * above 511 reach into the neighbouring entry's bits. The return value counts inactive entries
	 * too.
	 */
	public int Report() {
		iPressResume = 0;
		int iCount = m_PressHistory.size();
		iCode = 0;
		if (m_PressHistory.size() > 0)
			for (Iterator<PressInfo> it = m_PressHistory.iterator(); it.hasNext();) {
				iCode <<= 9;
				PressInfo pi = it.next();
				if (pi.bActive) {
					iCode += pi.m_iCode;
					iCode |= pi.iMask;
					iPressResume += pi.iMode;
				}
			}
		return iCount;
	}

	/**
	 * Takes the oldest entry whose channel is 0 or more. Report runs even when nothing is removed.
	 */
	public PressInfo DeepestVirtualPress(boolean bRemove){
		PressInfo press; 
		int iSize = m_PressHistory.size();
		for (int i = 0; i < iSize; i++) {
			if (m_PressHistory.get(i).iChannel < 0)
				continue;
			press = m_PressHistory.get(i);
			if(bRemove) {
				m_PressHistory.remove(i);
			}
			Report();
			return press;
		}
		return null;
	}

	public int getPressState() {
		return iPressResume;
	}

	public int getFullState() {
		// The mode sum goes from bit 16 up, e.g. sum 3 with iCode 2563 gives 196608 | 2563 =
		// 199171. The two fields stay apart only while iCode is below 65536.
		return (iPressResume << 16) | iCode;
	}

	public void clear() {
		m_PressHistory.clear();
		Report();
	}
}
