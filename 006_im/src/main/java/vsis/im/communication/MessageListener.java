package vsis.im.communication;

import vsis.im.model.message.Message;

/**
 * Receives only messages of the type it was registered for through a MessageObserver.
 */
public interface MessageListener
{
    /**
     * Do anything with the message.
     * @param message the received message
     */
    public void messageReceived(Message message);
}
