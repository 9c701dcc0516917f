/*
 * Status query with no content, identified only by its command name and never marked for
 * encryption; the reply is a pong message.
 */
package vsis.im.model.message;

import vsis.im.model.Buddy;

/**
 * Dient zum Abfragen des Status eines Buddys -> StatusPongMessage
 * 
 * 
 */
public class StatusPingMessage extends StatusMessage{
	static final long serialVersionUID = 777343326887138478L;
	public static final String COMMAND_NAME = "n:STATUS/1.0/Ping";
	
	/**
	 * The no-argument form leaves sender and receiver unset, for fromXML to fill in.
	 */
	public StatusPingMessage(){
		super();
		setToBeEncrypted(false);
		
	}
	
	public StatusPingMessage(Buddy receiver, Buddy sender){
		super();
		setReceiver(receiver);
		setSender(sender);
		setToBeEncrypted(false);
	}

	@Override
	public String contentToXML() {		
		return "";
	}
	@Override
	public void contentFromXML(String xml) {		

	}
	
	@Override
	public String getCommand() {
		
		return COMMAND_NAME;
	}
	
}
