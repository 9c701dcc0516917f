/*
 * Callback notified with the buddy whose text message buffer has just received a message.
 */
package vsis.im.model.message;

import vsis.im.model.Buddy;

public interface MessageBufferListener {
	
	public void notifyForMessages(Buddy n);
}
