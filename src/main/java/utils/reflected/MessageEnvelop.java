package utils.reflected;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.UUID;

/**
 * A message between two apps (or an app and its watch): who sent it, where it goes, its id (an
 * answer carries the id of its request) and its content.
 */
public class MessageEnvelop implements Serializable {
	String m_strId = UUID.randomUUID().toString();
	String m_strFrom, m_strTo;
	protected Object m_content;

	public MessageEnvelop(String strFrom, String strTo) {
		m_strFrom = strFrom;
		m_strTo = strTo;
	}

	public String getId() {
		return m_strId;
	}

	public Object getContent() {
		return m_content;
	}

	public String getDestination() {
		return m_strTo;
	}

	/**
	 * Java serialization of an envelop and its content, for the byte channels between devices.
	 */
	public static class Serializer {
		public static byte[] serialize(MessageEnvelop me) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(me);
				out.close();
				return bytes.toByteArray();
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}

		public static MessageEnvelop deserialzie(byte[] data) {
			try {
				return (MessageEnvelop) new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}
	}
}
