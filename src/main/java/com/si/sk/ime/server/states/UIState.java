/*
 * Holds the keyboard's UI state: eight enum parts (mode, case, docking, orientation, split, size,
 * tallness, visibility) that print as a dotted string, plus geometry, layout and handler settings
 * filled from ';'-separated key=value update strings. getStatesOf and parseStateString build new
 * states from the dotted form, while Update reads and params2Str writes the key=value form.
 * getLayoutID turns the layout setting into resource ids by reflection and records the two names
 * of a two-way first position for getFakeSplitKeyboardLayout. A shallow snapshot can be stored and
 * its enum parts restored later, and the @StateParam fields are also exposed as a map keyed by id.
 */
package com.si.sk.ime.server.states;

import android.util.SparseArray;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import utils.reflected.ConfigModel;
import utils.reflected.DescribesState;
import utils.reflected.IStateDescription;
import utils.reflected.StateParam;
import utils.resources.Reflection;

@DescribesState
public class UIState implements Cloneable, IStateDescription {
	// state string: mode.case.docking.orientation.split.size.tallness.visibility
	public static final String DATA_LAYOUT_TAG = "layout";
	public static final String DATA_BOTTOM_BAR_TAG = "barheight";
	public static final String DATA_LRW_TAG = "lrw";
	public static final String DATA_XY_TAG = "xy";
	public static final String DATA_WH_TAG = "wh";
	public static final String DATA_WVH_TAG = "wordsviewheight";
	public static final String HANDLER_ALIAS_TAG = "handler_alias";
	public static final String HANDLER_BOTTOMBAR_TAG = "handler_bottombar";
	/**
	 * Number of dot-separated parts getStatesOf demands; it matches the eight parts toString
	 * writes.
	 */
	public static int REQUIRED_COMPOUNDS = 8;

	public enum mode {
		letters, special1, special2, special3, numpad1, emoticons
	}

	public enum l_case {
		upper, lower, none
	}

	public enum docking {
		docked, free
	}

	public enum orientation {
		portrait, landscape
	}

	public enum split {
		split, not_split
	}

	public enum size {
		full, medium, small, mini
	}

	public enum visibility {
		visible, invisible
	}

	public enum tallness {
		low, high
	}

	@StateParam(id = "state.ui.mode")
	mode m_mode = mode.letters;

	@StateParam(id = "state.ui.case")
	l_case m_case = l_case.none;

	@StateParam(id = "state.ui.docking")
	docking m_docking = docking.docked;

	@StateParam(id = "state.ui.orienation")
	orientation m_orient = orientation.portrait;

	@StateParam(id = "state.ui.size")
	size m_size = size.full;

	@StateParam(id = "state.ui.visibility")
	visibility m_visibility = visibility.visible;

	@StateParam(id = "state.ui.tallness")
	tallness m_tallness = tallness.low;

	/**
	 * Default returned by getBottomBarHeight until an update supplies barheight.
	 */
	float m_fBottomBarHeight = 10;

	String m_strLayout = "";
	/**
	 * Two names filled by getLayoutID when the first layout position lists exactly two
	 * alternatives; read through getFakeSplitKeyboardLayout.
	 */
	String m_strFakeSplitLayout[] = new String[2];
	float m_fTall = 50f;
	float m_fShort = 30f;

	split m_split = split.not_split;
	float m_fX = 0;
	float m_fY = 0;
	float m_fW = 0;
	float m_fH = 0;
	/**
	 * Stays -1 until an update supplies an lrw=left,right entry.
	 */
	float m_leftPanelW = -1;
	float m_rightPanelW = -1;
	float m_fWordsViewBarHeight = 0;

	String m_strHandlerAlias = "";
	String m_strHandlerBottomBar = "";

	/**
	 * Every instance, including those built by the parsers, registers itself with ConfigModel; a
	 * failure there is only printed, so the object still comes back with its defaults.
	 */
	UIState() {
		try {
			ConfigModel.manageNonSingletoneObject(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		// Parts in the order getStatesOf reads them back; the defaults give
		// letters.none.docked.portrait.not_split.full.low.visible.
		return String.format("%s.%s.%s.%s.%s.%s.%s.%s", m_mode.toString(),
				m_case.toString(), m_docking.toString(),
				m_orient.toString(), m_split.toString(),
				m_size, m_tallness, m_visibility);
	}

	public String getState() {
		return toString();
	}

	@Override
	public String fullDescription() {
		return toString();
	}

	/**
	 * The StateParam fields by their ids.
	 */
	@Override
	public Map<String, Object> getComponents() {
		// A fresh map is built on every call, so getStateParam rebuilds it for each lookup, and an
		// unknown id yields null.
		Map<String, Object> components = new HashMap<String, Object>();
		try {
			for (Field f : UIState.class.getDeclaredFields())
				if (f.getAnnotation(StateParam.class) != null)
					components.put(f.getAnnotation(StateParam.class).id(), f.get(this));
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return components;
	}

	@Override
	public Object getStateParam(String id) {
		return getComponents().get(id);
	}

	@Override
	public void setStateParameter(String id, Object val) {
		try {
			// A value of the wrong type makes Field.set throw IllegalArgumentException, which is
			// not caught; an id matching no field changes nothing.
			for (Field f : UIState.class.getDeclaredFields())
				if (f.getAnnotation(StateParam.class) != null && f.getAnnotation(StateParam.class).id().equals(id))
					f.set(this, val);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The state's builder populates it (UIStateBuilder.rebuildState).
	 */
	@Override
	public void populate() {
	}
	/**
	 * Ignores this object's fields and returns a new state. Dots become underscores before
	 * splitting, so either character separates parts, except inside not_split. Fewer than eight
	 * parts throws ArrayIndexOutOfBoundsException, and an unknown name throws
	 * IllegalArgumentException.
	 */
	public UIState parseStateString(String stateStr) {
		UIState res = new UIState();
		// not_split is masked as not-split so its underscore survives the split, and the hyphen is
		// turned back at states[4].
		String[] states = stateStr.replace("not_split", "not-split").replace('.', '_').split("_");
		res.setMode(states[0]);
		res.setCase(states[1]);
		res.setDocking(states[2]);
		res.setOrientation(states[3]);
		res.setSplit(states[4].replace('-', '_'));
		res.setSize(states[5]);
		res.setTallness(states[6]);
		res.setVisibility(states[7]);
		return res;
	}
	UIState m_state_snapshot = null;

	/**
	 * clones the main state
	 */
	public void setSnapshotState() {
		try {
			// Object.clone copies shallowly, so the snapshot shares the m_strFakeSplitLayout array
			// with this state and keeps any earlier snapshot reference.
			m_state_snapshot = (UIState) this.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	public UIState getSnapshotState() {

		return m_state_snapshot;
	}

	public void resetToSnapshot() {
		// Only the eight enum parts come back; position, size, layout, bar heights and handler
		// strings keep their current values. With no stored snapshot this does nothing.
		if (m_state_snapshot != null) {
			setMode(m_state_snapshot.getMode());
			setCase(m_state_snapshot.getCase());
			setDocking(m_state_snapshot.getDocking());
			setOrientation(m_state_snapshot.getOrientation());
			setSplit(m_state_snapshot.getSplit());
			setSize(m_state_snapshot.getSize());
			setTallness(m_state_snapshot.getTallness());
			setVisibility(m_state_snapshot.getVisibility());
		}
	}

	public void setMode(mode aMode) {
		m_mode = aMode;
	}

	protected void setMode(String s) {
		m_mode = mode.valueOf(s);
	}

	public void setCase(l_case aCase) {
		m_case = aCase;
	}

	public l_case getCase() {
		return m_case;
	}

	void setCase(String strCase) {
		m_case = l_case.valueOf(strCase);
	}

	public void setDocking(docking dock) {
		m_docking = dock;
	}

	protected void setDocking(String strDocked) {
		m_docking = docking.valueOf(strDocked);
	}

	public void setOrientation(orientation orient) {
		m_orient = orient;
	}

	public void setOrientation(String strOrient) {
		m_orient = orientation.valueOf(strOrient);
	}

	public void setSplit(split aSplit) {
		m_split = aSplit;
	}

	public void setSplit(String strSplit) {
		m_split = split.valueOf(strSplit);
	}

	public void setVisibility(visibility visible) {
		m_visibility = visible;

	}

	public mode getMode() {
		return m_mode;
	}

	public docking getDocking() {
		return m_docking;
	}

	public orientation getOrientation() {
		return m_orient;
	}

	public split getSplit() {
		return m_split;
	}

	public visibility getVisibility() {
		return m_visibility;
	}

	public static UIState getStatesOf(String strRepresentation)
			throws wrongFormatException {
		// Only dots separate parts here, so not_split needs no masking, and a wrong part count
		// throws wrongFormatException instead of an index error; an unknown name still throws
		// IllegalArgumentException from valueOf.
		String comps[] = strRepresentation.split("\\.");

		if (comps.length != REQUIRED_COMPOUNDS)
			throw new wrongFormatException();
		UIState state = new UIState();
		state.setMode(comps[0]);
		state.setCase(comps[1]);
		state.setDocking(comps[2]);
		state.setOrientation(comps[3]);
		state.setSplit(comps[4]);
		state.setSize(comps[5]);
		state.setTallness(comps[6]);
		state.setVisibility(comps[7]);
		return state;
	}

	private void setVisibility(String strVisibility) {
		m_visibility = visibility.valueOf(strVisibility);

	}

	protected void setSize(String strSize) {
		m_size = size.valueOf(strSize);

	}

	public void Update(String strUpdateTerm) throws wrongFormatException {
		// Entries apply in order, so those before a failing one stay applied. Trailing empty
		// segments are dropped by split, so "xy=1,2;" works, but an empty input or a blank segment
		// reaches HandleAssignment as an empty key and throws wrongFormatException.
		String settings[] = strUpdateTerm.split("\\;");
		for (String string : settings) {
			HandleAssignment(string.trim());
		}
	}

	private void HandleAssignment(String strAssignment)
			throws wrongFormatException {
		// Only the key is lowercased, so XY=1,2 matches; the value is the text between the first
		// and second '=', and an entry without '=' throws ArrayIndexOutOfBoundsException.
		String[] comps = strAssignment.split("\\=");
		String sID = comps[0].toLowerCase();

		if (sID.equals(UIState.DATA_XY_TAG))
			HandleXY(comps[1].trim());
		else if (sID.equals(UIState.DATA_WH_TAG))
			HandleWH(comps[1].trim());
		else if (sID.equals(UIState.DATA_WVH_TAG))
			HandleWVH(comps[1].trim());
		else if (sID.equals(UIState.DATA_LRW_TAG))
			HandleLRW(comps[1].trim());
		else if (sID.equals(UIState.DATA_LAYOUT_TAG))
			HandleLayout(comps[1].trim());
		else if (sID.equals(UIState.DATA_BOTTOM_BAR_TAG)) {
			m_fBottomBarHeight = Float.parseFloat(comps[1].trim());

		} else if (sID.equals(UIState.HANDLER_ALIAS_TAG)) {
			m_strHandlerAlias = comps[1].trim();
		} else if (sID.equals(UIState.HANDLER_BOTTOMBAR_TAG)) {
			m_strHandlerBottomBar = comps[1].trim();
		} else {
			throw new wrongFormatException();
		}
	}

	private void HandleLayout(String strLayout) {

		m_strLayout = strLayout;
	}

	private void HandleWVH(String strWVH) {
		m_fWordsViewBarHeight = Float.valueOf(strWVH.trim());
		// Stored halved: wordsviewheight=60 keeps 30.
		m_fWordsViewBarHeight /= 2;
	}

	public float getWordsViewBarHeight() {
		float koef = 1;

		return koef;
	}

	public void setWordsViewBarHeight(float fWVH) {
		m_fWordsViewBarHeight = fWVH;
	}

	private void HandleWH(String strWH) {
		// Expects "w,h", as HandleLRW and HandleXY expect their pairs; a missing second number
		// throws ArrayIndexOutOfBoundsException and a non-numeric one NumberFormatException.
		String[] arrXY = strWH.split("\\,");
		m_fW = Float.valueOf(arrXY[0].trim());
		m_fH = Float.valueOf(arrXY[1].trim());

	}

	private void HandleLRW(String strLRW) {
		String[] arrLRW = strLRW.split("\\,");
		m_leftPanelW = Float.valueOf(arrLRW[0].trim());
		m_rightPanelW = Float.valueOf(arrLRW[1].trim());

	}

	private void HandleXY(String string) {
		String[] arrXY = string.split("\\,");
		m_fX = Float.valueOf(arrXY[0].trim());
		m_fY = Float.valueOf(arrXY[1].trim());
	}

	public float getX() {

		return m_fX;
	}

	public float getY() {
		return m_fY;
	}

	public float getWidth() {

		return m_fW;
	}

	public float getHeight() {

		return m_fH;
	}

	public void setWidth(float fW) {
		m_fW = fW;
	}

	public void setHeight(float val) {
		m_fH = val;

	}

	public void setX(float fX) {
		m_fX = fX;
	}

	public void setY(float fY) {
		m_fY = fY;

	}

	public float getLeftPanelWidth() {
		return m_leftPanelW;
	}

	public float getRightPanelWidth() {
		return m_rightPanelW;
	}

	public String params2Str() {

		// Writes xy, wh, layout and barheight in the key=value form Update reads, with numbers cut
		// to int: x 12.7 and y 4 give xy=12,4. Words-view height, panel widths and handler strings
		// are not written.
		return String.format("%s=%d,%d;%s=%d,%d;%s=%s;%s=%d", DATA_XY_TAG,
				(int) m_fX, (int) m_fY, DATA_WH_TAG, (int) m_fW, (int) m_fH,
				DATA_LAYOUT_TAG, m_strLayout, DATA_BOTTOM_BAR_TAG,
				(int) m_fBottomBarHeight
				);
	}

	public void setSize(size aSize) {
		m_size = aSize;
	}

	public size getSize() {
		return m_size;
	}

	public SparseArray<int[]> getLayoutID(Class clResource) throws Exception {

		// Each comma-separated entry is one layout position, numbered from 0 in the result;
		// alternatives within a position use '|' because the comma already separates positions.
		String strLayout[] = m_strLayout.split(",");
		int currentLayoutNumber = 0;
		SparseArray<int[]> res = new SparseArray<int[]>();
		for (String aLayout : strLayout) {
			int endBracketPos = -1;
			int beginBracketPos = aLayout.indexOf((int) '{', 0);
			// The closing brace is searched only after the opening one, and the test below needs
			// at least one character between them, so "{}" falls to the plain branch and is looked
			// up as a field name.
			if (beginBracketPos > -1)
				endBracketPos = aLayout.indexOf((int) '}', beginBracketPos);
			// "{a|b}" lists several layouts for one position
			if ((beginBracketPos > -1) && (endBracketPos >= beginBracketPos + 2)) {
				String[] multiLayouts = aLayout.substring(beginBracketPos + 1, endBracketPos)
						.split("\\|");
				int numLayouts = multiLayouts.length;
				int[] multiIds = new int[numLayouts];
				res.put(currentLayoutNumber, multiIds);
				int j = 0;
				for (String aSingleLayout : multiLayouts) {
					Field fld = null;
					try {
						// Names resolve as declared fields of clResource, read as static int
						// values with a null receiver; an unknown name inside braces becomes an
						// Error naming it, while a plain entry lets NoSuchFieldException
						// propagate.
						fld = clResource.getDeclaredField(aSingleLayout.trim());
					} catch (Exception e) {
						throw new Error("the resource field not found " + aSingleLayout.trim());

					}
					fld.setAccessible(true);
					//current resource id
					multiIds[j] = (Integer) fld.get(null);
					j++;
					// Trace for "{a|b},c": position 0 has two names, so slots 0 and 1 get a and b,
					// and the plain c leaves them. Any later braced position, or a first position
					// with another count, sets both slots to null, so "{a|b},{c|d}" ends with
					// none.
					if (currentLayoutNumber == 0 && numLayouts == 2) {
						if (j == 1)
							m_strFakeSplitLayout[0] = aSingleLayout.trim();
						if (j == 2)
							m_strFakeSplitLayout[1] = aSingleLayout.trim();
					} else {
						m_strFakeSplitLayout[0] = null;
						m_strFakeSplitLayout[1] = null;
					}
				}
			} else {
				int anId[] = new int[1];
				res.put(currentLayoutNumber, anId);
				Field fld = null;
				fld = clResource.getDeclaredField(aLayout.trim());

				fld.setAccessible(true);
				anId[0] = (Integer) fld.get(null);

			}
			currentLayoutNumber++;
		}
		return res;
	}

	/**
	 * 
	 * @param sLanguage
	 * @param iValue
	 * @return
	 */
	public String getQueryTagForKey(String sLanguage, int iValue) {

		// For "en" and 5 this gives en.key.5.
		return String.format("%s.key.%d", sLanguage, iValue);
	}

	/**
	 * @return
	 * @throws Exception
	 */
	UIState copy() throws Exception {
		UIState copy = new UIState();

		Field[] fields = UIState.class.getDeclaredFields();
		Object value;
		for (Field f : fields) {
			f.setAccessible(true);
			value = f.get(this);
			f.set(copy, value);
		}
		copy.setWidth(this.m_fW);
		return copy;
	}

	public void setTallness(tallness aTallness) {
		m_tallness = aTallness;

	}

	public void setTallness(String strTallness) {
		m_tallness = tallness.valueOf(strTallness);

	}

	public tallness getTallness() {

		return m_tallness;
	}

	public float getBottomBarHeight() {
		// A bottomBar resource string of exactly "no" hides the bar and gives 0; a missing string
		// or any other value returns the stored height, 10 by default.
		String strBBar = Reflection.getInstance().getResourceString("bottomBar");

		if (strBBar != null && strBBar.equals("no")) {
			return 0;
		} else {
			return m_fBottomBarHeight;
		}
	}

	public String getHandlerAlias() {
		return m_strHandlerAlias;
	}

	public String getHandlerBottomBar() {
		return m_strHandlerBottomBar;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * 
	 * @param layoutIndex
	 *            from 0 .. 1
	 * @return the name of the fake split layout at the given index, or null
	 */
	public String getFakeSplitKeyboardLayout(int layoutIndex) {
		String res = null;

		// Only indexes 0 and 1 pass; anything else, or a slot getLayoutID never filled or cleared,
		// returns null.
		if ((layoutIndex > -1) && (layoutIndex < m_strFakeSplitLayout.length))
			res = m_strFakeSplitLayout[layoutIndex];
		return res;

	}

}
