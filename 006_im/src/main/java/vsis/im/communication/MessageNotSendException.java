/*
 * CommunicationException subtype that passes its message and optional target exception straight to
 * the parent.
 */
package vsis.im.communication;

public class MessageNotSendException extends CommunicationException
{
	public MessageNotSendException(String message)
	{
		super(message);
	}

	public MessageNotSendException(String message, Exception targetException)
	{
		super(message, targetException);
	}
}
