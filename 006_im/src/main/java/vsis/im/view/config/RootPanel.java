/*
 * Shows the top entry of the preferences views, a single centred line telling the user that the
 * following views set up the program.
 */
package vsis.im.view.config;

import java.awt.GridBagLayout;

public class RootPanel extends ConfigPanel
{

    public static final String PANEL_NAME = "Preferences";

    /**
     * the default constructor
     */
    public RootPanel()
    {
        this.setupView();
    }

    /**
     * setup the view
     */
    protected void setupView()
    {
        this.setLayout(new GridBagLayout());
        add(this.getLabel("In the following views you can setup "
                + "your J.I.M.!"));
    }
}
