/*
 * Callback that processes one received message of a protocol's types.
 */
package vsis.im.protocols;

import vsis.im.model.message.Message;

public interface MessageHandler {
	
	void handleMessage(Message message);
}
