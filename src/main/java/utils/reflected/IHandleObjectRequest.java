package utils.reflected;

/**
 * Answers a message from outside the model with the handler registered for it.
 */
public interface IHandleObjectRequest {
	MessageEnvelop message(MessageEnvelop request);
}
