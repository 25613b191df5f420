/*
 * Draws a row of bottom-bar keys on a custom view and maps a touch x position back to a key id.
 * onDraw reads the current UI state, rewrites the static layout tables (key names, key count, gap
 * position) for portrait or landscape, and hands off to selfDraw or drawForWordsList. Those loops
 * place keys left to right by accumulated widths, load an icon into keyBitMap and call one per-key
 * painter, which fills an inset background (lighter when pressed) and fits the icon into a 0.8
 * width-to-height box. getZone reads the widths, count and gap left by the last layout pass to
 * turn an x position into a key id, numbered the same way the draw loops compare against
 * isPressedKeyId. onLayout reports the view's screen position and size to one subscribed listener.
 */
package com.si.sk.ime.server;

import AndroidBridge.utils.load_persist.pref.AppContextHolder;

import CyleVel.com.CoreFacade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.sk.ime.wearable.R;

import utils.reflected.ConfigModel;
import utils.reflected.ExportedReference;

/**
 * The layout tables are static and shared by all instances, so the last draw or
 * computeWordListSlot call decides what getZone and getKeyIdFromName see.
 */
public class BottomBar extends ManagedView implements IReplicatesLayout {

	/**
	 * Plain holder for the three HSL components exchanged between RgbToHsl, adjustColor and
	 * HslToRgb; the fields are mutable so adjustColor can shift lightness in place.
	 */
	public static class ColorHSL {
        /**
         * RgbToHsl fills all three fields with values from 0 to 1; hue is a fraction of a full
         * turn rather than degrees.
         */
        public float X; // Hue
        public float Y; // Saturation
        public float Z; // lightness

		public ColorHSL(float h, float s, float l) {
			super();
			X = h;
			Y = s;
			Z = l;
		}
	}

	/**
	 * Number of entries in keyName that the draw loops and getZone walk: 7 in portrait, 8 in
	 * landscape.
	 */
	private static int numKeys = 7;
	/**
	 * Key names drive which painter and icon each slot gets; onDraw and computeWordListSlot
	 * replace this array according to orientation.
	 */
	static String[] keyName = { "SYM", "SHIFT", "BIGSMALL", "UPDOWN",
								"SPACEBAR", "DOT", "ENTER" };
    /**
     * Pixel width of each slot, filled in by the draw methods or computeWordListSlot; getZone sums
     * these same widths, so it only matches what was drawn after a layout pass has run.
     */
    static float[] keyWidths = { 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f };
	/**
	 * Index in keyName of the non-key GAP slot, or -1 when there is none; key ids after the gap
	 * are shifted down by one so they skip it.
	 */
	static int gapIndex = -1;
    /**
     * Last constructed BottomBar; each constructor overwrites it.
     */
    static BottomBar  sm_theInstance = null;

	// keeps bottom left and right key positions for mask
	static int bottomKeysLeft;
	/**
	 * Screen-independent x range used for a mask: the left edge of GAP and the right edge of
	 * BIGSMALL, written during layout passes; in portrait no GAP exists, so bottomKeysLeft keeps
	 * whatever value it last had.
	 */
	static int bottomKeysRight;

	// bottom part draw
	private int alphaTransparency = 0;
	private Boolean isVisibleKeys = true;
	/**
	 * Key id to show as pressed, in getZone numbering; -1 matches no key.
	 */
	private int isPressedKeyId = -1;
	private boolean isPressedKey = false;
	/**
	 * Icon handed from the draw loop to the next painter call; it must be set right before each
	 * painter runs because every key reuses this one field.
	 */
	Bitmap keyBitMap = null;

	// Paints
	Paint p_BitMapKey_BG = new Paint();
	/**
	 * The Paint objects are fields reused on every frame, so any setting a painter changes (color,
	 * shader, alpha, text size) carries into later calls unless that painter restores it.
	 */
	Paint p_BitMapKey_BG1 = new Paint();
	Paint p_BitMapKey_Bitmap = new Paint();

	Paint p_GapKey_BG = new Paint();
	Paint p_GapKey_BG1 = new Paint();
	
	Paint p_SpaceBar_BG = new Paint();
	Paint p_SpaceBar_BG1 = new Paint();
	Paint p_SpaceBarKey_Bitmap = new Paint();

	Paint p_EnterKey_BG = new Paint();
	Paint p_EnterKey_BG1 = new Paint();
	Paint p_EnterKey_Bitmap = new Paint();
	Paint p_EnterKey_ActionLabel = new Paint();

	Paint p_Precis_BG = new Paint();
	Paint p_Precis_BG1 = new Paint();
	Paint p_Precis_Bitmap = new Paint();
	Paint p_Precis_Frame = new Paint();
	Paint p_Precis_ZoneLine = new Paint();
	Paint p_Precis_text2 = new Paint();
	Paint p_Precis_text1 = new Paint();



	/**
	 * Filled asynchronously by UpdateJob; UPDOWN drawing calls get() on it.
	 */
	ExportedReference<SkScreenManager> m_refScreenManager;

    /**
     * Only one listener is held; subscribe replaces any earlier one.
     */
    ILayoutChanged m_ILayoutListener = null;
	/**
	 * centralized way to subscribe for such events
	 * @param listener
	 */
	@Override
	public void subscribe(ILayoutChanged listener){
		// A second subscribe call drops the first listener.
		m_ILayoutListener = listener;
	}


    public BottomBar(Context context) {
        super(context);
        // Registers this view as the instance getCurrentInstance returns.
        sm_theInstance = this;
        if(CoreFacade.DEBUG_PRINT.USE_LOG)CLog.d("debug.newBar", "in BottomBar  ");
    }

	public BottomBar(Context ctx, AttributeSet attr) {
        super(ctx,attr);
        sm_theInstance = this;
        // A Handler built here uses the constructing thread's looper, so UpdateJob runs on a later
        // pass of that loop, after construction has finished.
        Handler handler = new Handler();
        handler.post(new UpdateJob());
	}

    class UpdateJob implements Runnable
    {
        @Override
        public void run() {
            try {
                // Looks up the shared screen manager; on failure the stack trace is printed and
                // the reference keeps its previous value.
                m_refScreenManager = ConfigModel.getModelObjectRef(SkScreenManager.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns the most recently constructed bar, or null if none was built yet.
     */
    static public BottomBar getCurrentInstance(){
        return sm_theInstance;
    }


	@Override
	public void onDraw(Canvas canvas) {
		// Both branches re-read the UI state each frame; if the orientation is neither portrait
		// nor landscape nothing is drawn and the layout tables stay as they were.
		UIStateBuilder builder = SKApplication.getInstance().getUIStateBuilder();
        UIState state = builder.getUiState();
        // Portrait resets the tables to seven keys with COMMA in the fourth slot and no gap, then
        // draws with selfDraw, which fills keyWidths.
        if(state.getOrientation() == UIState.orientation.portrait) {
            numKeys = 7;
            keyName = new String[]{"SYM", "SHIFT", "BIGSMALL", "COMMA","SPACEBAR", "DOT", "ENTER"};
            keyWidths = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,0.0f};
            gapIndex = -1; //To erase last gap
            this.selfDraw(canvas);
        }

        // Landscape uses eight slots with GAP at index 2; exceptions from drawing are caught and
        // only logged, so a failing key leaves the rest of that frame undrawn.
        if(state.getOrientation() == UIState.orientation.landscape) {
            numKeys = 8;
            keyName = new String[]{"SYM", "SHIFT", "GAP", "BIGSMALL","UPDOWN", "SPACEBAR", "DOT", "ENTER"};
            keyWidths = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
            gapIndex = 2;
            try {
                this.drawForWordsList(canvas);
            } catch (Exception e) {
                if(CoreFacade.DEBUG_PRINT.USE_LOG)Log.d("POPUPS", String.format("BottomBar.onDraw %s",e.getMessage()));
            }
           }
	}

    /**
     * Computes the same layout as drawing but for a given width and height and without a canvas,
     * so the static tables and the mask edges are set before any draw has happened.
     */
    public void computeWordListSlot(int iWidth,int iHeight){

        int Width = iWidth;
        int Height = iHeight;
        if (CoreFacade.DEBUG_PRINT.USE_LOG) {
            CLog.d("debug.newBar", "in selfDraw  ");
        }
        Rect full = new Rect(0, 0, Width, Height);
        int Hkey = full.height();


        float fXLeftKey =0f;
        float fXRightKey =0f;
        float fWidth = 0f;
        float fUnitWidth = 0f;
        UIState uiState = SKApplication.getInstance().getUIStateBuilder().getUiState();
        if (uiState.getOrientation() == UIState.orientation.portrait) {
            numKeys = 7;
            // Portrait divides the width into numKeys + 1 units because the space bar takes two;
            // for a width of 800 each unit is 100 and the slots are 100, 100, 100, 100, 200, 100,
            // 100.
            fUnitWidth = ((float) full.width() / (numKeys + 1));
            keyName = new String[]{"SYM", "SHIFT", "BIGSMALL", "UPDOWN", "SPACEBAR", "DOT", "ENTER"};
            keyWidths = new float[]{fUnitWidth, fUnitWidth, fUnitWidth, fUnitWidth, 2 * fUnitWidth, fUnitWidth, fUnitWidth};
            gapIndex = -1; //To erase last gap
        }
        if (uiState.getOrientation() == UIState.orientation.landscape) {
            numKeys = 8;
            // Landscape widths are percentages of the width: 5+5+45+5+5+25+5+5 = 100; for a width
            // of 1000, GAP spans 100 to 550 and BIGSMALL spans 550 to 600.
            fWidth = ((float) full.width() / (100f));
            keyName = new String[]{"SYM", "SHIFT", "GAP", "BIGSMALL", "UPDOWN", "SPACEBAR", "DOT", "ENTER"};
            keyWidths = new float[]{5*fWidth, 5*fWidth, 45*fWidth, 5*fWidth, 5*fWidth, 25*fWidth, 5*fWidth, 5*fWidth};
            gapIndex = 2;
        }

        for (int i = 0; i < numKeys; i++) {
            int keyId = i ;

            if (uiState.getOrientation() == UIState.orientation.landscape) {
                if (gapIndex != -1 && i > gapIndex) {
                    keyId = i - 1;
                }
            }

            // Left edge is the running sum of all earlier widths and right edge adds the current
            // one, so slots sit edge to edge; the int casts below can leave neighbouring rects
            // sharing a boundary pixel.
            if (i > 0) {
                fXLeftKey = fXLeftKey + keyWidths[i - 1];
            }
            fXRightKey = fXRightKey + keyWidths[i];

            Rect area = new Rect((int) fXLeftKey,0,(int) (fXRightKey),Hkey);

            // With a width of 1000 in landscape this records bottomKeysLeft = 100 and
            // bottomKeysRight = 600, so the mask spans the gap and the size key.
            if(keyName[i].equals("GAP")){//Size and Position of GAP for mask
                bottomKeysLeft = area.left;
            }

            if(keyName[i].equals("BIGSMALL")){//Size and Postion of Bigsmall for mask
                bottomKeysRight = area.right;
            }

          }

    }
    /**
     * Landscape painter: sets transparency and percentage widths, then walks all slots, picking an
     * icon per name and the matching painter; GAP gets a plain background only.
     */
    void drawForWordsList(Canvas canvas){

        int Width = getWidth();
        int Height = getHeight();
        if (CoreFacade.DEBUG_PRINT.USE_LOG) {
            CLog.d("debug.newBar", "in selfDraw  ");
        }
        Rect full = new Rect(0, 0, Width, Height);
        float fWidth = ((float) full.width() / (100f));
        int Hkey = full.height();

        // Transparency setting is turned into an alpha: any value above 240 snaps to 255, giving
        // alpha 0, and a setting of 100 gives alpha 155.
        int iAlphaSettings = (Integer) UrgentSharedData.sm_StateDescription.accessTransparency().get();
        if (iAlphaSettings > 240) {
            iAlphaSettings = 255;
        }
        alphaTransparency = 255 - iAlphaSettings;
        // Same percentages as computeWordListSlot's landscape branch, so getZone's hit ranges
        // match the drawn keys.
        keyWidths = new float[]{ 5*fWidth, 5*fWidth, 45*fWidth, 5*fWidth, 5*fWidth, 25*fWidth, 5*fWidth, 5*fWidth};
        UIState uiState = SKApplication.getInstance().getUIStateBuilder().getUiState();

        float fXLeftKey =0f;
        float fXRightKey =0f;

        for (int i = 0; i < numKeys; i++) {
            int keyId = i ;
            // Slots after the gap get key id i - 1, so ENTER at slot 7 is key 6, the same
            // numbering getZone returns.
            if(gapIndex != -1 && i>gapIndex)
                keyId--;
            // The pressed check runs before the empty-name skip below, so isPressedKey is updated
            // even for skipped slots.
            if (isPressedKeyId == keyId) {
                isPressedKey = true;
            } else {
                isPressedKey = false;
            }

            if(i>0) {
                fXLeftKey = fXLeftKey + keyWidths[i - 1];
            }
            fXRightKey = fXRightKey + keyWidths[i];

            Rect area = new Rect((int) fXLeftKey,0,(int) (fXRightKey),Hkey);

            // Base key color is read for every slot; the painters lighten it for the pressed key.
            int keyColor = UrgentSharedData.KeyColors.getKeyColor();

            // we don't draw if name is empty
            if ("".equals(keyName[i]))
                continue;

            // SYM shows the 123 icon in letters mode and the abc icon in any other mode.
            if (keyName[i].equals("SYM")) {
                if (uiState.getMode().equals(UIState.mode.letters)) {
                    setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_123_color));
                } else {
                    setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_abc_color));
                }
                drawBitMapKey(area, "", alphaTransparency,
                        isPressedKey, keyColor, canvas, isVisibleKeys);

            }
                // The gap is painted as a background with pressed forced to false, so it never
                // highlights.
                if (keyName[i].equals("GAP")) {

                    drawGap(area, "", alphaTransparency,
                            false, keyColor, canvas, isVisibleKeys);
                }
                if (keyName[i].equals("BIGSMALL")) {
                    if (uiState.getSize().equals(UIState.size.full)) {
                        setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_keyboard_large));
                    } else {
                        setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_keyboard_small));
                    }
                    drawBitMapKey(area, "", alphaTransparency,
                            isPressedKey, keyColor, canvas, isVisibleKeys);
                }
                if (keyName[i].equals("COMMA")) {
                    setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_comma));
                    drawBitMapKey(area, "", alphaTransparency,
                            isPressedKey, keyColor, canvas, isVisibleKeys);
                }
                // Icon depends on whether the screen manager reports the keyboard as shown; this
                // needs m_refScreenManager to have been filled by UpdateJob.
                if (keyName[i].equals("UPDOWN")) {
                    if (m_refScreenManager.get().isKeyboardShown()) {
                        setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_keyboard_up));
                    } else {
                        setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_keyboard_down));
                    }
                    drawBitMapKey(area, "", alphaTransparency,
                            isPressedKey, keyColor, canvas, isVisibleKeys);
                }
            if (keyName[i].equals("SPACEBAR")) {
                    setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_space3));
                    drawSpaceBarKey(area, "", alphaTransparency,
                            isPressedKey, keyColor, canvas, isVisibleKeys);
                }

                // SHIFT in letters mode shows the caps icon only when the callback exists and
                // reports caps on; without a callback it falls back to the plain shift icon, and
                // outside letters mode it shows the symbol icon.
                if (keyName[i].equals("SHIFT")) {
                    if (uiState.getMode().equals(UIState.mode.letters)) {
                        if (UrgentSharedData.INTERFACES.m_IWPCB != null) {
                            if (UrgentSharedData.INTERFACES.m_IWPCB.get_Caps()) {
                                setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_cap_pres));
                            } else {
                                setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_shift));

                            }
                        } else {
                            setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_shift));
                        }
                    } else {
                        setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_sym));
                    }
                    drawBitMapKey(area, "", alphaTransparency,
                            isPressedKey, keyColor, canvas, isVisibleKeys);
                }
                if (keyName[i].equals("DOT")) {
                    setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_dotcomma));
                    drawBitMapKey(area, "", alphaTransparency,
                            isPressedKey, keyColor, canvas, isVisibleKeys);
                }
                // A non-empty action label from the text connector replaces the enter icon with
                // text; if fetching it throws, the label stays empty and the icon is drawn.
                if (keyName[i].equals("ENTER")) {
                    String actionLabel = "";
                    try {
                        actionLabel = RemoteTextConnector.getInstance().getActionLabel();
                    } catch (Exception ex) {
                        if (CoreFacade.DEBUG_PRINT.USE_LOG) {
                            CLog.d("dkeys", "SelfDraw Exception=" + ex.toString());
                        }
                    }
                    setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_enter2));
                    drawEnterKey(area, "", alphaTransparency,
                            isPressedKey, keyColor, canvas, isVisibleKeys, actionLabel);
                }

            // Mask edges are recorded on every landscape draw, keeping them in step with the
            // current view width.
            if(keyName[i].equals("GAP")){//Size and Position of GAP for mask
                bottomKeysLeft = area.left;
            }

            if(keyName[i].equals("BIGSMALL")){//Size and Postion of Bigsmall for mask
                bottomKeysRight = area.right;
            }
          }
        if (CoreFacade.DEBUG_PRINT.USE_LOG) {
            CLog.d("debug.newBar", "in selfDrow end  " + getWidth() + "]   [" + getHeight());
        }
    }
	/**
	 * Portrait painter: same per-key flow as drawForWordsList but with fixed percentage widths and
	 * no gap handling.
	 */
	void selfDraw(Canvas canvas) {


		int Width = getWidth();
		int Height = getHeight();
		if (CoreFacade.DEBUG_PRINT.USE_LOG) {
			CLog.d("debug.newBar", "in selfDraw  ");
		}
		Rect full = new Rect(0, 0, Width, Height);
		float fUnitWidth = ((float) full.width() / (100f));
		int Hkey = full.height();
		
		int iAlphaSettings = (Integer) UrgentSharedData.sm_StateDescription.accessTransparency()
				.get();
		if (iAlphaSettings > 240) {
			iAlphaSettings = 255;
		}
		alphaTransparency = 255 - iAlphaSettings;
        // Widths are 10% per key and 40% for the space bar, summing to 100; for a width of 400 the
        // slots are 40 pixels each and the space bar spans 160 to 320.
        keyWidths = new float[]{10 * fUnitWidth, 10 * fUnitWidth, 10 * fUnitWidth, 10 * fUnitWidth, 40 * fUnitWidth, 10 * fUnitWidth, 10 * fUnitWidth};
		UIState uiState = SKApplication.getInstance().getUIStateBuilder().getUiState();

        float fXLeftKey =0f;
        float fXRightKey =0f;
		for (int i = 0; i < numKeys; i++) {
			// No gap shift is applied here; the portrait layout set by onDraw has gapIndex -1, so
			// slot index and key id coincide.
			int keyId = i ;

            if(i>0) {
                fXLeftKey = fXLeftKey + keyWidths[i - 1];
            }
            fXRightKey = fXRightKey + keyWidths[i];

            Rect area = new Rect((int) fXLeftKey,0,(int) (fXRightKey),Hkey);
			int keyColor = UrgentSharedData.KeyColors.getKeyColor();

            // we don't draw if name is empty
			if ("".equals(keyName[i]))
				continue;

			// Unlike drawForWordsList, the pressed flag is set after the empty-name skip.
			if (isPressedKeyId == keyId) {
				isPressedKey = true;
			} else {
				isPressedKey = false;
			}

			if (keyName[i].equals("SYM")) {
				if (uiState.getMode().equals(UIState.mode.letters) ) {
					setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_123_color));
				} else {
					setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_abc_color));
				}
				drawBitMapKey(area, "", alphaTransparency,
						isPressedKey, keyColor, canvas, isVisibleKeys);

			}
			if (keyName[i].equals("BIGSMALL")) {
				if (uiState.getSize().equals(UIState.size.full) ) {
					setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_keyboard_large));
				} else {
					setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_keyboard_small));
				}
				drawBitMapKey(area, "", alphaTransparency,
						isPressedKey, keyColor, canvas, isVisibleKeys);
			}
            if (keyName[i].equals("COMMA")) {
                setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_comma));
                drawBitMapKey(area, "", alphaTransparency,
                        isPressedKey, keyColor, canvas, isVisibleKeys);
            }
			if (keyName[i].equals("UPDOWN")) {
				if (m_refScreenManager.get().isKeyboardShown()) {
					setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_keyboard_up));
				} else {
					setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_keyboard_down));
				}
				drawBitMapKey(area, "", alphaTransparency,
						isPressedKey, keyColor, canvas, isVisibleKeys);
			}
			if (keyName[i].equals("SPACEBAR")) {
				setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_space3));
			    drawSpaceBarKey(area, "", alphaTransparency,
					     isPressedKey, keyColor, canvas, isVisibleKeys);
			}

			if (keyName[i].equals("SHIFT")) {
				if (uiState.getMode().equals(UIState.mode.letters)) {
					if (UrgentSharedData.INTERFACES.m_IWPCB != null) {
						if (UrgentSharedData.INTERFACES.m_IWPCB.get_Caps()) {
							setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_cap_pres));
						} else {
							setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_shift));							
							
						}
					} else {
						setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_shift));
					}
				} else {
					setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_sym));
				}
		
				drawBitMapKey(area, "", alphaTransparency,
						isPressedKey, keyColor, canvas, isVisibleKeys);
			}

				if (keyName[i].equals("DOT")) {
					setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_dotcomma));
						drawBitMapKey(area, "", alphaTransparency,
								isPressedKey, keyColor, canvas, isVisibleKeys);
				}
			if (keyName[i].equals("ENTER")) {
				String actionLabel = "";
				try {
					actionLabel = RemoteTextConnector.getInstance().getActionLabel();
				} catch (Exception ex) {
					if (CoreFacade.DEBUG_PRINT.USE_LOG) {
						CLog.d("dkeys", "SelfDraw Exception=" + ex.toString());
					}
				}
				setKeyBitmap(BitmapFactory.decodeResource(AppContextHolder.get().getResources(), R.drawable.bar_icon_enter2));
				drawEnterKey(area, "", alphaTransparency,
						isPressedKey, keyColor, canvas, isVisibleKeys,actionLabel);
			}
		}

		if (CoreFacade.DEBUG_PRINT.USE_LOG) {
			CLog.d("debug.newBar", "in selfDrow end  " + getWidth() + "]   ["
					+ getHeight());
		}
	}


	/**
	 * Paints one icon key: an inset background in the key color (lighter when pressed) and the
	 * current keyBitMap fitted and centered inside it.
	 */
	private void drawBitMapKey(Rect theRectDefinitionOfTargetDrawnSurface,
			String strCached, int activeTransparancy, boolean activeKey,
			int activeColor, Canvas a_Canvas, boolean activeKeys) {

		if (CoreFacade.DEBUG_PRINT.USE_LOG) {
			CLog.d("dkeys", "drawMoreKey : DRAW (BigSmall) *** DRAW PRECISE KEYS ***");
		}

		// FINAL BUILD PARAMS
		float Fx = theRectDefinitionOfTargetDrawnSurface.left;
		float Fy = theRectDefinitionOfTargetDrawnSurface.top;
		float FW = theRectDefinitionOfTargetDrawnSurface.width();
		float FH = theRectDefinitionOfTargetDrawnSurface.height();
		float Hhalf = FH / 2;
		float Whalf = FW / 2;

		getAverageResolution();

		// TOP BACKGROUND PARAMS relative to FINAL
        float TRx = 0;
		// Background is inset only at the top, so it spans the full slot width and height minus 2.
		float TTy = 2; // leaving 2 pixels from top
		float TLx = 0;
		float TBy = 0;

		// TOP BACKGROUND ABSOLUTE PARAMS
		float Bx = Fx + TLx;
		float By = Fy + TTy;
		float BW = theRectDefinitionOfTargetDrawnSurface.width() - (TRx + TLx);
		float BH = theRectDefinitionOfTargetDrawnSurface.height()
				- (TTy + TBy);
		float BBy = By + BH;
		float BRx = Bx + BW;

		float TopBackgroundArcOnCornerRaduis = 0;

		// MIDDLE BITMAP PARAMS relative to TOP ABS
		float TBticks = 6;
		// The icon area is inset by one sixth of the background on each side, leaving two thirds
		// of each dimension.
		float TMRx = BW / TBticks;
		float TMTy = BH / TBticks;
		float TMLx = BW / TBticks;
		float TMBy = BH / TBticks;

		// MIDDLE BITMAP ABS PARAMS
		float BMx = Bx + TMLx;
		float BMy = By + TMTy;
		float BMW = BW - (TMRx + TMLx);
		float BMH = BH - (TMTy + TMBy);
		float BMBy = BMy + BMH;
		float BMRx = BMx + BMW;

		// COLORS
		int ca = activeColor;
		float actLumInc = 0.14f;
		// Pressed color is the key color with HSL lightness raised by 0.14 and capped at 1.
		int colTop = adjustColor(ca, actLumInc);
		int ca2 = Color.rgb(238, 232, 205);
		int cTop = ca;
		int cBottom = cTop; // normal color of each gradient for key if not
							// pressed
		RectF rect = new RectF(Bx, By, BRx, BBy); // Rect for background
		if (activeKey) {
			// active key has the same color on top and bottom
			cTop = colTop;
			cBottom = colTop;
		}
		Shader shader = new LinearGradient(Bx, By, Bx, BBy, new int[] { cTop,
				cBottom }, new float[] { 0, 0.9f }, Shader.TileMode.CLAMP);
		int c = ca;
		if (activeKey)
			c = colTop;
		// The fill here is the solid color c, plain key color or the lighter pressed color; corner
		// radius is 0, so the round rect is a plain rectangle.
		p_BitMapKey_BG.setColor(c);
		p_BitMapKey_BG.setAntiAlias(true);
		a_Canvas.drawRoundRect(rect, TopBackgroundArcOnCornerRaduis,
				TopBackgroundArcOnCornerRaduis, p_BitMapKey_BG);

		// DRAWING
		p_BitMapKey_Bitmap.setAntiAlias(true);
		p_BitMapKey_Bitmap.setFilterBitmap(true);
		p_BitMapKey_Bitmap.setDither(true);

		// MIDDLE BITMAP RECT BUILD
		float fBitmapHWRatio = 0.8f;

        // Fits a box with width 0.8 times height into the icon area: for a 40x60 slot, BH = 58 and
        // BW = 40, the area is about 26.67 x 38.67, 0.8 x 38.67 = 30.93 is too wide, so the box
        // becomes 26.67 x 33.33.
        float BMW1 = BMH * fBitmapHWRatio;
		float BMH1 = BMH;
		if (BMW1 > BMW) {
			BMW1 = BMW;
			BMH1 = BMW1 / fBitmapHWRatio;
		}
		// Centers the fitted box in the whole background, not just in the inset area; in the
		// example above it lands at about 6.67 to the right of Bx and 12.33 below By.
		BMx = Bx + (BW - BMW1) / 2;
		BMy = By + (BH - BMH1) / 2;

		RectF rectTop = new RectF(BMx, BMy, BMx + BMW1, BMy + BMH1);
		// If no icon was set, only the background is drawn.
		if (keyBitMap != null) {
			a_Canvas.drawBitmap(keyBitMap, null, rectTop, p_BitMapKey_Bitmap);
		}
        if (CoreFacade.DEBUG_PRINT.USE_LOG) {
            CLog.d("dkeys", "drawMoreKey : DRAW (BigSmall) *** END ***");
        }

     }

    /**
     * Must be called before each painter that draws an icon, since all keys share the single
     * keyBitMap field.
     */
    public void setKeyBitmap(Bitmap ourBitmap){
        keyBitMap = ourBitmap;
    }

    /**
     * Paints the gap slot as a background rectangle only, using the same inset and color rule as
     * the icon keys.
     */
    private void drawGap(Rect theRectDefinitionOfTargetDrawnSurface,
                          String strCached, int activeTransparancy, boolean activeKey,
                          int activeColor, Canvas a_Canvas, boolean activeKeys) {

        if (CoreFacade.DEBUG_PRINT.USE_LOG) {
            CLog.d("dkeys", "drawGap : DRAW (Gap) *** DRAW PRECISE KEYS ***");
        }

        // FINAL BUILD PARAMS
        float Fx = theRectDefinitionOfTargetDrawnSurface.left;
        float Fy = theRectDefinitionOfTargetDrawnSurface.top;
        float FW = theRectDefinitionOfTargetDrawnSurface.width();
        float FH = theRectDefinitionOfTargetDrawnSurface.height();
        float Hhalf = FH / 2;
        float Whalf = FW / 2;

        getAverageResolution();

        // TOP BACKGROUND PARAMS relative to FINAL
        float TRx = 0;
        float TTy = 2; // leaving 2 pixels from top
        float TLx = 0;
        float TBy = 0;

        // TOP BACKGROUND ABSOLUTE PARAMS
        float Bx = Fx + TLx;
        float By = Fy + TTy;
        float BW = theRectDefinitionOfTargetDrawnSurface.width() - (TRx + TLx);
        float BH = theRectDefinitionOfTargetDrawnSurface.height()
                - (TTy + TBy);
        float BBy = By + BH;
        float BRx = Bx + BW;

        float TopBackgroundArcOnCornerRaduis = 0;

        // MIDDLE BITMAP PARAMS relative to TOP ABS
        float TBticks = 6;
        float TMRx = BW / TBticks;
        float TMTy = BH / TBticks;
        float TMLx = BW / TBticks;
        float TMBy = BH / TBticks;

        // MIDDLE BITMAP ABS PARAMS
        float BMx = Bx + TMLx;
        float BMy = By + TMTy;
        float BMW = BW - (TMRx + TMLx);
        float BMH = BH - (TMTy + TMBy);
        float BMBy = BMy + BMH;
        float BMRx = BMx + BMW;

        // COLORS
        int ca = activeColor;
        float actLumInc = 0.14f;
        int colTop = adjustColor(ca, actLumInc);
        int ca2 = Color.rgb(238, 232, 205);
        int cTop = ca;
        int cBottom = cTop; // normal color of each gradient for key if not
        // pressed
        RectF rect = new RectF(Bx, By, BRx, BBy); // Rect for background
        if (activeKey) {
            // active key has the same color on top and bottom
            cTop = colTop;
            cBottom = colTop;
        }
        Shader shader = new LinearGradient(Bx, By, Bx, BBy, new int[] { cTop,
                cBottom }, new float[] { 0, 0.9f }, Shader.TileMode.CLAMP);
        int c = ca;
        if (activeKey)
            c = colTop;
        // Solid fill in the key color; GAP is drawn with pressed false, so in practice this is the
        // unpressed color.
        p_GapKey_BG.setColor(c);

        p_GapKey_BG.setAntiAlias(true);
        a_Canvas.drawRoundRect(rect, TopBackgroundArcOnCornerRaduis,
                TopBackgroundArcOnCornerRaduis, p_GapKey_BG);

        if (CoreFacade.DEBUG_PRINT.USE_LOG) {
            CLog.d("dkeys", "drawMoreKey : DRAW (BigSmall) *** END ***");
        }

    }

	/**
	 * Paints the space bar: a gradient background with the transparency alpha, a stretched icon in
	 * the upper part and the current language's label above the icon's bottom line.
	 */
	private void drawSpaceBarKey(Rect theRectDefinitionOfTargetDrawnSurface,
			String strCached, int activeTransparancy, boolean activeKey,
			int activeColor, Canvas a_Canvas, boolean activeKeys) {

		if (CoreFacade.DEBUG_PRINT.USE_LOG) {
			CLog.d("dkeys", "drawSpaceBarKey : DRAW (MORE) *** DRAW PRECISE KEYS ***");
		}

		// FINAL BUILD PARAMS
		float Fx = theRectDefinitionOfTargetDrawnSurface.left;
		float Fy = theRectDefinitionOfTargetDrawnSurface.top;
		float FW = theRectDefinitionOfTargetDrawnSurface.width();
		float FH = theRectDefinitionOfTargetDrawnSurface.height();
		float Hhalf = FH / 2;
		float Whalf = FW / 2;

		getAverageResolution();

		// TOP BACKGROUND PARAMS relative to FINAL
		float TRx = 0;
		float TTy = 2; // leaving 2 pixels from top
		float TLx = 0;
		float TBy = 0;

		// TOP BACKGROUND ABSOLUTE PARAMS
		float Bx = Fx + TLx;
		float By = Fy + TTy;
		float BW = theRectDefinitionOfTargetDrawnSurface.width() - (TRx + TLx);
		float BH = theRectDefinitionOfTargetDrawnSurface.height()
				- (TTy + TBy);
		float BBy = By + BH;
		float BRx = Bx + BW;

		float TopBackgroundArcOnCornerRaduis = 0;

		// MIDDLE BITMAP PARAMS relative to TOP ABS
		float TBticks = 10;
		// Space bar insets are one tenth per side instead of one sixth, so the icon area keeps
		// eight tenths of each dimension.
		float TMRx = BW / TBticks;
		float TMTy = BH / TBticks;
		float TMLx = BW / TBticks;
		float TMBy = BH / TBticks;

		// MIDDLE BITMAP ABS PARAMS
		float BMx = Bx + TMLx;
		float BMy = By + TMTy;
		float BMW = BW - (TMRx + TMLx);
		float BMH = BH - (TMTy + TMBy);
		float BMBy = BMy + BMH;
		float BMRx = BMx + BMW;

		// COLORS
		int ca = activeColor;
		float actLumInc = 0.14f;
		int colTop = adjustColor(ca, actLumInc);
		int ca2 = Color.rgb(238, 232, 205);
		int cTop = ca;
		int cBottom = cTop; // normal color of each gradient for key if not
							// pressed
		RectF rect = new RectF(Bx, By, BRx, BBy); // Rect for background
		if (activeKey) {
			// active key has the same color on top and bottom
			cTop = colTop;
			cBottom = colTop;
		}
		Shader shader = new LinearGradient(Bx, By, Bx, BBy, new int[] { cTop,
				cBottom }, new float[] { 0, 0.9f }, Shader.TileMode.CLAMP);
		// Unlike the other key painters, the background here goes through the gradient shader and
		// takes the alpha computed from the transparency setting.
		p_SpaceBar_BG.setShader(shader);

		p_SpaceBar_BG.setAlpha(activeTransparancy);
		p_SpaceBar_BG.setAntiAlias(true);
		a_Canvas.drawRoundRect(rect, TopBackgroundArcOnCornerRaduis,
				TopBackgroundArcOnCornerRaduis, p_SpaceBar_BG);

		// DRAWING
		p_SpaceBarKey_Bitmap.setAntiAlias(true);
		p_SpaceBarKey_Bitmap.setFilterBitmap(true);
		p_SpaceBarKey_Bitmap.setDither(true);

		// MIDDLE BITMAP RECT BUILD
		float fBitmapHWRatio = 0.8f;

        float BMW1 = BMH * fBitmapHWRatio;
		float BMH1 = BMH;
		if (BMW1 > BMW) {
			BMW1 = BMW;
			BMH1 = BMW1 / fBitmapHWRatio;
		}
		float BMx1;
		BMx1 = Bx + (BW - BMW1) / 2;
		BMy = By + (BH - BMH1) / 2;

		// bottom of the space bar bitmap, the language name is drawn above it
		float barYB = (BMy + BMH1) / 1.15f;
		// Icon rect ignores the 0.8 fit and spans 15% to 85% of the width; for a 160x60 slot, BMy
		// = 7.8, barYB = 54.2 / 1.15 ≈ 47.13, so the icon runs from y ≈ 13.6 to 47.13.
		RectF rectTop = new RectF(Bx+0.15f*BW, BMy+0.1f*BH,
				Bx+BW-0.15f*BW, barYB);
		if (keyBitMap != null) {
			a_Canvas.drawBitmap(keyBitMap, null, rectTop, p_SpaceBarKey_Bitmap);
		}

		// CENTERED TEXT Fixed Bottom Border Line
		float BTx = Bx + TMLx;
		float BTy = By + TMTy / 4;

		float BTW = BMW1;
		float BTH = BMH1 - TMTy / 4;
		float BTBy = BTy + BTH;
		float BTRx = BTx + BTW;

        // Label comes from the current language's details under the key specifics; the null check
        // below skips drawing when that entry is absent.
        String strTopLabel = UrgentSharedData.INTERNATIONALIZATION.sm_CurrentLanguage.getDetails().m_Specs.get("specifics");
		Path BTPath = new Path();
		// Font size is 35% of the icon rect's height, about 11.74 in the 160x60 example, and the
		// text path sits that far above barYB, around y ≈ 35.4.
		float fontSize = rectTop.height() * 0.35f;
		BTPath.moveTo(Bx+0.15f*BW,barYB-fontSize);
		BTPath.lineTo(Bx+BW-0.15f*BW,barYB-fontSize);

		// The same paint is used for the icon and the label, so the text align, color and size set
		// here stay on it for the next frame's icon draw.
		p_SpaceBarKey_Bitmap.setTextAlign(Paint.Align.CENTER);
		p_SpaceBarKey_Bitmap.setColor(Color.LTGRAY);
         p_SpaceBarKey_Bitmap.setTextSize(fontSize);

         if(strTopLabel != null)
         {
            a_Canvas.drawTextOnPath(strTopLabel,BTPath,0,0, p_SpaceBarKey_Bitmap);
         }

		if (CoreFacade.DEBUG_PRINT.USE_LOG) {
			CLog.d("dkeys", "drawSpaceBarKey : DRAW (MORE) *** END ***");
		}
	}

	/**
	 * Paints ENTER: a black backing over the full slot, the key-colored background, then either
	 * the action label stretched to fit or the enter icon.
	 */
	private void drawEnterKey(Rect theRectDefinitionOfTargetDrawnSurface,
									 String strCached, int activeTransparancy, boolean activeKey,
									 int activeColor, Canvas a_Canvas, boolean activeKeys,String actionLabel) {

		if (CoreFacade.DEBUG_PRINT.USE_LOG) {
			CLog.d("dkeys.enter", "drawEnterKey : DRAW (MORE) *** DRAW PRECISE KEYS (actionLabel='"+actionLabel+"')***");
		}

		// FINAL BUILD PARAMS
		float Fx = theRectDefinitionOfTargetDrawnSurface.left;
		float Fy = theRectDefinitionOfTargetDrawnSurface.top;
		float FW = theRectDefinitionOfTargetDrawnSurface.width();
		float FH = theRectDefinitionOfTargetDrawnSurface.height();
		float Hhalf = FH / 2;
		float Whalf = FW / 2;

		getAverageResolution();

		// TOP BACKGROUND PARAMS relative to FINAL
		float TRx = 0;
		float TTy = 2; // leaving 2 pixels from top
		float TLx = 0;
		float TBy = 0;

		// TOP BACKGROUND ABSOLUTE PARAMS
		float Bx = Fx + TLx;
		float By = Fy + TTy;
		float BW = theRectDefinitionOfTargetDrawnSurface.width() - (TRx + TLx);
		float BH = theRectDefinitionOfTargetDrawnSurface.height()
				- (TTy + TBy);
		float BBy = By + BH;
		float BRx = Bx + BW;

		float TopBackgroundArcOnCornerRaduis = 0;

		// MIDDLE BITMAP PARAMS relative to TOP ABS
		float TBticks = 6;
		float TMRx = BW / TBticks;
		float TMTy = BH / TBticks;
		float TMLx = BW / TBticks;
		float TMBy = BH / TBticks;

		// MIDDLE BITMAP ABS PARAMS
		float BMx = Bx + TMLx;
		float BMy = By + TMTy;
		float BMW = BW - (TMRx + TMLx);
		float BMH = BH - (TMTy + TMBy);
		float BMBy = BMy + BMH;
		float BMRx = BMx + BMW;

		// COLORS
		int ca = activeColor;
		float actLumInc = 0.14f;
		int colTop = adjustColor(ca, actLumInc);
		int ca2 = Color.rgb(238, 232, 205);
		int cTop = ca;
		int cBottom = cTop; // normal color of each gradient for key if not
							// pressed
		RectF rect = new RectF(Bx, By, BRx, BBy); // Rect for background
		// The black backing covers the full slot including the 2-pixel top strip left by the inset
		// background.
		p_EnterKey_BG1.setColor(Color.BLACK);
		a_Canvas.drawRect(theRectDefinitionOfTargetDrawnSurface,p_EnterKey_BG1);
		if (activeKey) {
			// active key has the same color on top and bottom
			cTop = colTop;
			cBottom = colTop;
		}
		Shader shader = new LinearGradient(Bx, By, Bx, BBy, new int[] { cTop,
				cBottom }, new float[] { 0, 0.9f }, Shader.TileMode.CLAMP);
		int c = ca;
		if (activeKey)
			c = colTop;
		p_EnterKey_BG.setColor(c);

		p_EnterKey_BG.setAntiAlias(true);
		a_Canvas.drawRoundRect(rect, TopBackgroundArcOnCornerRaduis,
				TopBackgroundArcOnCornerRaduis, p_EnterKey_BG);

		// DRAWING
		p_EnterKey_Bitmap.setAntiAlias(true);
		p_EnterKey_Bitmap.setFilterBitmap(true);
		p_EnterKey_Bitmap.setDither(true);

		// MIDDLE BITMAP RECT BUILD
		float fBitmapHWRatio = 0.8f;

        float BMW1 = BMH * fBitmapHWRatio;
		float BMH1 = BMH;
		if (BMW1 > BMW) {
			BMW1 = BMW;
			BMH1 = BMW1 / fBitmapHWRatio;
		}
		BMx = Bx + (BW - BMW1) / 2;
		BMy = By + (BH - BMH1) / 2;

		RectF rectTop = new RectF(BMx, BMy, BMx + BMW1, BMy + BMH1);

		// Null or empty label falls through to the icon branch.
		if(actionLabel!=null && !"".equals(actionLabel))
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG) {
				CLog.d("dkeys.enter", "drawEnterKey : DRAWING ACTION LABEL ='"+actionLabel+"'");
			}
			// Text height starts at 70% of the background height and is upper-cased before
			// measuring.
			float fontSize = BH*0.7f;
			String s = actionLabel.toUpperCase();
			boolean isUpperCase = true;
			// Typeface, size and horizontal scale are saved so they can be restored after drawing;
			// color and alpha are not saved and stay on the paint.
			Typeface tf1 = p_EnterKey_ActionLabel.getTypeface();
			float size1 = p_EnterKey_ActionLabel.getTextSize();
			float scale1 = p_EnterKey_ActionLabel.getTextScaleX();
			float TFRx = 0.1f*BW;
			float TFTy = 0.1f*BH;
			float TFLx = 0.1f*BW;
			float TFBy = 0.1f*BH;
			p_EnterKey_ActionLabel.setTextSize(fontSize);
			p_EnterKey_ActionLabel.setColor(UrgentSharedData.KeyColors.getKeyFontColor());
			p_EnterKey_ActionLabel.setAlpha(activeTransparancy);
			p_EnterKey_ActionLabel.setTypeface(UrgentSharedData.sm_Fonts.getTypeFace("Arial"));
			p_EnterKey_ActionLabel.setAntiAlias(true);

			Rect bounds = new Rect();
			p_EnterKey_ActionLabel.getTextBounds(s, 0, s.length()-1, bounds);

			float TmH = bounds.height();
			float TmW = p_EnterKey_ActionLabel.measureText(s);
			float ratioHWText = TmH/TmW;
			float TtW = BW-(TFRx+TFLx);
			// Horizontal scale squeezes or stretches the text to fill the width minus 10% margins
			// on each side: for BW = 40 the target is 32, so text measuring 50 gets a scale of
			// 0.64.
			float TWfactor = TtW/TmW;
			float TnH = TmH * (1f + ratioHWText);

			p_EnterKey_ActionLabel.setTextScaleX(TWfactor);
			if (CoreFacade.DEBUG_PRINT.USE_LOG) {
				CLog.d("dkeys.enter", "1m: TmH (TnH), TmW, TtW, TWfactor, = " + TmH + " (" + TnH + "), " + TmW + ", " + TtW + ", " + TWfactor);
			}

			// Measures again after scaling so centering below uses the scaled width and height.
			p_EnterKey_ActionLabel.getTextBounds(s, 0, s.length()-1, bounds);
			TmH = bounds.height();
			TmW = p_EnterKey_ActionLabel.measureText(s);
			if (CoreFacade.DEBUG_PRINT.USE_LOG) {
				CLog.d("dkeys.enter", "2m: TmH (TnH), TmW, TtW, TWfactor, = " + TmH + " (" + TnH + "), " + TmW + ", " + TtW + ", " + TWfactor);
			}
			// Text is centered horizontally in the background; vertically the baseline is half the
			// background height plus a fraction of the text height below By.
			float Sx = Bx + ((BW-TmW)/2);
			float Sy = By + (BH/2) + TmH/4;
			if(isUpperCase)
			{
				// isUpperCase is set true just above, so the baseline uses the one-third offset.
				Sy = By + (BH/2) + TmH/3;
			}
			a_Canvas.drawText(s, Sx, Sy, p_EnterKey_ActionLabel);
			
			// Restores the saved settings so the next call measures from the paint's original size
			// and scale.
			p_EnterKey_ActionLabel.setTypeface(tf1);
			p_EnterKey_ActionLabel.setTextSize(size1);
			p_EnterKey_ActionLabel.setTextScaleX(scale1);
		}
		else 
		{
			if (CoreFacade.DEBUG_PRINT.USE_LOG) {
				CLog.d("dkeys.enter", "drawEnterKey : DRAWING ENTER KEY GRAPHIC");
			}
			// Without a label the icon is drawn in the rect fitted by the shared 0.8 rule.
			if (keyBitMap != null) {
				a_Canvas.drawBitmap(keyBitMap, null, rectTop, p_EnterKey_Bitmap);
			}
	
			if (CoreFacade.DEBUG_PRINT.USE_LOG) {
				CLog.d("dkeys.enter", "drawEnterKey : DRAW (MORE) *** END ***");
			}
		}
	}

	/**
	 * Draws a key split into equal cells, one per character of zoneSymbols, over a gradient
	 * background with an optional centered image, and can place one smaller extra symbol on a cell
	 * border chosen by posExtraSymbol.
	 */
	private void drawZonePreciseMode(Rect theRectDefinitionOfTargetDrawnSurface,
			String zoneSymbols, String zoneExtraSymbol, int posExtraSymbol,
			int activeTransparancy, boolean activeKey, boolean activeKeys,
			int activeColor, boolean isUpperCase, Bitmap image, Canvas a_Canvas) {

		float frameBorderStrokeWidth = 3f;
		float zoneLineStrokeWidth = 2f;

		// text paint state, restored at the end
		float fSize1 = p_Precis_text1.getTextSize();
		float fScaleX1 = p_Precis_text1.getTextScaleX();
		Typeface ft1 = p_Precis_text1.getTypeface();
		float fSize2 = p_Precis_text2.getTextSize();
		float fScaleX2 = p_Precis_text2.getTextScaleX();
		Typeface ft2 = p_Precis_text2.getTypeface();

		if (CoreFacade.DEBUG_PRINT.USE_LOG) {
			CLog.d("dkeys18", "drawZonePreciseMode : DRAW (PRECISE) *** DRAW PRECISE KEYS ***");
		}
		// Each character gets one cell; with an empty string the cell width becomes infinite and
		// the drawing loop below does not run.
		float numChars = zoneSymbols.length();

		// FINAL BUILD PARAMS
		float Fx = theRectDefinitionOfTargetDrawnSurface.left;
		float Fy = theRectDefinitionOfTargetDrawnSurface.top;

		// TOP BACKGROUND PARAMS relative to FINAL
		float TRx = 0;
		float TTy = 2; // leaving 2 pixels from top
		float TLx = 0;
		float TBy = 0;

		// TOP BACKGROUND ABSOLUTE PARAMS
		float Bx = Fx + TLx;
		float By = Fy + TTy;
		float BW = theRectDefinitionOfTargetDrawnSurface.width() - (TRx + TLx);
		float BH = theRectDefinitionOfTargetDrawnSurface.height()
				- (TTy + TBy);
		float BBy = By + BH;
		float BRx = Bx + BW;

		float fontSize = BH * 0.7f;
		float fontSizeExtraSymbol = BH * 0.25f;
		float extraSymbolOffsetY = BH * 0.2f;
		// Cell width is the background width divided by the character count, for example 25 for BW
		// = 100 and four characters.
		float CW = BW / numChars; // width of one symbol cell
		float Hchar = fontSize;

		float TopBackgroundArcOnCornerRaduis = 0;
		// zone separator line margins
		float LTy = 0.2f * BH;
		float LBy = 0.2f * BH;

		// COLORS
		int ca = activeColor;
		int colTop = adjustColor(ca, 0.14f);
		int ca2 = Color.rgb(238, 232, 205);
		int cTop = ca;
		int cBottom = cTop;
		RectF rect = new RectF(Bx, By, BRx, BBy); // Rect for background
		p_Precis_BG1.setColor(Color.BLACK);
		// Black backing over the whole slot, then a gradient background with the transparency
		// alpha, so the black shows through as alpha drops.
		a_Canvas.drawRect(theRectDefinitionOfTargetDrawnSurface, p_Precis_BG1);
		if (activeKey) {
			// active key has the same color on top and bottom
			cTop = colTop;
			cBottom = colTop;
		}
		Shader shader = new LinearGradient(Bx, By, Bx, BBy, new int[] { cTop,
				cBottom }, new float[] { 0, 0.9f }, Shader.TileMode.CLAMP);
		p_Precis_BG.setColor(ca);
		p_Precis_BG.setShader(shader);
		p_Precis_BG.setAlpha(activeTransparancy);
		p_Precis_BG.setAntiAlias(true);
		a_Canvas.drawRoundRect(rect, TopBackgroundArcOnCornerRaduis,
				TopBackgroundArcOnCornerRaduis, p_Precis_BG);

		// Image is fitted with the same 0.8 width-to-height rule and centering as drawBitMapKey.
		if (image != null) {
			p_Precis_Bitmap.setAntiAlias(true);
			p_Precis_Bitmap.setFilterBitmap(true);
			p_Precis_Bitmap.setDither(true);

			// MIDDLE BITMAP PARAMS relative to TOP ABS
			float TBticks = 6;
			float TMRx = BW / TBticks;
			float TMTy = BH / TBticks;
			float TMLx = BW / TBticks;
			float TMBy = BH / TBticks;

			// MIDDLE BITMAP ABS PARAMS
			float BMx = Bx + TMLx;
			float BMy = By + TMTy;
			float BMW = BW - (TMRx + TMLx);
			float BMH = BH - (TMTy + TMBy);
			float BMBy = BMy + BMH;
			float BMRx = BMx + BMW;

			float fBitmapHWRatio = 0.8f;
			float BMW1 = BMH * fBitmapHWRatio;
			float BMH1 = BMH;
			if (BMW1 > BMW) {
				BMW1 = BMW;
				BMH1 = BMW1 / fBitmapHWRatio;
			}
			BMx = Bx + (BW - BMW1) / 2;
			BMy = By + (BH - BMH1) / 2;

			RectF rectTop = new RectF(BMx, BMy, BMx + BMW1, BMy + BMH1);
			a_Canvas.drawBitmap(image, null, rectTop, p_Precis_Bitmap);
		}

		p_Precis_Frame.setColor(Color.BLACK);
		p_Precis_Frame.setStrokeWidth(frameBorderStrokeWidth);
		p_Precis_Frame.setAlpha(activeTransparancy);
		p_Precis_ZoneLine.setColor(Color.BLACK);
		p_Precis_Frame.setStrokeWidth(zoneLineStrokeWidth);
		Shader shaderZoneLine = new LinearGradient(Bx, By, Bx, BBy, Color.GRAY,
				Color.LTGRAY, Shader.TileMode.CLAMP);
		p_Precis_ZoneLine.setShader(shaderZoneLine);
		p_Precis_ZoneLine.setAlpha(activeTransparancy);

		p_Precis_text1.setTextSize(fontSize);
		p_Precis_text1.setColor(UrgentSharedData.KeyColors.getKeyFontColor());
		p_Precis_text1.setAlpha(activeTransparancy);
		p_Precis_text1.setTypeface(UrgentSharedData.sm_Fonts.getTypeFace("Arial"));
		p_Precis_text1.setAntiAlias(true);

		p_Precis_text2.setTextSize(fontSizeExtraSymbol);
		p_Precis_text2.setColor(UrgentSharedData.KeyColors.getKeyFontColor());
		p_Precis_text2.setTypeface(UrgentSharedData.sm_Fonts.getTypeFace("Arial"));
		p_Precis_text2.setAlpha(activeTransparancy);
		p_Precis_text2.setAntiAlias(true);

		// measure a reference symbol to fit the symbols into their cells
		Rect bounds = new Rect();
		String aSymbol = "w";
		// Uses w as a reference character to decide whether the main symbols fit their cells.
		p_Precis_text1.getTextBounds(aSymbol, 0, aSymbol.length() - 1, bounds);
		float TmH = bounds.height();
		float TmW = p_Precis_text1.measureText(aSymbol);
		float ratioHWText = TmH / TmW;
		float TtW = BW / numChars;
		float TWfactor = TtW / TmW;
		float TnH = TmH * (1f + ratioHWText);
		// Text is only squeezed when the reference is wider than 90% of a cell: with cells of 25
		// and w measuring 30 (above 22.5) the horizontal scale becomes 25 / 30 ≈ 0.83; narrower
		// text keeps scale 1.
		if (TmW > 0.9f * TtW) {
			p_Precis_text1.setTextScaleX(TWfactor);
			Hchar = fontSize;
		}

		for (int i = 0; i < numChars; i++) {
			String symbolToDraw = zoneSymbols.substring(i, i + 1);
			float symbolWidth = p_Precis_text1.measureText(symbolToDraw);
			// Each symbol is centered in its own cell: cell i spans Bx + i·CW to Bx + (i+1)·CW and
			// the symbol's measured width is split around the cell center.
			float Sx = CW / 2 + Bx - symbolWidth / 2 + i * CW;
			float Sy = BH / 2 + By + Hchar / 3;
			if (isUpperCase) {
				Sy = BH / 2 + By + Hchar / 3;
			}
			// An apostrophe is lowered by one eighth of the font size; all other symbols share one
			// baseline.
			if (!symbolToDraw.equals("'")) {
				a_Canvas.drawText(symbolToDraw, Sx, Sy, p_Precis_text1);
			} else {
				// apostrophe is drawn a bit lower
				a_Canvas.drawText(symbolToDraw, Sx, Hchar / 8 + Sy, p_Precis_text1);
			}

			// zone separator line coordinates
			float LX = Bx + (i + 1) * CW;
			float LTopY = By + LTy;
			float LBottomY = By + BH - LBy;

			// posExtraSymbol picks the cell whose left border gets the extra symbol: 1 selects
			// cell 1, 2 selects cell 3 and 3 selects cell 2; any other value draws no extra
			// symbol, and at most one cell matches per call.
			if (posExtraSymbol == 1 && i == 1 || posExtraSymbol == 2 && i == 3
					|| posExtraSymbol == 3 && i == 2) {
				symbolToDraw = zoneExtraSymbol;
				symbolWidth = p_Precis_text2.measureText(symbolToDraw);
				// Extra symbol is centered on the left border of the chosen cell; for position 2
				// it is shifted a further half width left, ending just left of that border.
				float ESx = Bx - symbolWidth / 2 + i * CW;
				if (posExtraSymbol == 2) {
					ESx -= symbolWidth / 2;
				}
				// Apostrophe, dot and dash are drawn bold at the main font size plus one, each
				// with its own vertical nudge from the base offset of 20% of BH.
				if (symbolToDraw.equals("'")) {
					p_Precis_text2.setTextSize(1f + fontSize);
					p_Precis_text2.setTypeface(Typeface.DEFAULT_BOLD);
					extraSymbolOffsetY += 0.23f * BH;
				}
				if (symbolToDraw.equals(".")) {
					p_Precis_text2.setTextSize(1f + fontSize);
					p_Precis_text2.setTypeface(Typeface.DEFAULT_BOLD);
					extraSymbolOffsetY -= 0.05f * BH;
				}
				if (symbolToDraw.equals("-")) {
					p_Precis_text2.setTextSize(1f + fontSize);
					p_Precis_text2.setTypeface(Typeface.DEFAULT_BOLD);
					extraSymbolOffsetY += 0.12f * BH;
				}
				if (CoreFacade.DEBUG_PRINT.USE_LOG) {
					CLog.d("dkeys", "drawZonePreciseMode: Extra Symbol: symbolToDraw='" + symbolToDraw + "'");
				}
				if (CoreFacade.DEBUG_PRINT.USE_LOG) {
					CLog.d("dkeys", "drawZonePreciseMode: Extra Symbol: By=" + By + ", extraSymbolOffsetY="
							+ extraSymbolOffsetY + ", fontSize=" + fontSize);
				}
				// Extra symbol baseline sits below the top of the background by the offset
				// adjusted above.
				float ESy = By + extraSymbolOffsetY;
				if (CoreFacade.DEBUG_PRINT.USE_LOG) {
					CLog.d("dkeys", "drawZonePreciseMode: Extra Symbol: ESy=" + ESy);
				}
				a_Canvas.drawText(symbolToDraw, ESx, ESy, p_Precis_text2);
			}
		}

		// Restores both text paints, including the size and typeface the extra-symbol branch may
		// have changed, so later calls start from the same state.
		p_Precis_text1.setTextSize(fSize1);
		p_Precis_text1.setTextScaleX(fScaleX1);
		p_Precis_text1.setTypeface(ft1);
		p_Precis_text2.setTextSize(fSize2);
		p_Precis_text2.setTextScaleX(fScaleX2);
		p_Precis_text2.setTypeface(ft2);
	}

    /**
     * Shifts a color's HSL lightness by lightnessFactor and clamps to 0..1: a gray of 100,100,100
     * has lightness about 0.392, becomes 0.532, and converts back to 135,135,135.
     */
    private int adjustColor(int color, float lightnessFactor) {
        ColorHSL hsl = RgbToHsl(color);
        hsl.Z += lightnessFactor;

        if (hsl.Z > 1)
            hsl.Z = 1;
        if (hsl.Z < 0)
            hsl.Z = 0;
        return HslToRgb(hsl);
    }

    /**
     * Converts HSL with components from 0 to 1 back to an opaque RGB color; zero saturation gives
     * a gray equal to the lightness.
     */
    public static int HslToRgb(ColorHSL hsl) {
        final float r, g, b;

        if (hsl.Y == 0) {
            b = g = r = hsl.Z;
        } else {
            // q and p are the upper and lower channel bounds for the given lightness; the three
            // channels sample the hue at offsets of plus one third, zero and minus one third of a
            // turn.
            float q = hsl.Z < 0.5f ? hsl.Z * (1 + hsl.Y) : hsl.Z + hsl.Y - hsl.Z * hsl.Y;
            float p = 2 * hsl.Z - q;
            r = HueToRgb(p, q, hsl.X + 1f / 3);
            g = HueToRgb(p, q, hsl.X);
            b = HueToRgb(p, q, hsl.X - 1f / 3);
        }

        // Channels are truncated, not rounded, so 0.999 becomes 254.
        return Color.rgb((int) (r * 255), (int) (g * 255), (int) (b * 255));
    }
    /**
     * Piecewise linear ramp over one hue turn: after wrapping t into 0..1 it rises from p to q
     * over the first sixth, holds q up to one half, falls back to p by two thirds and stays at p
     * after that.
     */
    private static float HueToRgb(float p, float q, float t) {
        if (t < 0f)
            t += 1f;
        if (t > 1f)
            t -= 1f;
        if (t < 1f / 6f)
            return p + 6f * (q - p) * t;
        if (t < 1f / 2f)
            return q;
        if (t < 2f / 3f)
            return p + (q - p) * (2f / 3f - t) * 6f;
        return p;
    }
    /**
     * Converts an RGB color to HSL with each component from 0 to 1; the alpha channel is ignored.
     */
    public static ColorHSL RgbToHsl(int rgb) {
        float r = (Color.red(rgb) / 255.0f);
        float g = (Color.green(rgb) / 255.0f);
        float b = (Color.blue(rgb) / 255.0f);

        float max, min;
        // Max and min are chosen with strict comparisons; on ties the later channel wins, and the
        // hue branch below uses the same tests so it follows the channel picked as max.
        if (r > g && r > b)
            max = r;
        else if (g > b)
            max = g;
        else
            max = b;

        if (r < g && r < b)
            min = r;
        else if (g < b)
            min = g;
        else
            min = b;

        float h, s, l;

        l = (max + min) / 2;

        if (max == min)
            h = s = 0f; // achromatic
        else {
            float d = max - min;
            // Saturation divides the channel spread by a term that depends on whether lightness is
            // above one half; pure red gives lightness 0.5 and saturation 1.
            s = l > 0.5f ? d / (2f - max - min) : d / (max + min);
            // Hue sector is picked by the max channel, with offsets 0, 2 and 4 for red, green and
            // blue; the +6 keeps a red-based hue non-negative before dividing by 6.
            if (r > g && r > b)
                h = (g - b) / d + (g < b ? 6f : 0f);
            else if (g > b)
                h = (b - r) / d + 2f;
            else
                h = (r - g) / d + 4f;

            h /= 6.0f;

        }

        return new ColorHSL(h, s, l);

    }
    
    
    /**
     * Maps an x position to a key id using the widths and tables from the last layout pass;
     * returns -1 outside all keys or on the gap, and shifts ids after the gap down by one.
     */
    public int getZone(float pos) 
    {
        int Width = getWidth();
        int Height = getHeight();
        Rect full = new Rect(0, 0, Width, Height);
        float fUnitWidth = ((float) full.width() / (numKeys + 1));
        int Hkey = full.height();
        float fXLeftKey =0f;
        float fXRightKey =0f;

        int key = 0;
        // Walks slots left to right and stops at the first whose range contains pos; the ranges
        // are inclusive, so a pos on a shared edge goes to the left key.
        for (key = 0; key < numKeys; ++key) {

            if(key>0) {
                fXLeftKey = fXLeftKey + keyWidths[key - 1];
            }
            fXRightKey = fXRightKey + keyWidths[key];

            Rect area = new Rect((int) fXLeftKey,0,(int) (fXRightKey),Hkey);

            // In landscape at width 1000, pos 520 hits GAP (100 to 550) and yields -1, while pos
            // 620 hits UPDOWN at slot 4 and yields id 3.
            if(pos >= area.left && pos <= area.right)
                break;
         }
        
        // The loop runs to numKeys when nothing matched, including negative positions and
        // positions past the last right edge.
        if(key >= numKeys)
            key = -1;
        else if(key == gapIndex)
            key = -1;
        else if(gapIndex != -1 && key>gapIndex)
            key--;

        return  key;
    }

    /**
     * Stores the key id to highlight; it takes effect on the next draw.
     */
    public void setIsPressed(int keyId)
    {
        isPressedKeyId = keyId;
    }

    /**
     * The draw loops recompute this flag for every slot, so a value set here is overwritten on the
     * next draw.
     */
    public void setIsKeyPressed(boolean bValue)
    {
        isPressedKey=bValue;
    }
    
    /**
     * Returns the slot position in keyName, counting the GAP slot in landscape, or -1 when no name
     * matches.
     */
    public int getKeyIdFromName(String nameOfKey)
    {
    	int res = -1;
    	for(int i=0; i<this.keyName.length; i++)
    	{
    		if(this.keyName[i].equals(nameOfKey))
    		{
    			res = i;
    			break;
    		}
    	}
    	
    	return res;    	
    }





	/**
	 * Each layout pass reports the view's on-screen position and its width and height to the
	 * subscribed listener, if there is one.
	 */
	@Override
	protected void onLayout(boolean bChange, int iL, int iTop, int iRight,
			int iBottom) {
		
		
		
		int[] m_array = new int[2];
		// Fills the array with the view's x and y in screen coordinates.
		getLocationOnScreen(m_array);
		if(m_ILayoutListener != null){
			m_ILayoutListener.changed(this, m_array[0], m_array[1], iRight - iL, iBottom - iTop);
		}
		CLog.d("debug.relocate" , CoreFacade.DEBUG_PRINT.Format("@@@@ MainView onLayout @@@@, x->[%d] y=%d", m_array[0], m_array[1]));
		
	}
}
