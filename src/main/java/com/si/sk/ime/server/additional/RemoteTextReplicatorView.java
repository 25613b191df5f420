/*
 * Renders a one-line strip of the remote editor's text around its cursor. Text before the cursor
 * is drawn right-aligned so that it ends at a cursor placed at a fixed fraction of the view width,
 * and text after the cursor continues to its right. blindSetDataObject stores the before text, the
 * after text and the composing word, then invalidates. onDraw splits both strings at newlines into
 * segments with a return marker, highlights the composing word and paints the cursor. The widths
 * recorded during onDraw let moveCharsBasedOnXPos turn a horizontal position into a character
 * count for the move-cursor call.
 */
package com.si.sk.ime.server.additional;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.si.sk.ime.server.CDisplay;
import com.si.sk.ime.server.IUnknownManagedView;
import com.si.sk.ime.server.RemoteTextViewEventData;
import com.si.sk.ime.server.SKApplication;
import com.si.sk.ime.server.SkScreenManager;
import com.si.sk.ime.server.UrgentSharedData;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;

import java.util.ArrayList;
import java.util.List;

import utils.reflected.CallRef;
import utils.reflected.IDynamicAction;
import utils.reflected.IDynamicProperty;
import utils.reflected.Initial;
import utils.reflected.InjectableClerk;
import utils.reflected.ReflectedClass;
import utils.reflected.creator;
import utils.reflected.inject_auto;
import utils.reflected.propertyRef;

/**
 * Registered under the same worker ID that getRole returns.
 */
@InjectableClerk(workerID="remote.text.view")
public class RemoteTextReplicatorView extends View  implements IUnknownManagedView {

	private static final boolean DEBUG = false;
	final static int BEFORE_TEXT_COLOR = Color.argb(255, 80, 180, 255);
	RemoteTextViewEventData m_dataObject;
	/**
	 * Gap in pixels between the cursor and the text on either side of it.
	 */
	int m_iPadding = 1;
	int m_iCursorWidth = 3;
	int m_iBlankWidth = 10;

	/**
	 * Counts of characters cut from the end of the before text and from the start of the after
	 * text; blindSetDataObject resets both to zero before trimming.
	 */
	int m_iSKippeBefore = 0;
	int m_iSKippeAfter = 0;

	String m_strTrimmedBefore;
	String m_strTrimmedAfter;

	Typeface m_tf = UrgentSharedData.sm_Fonts.getTypeFace("Arial");
	Paint m_paint = new Paint();

	int m_iWidthTextBefore = -1;
	int m_iCursorStart = -1;
	int m_iTextAfterStart = -1;
	int m_iWidthTextAfter = -1;
	int m_iWidthTextAtCursor = -1;
	float m_iTextHeight = -1;
	int m_iTotalWidth = -1;
	int m_iTextOffsetY = -1;
	int m_iTextOffsetX = -1;
	int m_iWidth = 0;
	int m_iHeight = 0;
	/**
	 * Widths written by onDraw and read by moveCharsBasedOnXPos; they stay at -1 until the first
	 * full draw.
	 */
	int m_textWidthBeforeCursor = -1;
	int m_textWidthAfterCursor = -1;
	/**
	 * Fraction of the view width at which the cursor is centred; init may replace it.
	 */
	float m_fShift = 0.55f;
	@inject_auto
	SkScreenManager m_ScreenManager = null;
	String m_currentComposedText = "";
	Rect m_rcCursor = new Rect();
	Rect m_rcSpace = new Rect();
	int m_iColor = Color.rgb(255, 255, 175);
	int m_iCursorColor = Color.YELLOW;
	int m_iEnterColor = Color.rgb(100,100,100);
	boolean m_bIsRound = false;
	Rect m_rcRxr = new Rect();
	@CallRef(callID="Calls.ScreenManager.isWatchRound")
	IDynamicAction m_askIsRound ;
	@CallRef(callID="Calls.Replicator.cursorPos")
	IDynamicAction m_askCursorPos;
	@creator(configProperties = "prop.context")
	public RemoteTextReplicatorView(Context context) {
		super(context);
	}

	@Initial(strPropertiesID = "")
	void init(){
		try {
			Object res = m_askCursorPos.exec();
			float fShift = (Float)res;
			if(fShift >= 0.0f)
				m_fShift = fShift;
		} catch (ReflectedClass.CallExceptionWrapper e) {
			e.printStackTrace();  
		}
	}

	public View getView(){
		// Uses the identity hash as the view ID, so each instance gets its own ID without a
		// counter.
		setId(hashCode());

		return this;
	}

	public Object getDataObject(){
		return m_dataObject;
	}

	protected void onSizeChanged (int w, int h, int oldw, int oldh) {}
	protected void onLayout (boolean changed, int left, int top, int right, int bottom) {}

	/**
	 * Casts the incoming object and derives the trimmed strings that onDraw segments. A null
	 * composing word keeps the previous one.
	 */
	public void blindSetDataObject(Object obj){
		m_dataObject = (RemoteTextViewEventData)obj;

		{



			m_iSKippeAfter = 0;
			m_iSKippeBefore = 0;
			char [] arrCharsCandidate = m_dataObject.m_Before.toCharArray();
			int iCounter = arrCharsCandidate.length;



			if(m_dataObject.m_strCurrWord != null)
				m_currentComposedText = m_dataObject.m_strCurrWord;
			for(int i = arrCharsCandidate.length -1; i >=0; i--){
				char ch = arrCharsCandidate[i];


			}




			arrCharsCandidate = m_dataObject.m_After.toCharArray();
			int iSuffixL = arrCharsCandidate.length;

			iCounter = m_dataObject.m_Before.length() ;


			// With both skip counts at zero, the trimmed strings equal the original before and
			// after text.
			m_strTrimmedBefore = m_dataObject.m_Before.substring(0, iCounter - m_iSKippeBefore);
			try{
				m_strTrimmedAfter =  m_dataObject.m_After.substring(m_iSKippeAfter);
			}
			catch (Exception e){
				m_strTrimmedAfter = "";
			}


		}

		invalidate();
	}
	public String getRole(){
		return "remote.text.view";
	}

	protected void onDraw(Canvas cvs){
		try {
			m_bIsRound = (Boolean)m_askIsRound.exec();
		} catch (ReflectedClass.CallExceptionWrapper callExceptionWrapper) {
			callExceptionWrapper.printStackTrace();
		}
		// Drawing is off only when the preference is explicitly false, and then the view is filled
		// black; a missing preference still draws.
		Boolean res = (Boolean)SKApplication.getPreference("settings.text_history");
		if(res != null && res != true) {
			cvs.drawColor(Color.BLACK);
			return;
		}

		if(m_dataObject == null)
			return;

	int iCursorPos = m_strTrimmedBefore.length();
	m_iWidth = getWidth();
		m_iHeight = getHeight();


		if(m_iWidth == 0 || m_iHeight == 0)
			return;

		// background(true) gives an opaque near-black fill; otherwise a zero-alpha colour is
		// drawn.
		if(!m_bShowBack)
			cvs.drawARGB(0, 255, 0, 0);
		else
			cvs.drawARGB(255, 10, 10, 10);

		m_iWidthTextBefore = -1;
	m_iCursorStart = -1;
	m_iTextAfterStart = -1;
	m_iWidthTextAfter = -1;
	m_iTextHeight = -1 ;
	m_iTotalWidth = -1;
		float fRes = 1;
		try {
			fRes = CDisplay.getInstance().getAverageResolution();
		}
		catch (Exception e){

		}
	// Starting size is 90% of the height divided by the display's average resolution, e.g. height
	// 40 at resolution 1.5 gives 36 / 1.5 = 24. If the resolution lookup throws, the divisor stays
	// 1.
	m_iTextHeight =  (int)((int)(m_iHeight*0.9f) / fRes);


		m_paint.setTypeface(m_tf);
		m_paint.setTextSize(m_iTextHeight);
		// Needs the paint size set just above, because the scaling is relative to it.
		arrangeTextSize();
	m_iWidthTextAtCursor = -1;


		ArrayList<String> segmentsBefore = new ArrayList<>();
		ArrayList<String> segmentsAfter = new ArrayList<>();
		if(m_currentComposedText != null) {
			{
				int iStart = 0;
				String strBefore = null;
				int iSelEnd = 0;
				int iSel;
				// Cuts the before text at each newline into its non-empty pieces and adds a return
				// marker for every newline, e.g. "ab\ncd" becomes ab, marker, cd. strBefore keeps
				// the last piece.
				for (iSel = 0; iSel < m_strTrimmedBefore.length(); iSel++) {
					Character chCurr = m_strTrimmedBefore.charAt(iSel);
					if (chCurr.equals('\n')) {
						iSelEnd = iSel;
						if (iSelEnd > iStart - 1) {
							String strTemp = m_strTrimmedBefore.substring(iStart, iSelEnd);
							if (strTemp.equals("") == false)
								segmentsBefore.add(strTemp);
							strBefore = strTemp;


						}
						segmentsBefore.add("⏎");
						iStart = iSelEnd + 1;


					}
				}

				iSelEnd = iSel;
				if (iSelEnd > iStart && iSelEnd <= m_strTrimmedBefore.length() && iStart < m_strTrimmedBefore.length()) {
					String strTemp = m_strTrimmedBefore.substring(iStart, iSelEnd);
					if (strTemp.equals("") == false)
						segmentsBefore.add(strTemp);
					strBefore = strTemp;
				}

				// When the before text ends with the composing word, the last segment is split so
				// the word becomes its own segment, e.g. "hello wor" with "wor" gives "hello " and
				// "wor". A trailing marker blocks the split.
				if(strBefore != null && m_currentComposedText != null  && segmentsBefore.size()  > 0  && !strBefore.equals("") && !m_currentComposedText.equals("")
						&& !segmentsBefore.get(segmentsBefore.size()-1).contains("⏎")){
					int iStart2 = -1;
					int iSelEnd2 = strBefore.length();
					// Tries ever longer suffixes of the last piece until one equals the composing
					// word, so only a match at the very end counts.
					for (int iSel2 = iSelEnd2-1; iSel2 > -1 ; iSel2--) {
						String strCurrSH = strBefore.substring(iSel2, iSelEnd2);
						if(strCurrSH.equals(m_currentComposedText)){
							iStart2 = iSel2;
							break;
						}

					}

					if(iStart2 > -1){
						int iStart3 = 0;
						int iSelEnd3 = strBefore.length();
						if(iSelEnd3 > 0) {
							int iLast = segmentsBefore.size();
							if(iLast > 0) {
								segmentsBefore.remove(iLast-1);
								String strRem = strBefore.substring(iStart3, iStart2);
								String strAdd =  strBefore.substring(iStart2, iSelEnd3);
								if(strRem != null && strRem.equals("") == false)
									segmentsBefore.add(strRem);
								if(strAdd != null && strAdd.equals("") == false)
									segmentsBefore.add(strAdd);
							}
						}
					}

				}


			}

			{
				int iStart = 0;
				int iSelEnd = 0;
				int iSel;

				// Segments the after text the same way, without the composing-word split.
				for (iSel = 0; iSel < m_strTrimmedAfter.length(); iSel++) {
					Character chCurr = m_strTrimmedAfter.charAt(iSel);
					if (chCurr.equals('\n')) {
						iSelEnd = iSel;
						if (iSelEnd > iStart - 1) {
							String strTemp = m_strTrimmedAfter.substring(iStart, iSelEnd);
							if (strTemp.equals("") == false)
								segmentsAfter.add(strTemp);
						}
						segmentsAfter.add("⏎");
						iStart = iSelEnd + 1;


					}
				}

				iSelEnd = iSel;
				if (iSelEnd > iStart && iSelEnd <= m_strTrimmedAfter.length() && iStart < m_strTrimmedAfter.length())
					segmentsAfter.add(m_strTrimmedAfter.substring(iStart, iSelEnd));

			}


		}

		// Example: left 0, width 400, shift 0.55 gives 220 - 3/2 = 219, with the integer halving
		// dropping the fraction.
		m_iCursorStart = (int) (getLeft() + getWidth() * m_fShift - m_iCursorWidth / 2);


		{
			m_iCursorColor = UrgentSharedData.KeyColors.getTextReplicatorCursorColor();
			m_iColor = Color.LTGRAY;
			Rect rcText = new Rect();
			m_paint.getTextBounds("I", 0, 1, rcText);
			// Baseline that centres the cap height of "I" vertically, e.g. height 40 and cap
			// height 28 give 6 + 28 = 34.
			m_iTextOffsetY = (m_iHeight - rcText.height()) / 2 + rcText.height();

			m_paint.setStyle(Paint.Style.FILL);
			m_paint.setColor(m_iColor);
			m_paint.setAntiAlias(true);
			int iTextSize = segmentsBefore.size();
			int ixStar = m_iCursorStart - m_iPadding ;

			m_textWidthBeforeCursor = 0;
			boolean bCursordrawn = false;
			int iTotalChars = 0;
			// Walks the segments from last to first, moving the x position left by each width so
			// that the text ends just left of the cursor.
			for(int i= iTextSize-1; i>-1; i--) {
				String strText = segmentsBefore.get(i);
				int iTextW = (int)m_paint.measureText(strText);
				ixStar = ixStar - iTextW  ;
				// Only the segment nearest the cursor is drawn bold, underlined and blue, and only
				// when it equals a non-blank composing word. The cursor is drawn right after it.
				if(i == iTextSize-1 && m_currentComposedText != null && m_currentComposedText.equals(strText) && strText.trim().length() > 0){
					m_paint.setColor(BEFORE_TEXT_COLOR);
				    m_paint.setTypeface(Typeface.DEFAULT_BOLD);
					m_paint.setUnderlineText(true);
					bCursordrawn = true;
					cvs.drawText(strText, ixStar, m_iTextOffsetY,m_paint);
					m_paint.setTypeface(Typeface.DEFAULT);
					m_paint.setUnderlineText(false);
					m_paint.setColor(m_iColor);
					m_textWidthBeforeCursor += iTextW;
					drawCursor(cvs);
				}
				else{
					cvs.drawText(strText, ixStar, m_iTextOffsetY,m_paint);
					m_textWidthBeforeCursor += iTextW;
				}

				iTotalChars += strText.length();
				// Otherwise the cursor is drawn once the running character count reaches the
				// length of the before text.
				if(iTotalChars == iCursorPos && bCursordrawn == false){
					drawCursor(cvs);
					bCursordrawn = true;
				}


			}



			//calculate cursor rect and draw it
			m_rcCursor.left = m_iCursorStart;
			m_rcCursor.top = 0;
			m_rcCursor.right = m_rcCursor.left + m_iCursorWidth;
			m_rcCursor.top = getHeight();

			cvs.drawRect(m_rcCursor, m_paint);

			m_paint.setColor(m_iColor);

			// Half the cursor width is credited to each side, so their sum spans the cursor for
			// the per-character average.
			m_textWidthBeforeCursor += m_rcCursor.width()/2;

			m_textWidthAfterCursor = m_rcCursor.width()/2;

			//draw Text after
			int iTextSize2 = segmentsAfter.size();
			int ixStar2 = m_iCursorStart + m_iCursorWidth +  m_iPadding ;
			// After the cursor, each segment advances x by its bounds width. A return marker is
			// drawn as a grey full-height block of that width instead of a glyph.
			for(int i=0; i<iTextSize2; i++) {

				String strText = segmentsAfter.get(i);
				Rect rc = new Rect();
				m_paint.getTextBounds(strText, 0, strText.length(), rc);
				int iTextW = rc.width();
				if(strText.equals("⏎")) {
					m_rcSpace.left = ixStar2;
					m_rcSpace.top = 0;
					m_rcSpace.right = m_rcSpace.left + iTextW;
					m_rcSpace.bottom = getHeight();
					m_paint.setColor(m_iEnterColor);
					cvs.drawRect(m_rcSpace, m_paint);
					m_paint.setColor(m_iColor);
					m_textWidthAfterCursor += m_rcSpace.width();

				}
				else {
					cvs.drawText(strText, ixStar2, m_iTextOffsetY, m_paint);
					m_textWidthAfterCursor += iTextW;
				}
				ixStar2 += iTextW;


			}


		}
	}

	/**
	 * Scales the paint size so that the height of "I" fills 80% of the view, or 50% on a round
	 * screen. Example: height 40 gives a target of 32; if "I" measures 13 at size 18, the size
	 * becomes 18 × 32 / 13 ≈ 44.3.
	 */
	private void arrangeTextSize(){
	float fExact = m_iHeight ;

	if(m_bIsRound == false)
		fExact *= 0.8f;
	else
		fExact *= 0.5f;
        m_paint.getTextBounds("I", 0, 1, m_rcRxr);
		float fFactor = (fExact / m_rcRxr.height()) ;
        m_iTextHeight = m_iTextHeight * fFactor;
        m_paint.setTextSize(m_iTextHeight);

	}



	/**
	 * The cursor width is multiplied by the display resolution, e.g. 3 at 2.0 gives 6 px. That
	 * width is added to the before-cursor total. m_rcSpace is shared with the return-marker
	 * blocks, which are drawn afterwards.
	 */
	private void drawCursor(Canvas cvs){
		m_rcSpace.left = m_iCursorStart;
		m_rcSpace.top = 0;
		  m_rcSpace.right = (int)(m_rcSpace.left + m_iCursorWidth *  CDisplay.getInstance().getAverageResolution());
		m_rcSpace.bottom = getHeight();
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setColor(m_iCursorColor);
		cvs.drawRect(m_rcSpace, m_paint);
		m_paint.setColor(m_iColor);
		m_textWidthBeforeCursor += m_rcSpace.width();
	}

	/**
	 * Measures the trimmed text and adds the width of one "M" if any leading or trailing blanks
	 * were removed, however many there were.
	 */
	private int getTextWidth(String strText){
		int iTextW = 0;
		Rect rc = new Rect();
		String strMeasure = strText.trim();
		m_paint.getTextBounds(strMeasure, 0, strMeasure.length(), rc);
		iTextW = rc.width();
		if(strMeasure.length() < strText.length()) // leading or trailing blanks were trimmed
			iTextW = (int)(iTextW +  m_paint.measureText("M", 0, 1));
		return iTextW;
	}

	/**
	 * Spaces are measured as "I" so that they get a visible width, e.g. "a b" is measured as
	 * "aIb". An empty string counts as one cursor width.
	 */
	public int measureText(String strText){
		int iTextW = 0;
		if(strText.length() == 0)
			iTextW = m_iCursorWidth;
		else {
			String strMeasure = strText.replaceAll(" ", "I");
			iTextW = (int) m_paint.measureText(strMeasure);
		}
		return iTextW;
	}

	public void moveCharsBasedOnXPos(int x) {
		String strAll = this.m_strTrimmedBefore + this.m_strTrimmedAfter;
		if (strAll != null && !"".equals(strAll)) {
			// Average pixels per character from the last draw, e.g. 300 px over 60 characters
			// gives 5. Then x = 245 with the cursor at 219 gives (245 - 219) / 5 = 5.2, truncated
			// to 5. Positions left of the cursor give negative counts.
			float avg = (float) (this.m_textWidthBeforeCursor + this.m_textWidthAfterCursor) / strAll.length();
			int moveCharCount = (int) (((float) x - (float) this.m_iCursorStart) / avg);
			try {
				this.m_IMoveCursor.exec(moveCharCount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


	@propertyRef(sharingID="config.properties.uiState")
	IDynamicProperty m_IUIState;

	@CallRef(callID="RemoteText.moveCursor")
	IDynamicAction m_IMoveCursor;




	/**
	 * Changes the given array and returns it: index 1 moves up by the words-view height, and index
	 * 3 is set to that height.
	 */
	public int[] getDesiredPlacement(int[] arrKbPlace) {
		UIStateBuilder broadcaster = SKApplication.getInstance().getUIStateBuilder();
		UIState st = broadcaster.getUiState();

		int iHeight = m_ScreenManager.getWordsViewHeight();
		int iOffset = 0;

		String strState = st.getHandlerAlias().trim();
		if(!strState.contains("letters") && strState.contains("special"))
		{


		}
		else
		{


		}

		arrKbPlace[1] = arrKbPlace[1] + iOffset -  (int)(1.0f * iHeight);

		arrKbPlace[3] = iHeight;

		try {
			UIState ui = (UIState) m_IUIState.get();
		} catch (Exception e) {} 
		return arrKbPlace;
	}

		/**
		 * Marks every line that follows a newline with the character of code 2, splits at
		 * newlines, then emits a return marker before each marked piece, e.g. "ab\ncd" gives ab,
		 * marker, cd. A trailing newline yields a marker followed by an empty string.
		 */
		void splitStringForDrawing(String strToSplice, List<String> listEles){
			int iLen = strToSplice.length();
			Character chNew = 2;
			String[] arrEles = strToSplice.replaceAll("\n", "\n" + chNew.toString()	).split("\n");

			for(String strCurr : arrEles){
				if(strCurr.length() == 0)
					continue;

				if(strCurr.contains(chNew.toString()))
					listEles.add("⏎");
				strCurr = strCurr.replace(chNew.toString(), "");
				listEles.add(strCurr);
			}


		}





	public boolean isTopMost(){
		return true;
	}
	public List<String> mustBeOverThisViews(){
		return null;
	}

	public boolean isTouchable(){
		return false;
	}

	public String getDesiredHost(){
		return null;
	}
	/**
	 * Removes the view from its parent and discards any exception, such as a parent that is not a
	 * ViewGroup.
	 */
	public void stop(){
		try{
			ViewGroup grParent  = (ViewGroup)getParent();
		if(grParent != null)
			grParent.removeView(this);
		}
		catch (Exception e){

		}

	}


	boolean m_bShowBack = false;
	public void background(boolean  bShow){
		m_bShowBack = bShow;
	}


	/**
	 * Null or empty input keeps the previous composing word, but the view is still redrawn.
	 */
	public void composingText(String strComposing){
		if(strComposing != null && !strComposing.equals(""))
			m_currentComposedText = strComposing;
		invalidate();
	}


	@Override
	public boolean delegateTouchEventProcessing(View v, MotionEvent e) {
		return false;
	}
}
