/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.util.config;

import java.io.*;
import java.util.*;
import java.net.*;
import net.ixnerix.access.*;
import net.ixnerix.codat.*;
import net.ixnerix.content.*;
import net.ixnerix.credential.*;
import net.ixnerix.discovery.*;
import net.ixnerix.document.*;
import net.ixnerix.endpoint.*;
import net.ixnerix.exception.*;
import net.ixnerix.id.*;
import net.ixnerix.impl.id.UUID.*;
import net.ixnerix.impl.util.threads.*;
import net.ixnerix.membership.*;
import net.ixnerix.peer.*;
import net.ixnerix.peergroup.*;
import net.ixnerix.pipe.*;
import net.ixnerix.platform.*;
import net.ixnerix.protocol.*;
import net.ixnerix.rendezvous.*;
import net.ixnerix.resolver.*;
import net.ixnerix.service.*;
import net.ixnerix.socket.*;
import net.ixnerix.util.*;
import sun.net.www.protocol.urn.*;

public class TcpConfigurator {
  public TcpConfigurator() { }
  public void enable() {  }
  public void disable() {  }
  public void setPort(int port) {  }
  public void setServerEnabled(boolean b) {  }
  public void setServer(String s) {  }
  public void setMulticastAddr(String s) {  }
  public void setMulticastPort(int p) {  }
  public void setMulticastSize(int s) {  }
  public void setMulticastState(boolean b) {  }
  public void setInterfaceAddress(String s) {  }
  public void save(PeerAdvertisement adv) throws IOException {  }
}
