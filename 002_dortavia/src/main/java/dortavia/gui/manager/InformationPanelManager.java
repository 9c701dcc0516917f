package dortavia.gui.manager;

import net.ixnerix.protocol.PeerGroupAdvertisement;
import net.ixnerix.protocol.PipeAdvertisement;

import dortavia.util.GuiUtilities;

/**
 * The class to manage the information panel in the top tab when
 * creating or finding group succeeded
 */
public class InformationPanelManager {
	/** The instance of GuiUtilities */
	GuiUtilities guiutilities = GuiUtilities.getInstance();
	
	/**
     * Set PeerGroupAdvertisement to the information panel
     * 
     * @param adv The PeerGroupAdvertisement that is going to be set to the information panel
     */
	public void setInformationTab(PeerGroupAdvertisement adv){
		guiutilities.getRightPanel().infoPanel.roomNameField.setText(
				adv.getName());
		guiutilities.getRightPanel().infoPanel.roomIDField.setText(
				adv.getID().toString());

		String category = "DORTAVIA_MA_LAB_CIS_HOSEI";
		String description = adv.getDescription();
		
		//Strip the category suffix from the description of a created group
		if(!description.equals("NetPeerGroup by default")){
			// Created groups carry the category appended to their description, so cutting 25
			// characters off the end restores the user's text. For example, "Math
			// roomDORTAVIA_MA_LAB_CIS_HOSEI" becomes "Math room". The suffix itself is not checked,
			// and a description shorter than 25 characters makes substring throw.
			description = description.substring(0, description.length()-category.length());
			guiutilities.getRightPanel().infoPanel.roomDescField.setText(description); 
		}
		else
			guiutilities.getRightPanel().infoPanel.roomDescField.setText(
				adv.getDescription());
	}
	
	/**
     * Set PipeAdvertisement to the information panel
     * 
     * @param adv The PipeAdvertisement that is going to be set to the information panel
     */
	public void setInformationTab(PipeAdvertisement adv){
		guiutilities.getRightPanel().infoPanel.pipeNameField.setText(adv.getName());
		guiutilities.getRightPanel().infoPanel.pipeIDField.setText(adv.getID().toString());
	}
}
