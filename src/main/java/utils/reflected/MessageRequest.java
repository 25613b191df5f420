package utils.reflected;

/**
 * A message sent out, with the actions that take its answer or the exception it ends in.
 */
public class MessageRequest {
	MessageEnvelop m_message;
	IDynamicAction m_onResult, m_onException;

	public MessageRequest(MessageEnvelop message, IDynamicAction onResult, IDynamicAction onException) {
		m_message = message;
		m_onResult = onResult;
		m_onException = onException;
	}

	public MessageEnvelop getMessage() {
		return m_message;
	}

	public IDynamicAction getOnResult() {
		return m_onResult;
	}

	public IDynamicAction getException() {
		return m_onException;
	}
}
