package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.InputType;
import android.view.inputmethod.BaseInputConnection;

import com.si.sk.ime.server.additional.RemoteTextReplicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RemoteTextReplicaTest {

	/**
	 * The word being typed reaches the remote text replica (RemoteTextConnector ->
	 * RemoteTextChangeActor -> RemoteTextReplicatorView) as its composing text.
	 */
	@Test
	public void typedWordIsReplicated() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();

		session.tap(1);
		session.tap(4);
		Editable text = session.m_edit.getText();
		int start = BaseInputConnection.getComposingSpanStart(text);
		assertTrue(start >= 0);
		String composing = text.subSequence(start, BaseInputConnection.getComposingSpanEnd(text)).toString();

		Object replica = SKApplication.getInstance().m_replicatior;
		assertTrue(String.valueOf(replica), replica instanceof RemoteTextReplicatorView);
		assertEquals(composing, ReflectionHelpers.getField(replica, "m_currentComposedText"));
	}
}
