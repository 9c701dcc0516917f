package vsis.im.view;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.ixnerix.peer.PeerID;
import net.ixnerix.peergroup.PeerGroup;

import vsis.im.ServiceProviderManager;
import vsis.im.communication.JxtaConnection;

/**
 * Shows, for every peer group the connection service knows, whether this peer is a rendezvous and
 * which rendezvous peers and ordinary peers it is connected to.
 */
public class RdvPanel extends Box
{
  public static final String WIDGET_NAME = "rdvpanel";
  
  GuiController control;
  
  public RdvPanel(GuiController cntrl)
  {
    super(BoxLayout.Y_AXIS);
    this.control = cntrl;
    setName(WIDGET_NAME);
    setBackground(Color.WHITE);
    updateView();
  }
  
  /**
   * Clears all components and adds the current data into 
   * the GUI.
   */
  public void updateView()
  {
    JxtaConnection con;
    
    // The connection service is looked up by name on every refresh rather than once in the
    // constructor.
    con = (JxtaConnection) ServiceProviderManager.getInstance().getService("connectionService");
    
    removeAll();
    
    // add border
    TitledBorder title = new TitledBorder("Rdv Info");
    title.setTitleFont(control.getFont("Font_Border_1"));
    setBorder(title);
    
    PeerGroup[] pg = con.getKnownPeerGroups();
    Box mainPanel = new Box(BoxLayout.Y_AXIS);
    // A null background makes AWT fall back to the parent's background, so the inner boxes pick up
    // this panel's white.
    mainPanel.setBackground(null);
    JScrollPane mainScroll = new JScrollPane(mainPanel);
    mainScroll.setBackground(null);
    add(mainScroll);
    for(int i=0; i<pg.length; i++)
    {
      JComponent pgBox = new Box(BoxLayout.Y_AXIS);
      mainPanel.add(pgBox);
      title = new TitledBorder("Peer Group: "+pg[i].getPeerGroupName());
      title.setTitleFont(control.getFont("Font_Border_1"));
      pgBox.setBorder(title);
      
      Box pgInfo = new Box(BoxLayout.Y_AXIS);
      Box connectedRdv = new Box(BoxLayout.Y_AXIS);
      Box connectedPeers = new Box(BoxLayout.Y_AXIS);
      
      // A large maximum lets the enclosing vertical box stretch these boxes to the available width
      // instead of capping them at their content size.
      pgInfo.setMaximumSize(new Dimension(32255, 32555));
      connectedRdv.setMaximumSize(new Dimension(32255, 32555));
      connectedPeers.setMaximumSize(new Dimension(32255, 32555));
			
      pgBox.add(pgInfo);
      pgBox.add(connectedRdv);
      pgBox.add(connectedPeers);
      pgInfo.setBackground(Color.WHITE);
      connectedRdv.setBackground(Color.WHITE);
      connectedPeers.setBackground(Color.WHITE);
      title = new TitledBorder("Peer Group Info");
      title.setTitleFont(control.getFont("Font_Border_2"));
      pgInfo.setBorder(new CompoundBorder(new EmptyBorder(2,5,2,5), title));
      title = new TitledBorder("Connected Rdvs");
      title.setTitleFont(control.getFont("Font_Border_2"));
      connectedRdv.setBorder(new CompoundBorder(new EmptyBorder(2,5,2,5), title));
      title = new TitledBorder("Connected Peers");
      title.setTitleFont(control.getFont("Font_Border_2"));
      connectedPeers.setBorder(new CompoundBorder(new EmptyBorder(2,5,2,5), title));
      // check if this is an rdv peer
      pg[i].getPeerGroupName();
      boolean isRdv = isRdvInPeerGroup(pg[i]);
      boolean isConnectedToRdv = isConnectedToRdvInPeerGroup(pg[i]);
      // This asks the rendezvous service for its own enumeration and only tests it for a first
      // element. The list below asks for a separate one, so the flag and the list can differ if
      // the connections change in between.
      boolean isConnectedToPeer = isConnectedToPeerInPeerGroup(pg[i]);
      JLabel l = new JLabel("isRdv? " + isRdv);
      l.setFont(control.getFont("Font_Normal"));
      l.setBackground(Color.WHITE);
      
      pgInfo.add(l);
      l = new JLabel("connectedToRdv? " + isConnectedToRdv);
      setLabelFont(l);
      pgInfo.add(l);
      l = new JLabel("connectedToPeer? " + isConnectedToPeer);
      setLabelFont(l);
      pgInfo.add(l);
      
      Enumeration en = this.getConnectedRdvsInPeerGroup(pg[i]);
      while(en.hasMoreElements())
      {
	// Each element is cast to PeerID, so the service must only enumerate peer IDs.
	PeerID peer = (PeerID) en.nextElement();
	l = new JLabel(peer.toString());
	setLabelFont(l);
	connectedRdv.add(l);
      }
      en = this.getConnectedPeersInPeerGroup(pg[i]);
      while(en.hasMoreElements())
      {
	PeerID peer = (PeerID) en.nextElement();
	l = new JLabel(peer.toString());
	setLabelFont(l);
	connectedPeers.add(l);
      }
    }
    // Children were added after removeAll() on a possibly visible panel, so the layout must be
    // revalidated or the new rows stay unlaid.
    validate();
  }
  
  /**
   * Used to distinguish between a peer act as a rdv or not.
   * 
   * @param pg PeerGroup: The active PeerGroup
   * @return boolean: true if peer is a rdv
   */
  public boolean isRdvInPeerGroup(PeerGroup pg)
  {
    return pg.getRendezVousService().isRendezVous();
  }
  
  /**
   * Returns true if the peer's rdv service is connected to the peer's rendezvous.
   */ 
  public boolean isConnectedToRdvInPeerGroup(PeerGroup pg)
  {
    return pg.getRendezVousService().isConnectedToRendezVous();
  }
  
  /**
   * Returns an enumeration of the IDs of the rendezvous peers 
   * this peer is connected to.
   * 
   * @param pg PeerGroup: The active PeerGroup
   * @return Enumeration: enumeration of the rendezvous peers
   */
  public Enumeration getConnectedRdvsInPeerGroup(PeerGroup pg)
  {
    return pg.getRendezVousService().getConnectedRendezVous();
  }
  
  /**
   * Returns true if this peer is connected to other peers.
   * @param pg PeerGroup: The active PeerGroup
   * @return boolean: true if peer is connected to other peers
   */
  public boolean isConnectedToPeerInPeerGroup(PeerGroup pg)
  {
    return pg.getRendezVousService().getConnectedPeers().hasMoreElements();
  }
  
  /**
   * Returns the IDs of the peers connected to this peer.
   * @param pg PeerGroup: The active PeerGroup
   * @return Enumeration: enumeration of the connected peers
   */
  public Enumeration getConnectedPeersInPeerGroup(PeerGroup pg)
  {
    return pg.getRendezVousService().getConnectedPeers();
  }
  
  private void setLabelFont(JLabel label)
  {
    label.setFont(control.getFont("Font_Normal"));
  }
}
