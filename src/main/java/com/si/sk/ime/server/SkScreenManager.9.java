package com.si.sk.ime.server;

import AndroidBridge.utils.load_persist.pref.AppContextHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.si.sk.ime.server.UIUtilities.Visits;
import com.si.sk.ime.server.additional.RemoteTextReplicatorView;
import com.si.sk.ime.server.states.INewStateUpdated;
import com.si.sk.ime.server.states.UIState;
import com.si.sk.ime.server.states.UIStateBuilder;
import com.sk.ime.wearable.R;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import utils.reflected.CallRef;
import utils.reflected.Called;
import utils.reflected.IDynamicAction;
import utils.reflected.IDynamicProperty;
import utils.reflected.IMapResourceValues;
import utils.reflected.InjectService;
import utils.reflected.ReflectedClass;
import utils.reflected.propertyRef;
import utils.resources.roleInView;

/**
 * Manager of the keyboard screen: it provides visibility and layout for the
 * collection of sub views (keyboard, word list and managed views).
 */

@roleInView(role = "manager")
public class SkScreenManager implements INewStateUpdated
{
	/**
	 * Static, so every instance shares one holder registry; insertion order fixes the order in
	 * which fromIcon and savePositions visit the holders.
	 */
	static LinkedHashMap<String, PopupHolder> m_mapHolders = new LinkedHashMap<>();

	@propertyRef(sharingID = "config.properties.screen_manager.wndIME")
	IDynamicProperty m_IImeWnd;

	@CallRef(callID = "Calls.ScreenRestored")
	IDynamicAction m_IOnRestored;

	@propertyRef(sharingID = "config.properties.uiState")
	IDynamicProperty m_IUIState;

	@InjectService
	IViewManager m_IViewManager;

	WindowManager.LayoutParams m_layoutIconize;

	IMapResourceValues m_mapSettingsParams;

	HashMap<Integer, Runnable> m_mapEventsOccured = new HashMap<>();

	RemoteTextReplicatorView m_TextReplicatorView = null;

	float m_fDisplayHeight = 0.0F;

	float m_fDisplayWidth = 0.0F;

	WindowManager m_WindowManager = null;

	MultiPopupHolder m_mainKb = new MultiPopupHolder();

	List<PairDependence> m_listPairDependences = new LinkedList<>();

	boolean m_bShowTextHistory = true;

	protected float m_fBottomBarHeight = 0.0F;

	float m_fNavigationBarHeight = 0.0F;

	boolean m_bInitialSet = false;

	HashMap<String, Runnable> m_queueDisplay = new HashMap<>();

	Context m_Context;

	/**
	 * Deferred job that runs implementDisplayManagedView; it is stored in m_queueDisplay under the
	 * view's role.
	 */
	class DisplayViewManagedJob implements Runnable
	{
		IUnknownManagedView m_IView;

		DisplayViewManagedJob(IUnknownManagedView IView)
		{
			m_IView = IView;
		}

		@Override
		public void run()
		{
			implementDisplayManagedView(m_IView);
		}
	};

	/**
	 * Deferred job that runs displayCustomManagedView again, used when the screen was not yet
	 * showing or when a holder has to be brought back.
	 */
	class RestoreCustom implements Runnable
	{
		IUnknownManagedView m_IView;

		RestoreCustom(IUnknownManagedView IView)
		{
			m_IView = IView;
		}

		@Override
		public void run()
		{
			displayCustomManagedView(m_IView);
		}
	};

	@Called(callID = "Calls.ScreenManager.stopRemoteCursor")
	void leaveRemoteCursorRendering()
	{
		PopupHolder pad = m_mapHolders.get(IViewManager.REMOTE_TEXT_CURSOR_NAVIGATE);
		pad.dismiss("", "d31");
		Log.d("remoteCursor", "leave rendering");
		m_IViewManager.cancelDelegate();
	}

	@Called(callID = "Calls.ScreenManager.isRemote")
	boolean isRemoteCursor()
	{
		PopupHolder pad = m_mapHolders.get(IViewManager.REMOTE_TEXT_CURSOR_NAVIGATE);
		return pad.isShown();
	}

	@Called(callID = "Calls.ScreenManager.refershRemoteCursor")
	void refershRemoteCursor()
	{

	}

	@Called(callID = "Calls.ScreenManager.doRemoteCursor")
	void renderRemoteMoveCursor()
	{
		if (isShowing())
		{
			PopupHolder pad = m_mapHolders.get(IViewManager.REMOTE_TEXT_CURSOR_NAVIGATE);
			if (pad != null)
			{
				pad.dismiss("", "d32");
			}
			displayRemoteCaretPad(pad);
		}
	}

	/**
	 * True only when the keyboard is not split; in that case the caret pad is embedded in the main
	 * keyboard instead of floating.
	 */
	boolean isToEmbedRemoteCursor(UIState uiState)
	{
		boolean bIsSplit = uiState.getSplit().equals(UIState.split.not_split);
		return bIsSplit;
	}

	/**
	 * Tags of the keys whose combined bounds give the embed rectangle; each tag is the decimal
	 * string of the number.
	 */
	int[] LETTER_KEYS = new int[]
	{ 0, 1, 2, 3, 4, 7 };

	// horizontal extent of the letter keys, relative to the main keyboard
	int[] getRemoteCursorEmbedRectangle(UIStateBuilder builder)
	{
		// Start values for the running min and max of the keys' screen coordinates.
		int minX = 2000;
		int maxX = 0;
		int minY = 2000;
		int maxY = 0;
		int[] loc = new int[2];
		int[] arrPos = m_mainKb.getLocationAndSize();

		for (int i : LETTER_KEYS)
		{
			View v = builder.getKeyViewByTag(Integer.toString(i));
			v.getLocationOnScreen(loc);
			if (loc[0] < minX)
			{
				minX = loc[0];
			}
			if (loc[1] < minY)
			{
				minY = loc[1];
			}
			if (loc[0] + v.getWidth() > maxX)
			{
				maxX = loc[0] + v.getWidth();
			}
			if (loc[1] + v.getHeight() > maxY)
			{
				maxY = loc[1] + v.getHeight();
			}
		}
		// Only the x extent is used; y is 0 and the height is arrPos[3]. Example: keys spanning x
		// 100..900 with arrPos[0] = 40 give {60, 0, 800, arrPos[3]}.
		return new int[]
		{ minX - arrPos[0], 0, maxX - minX, arrPos[3] };
	}

	UIState m_uiState;

	private void displayRemoteCaretPad(PopupHolder pad)
	{
		pad.setTransparent(true);
		WindowManager.LayoutParams[] kbLayout = m_mainKb.getLayout();
		int iH = kbLayout[0].height;
		DisplayMetrics metrics = m_Context.getResources().getDisplayMetrics();
		int iW = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		IUnknownManagedView ICarriage = m_IViewManager.accessView(IViewManager.REMOTE_TEXT_CURSOR_NAVIGATE);
		// The content view is taken from the managed view only once and reused on later calls.
		if (pad.m_contentView == null)
		{
			pad.m_contentView = ICarriage.getView();
		}
		pad.m_contentView.setBackgroundDrawable(pad.m_contentView.getResources().getDrawable(R.drawable.mouse_arrows));
		// The pad is offered a band as wide as the screen, starting at the first keyboard layout's
		// y and as tall as that layout.
		int[] placement = ICarriage.getDesiredPlacement(new int[]
		{ 0, kbLayout[0].y, iW, iH });
		// If this read fails, the state stored earlier in m_uiState is used.
		try
		{
			m_uiState = (UIState) m_IUIState.get();
		} catch (ReflectedClass.CallExceptionWrapper e1)
		{
			e1.printStackTrace();
		}
		if (isToEmbedRemoteCursor(m_uiState))
		{
			int[] params = getRemoteCursorEmbedRectangle(SKApplication.getInstance().getUIStateBuilder());
			m_mainKb.attachDisplayView(0, pad.m_contentView, 1299, params[0], params[1], params[2], params[3], pad);
		} else
		{
			pad.displayRaw(pad.m_contentView, placement[0], placement[1], placement[2], placement[3], null);
		}
		// A failed delegation is only logged, and the pad stays on screen.
		try
		{
			m_IViewManager.delegateTouchHere(IViewManager.REMOTE_TEXT_CURSOR_NAVIGATE);
			Log.d("remoteCursor", "touch delegated " + IViewManager.REMOTE_TEXT_CURSOR_NAVIGATE);
		} catch (IViewManager.ExceptionUnknownDelegateTarget e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Order matters: resume the word view and main keyboard, drop the icon, resume the other
	 * holders, reposition the IME window, notify, then run the pending event.
	 */
	void fromIcon()
	{
		SkTextView.wakeUp((ViewGroup) m_placeWordsView.getWordsViewSelf());
		m_mainKb.lightResume();
		Set<Map.Entry<String, PopupHolder>> popups = m_mapHolders.entrySet();
		PopupHolder h = m_mapHolders.get("iconized.view");
		h.dismiss("iconized.view", "33");
		for (Map.Entry<String, PopupHolder> entry : popups)
		{
			if (!entry.getKey().equals("iconized.view"))
			{
				PopupHolder pad = entry.getValue();
				pad.lightResume();
			}
		}
		setIMEPosition(m_layoutIconize, "icon");
		callNotifyRestoreVisible();
		// remove rather than get, so the event stored under key 1 runs at most once.
		Runnable r = m_mapEventsOccured.remove(Integer.valueOf(1));
		if (r != null)
		{
			r.run();
		}
	}

	private void callNotifyRestoreVisible()
	{
		if (m_IOnRestored != null)
		{
			try
			{
				m_IOnRestored.exec();
			} catch (ReflectedClass.CallExceptionWrapper e)
			{
				e.printStackTrace();
			}
		}

	}

	LinkedHashMap<String, ViewGroup.LayoutParams[]> m_mapSaved = new LinkedHashMap<String, ViewGroup.LayoutParams[]>();

	void savePositions()
	{
		Set<Map.Entry<String, PopupHolder>> popups = m_mapHolders.entrySet();
		// Cleared first so a holder that has been hidden since the last save is not restored.
		m_mapSaved.clear();
		// The main keyboard is always saved, and the other holders only when shown.
		m_mapSaved.put("mainKb", m_mainKb.getLayout());
		for (Map.Entry<String, PopupHolder> entry : popups)
		{
			PopupHolder h = entry.getValue();
			if (h.isShown())
			{
				m_mapSaved.put(entry.getKey(), h.getLayout());
			}
		}
	}

	@Called(callID = "ScreenManager.fromIcon")
	void restoreFromSave()
	{
		// Nothing was saved, so the icon stays up.
		if (m_mapSaved.size() == 0)
		{
			return;
		}
		Set<Map.Entry<String, ViewGroup.LayoutParams[]>> params = m_mapSaved.entrySet();
		PopupHolder h = m_mapHolders.get("iconized.view");
		h.dismiss("iconized.view", "d29");
		for (Map.Entry<String, ViewGroup.LayoutParams[]> entry : params)
		{
			String strID = entry.getKey();
			ViewGroup.LayoutParams[] layouts = entry.getValue();
			if (strID.equals("mainKb"))
			{
				// Saved layouts are matched to m_popups by iteration position. Popups beyond the
				// array or with a null entry keep their current layout and are not restored.
				int index = 0;
				Set<Map.Entry<Integer, FloatingView>> set = m_mainKb.m_popups.entrySet();
				for (Map.Entry<Integer, FloatingView> fv : set)
				{
					FloatingView view = fv.getValue();
					if (index < layouts.length && layouts[index] != null)
					{
						view.setLayout((WindowManager.LayoutParams) layouts[index]);
						view.restoreOnScreen();
					}
					index++;
				}
			} else
			{
				PopupHolder pad = m_mapHolders.get(strID);
				// Other holders get only their first saved layout.
				pad.setLayoutParams(layouts[0]);
				pad.restoreOnScreen();
			}
		}
		// Cleared so a second call does nothing.
		m_mapSaved.clear();
	}

	@Called(callID = "ScreenManager.restore")
	void restore(String reason)
	{
		try
		{
			UIState state = (UIState) m_IUIState.get();
			// Only the mini size outside emoticon mode needs its layout restored.
			if (state.getSize().equals(UIState.size.mini) && !state.getMode().equals(UIState.mode.emoticons))
			{
				restoreMiniKbLayout();
			}
		} catch (ReflectedClass.CallExceptionWrapper e1)
		{
			e1.printStackTrace();
		}

	}

	@Called(callID = "screenManager.custom.managed.view.inside")
	void displayCustomManagedViewInExisting(IUnknownManagedView IView)
	{
		if (!isShowing())
		{
			// Not showing yet, so this is retried after 100 ms through displayCustomManagedView.
			// new Handler() binds to the calling thread's Looper.
			new Handler().postDelayed(new RestoreCustom(IView), 100);
		} else
		{
			PopupHolder h = m_mapHolders.get("iconized.view");
			// Nothing is attached while iconized.
			if (!h.isShown())
			{
				try
				{
					UIState state = (UIState) m_IUIState.get();
					if (state.getMode().equals(UIState.mode.emoticons))
					{
						IView.background(true);
						displayCustomManagedView(IView);
					} else
					{
						if ("remote.text.view".equals(IView.getRole()))
						{
							m_TextReplicatorView = (RemoteTextReplicatorView) IView.getView();
							IView.background(true);
						}
						PopupHolder h1 = m_mapHolders.get(IView.getRole());
						if (h1 != null)
						{
							if (h1.isShown())
							{
								Log.d("switch", "dismiss holder");
								// Detached from its old parent so it can be attached to the main
								// keyboard again; failures here are swallowed.
								try
								{
									h1.dismiss(IView.getRole(), "d39");
									Log.d("switch", "detac from parent and pospon");
									View v = IView.getView();
									ViewGroup vg = (ViewGroup) v.getParent();
									vg.removeView(v);
									h1.m_ISource = IView;
								} catch (Exception ex)
								{
								}
							}// h1.shown
							if (state.getVisibility().equals(UIState.visibility.invisible) || !m_bShowTextHistory)
							{
								h1.dismiss(IView.getRole(), "d34");
							}
						} // h1!=null
						if (!state.getVisibility().equals(UIState.visibility.invisible) && (m_bShowTextHistory))
						{
							String strID = tryAttachCustomManagedView(IView, m_mainKb);
							if (strID != null)
							{
								// Only the first registration of a role is kept.
								if (!m_unknownManagedViews.containsKey(strID))
								{
									m_unknownManagedViews.put(strID, IView);
								}
								PopupHolder h11 = m_mapHolders.get(IView.getRole());
								if (h11 != null)
								{
									h11.m_restorJob = new RestoreCustom(IView);
								}
							}
						} // visible
					}// else of mode emoticon
				} catch (ReflectedClass.CallExceptionWrapper e1)
				{
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the role when the view was attached or found, and null when the holder's content has
	 * no size yet or the holder has no layout. Does nothing in split mode and reads m_uiState,
	 * which must already be set.
	 */
	public String tryAttachCustomManagedView(IUnknownManagedView IView, PopupHolder holder)
	{
		String strID = IView.getRole();
		// The role's hash code doubles as the child's view id, so findViewById finds a view
		// attached earlier for the same role.
		int id = strID.hashCode();
		if (m_uiState.getSplit() != UIState.split.split)
		{
			View v = holder.m_contentView;
			if (v.getWidth() == 0 || v.getHeight() == 0)
			{
				strID = null;
			} else
			{
				Log.d("size", String.format("sizes %d %d", v.getWidth(), v.getHeight()));
				// Exact class match, so FrameLayout subclasses are skipped while the role is still
				// returned.
				if (v.getClass().equals(FrameLayout.class))
				{
					View vTarget = v.findViewById(id);
					if (vTarget == null)
					{
						PopupHolder own = m_mapHolders.get(strID);
						if (own == null)
						{
							own = new PopupHolder(new FloatingView(m_WindowManager));
							m_mapHolders.put(strID, own);
						}
						IView.background(false);
						// The view gets {0, 0, parent width, parent height} and returns {x, y, w,
						// h}; x and y become the left and top margins.
						int[] hints = new int[]
						{ 0, 0, 0, 0 };
						ViewGroup.LayoutParams[] parentPlace = holder.getLayout();
						if (parentPlace == null)
						{
							return null;
						}
						hints[2] = parentPlace[0].width;
						hints[3] = parentPlace[0].height;
						hints = IView.getDesiredPlacement(hints);
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(hints[2], hints[3]);
						params.leftMargin = hints[0];
						params.topMargin = hints[1];
						vTarget = IView.getView();
						ViewGroup vgParent = (ViewGroup) vTarget.getParent();
						if (vgParent != null)
						{
							vgParent.removeView(vTarget);
						}
						if ("remote.text.view".equals(IView.getRole()))
						{
							try
							{
								m_TextReplicatorView = (RemoteTextReplicatorView) IView.getView();
								UIState state = (UIState) m_IUIState.get();
								if (state.getVisibility().equals(UIState.visibility.invisible) || !m_bShowTextHistory)
								{
									vTarget.setVisibility(View.INVISIBLE);
								}
							} catch (ReflectedClass.CallExceptionWrapper e)
							{
								e.printStackTrace();
							}
						} else
						{
							vTarget.setVisibility(View.VISIBLE);
						}
						vTarget.setId(id);
						own.m_holderDelegate = holder;
						own.m_layoutDelegated = params;
						own.m_vgDeledatingContainer = holder.m_envelop;
						own.m_contentView = vTarget;
						own.m_ISource = IView;
						holder.attachDisplayView(vTarget, own.m_layoutDelegated);
					}
					// Runs for new and existing children alike, keeping the view on top and tagged
					// with its source.
					vTarget.bringToFront();
					vTarget.setTag(IView);
				}
			}
		} // not split only
		return strID;
	}

	LinkedHashMap<String, IUnknownManagedView> m_unknownManagedViews = new LinkedHashMap<String, IUnknownManagedView>();

	@Called(callID = "custom.managed.popup.on")
	void displayCustomManagedView(IUnknownManagedView IView)
	{
		if (!isShowing())
		{
			View v = IView.getView();
			ViewGroup vg = (ViewGroup) v.getParent();
			if (vg != null)
			{
				vg.removeView(v);
			}
			// Only roles that already have a queued job get it replaced; other roles are not
			// queued.
			if (m_queueDisplay.containsKey(IView.getRole()))
			{
				m_queueDisplay.put(IView.getRole(), new DisplayViewManagedJob(IView));
			}
		} else
		{
			PopupHolder h = m_mapHolders.get("iconized.view");
			if (!h.isShown())
			{
				implementDisplayManagedView(IView);
			}
		}
	}

	private void implementDisplayManagedView(IUnknownManagedView IView)
	{
		String strName = IView.getRole();
		View v = IView.getView();
		// Every role is registered, but only "remote.text.view" gets display handling below.
		m_unknownManagedViews.put(IView.getRole(), IView);
		try
		{
			if ("remote.text.view".equals(strName))
			{
				openDisplaySessionForView("word.list");
				m_TextReplicatorView = (RemoteTextReplicatorView) v;
				UIState state = (UIState) m_IUIState.get();
				if (state.getVisibility().equals(UIState.visibility.invisible))
				{
					ViewGroup vg = (ViewGroup) v.getParent();
					vg.removeView(v);
				} else
				{
					IView.background(true);
					displayView("word.list");
					if (v.getParent() != null)
					{
						ViewGroup parent = (ViewGroup) v.getParent();
						v.setVisibility(View.VISIBLE);
					} else
					{
						// With no parent, the replicator fills the group tagged "replicator"
						// inside the word list.
						ViewGroup vg = (ViewGroup) Visits.traversalFindTag(m_placeWordsView.m_viewWordList,
								"replicator");
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
						vg.addView(v, params);
						v.setVisibility(View.VISIBLE);
					}
					controlReplicatorEmbeddeding(m_placeWordsView.m_viewWordList);
				}
			} // replicator
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first dependence about this pair, or null.
	 */
	private PairDependence findDependence(PopupHolder anchor, PopupHolder dependant)
	{
		Iterator<PairDependence> iterator = m_listPairDependences.iterator();
		PairDependence dependence;
		while (iterator.hasNext())
		{
			dependence = iterator.next();
			if (dependence.isAboutThem(anchor, dependant))
			{
				return dependence;
			}
		}
		dependence = null;
		return dependence;
	}

	void selectPendingThisDependant(PopupHolder dependant, String strDependantName)
	{
		// Every dependence is offered the dependant; select decides whether it applies.
		for (PairDependence dp : m_listPairDependences)
		{
			dp.select(dependant, strDependantName);
		}
	}

	PlaceWordsView m_placeWordsView = new PlaceWordsView();

	// wraps the view into a new full size frame, detaching it from its former parent
	public FrameLayout envelopView(View view)
	{
		FrameLayout fl = new FrameLayout(m_Context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		params.leftMargin = 0;
		params.rightMargin = 0;
		ViewGroup vRoot = (ViewGroup) view.getParent();
		if (vRoot != null)
		{
			vRoot.removeView(view);
		}
		fl.addView(view, params);
		fl.setVisibility(View.VISIBLE);
		return fl;
	}

	// looks the drawable up by its field name in R.drawable
	public Bitmap getBitmap(String resourceName)
	{
		Bitmap result = null;
		int idRes = 0;
		try
		{
			// A missing field leaves idRes at 0, so null is returned.
			idRes = R.drawable.class.getDeclaredField(resourceName.trim()).getInt(null);
		} catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		if (idRes != 0)
		{
			result = BitmapFactory.decodeResource(AppContextHolder.get().getResources(), idRes);
		}
		return result;
	}

	void tryRestoreManagedViews()
	{
		Set<Map.Entry<String, IUnknownManagedView>> unknownViews = m_unknownManagedViews.entrySet();
		for (Map.Entry<String, IUnknownManagedView> entry : unknownViews)
		{
			PopupHolder holder = m_mapHolders.get(entry.getKey());
			if (holder != null)
			{
				Log.d("size", String.format("tryRestoreManagedViews holder=" + holder.m_ISource));
				try
				{
					if (holder.m_ISource == null)
					{
						holder.m_ISource = entry.getValue();
					}
					// The holder is dismissed and the view shown again only if that dismissal left
					// it hidden. An exception skips just this entry.
					holder.dismiss(holder.m_ISource.getRole(), "d41");
					Log.d("size", String.format("dismissed=" + holder));
					if (!holder.isShown())
					{
						// The role is already registered, so this call adds no entry to the map
						// being iterated.
						displayCustomManagedViewInExisting(entry.getValue());
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Throws when the window or UI state cannot be read.
	 */
	void arrangeIMEHeight(String label) throws ReflectedClass.CallExceptionWrapper
	{
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		Window w = (Window) m_IImeWnd.get();
		UIState state = (UIState) m_IUIState.get();
		if (state.getHandlerAlias().contains("mini"))
		{
		}
		params.copyFrom(w.getAttributes());
		params.width = (int) m_fDisplayWidth;
		float fHeight = m_fBottomBarHeight;
		// The IME sits above the navigation bar unless the bottom bar is under 5 px, then at y =
		// 0, before the navigation-bar adjustment.
		params.y = (int) m_fNavigationBarHeight;
		if (fHeight < 5.0F)
		{
			params.y = 0;
		}
		controlIMEOffsetBecauseNavigationBar(params);
		String strIMEH = null;
		try
		{
			strIMEH = m_mapSettingsParams.getEntry("ime_height").getValues()[0];
		} catch (Exception e)
		{
		}
		if (strIMEH != null && strIMEH.equals("none"))
		{
		}
		if (noKeyoardEnvelop(state))
		{
			if (state.getSplit().equals(UIState.split.split))
			{
				fHeight = m_fBottomBarHeight;
			} else
			{
				// With no keyboard envelope, the window shrinks to 1 px, or to the bottom bar when
				// split.
				fHeight = 1.0F;
			}
		} else
		{
			m_mainKb.getLocationAndSize();
			if (state.getSplit().equals(UIState.split.not_split))
			{
				// Height is a percentage of the display, e.g. 40 on a 1000 px display gives 400
				// px.
				fHeight = state.getHeight() * m_fDisplayHeight / 100.0F;
				UIStateBuilder uiBuilder = SKApplication.getInstance().getUIStateBuilder();
				if (uiBuilder != null)
				{
					String[] currentConfig = uiBuilder.getConfigParameters("state_parameters");
					if (currentConfig != null && currentConfig[0].equals("watch"))
					{
					}
				}
				try
				{
					View[] kbView = uiBuilder.getViews();
					// With a single keyboard view, the main keyboard's own height is used instead.
					if (kbView.length == 1)
					{
						fHeight = m_mainKb.getHeight();
						Log.d("proposed", String.format("kb fHeight=" + fHeight));
					}
				} catch (Exception e2)
				{
					e2.printStackTrace();
				}
				Log.d("proposed", String.format("kb +words view fHeight=" + fHeight));
			} else
			{
				fHeight = m_fBottomBarHeight;
				Log.d("proposed", String.format("bottom bar kb +words view fHeight=" + fHeight));
			}
		}
		params.height = (int) fHeight;
		Log.d("screen_manager", String.format("arrangeIME pos from %s y=%d height=%d", label, params.y,
				params.height));
		// Hidden state keeps a 2 px window; this reads the field m_uiState, not the local state.
		if (m_uiState.getVisibility().equals(UIState.visibility.invisible))
		{
			params.height = 2;
		}
		setIMEPosition(params, "arrangeIMEPos");
	}

	private boolean noKeyoardEnvelop(UIState state)
	{
		// True when never set up and not showing, or when not visible, iconized, undocked or
		// split.
		return !m_bInitialSet && !isShowing() || state.getVisibility() != UIState.visibility.visible || isIconized()
				|| state.getDocking() != UIState.docking.docked || state.getSplit().equals(UIState.split.split);
	}
}
