/*
 * Receiver contract that takes an incoming envelope and returns an envelope in response.
 */
package services.messageExchange;

import utils.reflected.MessageEnvelop;

public interface IMessageSink
{
    String PROPERTY_MESSAGE_SINK  = "IMessageSink.onMessage";
    MessageEnvelop onMessage(MessageEnvelop envelop);
}
