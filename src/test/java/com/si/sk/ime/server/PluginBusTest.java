package com.si.sk.ime.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.InputType;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import AndroidBridge.utils.load_persist.pref.AppContextHolder;
import InputMethod.api.thirdparty.com.IBroadcastAcceptors;
import InputMethod.api.thirdparty.com.ILingual;
import InputMethod.api.thirdparty.ipc.IBroadcastAcceptor;
import InputMethod.api.thirdparty.ipc.ServiceCommunication;
import services.com.Update.UpdateInfo;

/**
 * The keyboard's plug-in bus as the controller opens it at start: the broadcast listening point
 * connected to it receives the app's actions, and the gate hands them on.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginBusTest
{
	/** The controller's side of the gate: the service requests it was handed. */
	static class Controller implements IBroadcastAcceptor
	{
		final List<String> m_listRequests = new ArrayList<String>();

		public void accept(Intent it)
		{
			m_listRequests.add(it.getStringExtra("m_sReason"));
		}

		public String getAcceptedAction()
		{
			return ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE.ID;
		}

		public String role()
		{
			return getAcceptedAction();
		}
	}

	Controller m_controller = new Controller();

	static void send(Intent it)
	{
		AppContextHolder.get().sendBroadcast(it);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A service request as an app makes it with the client library. */
	static Intent request(String sReason)
	{
		ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE request = new ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE();
		request.m_sReason = sReason;
		return request.toIntent();
	}

	@After
	public void close()
	{
		UrgentSharedData.BROADCAST.Disconnect();
		// the next test starts the application again in this process, as a new process would
		ReflectionHelpers.setStaticField(AppContextHolder.class, "application", null);
	}

	@Test
	public void theBusCarriesUpdateNoticesAndServiceRequestsUntilItCloses()
	{
		UrgentSharedData.GateBroadcastAcceptor.getInstance().setListener(m_controller);
		UrgentSharedData.BROADCAST.Connect(null);
		assertSame(UrgentSharedData.BROADCAST.sm_Listeners, UrgentSharedData.BROADCAST.sm_Gates.queryInterface(IBroadcastAcceptors.class));
		assertSame(UrgentSharedData.INTERNATIONALIZATION.accessTranslator(), UrgentSharedData.BROADCAST.sm_Gates.queryInterface(ILingual.class));

		// the personalization service's notice of new words, as it sends it
		UpdateInfo notice = new UpdateInfo(UpdateInfo.TOPICS.DICTIONARIES, UpdateInfo.STATUS.RAW_CONTENT);
		notice.m_Content.m_NewWords = new String[] { "keys", "board" };
		notice.m_Content.m_Label = 7;
		send(notice.toIntent());
		assertEquals(7, UrgentSharedData.INTERNATIONALIZATION.sm_UpdateContent.m_Label);
		assertArrayEquals(new String[] { "keys", "board" }, UrgentSharedData.INTERNATIONALIZATION.sm_UpdateContent.m_NewWords);

		send(request(ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE.START));
		UrgentSharedData.BROADCAST.Disconnect();
		send(request(ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE.END));
		assertEquals(List.of(ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE.START), m_controller.m_listRequests);

		// the keyboard started twice: the earlier bus is unloaded, so a request arrives once
		UrgentSharedData.BROADCAST.Connect(null);
		UrgentSharedData.BROADCAST.Connect(null);
		send(request(ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE.RESUME));
		assertEquals(List.of(ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE.START,
				ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE.RESUME), m_controller.m_listRequests);
	}

	@Test
	public void anAppsRequestsActOnTheKeyboardAndTheEditor()
	{
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();
		send(request(ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE.END));
		assertFalse(session.m_ime.m_ScreenManager.isShowing());
		send(request(ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE.START));
		assertTrue(session.m_ime.m_ScreenManager.isShowing());

		// paused, the keyboard commits nothing; resumed, the blind insert's text is committed
		ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE insert = new ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE();
		insert.setBlindInsertRequest("water");
		send(request(ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE.PAUSE));
		send(insert.toIntent());
		assertEquals("", session.m_edit.getText().toString());
		send(request(ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE.RESUME));
		// a reason with no action in the keyboard changes nothing
		send(request(ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE.REVOKE_ALL));
		send(insert.toIntent());
		assertEquals("water", session.m_edit.getText().toString());
		assertTrue(session.m_ime.m_ScreenManager.isShowing());
	}
}
