/*
 * Message of type SEARCH_MESSAGE whose serialization methods are overridden to do nothing: toXML
 * yields an empty string, fromXML ignores its input, and content and command are null.
 */
package vsis.im.model.message;

public class SearchMessage extends Message {
	static final long serialVersionUID = 777343326887138478L;
	@Override
	public String toXML() {
		return "";
	}
	@Override
	public void fromXML(String xml) {
	}
	@Override
	public int getType() {
		return SEARCH_MESSAGE;			
	}
	@Override
	public void contentFromXML(String content) {
		
	}
	@Override
	public String contentToXML() {
		return null;
	}
	public String getCommand() {
		return null;
	}

}
