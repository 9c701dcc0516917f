/*
 * Holds three string keys: sender, content and type.
 */
package vsis.im.communication;

public interface Constants {

	public static final String SENDER = "Sender";
	public static final String CONTENT = "Content";
	public static final String TYPE = "Type";

}
