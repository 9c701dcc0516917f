/*
 * Checked exception with a message and an optional wrapped exception. The wrapped exception is
 * kept in its own field, which the getter and setter read and replace.
 */
package vsis.im.communication;

public class CommunicationException extends Exception
{

	private Exception targetException = null;

	public CommunicationException(String paramMessage)
	{
		super(paramMessage);
	}

	public CommunicationException(String paramMessage, Exception paramTargetException)
	{
		super(paramMessage);
		setTargetException(paramTargetException);
	}

	public Exception getTargetException()
	{
		return targetException;
	}

	public void setTargetException(Exception targetException)
	{
		this.targetException = targetException;
	}

}
