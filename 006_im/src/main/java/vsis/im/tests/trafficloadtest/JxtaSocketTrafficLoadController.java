/*
 * Measures message round trips over direct JXTA sockets. start looks up the connection,
 * persistence and receive services, loads the local user and launches a server thread on the
 * user's pipe advertisement. That thread handles one line per accepted connection: a request is
 * sent back on the same socket marked as an answer, and for an answer the elapsed time is logged.
 * The first status pong message received opens a socket to its sender and sends one block of test
 * messages. init must run before start, because start and the server thread both use the logger
 * and start fills meUser and jxtaConnect before the thread begins.
 */
package vsis.im.tests.trafficloadtest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;

import net.ixnerix.socket.JxtaServerSocket;
import net.ixnerix.socket.JxtaSocket;

import org.apache.log4j.Logger;

import vsis.im.ServiceProvider;
import vsis.im.ServiceProviderManager;
import vsis.im.communication.JxtaConnection;
import vsis.im.communication.MessageListener;
import vsis.im.communication.ReceiveServiceProvider;
import vsis.im.model.Buddy;
import vsis.im.model.User;
import vsis.im.model.message.Message;
import vsis.im.model.message.StatusPongMessage;
import vsis.im.storage.ModelPersistenceController;

/**
 * Test traffic load for receiving answer messages  
 */
public class JxtaSocketTrafficLoadController implements ServiceProvider, Runnable, MessageListener {
    public static final String SERVICE_NAME ="JxtaSocketTrafficLoadController";
    
    /**
     * Stays null until init runs, so init has to be called before start or run.
     */
    Logger log =null;
    
    /**
     * The send loop runs i from 0 to count inclusive, so a block holds count+1 messages; with
     * count 1 that means sequence numbers 0 and 1.
     */
    public static final int count =1; //Anzahl Messages im Block
    User meUser = null;
    Buddy targetBuddy = null;
    /**
     * Set by the first pong message, so later pongs are ignored and only one block is ever sent.
     */
    boolean alreadystarted=false;
    JxtaConnection jxtaConnect=null;
    ReceiveServiceProvider receiveService = null;
    Thread serverThread=null;
    
    public void init() {
        log = Logger.getLogger(JxtaSocketTrafficLoadController.class);
    } 
    
    /**
     * Needs services registered as "connectionService", "PersistenceController" (a
     * ModelPersistenceController) and "ReceiveService"; a missing or differently typed one fails
     * with a cast or null-pointer exception.
     */
    public void start() {
        jxtaConnect = (JxtaConnection)ServiceProviderManager.getInstance().getService("connectionService");
        ModelPersistenceController modelPersistenceController = (ModelPersistenceController)ServiceProviderManager.getInstance().getService("PersistenceController");
        receiveService = (ReceiveServiceProvider) ServiceProviderManager.getInstance().getService("ReceiveService");
        meUser=modelPersistenceController.getUser();
        //start serverThread
        serverThread=new Thread(this);
        // The thread starts only after meUser is set, because run reads meUser's pipe
        // advertisement right away.
        serverThread.start();
        log.error("PongListener is started...");
        //register the listener for pong messages
        receiveService.addMessageListener(this,StatusPongMessage.class);
      }
    
    public void stop() {
    }
    
    public void run() {
        //Starte Read-Loop
        JxtaServerSocket myJSocket;
        
        try {
            // Listens on the local user's pipe advertisement, which is the one a peer's
            // messageReceived connects to when it targets this user.
            myJSocket = new JxtaServerSocket(jxtaConnect.getNetPeerGroup(),
                    meUser.getPipeAdvertisement());
            myJSocket.setSoTimeout(0);  // timeout (0, means infinitely)
            
            while (true) {
                log.error("Server Thread is running now. Waiting for TrafficMessages...");
                JxtaSocket requestSocket = null;
                try {
                    requestSocket = myJSocket.accept();
                    if (requestSocket != null) {
                        log.error("Incoming socketRequest.");
                        //Read Message
                        TrafficLoadTestMessage messageFromSocket = readMessageFromSocket(requestSocket);
                        log.error("Message read from Socket: "+messageFromSocket.contentToXML());
                        
                        //Message Answer if messagea is a request
                        if (!messageFromSocket.isAnswer()) {
                            // The same message object is sent back with its original timestamp, so
                            // the sender's elapsed time covers the full round trip.
                            messageFromSocket.setAnswer(true);
                            log.error("Sending Message back: "+messageFromSocket.contentToXML());
                            sendMessageThroughJxtaSocket(messageFromSocket,requestSocket);
                        } else {
                            //Print out timestamp sequencenumber and Blocknumber
                            long past=System.currentTimeMillis()-messageFromSocket.getTimestamp();
                            // Example: a request stamped 1000 whose answer arrives at 1250 logs a
                            // time past of 250 ms; both timestamps come from the sending peer's
                            // clock.
                            log.error("TrafficLoadTestMessage Answer received: "
                                    +"time past since send="+past
                                    +" Blocknumber="+messageFromSocket.getBlockNumber()
                                    +" Sequencenumber="+messageFromSocket.getSequenceNumber());
                        }
                        // Each connection carries exactly one message, because the socket is
                        // closed after the first line is handled.
                        requestSocket.close();
                        
                    }
                } catch (Exception e) {
                    // Any failure, including a malformed line, closes both sockets and ends the
                    // server thread for good; the loop is not restarted.
                    log.error("Error while handeling TrafficLoadMessage",e);
                    closeSockets(myJSocket, requestSocket);
                    return;
                }
            }
        } catch (IOException e) {
            log.error("Unable to create ServerSocket.",e);
            // The process exits if the server socket cannot be created, since no messages could be
            // received without it.
            System.exit(-1);
        }
    }
    
    /**
     * Each close has its own try block, so a failure closing the client socket still lets the
     * server socket close. The client socket is null when accept itself failed.
     */
    private void closeSockets(JxtaServerSocket server, JxtaSocket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            log.error("Unable to close socket.", e);
        }
        try {
            server.close();
        } catch (IOException e) {
            log.error("Unable to close ServerSocket.", e);
        }
    }
    
    /**
     * The writer is flushed, not closed, so the socket's output stream stays open.
     */
    private synchronized void sendMessageThroughJxtaSocket(TrafficLoadTestMessage message,
            JxtaSocket  sendsocket) throws IOException {
        PrintWriter messageWriter = new PrintWriter(sendsocket.getOutputStream());
        log.error("Try to sending the message ("+message.contentToXML()+")");
        // println ends the message with a line break, which the peer's readLine needs in order to
        // return.
        messageWriter.println(message.contentToXML());
        messageWriter.flush();
        log.error("The message ("+message.contentToXML()+") was successfully send.");
    }
    
    private synchronized TrafficLoadTestMessage readMessageFromSocket(JxtaSocket readsocket) throws IOException {
        log.error("Try to create buffered reader...");
        BufferedReader messageReader = new BufferedReader(new InputStreamReader(readsocket.getInputStream()));
        //readLine blocks until a line has been received
        log.error("ReadMessageFromSocket, BufferedReader created.");
        
        String line = messageReader.readLine();
        log.error("ReadMessageFromSocket, readLine: "+line);
        log.error("ReadMessageFromSocket, Reading finisched, create TrafficMessage.");
        
        TrafficLoadTestMessage read = new TrafficLoadTestMessage();
        read.contentFromXML(line);
        return read;
    }
    
    
    /**
     * Send a block of messages when the first PongMessage is received.
     */
    public void messageReceived(Message message) {
        // Not synchronized; the flag is set before any socket work, so later pongs arriving during
        // the send find it already true.
        if (!alreadystarted) {
            alreadystarted =true;
            targetBuddy = message.getSender();
            int blockcounter=0;
            try {
                log.error("Start Sending a new Messageblock with "+count+" Messages");
                JxtaSocket  sendsocket=null;
                // Connects to the pong sender's pipe advertisement, which is what that peer's
                // server thread listens on.
                sendsocket = new JxtaSocket(jxtaConnect.getNetPeerGroup(),targetBuddy.getPipeAdvertisement());
                    log.error("Socket created.");
                for (int i=0;i<=count;i++) {
                    TrafficLoadTestMessage message2 = new TrafficLoadTestMessage(targetBuddy,meUser);
                    // Stamped just before sending, so the time logged on the answer includes this
                    // side's send delay.
                    message2.setTimestamp(System.currentTimeMillis());
                    message2.setSequenceNumber(i);
                    message2.setBlockNumber(blockcounter);
                    message2.setAnswer(false);
                    sendMessageThroughJxtaSocket(message2,sendsocket);
                    log.error("Incoming PongMessage, send a TrafficLoadMessage: "+ message2.contentToXML());
                }
                blockcounter++;
                // Closing the output stream marks the end of this side's data for the peer.
                sendsocket.getOutputStream().close();
                log.error("PongMessage, OutputStream closed.");
                
            } catch (IOException e) {
                log.error("Unable to send the message!",e);
                // The process exits if the socket cannot be opened or any message of the block
                // fails to send.
                System.exit(-1);
            }
        }
        
    }
    
}
