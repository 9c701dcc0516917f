package vsis.im.model;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.log4j.Logger;

import vsis.im.view.GuiController;

/**
 * Here are the general options stored, which
 * the GUI can change anytime.
 *
 */
public class Options implements Serializable {

    /** SerialVersionUID f. Serializable */
    static final long serialVersionUID = 2828693129596411547L;
    
    /** Listeners interessiert sich f. sound */
    public static final int LISTENER_SOUND = 1;

    /**
     * 100 equals the cap in History.addToHistory, so showing 100 messages shows every message that
     * is kept.
     */
    public static final int OPTION_SHOW_ALL_MESSAGES = 100;
    public static final int OPTION_SHOW_20_MESSAGES = 20;
    
    /**
     * Is sound switched on or off?
     */
    private boolean sound = true;
    /**
     * Is encryption switched on or off?
     */
    private boolean encryption = true;
    /**
     * Is autoresponder switched on or off?
     */
    private boolean autoresponder = false;
    /**
     * The option to show 20 messages or all messages in history
     */
    private int entryamount = OPTION_SHOW_20_MESSAGES;
    
    /**
     * The message for the autoresponder
     */
    private String automessage = "";
    
    /**
     * Keyed by the caller-supplied key. The field is transient, so listeners are lost on
     * serialization; the table is created on first registration.
     */
    private transient Hashtable  soundListener;
    
    /**
     * Gets if the sound is on
     * @return true if sound is on; else false
     */
    public boolean isSoundActivated()
    {
        return sound;
    }
    /**
     * Sets the state of the sound
     * @param b true if the sound should be activated; otherwise false
     */
    public void setSoundActivated(boolean b)
    {
        // Listeners are notified only on an actual change; the debug line is logged either way.
        if (sound != b) {
            sound = b;
            notifySoundChanged(b);
        }
        
        Logger.getLogger(Options.class).debug("Sound is set to "+b);
    }
    /**
     * Gets if the encryption is on
     * @return true if encryption is on; else false
     */
    public boolean isEncryptionActivated()
    {
        return encryption;
    }
    /**
     * Sets the state of the encryption
     * @param b true if the encryption should be activated; otherwise false
     */
    public void setEncryptionActivated(boolean b)
    {
        encryption = b;
        Logger.getLogger(Options.class).debug("Encryption is set to "+b);
    }
    /**
     * Gets if the autoresponder is on
     * @return true if autoresponder is on; else false
     */
    public boolean isAutoResponderActivated()
    {
        return autoresponder;
    }

    /**
     * Sets the state of the autoresponder
     * @param b true if the autoresponder should be activated; otherwise false
     */
    public void setAutoResponderActivated(boolean b)
    {
        autoresponder = b;        
    }
    
    /**
     * Sets the amount of the displayed messages.
     * @param amount The amount of the messages.
     */
    
    public void setHistoryDisplayAmount(int amount){
    // Any int is stored; there is no range check.
    entryamount = amount;
    }
    
    /**
     * Gets the saved amount of messages.
     * @return The amount of the displayed messages.
     */
    public int getHistoryDisplayAmount()
    {
        return entryamount;
    }
    
    /**
     * Adds a listener to some events. Errors (a listener already exists with
     * the key, unknown type) are shown via the GuiController.
     * @param key a key to identify the listener between multiple listeners
     * @param listener the listener
     * @param type the type of events the listener is interested in
     */
    public void addOptionListener(String key, OptionListener listener, int type) {
        // Errors are reported through GuiController instead of thrown, so callers cannot tell
        // whether registration succeeded. With a duplicate key, the first listener stays
        // registered.
        if (soundListener == null)
            soundListener = new Hashtable();
        
        switch (type) {
        case LISTENER_SOUND:
            if (!soundListener.containsKey(key))
                soundListener.put(key, listener);
            else
                GuiController.showException(new ModelException("Options.addOptionListener: There already exist an OptionListener with the key \""+key+"\"."));
            break;
        default:
            // Unknown types register nothing.
            GuiController.showException(new ModelException("Options.addOptionListener: This type ("+type+") is not implemented."));
        }
    }
    
    /**
     * Notifies the listeners that the sound has changed
     * @param isSoundOn is sound on?
     */
    public void notifySoundChanged(boolean isSoundOn) {
        // no listener has been registered yet
        if (soundListener == null)
            return;
        // Hashtable enumeration order is unspecified, so listeners are not called in registration
        // order.
        Enumeration ofSoundListener = soundListener.elements();
        while (ofSoundListener.hasMoreElements()) {
            OptionListener listener = (OptionListener) ofSoundListener.nextElement();
            
            listener.soundChanged(isSoundOn);
        }
    }
    
    /**
     * @return Returns the automessage.
     */
    public String getAutomessage() {
        return automessage;
    }
    /**
     * @param automessage The automessage to set.
     */
    public void setAutomessage(String automessage) {
        this.automessage = automessage;
    }
    
}
