/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.pipe;

import java.io.IOException;
import net.ixnerix.protocol.PipeAdvertisement;

public interface PipeService {
  String UnicastType = "JxtaUnicast";
  String PropagateType = "JxtaPropagate";
  InputPipe createInputPipe(PipeAdvertisement adv, PipeMsgListener listener) throws IOException;
  OutputPipe createOutputPipe(PipeAdvertisement adv, long timeout) throws IOException;
  void createOutputPipe(PipeAdvertisement adv, OutputPipeListener listener) throws IOException;
}
