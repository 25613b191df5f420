package com.si.sk.ime.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Voice input: a long press on the dot key opens VoiceCallback, which asks the speech recognizer
 * for the speech; its best match goes to the editor when it has the focus again.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceInputTest {

	static final int KEY_DOT = 10;

	@Test
	public void longDotRecognizesSpeechIntoEditor() throws Exception {
		ImeSession session = new ImeSession(InputType.TYPE_CLASS_TEXT);
		session.start();
		session.tap(KEY_DOT, 1, 700);

		Intent voice = shadowOf(SKApplication.getInstance()).getNextStartedActivity();
		assertEquals(VoiceCallback.class.getName(), voice.getComponent().getClassName());

		// The recognizer's window takes the focus from the editor: the input method starts input
		// there without a connection, as Android does for a window that has no editor.
		session.finish();
		EditorInfo noEditor = new EditorInfo();
		noEditor.packageName = SKApplication.getInstance().getPackageName();
		session.m_im.startInput(null, noEditor);
		ImeSession.idle();
		VoiceCallback activity = Robolectric.buildActivity(VoiceCallback.class, voice).setup().get();
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());

		Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("hello there", "hollow there")));
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, result);
		ImeSession.idle();
		session.start();
		assertEquals("hello there", session.m_edit.getText().toString().trim());
	}
}
