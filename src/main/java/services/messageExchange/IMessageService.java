/*
 * Proxied service contract for registering the names of exposed handlers and sending message
 * requests, with EXPOSED_SERVICES as its property key.
 */
package services.messageExchange;

import java.util.Set;

import utils.reflected.MessageRequest;
import utils.reflected.ModelServiceProxy;

@ModelServiceProxy
public interface IMessageService
{
    String EXPOSED_SERVICES = "IMessageService.exposedServices";
    void addExposedHandlers(Set<String> services);
    void send(MessageRequest request);
}
