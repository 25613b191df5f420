package services.messageExchange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.Serializable;
import java.lang.reflect.Method;

import org.junit.Test;

import utils.reflected.MessageEnvelop;

/** A method invocation as the other end of the watch link reads it. */
public class MethodInvokeTest {

	@Test
	public void remoteSideReceivesTheMethodAndItsArguments() throws Exception {
		Method m = String.class.getMethod("regionMatches", int.class, String.class, int.class, int.class);
		MessageEnvelop sent = new MethodInvoke("phone", "watch", m, new Object[] { 1, "keyboard", 0, 3 });

		MessageEnvelop received = MessageEnvelop.Serializer.deserialzie(MessageEnvelop.Serializer.serialize(sent));
		MethodInvoke.Invoke invoke = (MethodInvoke.Invoke) received.getContent();

		assertEquals("java.lang.String", invoke.m_strClass);
		assertEquals("regionMatches:int;java.lang.String;int;int", invoke.m_strSignature);
		assertArrayEquals(new Object[] { 1, "keyboard", 0, 3 }, invoke.m_arrArgs);
	}

	static class Note implements Serializable {
		String m_strText = "keyboard";
	}

	@Test
	public void argumentOfAnotherClassIsRefused() throws Exception {
		Method m = StringBuilder.class.getMethod("append", Object.class);
		byte[] data = MessageEnvelop.Serializer.serialize(new MethodInvoke("phone", "watch", m, new Object[] { new Note() }));
		try {
			MessageEnvelop.Serializer.deserialzie(data);
			fail("an object of another class was read");
		} catch (IllegalArgumentException e) {
		}
	}
}
