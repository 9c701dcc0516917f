/*
 * Chat text message whose content is either plain text wrapped in a message-content structure with
 * an automessage flag, or an encrypted string passed through unchanged. contentFromXML tells the
 * two forms apart by the presence of an automessage tag and records the result in
 * contentIsEncrypted. contentToXML then uses that flag to choose its output form. Plain text that
 * is read back goes through StringConverter.hTMLToContent.
 */
package vsis.im.model.message;

import java.io.Serializable;

import org.apache.log4j.Logger;

import vsis.im.model.StringConverter;

/**
 * Wrapperklasse fuer sich im Textformat befindliche Nachrichten
 * 
 */
public class TextMessage extends Message implements Serializable {
	static final long serialVersionUID = 777343326887138478L;
	/**
     * The message to be sent.
     */
    private String content;
    /**
     * Specifies if this is a automessage an therefore should not be handled how
     * normal messages.
     */
	private boolean isAutoResponderMessage;

	/**
	 * Set only by contentFromXML; a newly built message has it false, so contentToXML wraps its
	 * text.
	 */
	private boolean contentIsEncrypted;
    public final static String COMMAND_NAME = "n:TextIM/1.0/Msg"; 
    public final static Logger log = Logger.getLogger(TextMessage.class);

    /**
     * For plain content the output looks like
     * <message-content><attributes><automessage>false</automessage></attributes><text>hi</text></message-content>;
     * the text is inserted as is, with no conversion.
     */
    public String contentToXML(){
    	if(contentIsEncrypted()){
    		log.debug("Returning encrypted content: "+getContent());
    		return getContent();
    	}else{
    		StringBuffer sb = new StringBuffer();
    		
    		String automessage;
    		if(isAutoResponderMessage)
    			automessage = "true";
    		else
    			automessage = "false";
    		
    		sb.append("<message-content>");
				
				sb.append("<attributes>");
					sb.append("<automessage>");
						sb.append(automessage);
					sb.append("</automessage>");
				sb.append("</attributes>");
  		
				sb.append("<text>");
					sb.append(getContent());
				sb.append("</text>");
  		sb.append("</message-content>");
  		
  		log.debug("Returning structured content: "+sb.toString());
  		
  		return sb.toString();
    	}  	  	
    }
    
    public void contentFromXML(String content){
    	//has to be set to false BEFORE evaluation!!!
    	contentIsEncrypted = false;
    	
    	log.debug("Reading from content, length: "+content.length());
    	
    	// Any content without the automessage tag is treated as ciphertext and stored verbatim.
    	if(content.indexOf("<automessage>")!=-1){
    		
	    	// 13 and 6 are the lengths of the opening automessage and text tags.
	    	int startIndexOfAm = content.indexOf("<automessage>")+13;
	    	int endIndexOfAm = content.indexOf("</automessage>");
	    	
	    	int startIndexOfText = content.indexOf("<text>")+6;
	    	int endIndexOfText = content.indexOf("</text>");
	    	
	    	String automessage = content.substring(startIndexOfAm, endIndexOfAm);
	    	String text = content.substring(startIndexOfText, endIndexOfText);
	    	
	    	// Only the exact string "true" sets the flag; any other value clears it.
	    	if(automessage.equals("true"))
	    		setAutoResponderMessage(true);    	
	    	else
	    		setAutoResponderMessage(false);
	    	
	    	log.debug("Plain TextMessage read, length: "+text.length());
	    	
	    	setContent(StringConverter.hTMLToContent(text));
	    	
	    	log.debug("Is setting html content");
	    	
    	}else{
    		log.debug("Setting encrypted content: "+content);
    		setContent(content);
    		contentIsEncrypted = true;
    	}
    	      
    }
    
	public boolean contentIsEncrypted(){
		return contentIsEncrypted;
	}
	
    public int getType(){
    	return Message.TEXT_MESSAGE;
    }
    
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setAutoResponderMessage(boolean autoResponderMessage) {
		this.isAutoResponderMessage = autoResponderMessage;
	}
	
	public boolean isAutoResponderMessage() {
		return isAutoResponderMessage;
	}
	
	/*
	 * (non-Javadoc)
	 * @see vsis.im.model.message.Message#getCommand()
	 */
	public String getCommand(){
		return COMMAND_NAME;
	}
}
