package vsis.im.model.message;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import vsis.im.model.Buddy;

/**
 * A buffer for messages sent for buddies.
 * 
 */

public class TextMessageBuffer implements MessageBufferObserver, Serializable {
	
	static final long serialVersionUID = 777343326887138478L;
	/**
	 * Ein Vector, der Nachrichten enthaelt.
	 */
	  
	  private Vector messageVector = new Vector(); 
	  //Buddy, der Nachrichten sendet
	  private Buddy buddy;
	  //Listener, die sich registrieren koennen
	  private transient  Vector listener = new Vector();


	public TextMessageBuffer(Buddy buddy) {
		super();
		this.buddy = buddy;
	}

	/**
	 * Dieser Methode wird eine Nachricht hinzugefuegt.
	 * @param msg Die hinzuzufuegende Nachricht.
	 * 
	 */
	
	public void addMessage(TextMessage msg){
		messageVector.addElement(msg);
		//fuege message noch der History des senders hinzu
		buddy.getHistory().addToHistory(msg);
		
		this.notifyListener();
		
	}
	
	

	/**
	 * Diese Methode liefert eine Enumeration aller Messages, welche sich im Vektor befinden.
	 * 
	 * @return Eine Enumeration aller Messages, welche sich im Vektor befinden.
	 */
	
	public Enumeration getMessages(){
		Enumeration e = messageVector.elements();
		return e;
	}
	
	
	/**
	 * Mit dieser Methode kann der Vektor geleert werden.
	 */
	public void clearBuffer(){
		messageVector.clear();
	}

	public void addMessageBufferListener(MessageBufferListener messageBufferListener) {

		getListener().addElement(messageBufferListener);
		
	}
	
	private void notifyListener() {

		Enumeration e = getListener().elements();
		while (e.hasMoreElements()) {

			MessageBufferListener buf = (MessageBufferListener) e.nextElement();
			buf.notifyForMessages(buddy);
		}
	}

	//Methode, die anzeigt, ob der Vektor Elemente enthaelt.
	public boolean isEmpty(){
		return messageVector.isEmpty();
	}
	private Vector getListener() {
		if (listener == null) {
			listener = new Vector();
		}
		return listener;
	}


	
}
