/*
 * Registration point for MessageBufferListener callbacks, implemented by the per-buddy text
 * message buffer.
 */
package vsis.im.model.message;

public interface MessageBufferObserver {
	
	public void addMessageBufferListener(MessageBufferListener l);
}
