package com.si.sk.ime.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

	static Intent request(String sReason)
	{
		return new Intent(ServiceCommunication.BroadcastListener.toIM.REQUEST_INPUT_SERVICE.ID).putExtra("m_sReason", sReason);
	}

	@After
	public void close()
	{
		UrgentSharedData.BROADCAST.Disconnect();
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
}
