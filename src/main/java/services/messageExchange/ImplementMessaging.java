/*
 * Transport contract injected under IMPLEMENT that sends message requests, and files with a
 * processing method and parameters, and reports a channel id.
 */
package services.messageExchange;

import java.io.File;
import java.util.Map;

import utils.reflected.MessageRequest;

public interface ImplementMessaging
{
    String IMPLEMENT = "ImplementMessageSend.inject";
    void sendMessage(MessageRequest message);
    String getChannelId();
    void sendFile(File f, String strProcessingMethod, Map<String,String> mapParams);
}
