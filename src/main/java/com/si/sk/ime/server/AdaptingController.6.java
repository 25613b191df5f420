package com.si.sk.ime.server;

import RalveNex.com.CoreAdapter;
import RalveNex.com.ICoreLoader;
import RalveNex.com.IOnCommand;
import RalveNex.com.IOnProcessingResult;
import RalveNex.com.Language;

import InputMethod.api.thirdparty.com.IMainUIControllerSink;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;

import CyleVel.com.CoreFacade;
import CyleVel.com.MotionControlBase;
import CyleVel.com.interactions.Point2D;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.InputMethodService;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.sk.ime.wearable.R;
import services.com.emmiters.text_transmission.ICustomTextTransmitter;
import utils.reflected.IDynamicProperty;
import utils.reflected.InjectService;
import utils.reflected.ModelController;
import utils.reflected.PassiveInstance;
import utils.reflected.ReflectedClass;
import utils.reflected.SharedProperty;
import utils.reflected.inject_auto;
import utils.reflected.propertyRef;
import utils.resources.roleInView;

/**
 * The input method service that routes special-view symbols, touch hit tests on preset buttons,
 * the language dialog and the key colour picker.
 */
@ModelController
@PassiveInstance
@roleInView(role = "controller")
@SuppressLint("DefaultLocale")
public class AdaptingController extends InputMethodService implements IOnCommand, IOnSizeChanged, IOnProcessingResult,
        View.OnTouchListener, IMainUIControllerSink, IBroadcastAcceptor {


    class LanguageSelected implements LangDialog.ILanguageSet {

        @Override
        public void done() {
            // The chosen language is applied first, then the flag is refreshed so it shows that
            // language.
            settingChanged(UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage, true);
            SetLangFlag();
        }
    }

    private void createLang(String strLab) {
        try {
            Log.d("lang", strLab);

            // The language dialog is not offered while a word is being edited. The request is then
            // silently ignored.
            if (!m_RalveNex.m_IWPCB.isEditingAWord()) {

                LangDialog.ILanguageSet aDone = new LanguageSelected();
                LangDialog langdialog = LangDialog.getInstance();
                langdialog.show(aDone);

            }
        } catch (Exception e) {
            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                CLog.d("debug.exception", "225 Message = " + e.getMessage());
            }
            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                CLog.d("debug.lang", CoreFacade.DEBUG_PRINT.Format("Interpret Exception in select lang dialog->[%s]", e.getMessage()));
            }
        }
    }

    private void SwichVisibility() {

        // Toggles base view visibility. The redraw below makes the change visible.
        UrgentSharedData.sm_Transparency.m_bIsBaseVisible = !UrgentSharedData.sm_Transparency.m_bIsBaseVisible;
        if (CoreFacade.DEBUG_PRINT.USE_LOG) {
            CLog.d("debug.specview", "in SwichVisibility visible =  " + UrgentSharedData.sm_Transparency.m_bIsBaseVisible);

        }
        UpdateDraw();
        if (CoreFacade.DEBUG_PRINT.USE_LOG) {
            CLog.d("debug.specview", "in SwichVisibility visible =  " + UrgentSharedData.sm_Transparency.m_bIsBaseVisible);

        }

    }

    @Override
    public void setTheme(int theme) {
        super.setTheme(theme);
    }

    FloatingView m_colorPicker;

    private void requestColorPicker() {
        Log.d("swipe_actin", "m_runColorPicker.trig()");
        m_runColorPicker.trig();
    }

    private int tempKeyColorSpec = 0;

    private void implementColorPickerRequest() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popUpLayout = (View) inflater.inflate(R.layout.color_picker, null);
        final View viewBackground = popUpLayout.findViewById(R.id.colorPickerBackground);
        final View viewFont = popUpLayout.findViewById(R.id.colorPickerFont);
        Log.d("colorPicket", "implementColorPickerrequest()");

        ScrollView sv = (ScrollView) popUpLayout.findViewById(R.id.skinSelector);
        sv.setScrollY(2);

        // This works as a toggle. If a picker is already shown, the request dismisses it instead
        // of opening a second one.
        if (m_colorPicker == null) {

            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                CLog.d("shimi15", "in requestColorPicker if ");
            }
            try {

                tempKeyColorSpec = UrgentSharedData.KeyColors.getKeyColor();

                UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
                boolean isWatch = false;
                boolean isPhone = false;
                if (uiBuilder != null) {
                    // currentConfig[0] decides the device kind. Anything other than "phone" or
                    // "watch" leaves both flags false.
                    String[] currentConfig = uiBuilder.getConfigParameters("state_parameters");
                    if (currentConfig != null) {
                        if (currentConfig[0].equals("phone")) {
                            isPhone = true;
                        }
                        if (currentConfig[0].equals("watch")) {
                            isWatch = true;
                        }
                    }
                }

                // The popup spans the full display width. Its height is one fifth of the display,
                // or display height / 1.8 on a watch. For a 1000 px tall display that is 200 px,
                // or 555 px on a watch.
                int popupWidth = (int) m_ScreenManager.getDisplayWidth();
                int popupHeight = (int) (m_ScreenManager.getDisplayHeight() / 5f);
                if (isWatch) {
                    popupHeight = (int) (m_ScreenManager.getDisplayHeight() / 1.8f);
                }

                m_colorPicker = new FloatingView((WindowManager) this.getSystemService(Context.WINDOW_SERVICE));

                // The drawing caches must exist before the first touch, because both palettes read
                // colours from getDrawingCache().getPixel.
                viewBackground.setDrawingCacheEnabled(true);
                viewBackground.buildDrawingCache(true);

                viewFont.setDrawingCacheEnabled(true);
                viewFont.buildDrawingCache(true);

                viewBackground.setOnTouchListener(new View.OnTouchListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        try {
                            Log.d("colorPicket", "viewBackground.touch");

                            // the touched pixel of the palette becomes the key font color
                            Bitmap bitmap = viewBackground.getDrawingCache();
                            float xPosition = event.getX();
                            float yPosition = event.getY();
                            // getPixel throws when a drag leaves the palette bounds. The catch
                            // below absorbs this, and the finally block still refreshes the views.
                            int pixelColor = bitmap.getPixel((int) xPosition, (int) yPosition);
                            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                                CLog.d("dcolor", "pixel = " + pixelColor);
                            }
                            UrgentSharedData.KeyColors.setFontKeyColor(pixelColor);


                            View[] views = m_uiStateBuilder.getViews();

                            for (View aView : views) {
                                if (aView != null) {
                                    aView.invalidate();
                                }
                            }

                            m_ScreenManager.getPopupView("bottom.bar").invalidate();


                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                DismissLongPressPopup("onTouch");
                            }
                        } catch (Exception e) {
                            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                                e.printStackTrace();
                            }
                        } finally {
                            m_ScreenManager.refreshMainViews();
                        }
                        // Consuming every event keeps the rest of the gesture, including
                        // ACTION_UP, coming to this listener so the popup can be dismissed.
                        return true;
                    }
                });
                viewFont.setOnTouchListener(new View.OnTouchListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        try {
                            // the touched pixel of the palette becomes the key color
                            Bitmap bitmap = viewFont.getDrawingCache();
                            float xPosition = event.getX();
                            float yPosition = event.getY();
                            int pixelColor = bitmap.getPixel((int) xPosition, (int) yPosition);
                            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                                CLog.d("dcolor", "pixel = " + pixelColor);
                            }
                            UrgentSharedData.KeyColors.setKeyColor(pixelColor);

                        m_ScreenManager.updateRendering(null);
                            UrgentSharedData.CViewCollection.m_MainView.setBackgroundColor(Color.BLACK);

                            m_ScreenManager.getPopupView("bottom.bar").invalidate();

                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                ColorDrawable drawable = new ColorDrawable(pixelColor);
                                // The IME window background is set only on release, while the key
                                // colour itself updates live during the drag.
                                Parent.setBackgroundDrawable(drawable);
                                DismissLongPressPopup("onTouch");


                            }
                        } catch (Exception e) {
                            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                                e.printStackTrace();
                            }
                        } finally {
                            m_ScreenManager.refreshMainViews();
                        }
                        return true;
                    }
                });

                int yOffset = 0;
                Rect rect = m_ScreenManager.getKeyboardRectangle();
                String currentHandlerAlias = null;
                UIState uiState = null;
                Boolean isLetters = false;
                Boolean isMini = false;
                // If reading the UI state fails, the alias stays null and the letters and mini
                // flags stay false.
                try {
                    uiState = (UIState)m_IUIState.get();
                    currentHandlerAlias = uiState.getHandlerAlias();
                } catch (ReflectedClass.CallExceptionWrapper e1) {
                    e1.printStackTrace();
                }
                if (currentHandlerAlias != null && uiState != null) {
                    if (currentHandlerAlias.contains("letters")) {
                        isLetters = true;
                    }
                    if (currentHandlerAlias.contains("mini")) {
                        isMini = true;
                    }
                }
                if (isWatch && isMini) {
                    yOffset = - rect.height() / 4;
                }
                else if(isPhone && isLetters) {
                    yOffset = - rect.height() / 3;
                }

                // The default position centres the popup on the keyboard rectangle.
                int iXC = rect.centerX();
                int iYC = rect.centerY();
                int iX = (int)(iXC - popupWidth / 2);
                int iY = (int)(iYC - popupHeight / 2);

                // On non-wearables the popup moves above the keyboard when there is room, leaving
                // a gap of 20% of the keyboard height. With top 1200, keyboard height 800 and
                // popup height 400, 1200 > 480, so iY = 1200 - 400 - 160 = 640. Without room
                // above, it goes directly below the keyboard if it fits the display. Otherwise it
                // stays centred.
                if (!m_uiStateBuilder.isWatchOrWear()) {
                    if (rect.top > popupHeight + rect.height() * 0.1) {
                        iY = (int) (rect.top - popupHeight - rect.height() * 0.2f);
                    } else if (rect.bottom + popupHeight < UrgentSharedData.sm_iDisplayHeight) {
                        iY = rect.bottom;
                    }
                }

                m_colorPicker.Activate(popUpLayout, iX, iY, popupWidth, popupHeight, null);
            } catch (Exception e) {
                e.printStackTrace();
                m_colorPicker = null;
            }
        } else {
            m_colorPicker.dismiss();
            m_colorPicker = null;
        }

    }

    private void Interpret(char specSymbol) {

        if (specSymbol == '1') {
            // The UI session is ended before the core is reset.
            EndUISession();
            m_RalveNex.m_ICoreGate.Reset(255);

        } else if (specSymbol == '2') {
            m_RalveNex.m_IWPCB.SwitchCaps();
        } else if (specSymbol == '3') {
            voiceInput();

        } else if (specSymbol == '4') {
            // no action
        } else if (specSymbol == '5') {
            try {
                // The same rule applies as in createLang: no language dialog in the middle of a
                // word.
                if (!m_RalveNex.m_IWPCB.isEditingAWord()) {
                    LangDialog.ILanguageSet aDone = new LanguageSelected();
                    LangDialog langdialog = LangDialog.getInstance();
                    langdialog.show(aDone);
                }
            } catch (Exception e) {
                if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                    CLog.d("debug.exception", "225 Message = " + e.getMessage());
                }
                if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                    CLog.d("debug.lang", CoreFacade.DEBUG_PRINT.Format("Interpret Exception in select lang dialog->[%s]", e.getMessage()));
                }
            }
        }
    }

    void PrintSymbol(char inpSymbol, boolean timeout) {
        char symbol = inpSymbol;
        boolean conversion = false;
        String languageID = "";

        Language currentLanguage = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage;
        if (currentLanguage != null) {
            languageID = currentLanguage.m_sID;
            if (languageID.equalsIgnoreCase("SP") || languageID.equalsIgnoreCase("QSP")) {
                conversion = true;
            }
        }
        // Only with a timeout and a Spanish layout ("SP" or "QSP") are '!' and '?' replaced by the
        // inverted marks, code points 161 (¡) and 191 (¿).
        if (timeout && conversion) {
            if (symbol == '!') {
                symbol = 161;
            } else if (symbol == '?') {
                symbol = 191;
            }
        }
        if (CoreFacade.DEBUG_PRINT.USE_LOG) {
            CLog.d("debug.specview", CoreFacade.DEBUG_PRINT.Format("[%s]PrintSymbol->[%d]", String.valueOf(languageID), Integer.valueOf(symbol)));
        }
        // The external transmitter receives every symbol, including Enter, even when there is no
        // input connection.
        if (m_IExternalTextTransmitter != null) {
            m_IExternalTextTransmitter.Commit(String.valueOf(symbol));
        }
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                CLog.d("debug.specview", CoreFacade.DEBUG_PRINT.Format("[@]PrintSymbol->ic is null"));
            }
        } else if (symbol == '\n') {
            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                CLog.d("debug.specview", CoreFacade.DEBUG_PRINT.Format("[@]PrintSymbol->ENTER"));
            }
            SendENTERToTarget();
        } else {

            // This counts every symbol that reaches here. Only the six punctuation marks below are
            // actually committed; any other character is counted but not written.
            printedSymbolsNumber_++;

            if (symbol == '.') {
                CommitWord(".", " Special view", 2);
            } else if (symbol == ',') {
                CommitWord(",", " Special view", 2);
            } else if (symbol == '¡') {
                CommitWord("¡", " Special view", 2);
            } else if (symbol == '¿') {
                CommitWord("¿", " Special view", 2);
            } else if (symbol == '?') {
                CommitWord("?", " Special view", 2);
            } else if (symbol == '!') {
                CommitWord("!", " Special view", 2);
            }

            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                CLog.d("debug.spec", CoreFacade.DEBUG_PRINT.Format("[+]PrintSymbol->[%s]", String.valueOf(symbol)));
            }
        }
    }

    private void SendENTERToTarget() {
        if (CoreFacade.DEBUG_PRINT.USE_LOG) {
            CLog.d("ENTER", "!!Send ENTER");
        }
        RemoteTextConnector.getInstance().doExpectedActionEnter();
        boolean bCaseChange = false;
        if (m_IExternalTextTransmitter != null) {
            m_IExternalTextTransmitter.Commit("\n");
        }
        // Session teardown failures are swallowed so the autocaps check below still runs after
        // Enter.
        try {
            IWPSessionListener listener = (IWPSessionListener) SKApplication
                    .getInstance().getCompositeListener(SKApplication.LISTENER_ROLES.WP_SESSION_LISTENER, IWPSessionListener.class);
            listener.sessionEnd();
            terminateWPSession(true, true);
            backToNormalLayout(bCaseChange);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shift is forced only when neither shift nor caps lock is on, so an active caps lock is
        // not overridden by autocaps.
        if (!m_RalveNex.m_IWPCB.get_Shift("SendENTERToTarget") && !m_RalveNex.m_IWPCB.get_Caps()) {
            if (isAutocaps()) {
                m_RalveNex.m_IWPCB.forceShift("SendENTERToTarget");

            }
        }
    }

    @InjectService
    ICoreLoader m_ICoreLoader;


    ICustomTextTransmitter m_IExternalTextTransmitter = null;

    @inject_auto
    SkScreenManager m_ScreenManager = null;

    @SharedProperty(sharingID = "config.properties.screen_manager.wndIME")
    Window Parent;

    UIStateBuilder m_uiStateBuilder;

    static Settings sm_Settings = new Settings();
    @propertyRef(sharingID = "config.properties.uiState")
    IDynamicProperty m_IUIState;

    ColorPickerRunner m_runColorPicker;

    /**
     * This is static, so every instance of the controller shares one core adapter.
     */
    static CoreAdapter m_RalveNex;

    private boolean InsideImageView(Point2D currentPoint, ImageView imageView, String[] symbol) {
        boolean result = false;
        int auxButton = 0;
        int nAreaNum = 0;
        auxButton = sm_Settings.GetAuxButton();
        // The preset split only happens for buttons with 2, 3 or 4 areas. For any other count the
        // result stays false and symbol[0] is left untouched.
        nAreaNum = UrgentSharedData.INTERFACES.m_ICoreGate.GetPreAreasNumber(auxButton);
        if ((nAreaNum == 2) || (nAreaNum == 3) || (nAreaNum == 4)) {
            if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                CLog.d("debug.words", CoreFacade.DEBUG_PRINT.Format("**** (-)InsideImageView **** button is [%d:%d]", Integer.valueOf(auxButton), Integer.valueOf(nAreaNum)));
            }
            if ((imageView != null) && (symbol != null)) {
                int x = (int) currentPoint.x;
                int y = (int) currentPoint.y;
                int[] arrPos = new int[2];
                imageView.getLocationOnScreen(arrPos);
                int left = arrPos[0];
                int top = arrPos[1];
                int width = imageView.getWidth();
                int right = left + width;
                int bottom = top + imageView.getHeight();
                // The edges are inclusive on all four sides. currentPoint must be in screen
                // coordinates, because it is compared with getLocationOnScreen.
                if ((x >= left) && (x <= right) && (y >= top) && (y <= bottom)) {
                    result = true;
                }
                if (result) {
                    int area = -1;
                    if (nAreaNum == 2) {
                        int w2 = width / 3;
                        int r1 = left + w2;
                        int r2 = r1 + w2;
                        if ((x >= left) && (x < r1)) {
                            area = 0;
                        } else {
                            area = 1;
                        }
                    } else if (nAreaNum == 3) {
                        int w3 = width / 3;;
                        int r1 = left + w3;
                        int r2 = r1 + w3;
                        if ((x >= left) && (x < r1)) {
                            area = 0;
                        } else if ((x >= r1) && (x < r2)) {
                            area = 1;
                        } else {
                            area = 2;
                        }
                    } else if (nAreaNum == 4) {
                        int w4 = width / 4;;
                        int r1 = left + w4;
                        int r2 = r1 + w4;
                        int r3 = r2 + w4;
                        if ((x >= left) && (x < r1)) {
                            area = 0;
                        } else if ((x >= r1) && (x < r2)) {
                            area = 1;
                        } else if ((x >= r2) && (x < r3)) {
                            area = 2;
                        } else {
                            area = 3;
                        }
                    }
                    // symbol[0] is cleared before the lookup, so the caller never reads a symbol
                    // left over from an earlier call.
                    symbol[0] = "";
                    if (area >= 0) {
                        symbol[0] = UrgentSharedData.INTERFACES.m_ICoreGate.GetPreSymbolByArea(auxButton, area);
                    }
                    if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                        CLog.d("debug.words", String.format("**** (+)InsideImageView **** result=%s, area=%d, symbol=[%s]", Boolean.toString(result), Integer.valueOf(area), symbol));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reports a tap only when the most recent point of the motion lies inside the image and the
     * motion is still in sector 0. On success, symbol[0] holds the preset symbol for the touched
     * area.
     */
    private boolean TryToDone(int role, MotionControlBase.MotionVector v, ImageView imageView, boolean[] tapIndicator, String[] symbol) {
        boolean result = false;
        tapIndicator[0] = false;
        if (null != imageView && tapIndicator != null && symbol != null) {
            if (InsideImageView(v.getRecentPoint(), imageView, symbol)) {
                if (v.getCurrentSector() == 0) {
                    tapIndicator[0] = true;
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Tests the start point, not the recent point. Sector 0 counts as a tap, while sector 7 is
     * accepted without setting the tap flag.
     */
    private boolean TryToDone(int role, MotionControlBase.MotionVector v, TextView textView, boolean[] tapIndicator, boolean executeMoveAction) {
        boolean result = false;
        tapIndicator[0] = false;
        if (null != textView && tapIndicator != null) {
            if (Inside(v.getStartPoint(), textView)) {

                if (v.getCurrentSector() == 0) {
                    tapIndicator[0] = true;
                    result = true;
                } else if (v.getCurrentSector() == 7) {
                    tapIndicator[0] = false;
                    result = true;

                }

            }

        }
        return result;
    }

    /**
     * The hit test is in screen coordinates with inclusive edges, the same rule the image test
     * uses.
     */
    private boolean Inside(Point2D currentPoint, TextView textView) {
        boolean result = false;
        if (null != textView) {
            int x = (int) currentPoint.x;
            int y = (int) currentPoint.y;
            int[] arrPos = new int[2];
            textView.getLocationOnScreen(arrPos);
            int left = arrPos[0];
            int top = arrPos[1];
            int width = textView.getWidth();
            int right = left + width;
            int bottom = top + textView.getHeight();
            if ((x >= left) && (x <= right) && (y >= top) && (y <= bottom)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns null when view is null. Otherwise it returns the view's top-left corner on screen.
     */
    private android.graphics.Point GetPosition(View view) {
        android.graphics.Point p = null;
        if (null != view) {
            int[] arrPos = new int[2];
            view.getLocationOnScreen(arrPos);
            p = new android.graphics.Point();
            p.x = arrPos[0];
            p.y = arrPos[1];
        }
        return p;
    }

    boolean m_bPauseWorking;
    int printedSymbolsNumber_;

    /**
     * Work is allowed only when the core loader is ready, work is not paused, and a current
     * language has been set.
     */
    boolean isReadyForWork() {
        if (m_ICoreLoader.isReady() && !m_bPauseWorking)
            return UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage != null;

        return false;
    }


}
