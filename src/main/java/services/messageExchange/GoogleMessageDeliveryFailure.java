/*
 * Exception that keeps the envelope whose delivery failed, returned by failed(), with the status
 * text as its message.
 */
package services.messageExchange;

import utils.reflected.MessageEnvelop;

public class GoogleMessageDeliveryFailure extends Exception {


    MessageEnvelop m_failed;
    public GoogleMessageDeliveryFailure(MessageEnvelop faied, int error, String strMessage) {
        super(strMessage);
        m_failed = faied;

    }

    public MessageEnvelop failed()
    {
        return m_failed;
    }

}
