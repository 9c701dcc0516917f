package bririRia.gui;

/**
 * A GUI element refreshed periodically by the GUIFrame updater.
 */
public interface Updatable {

    /**
     * Once true, the updater drops this element and never calls update() again.
     */
    public boolean noMoreUpdate();

    /**
     * Re-reads the shown state. Called on the updater thread.
     */
    public void update();
}
