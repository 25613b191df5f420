package utils.reflected;

import java.io.InputStream;
import java.util.Map;

/**
 * Answers messages from outside the model with the MessageTypeHandler methods that ConfigModel
 * registered: by the message's destination name, else by its content's class. Data streams go to
 * the HandlesRemoteStream method of their target.
 */
public class HandleObjectRequest implements IHandleObjectRequest {
	Map<String, Reflected.DynamicAction> m_mapNamed;
	Map<Class, Reflected.DynamicAction> m_mapByClass;
	static Map<String, Reflected.DynamicAction> sm_mapStreams;

	public static IHandleObjectRequest getProxy(Map<String, Reflected.DynamicAction> mapNamed, Map<Class, Reflected.DynamicAction> mapByClass,
			Map<String, Reflected.DynamicAction> mapStreams) {
		HandleObjectRequest handler = new HandleObjectRequest();
		handler.m_mapNamed = mapNamed;
		handler.m_mapByClass = mapByClass;
		sm_mapStreams = mapStreams;
		return handler;
	}

	/**
	 * The answer goes back to the sender under the request's id; with no handler, or when the
	 * handler throws, its content is the exception.
	 */
	@Override
	public MessageEnvelop message(MessageEnvelop request) {
		MessageEnvelop answer = new MessageEnvelop(request.m_strTo, request.m_strFrom);
		answer.m_strId = request.m_strId;
		Object content = request.getContent();
		Reflected.DynamicAction da = m_mapNamed.get(request.getDestination());
		if (da == null && content != null) {
			da = m_mapByClass.get(content.getClass());
		}
		try {
			if (da == null) {
				throw new Exception("?no handler for " + request.getDestination());
			}
			answer.m_content = da.exec(new Object[] { content });
		} catch (Exception e) {
			answer.m_content = e;
		}
		return answer;
	}

	static void onStream(DataStreamReceived stream) throws Exception {
		Reflected.DynamicAction da = sm_mapStreams == null ? null : sm_mapStreams.get(stream.m_strTarget);
		if (da == null) {
			throw new Exception("?no stream handler for " + stream.m_strTarget);
		}
		Object[] args = new Object[da.getSignature().length];
		for (Map.Entry<Class, Integer> entry : da.m_argMap.entrySet()) {
			if (entry.getKey().equals(DataStreamReceived.class)) {
				args[entry.getValue()] = stream;
			} else if (entry.getKey().equals(InputStream.class)) {
				args[entry.getValue()] = stream.m_stream;
			} else {
				args[entry.getValue()] = stream.m_mapParams;
			}
		}
		da.exec(args);
	}
}
