/*
 * Contract for a protocol plugin: it names itself, lists current and deprecated message type IDs,
 * and supplies per-type message prototypes and handlers.
 */
package vsis.im.protocols;

import java.util.Collection;

import vsis.im.model.message.Message;

public interface IMProtocol {
	public void init();
	public String getProtocolName();
	public Collection getMessageTypeIDs();
	public Collection getMessageDeprecatedTypeIDs();
	public Message getMessagePrototyp(String typeID);
	public MessageHandler getMessageHandler(String typeID);
}
