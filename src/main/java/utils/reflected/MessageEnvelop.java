package utils.reflected;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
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

		/**
		 * Reads only the classes that messages are made of: those of the java packages (strings,
		 * numbers, collections), envelops and the classes nested in them, exceptions, and arrays of
		 * these; any other class in the data is refused.
		 */
		public static MessageEnvelop deserialzie(byte[] data) {
			try {
				return (MessageEnvelop) new ObjectInputStream(new ByteArrayInputStream(data)) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						Class<?> c = super.resolveClass(desc);
						Class<?> base = c;
						while (base.isArray())
							base = base.getComponentType();
						Class<?> outer = base.getEnclosingClass();
						if (base.isPrimitive() || base.getName().startsWith("java.") || MessageEnvelop.class.isAssignableFrom(base)
								|| (outer != null && MessageEnvelop.class.isAssignableFrom(outer)) || Throwable.class.isAssignableFrom(base))
							return c;
						throw new InvalidClassException(desc.getName(), "not a message class");
					}
				}.readObject();
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}
	}
}
