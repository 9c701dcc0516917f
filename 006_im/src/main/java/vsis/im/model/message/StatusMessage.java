/*
 * Abstract base for status messages: it fixes the type to STATUS_MESSAGE and supplies empty
 * content handling, which the pong message overrides.
 */
package vsis.im.model.message;

/**
 * Wrapper-Klasse fuer alle status-Nachrichten.
 * 
 */
public abstract class StatusMessage extends Message {
	static final long serialVersionUID = 777343326887138478L;
	/**
	 *  
	 * @see vsis.im.model.message.Message#getType()
	 */
	public int getType(){
		return Message.STATUS_MESSAGE;
	}
	public void contentFromXML(String content) {
		
	}
	public String contentToXML() {
		return null;
	}
}
