package vsis.im.model;

/**
 * Registered through Options.addOptionListener with LISTENER_SOUND, and called when the sound
 * setting changes.
 */
public interface OptionListener {

    /**
     * Is the sound on?
     * @param isOn on?
     */
    public void soundChanged(boolean isOn);
    
}
