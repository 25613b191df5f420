/*
 * String keys for the rest of the server, grouped in nested static classes: call IDs that methods
 * carry in @Called, property names, and IDs of injectable workers, as CDisplay and
 * CancellableRunnerfactory show. Apart from KB_PUPUP_ID, every field is a literal static final
 * String, so it is a compile-time constant and may appear in annotation attributes. KB_PUPUP_ID is
 * computed when its class initialises, so it cannot be used there. There are no methods and no
 * mutable state; the only behaviour is which text each key holds.
 */
package com.si.sk.ime.server;

public class ApplicationConfigData 
{
	public static final float CENTER = 30.f;
	
	public static final String PROPERTY_CONTEXT = "prop.context";
	
	/**
	 * Field names and values disagree in places, for example remoteSelect holds
	 * Calls.RemoteCursor.select. Renaming a field leaves the key unchanged, while editing a value
	 * changes the key itself.
	 */
	public  static final class Calls
	{
		public static final String OnScreenRestored= "Calls.ScreenRestored";
		public static final String  remoteSelect = "Calls.RemoteCursor.select";
		public static final String  RemoteCurorManagement = "Calls.RemoteCursor.management";
		public static final String  DISPLAY_CUSTOM_MANAGED_VIEW_INSIDE = "screenManager.custom.managed.view.inside";
		public static final String  DISPLAY_CUSTOM_POPUP_ON = "custom.managed.popup.on";
		public static final String  backspace = "remoteText.backspace";
		public static final String  GetCycler = "Services.getCycler";
		public static final String  DISPLAY_MAIN_WORD_VIEW = "ScreenManager.MAIN_WORD_FLAT_VIEW.On";
		
		public static final class Controller
		{
			public static final String preferenceChanged = "Calls.controller.syncPreference";
			public static final String transmitExternalText = "Calls.Controller.transmitExternalText";
		}
		/**
		 * Calls.ScreenManager and Properties.ScreenManager share a simple name, so code that uses
		 * both must qualify them. Here too values differ from names: setZeroSectorRad holds the
		 * text setZeroCenterRad.
		 */
		public static class  ScreenManager 
		{
			public static final String setZeroSectorRad = "Calls.ScreenManager.setZeroCenterRad";
			public static final String resetZeroSectorRad = "Calls.ScreenManager.resetZeroCenterRad";
			public static final String isPrecise = "Calls.ScreenManager.isPrecise";
			public static final String dismissPreciseLayout = "Calls.ScreenManager.dismissPrecise";
			public static final String refreshRemoteCursor = "Calls.ScreenManager.refershRemoteCursor";
			public static final String stopRemoteCursor = "Calls.ScreenManager.stopRemoteCursor";
			public static final String isRemoteCursor = "Calls.ScreenManager.isRemote";
			public static final String refresh = "Calls.ScreenManager.refresh";
			public static final String isWatchRound = "Calls.ScreenManager.isWatchRound";
			public static final String wpStateUpdate = "Calls.ScreenManager.wpUpdate";
			public static final String doRemoteCursor = "Calls.ScreenManager.doRemoteCursor";
			public static final String caseChanged = "Calls.ScreenManager.CaseChanged";
			public static final String prepareTyping = "Calls.ScreenManager.prepareTyping";
		}
		public static final class ConfigMap
		{
			public static final String webRequestType = "ConfigMap.WebRequestType";
			public static final String isWebNetwork = "ConfigMap.isWebNetwork";
			public static final String isWear = "ConfigMap.isWear";
			public static class WP
			{
				public static final String hiddenSpaceKeys = "ConfigMap.WP.hiddenSpaceKeys"; 
			}
		}
		
		public static final class Environment
		{
			public static final String importContacts = "services.enviroment.contacts.import";
		}
		
		public static class Config
		{
			public static final String IsWatcgOrWear = "Config.isWatchOrWear";
		}
		public static final class Display
		{
			public static final String update = "Config.Calls.display.update";
			
			public static final String getResolution = "Config.Calls.display.getResolution";
		}
		
		public static final class Replicator
		{
			public static final String repCursorPos = "Calls.Replicator.cursorPos";
		}
		
		public static class RemoteTextConnector
		{
			public static final String finalizeComposing = "RemoteTextConnector.finalzeComposing";
			public static final String isGrabbed = "RemoteTextConnector.isGrabbed";
			public static final String grab = "RemoteTText.grabBack";
			public static final String canMoveForward = "RemoteTextConnector.canMoveForward";
			public static final String batchErase = "RemoteTextConnector.batchErase";
			public static final String moveCursor = "RemoteText.moveCursor";
			public static final String leftWord = "RemoteText.Left";
			public static final String isTextableEditorBehind = "RemoteText.isTextBehind";
			
		}
	}
	
	/**
	 * Property keys, kept apart from the call IDs in Calls. No value here repeats a value from
	 * Calls or InjectedWorkers.
	 */
	public  static final class Properties
	{
		public static final String  uiState= "config.properties.uiState";
		
		public static class  State
		{
			public static class UI
			{
				public static final String orientation = "state.ui.orienation";
				public static final String docking = "state.ui.docking";
				public static final String _case = "state.ui.case";
				public static final String mode = "state.ui.mode";
				public static final String size = "state.ui.size";
				public static final String visibility = "state.ui.visibility";
				public static final String tallness = "state.ui.tallness";
			}
		}
		
		public static class  ScreenManager
		{
			public static final String REPLICATOR_POSITION = "properties.ScreenManager.rep_pos";
		}
		public static class Settings
		{
			public static final String autoSearchMode = "Properties.Settings.autoSearchMode";
			public static final String letterLongPressEnabled = "Properties.Settings.letterLongPressEnabled";
			public static final String searchComparitor = "Properties.Settings.searchComparitor";
		}
		
		public static class  RemoteText
		{
			public static final String I_SAVE_LOAD = "props.remote_text.load_persist";
		}
		
		public static final class screen_manager
		{
			public static final String sk_view = "config.properties.screen_manager.sk_views";
			public static final String wndIME = "config.properties.screen_manager.wndIME";
			public static final String words_view_number= "config.properties.screen_manager.nwordsview_";
		}
	}

	public static class InjectedWorkers
	{
		public static final String CLERK_REMOTE_TEXT_VIEW = "remote.text.view";
		public static final String CLERK_REMOTE_TEXT_REPLICATOR = "remote.text.replicator";
		public static final String CLERK_CANCELLABLE_RUNNER_FACTORY = "workers.cancellable_runner_factory";
		public static final String CLERK_DISPLAY = "workers.display";
	}
	
	public static class 
	
	ScreenManagerConstants
	{
		/**
		 * String.valueOf(Class) gives Class.toString, so the value is id_class
		 * com.si.sk.ime.server.ApplicationConfigData$ScreenManagerConstants.kb_view. Renaming or
		 * moving the nested class changes the ID.
		 */
		public static final String KB_PUPUP_ID =
				  "id_" + String.valueOf( ScreenManagerConstants.class) + ".kb_view"; 
	}
}
