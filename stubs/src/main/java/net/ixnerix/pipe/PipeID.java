/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.pipe;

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
import net.ixnerix.platform.*;
import net.ixnerix.protocol.*;
import net.ixnerix.rendezvous.*;
import net.ixnerix.resolver.*;
import net.ixnerix.service.*;
import net.ixnerix.socket.*;
import net.ixnerix.util.*;
import net.ixnerix.util.config.*;
import sun.net.www.protocol.urn.*;

public abstract class PipeID extends ID {
  public static PipeID create(URI uri) { try { return (PipeID) IDFactory.fromURI(uri); } catch (URISyntaxException e) { throw new IllegalArgumentException(e.getMessage(), e); } }
}
