package vsis.im.tests.trafficloadtest;

import org.apache.log4j.Logger;

import vsis.im.ServiceProvider;
import vsis.im.ServiceProviderManager;
import vsis.im.communication.MessageListener;
import vsis.im.communication.ReceiveServiceProvider;
import vsis.im.communication.SendServiceProvider;
import vsis.im.model.Buddy;
import vsis.im.model.User;
import vsis.im.model.message.Message;
import vsis.im.model.message.StatusPongMessage;
import vsis.im.storage.ModelPersistenceController;

/**
 * Sends blocks of messages to the first remote peer that answers with a pong
 * and answers incoming test messages.
 */
public class TrafficLoadTestController implements MessageListener, ServiceProvider  {
    public static final String SERVICE_NAME ="TrafficLoadTestController";
    
    Logger log =null;
    
    /**
     * Messages per block. The loop runs count + 1 times, so each block has sequence numbers 0 to
     * 100.
     */
    public static final int count =100; //Anzahl Messages im Block
    User meUser = null;
    Buddy targetBuddy = null;
    boolean alreadystarted=false;

    public TrafficLoadTestController(){
    }
    
    public void init() {
        log = Logger.getLogger(TrafficLoadTestController.class);
    } 
    
    /**
     * Pongs start the sending, and test messages are either answered or timed.
     */
    public void start() {
        ModelPersistenceController modelPersistenceController = (ModelPersistenceController)ServiceProviderManager.getInstance().getService("PersistenceController");
        meUser=modelPersistenceController.getUser();
        ((ReceiveServiceProvider) ServiceProviderManager.getInstance().getService("ReceiveService")).addMessageListener(this,StatusPongMessage.class);
        ((ReceiveServiceProvider) ServiceProviderManager.getInstance().getService("ReceiveService")).addMessageListener(this,TrafficLoadTestMessage.class);
   }
    
    public void stop() {
    }
    
    /**
     * Send blocks of messages when a PongMessage is received.
     * @param message the received Message
     */
    public void messageReceived(Message message) {
        //Wenn type==Pong, dann sofort senden
        if (message instanceof StatusPongMessage){
            // Only the first pong starts sending. The block loop never returns, so it keeps the
            // thread that delivered this pong.
            if (!alreadystarted) {
                alreadystarted =true;
                SendServiceProvider sendService = (SendServiceProvider)ServiceProviderManager.getInstance().getService("SendService");
                // The sender of the first pong becomes the target of all blocks and of every
                // answer sent below.
                targetBuddy = message.getSender();
                int blockcounter=0;
                //send an endless series of message blocks to this remote peer
                while(true) {
                    log.error("Start Sending a new Messageblock with "+count+" Messages");
                    for (int i=0;i<=count;i++) {
                        TrafficLoadTestMessage message2 = new TrafficLoadTestMessage(targetBuddy,meUser);
                        message2.setTimestamp(System.currentTimeMillis());
                        message2.setSequenceNumber(i);
                        message2.setBlockNumber(blockcounter);
                        message2.setAnswer(false);
                        // A failed send is only logged, and the rest of the block is still sent.
                        try {
                            sendService.send(message2);
                        } catch (Exception e) {
                            log.error(e);
                        }

                    }
                    //Dauer bis zum senden des naechsten blocks
                    try {
                        // Pause between blocks: 1000 ms * 60 * 2 = 120000 ms, two minutes.
                        Thread.sleep(1000L*60*2);
                    } catch (InterruptedException e) {
                        log.error(e);
                    }
                    //Hochzaehlen des Blockcounters
                    blockcounter++;
                }
            }
        }else if (message instanceof TrafficLoadTestMessage) { 
            TrafficLoadTestMessage message3 = (TrafficLoadTestMessage)message;
            //Wenn eine Antwort zurueckkommt, dann bleibt das Sequencenumber
            if (message3.isAnswer()){
                //Print out timestamp  sequencenumber and Blocknumber
                long past=System.currentTimeMillis()-message3.getTimestamp();
                // The answer carries the original timestamp, so past is the round trip in ms on
                // this peer's clock.
                log.error("TrafficLoadTestMessage Answer received: "
                        +"time past since send="+past
                        +" Blocknumber="+message3.getBlockNumber()
                        +" Sequencenumber="+message3.getSequenceNumber());
            } else { //Wenn gesendet, dann direkt beantworten! gleiches SequenceNumber
                SendServiceProvider sendService2 = (SendServiceProvider)ServiceProviderManager.getInstance().getService("SendService");
                // Addressed to the sender of the test message.
                TrafficLoadTestMessage message3answer = new TrafficLoadTestMessage(message3.getSender(),meUser);
                // Timestamp, sequence and block number are copied so the requester can match the
                // answer and compute the delay.
                message3answer.setTimestamp(message3.getTimestamp());
                message3answer.setSequenceNumber(message3.getSequenceNumber());
                message3answer.setBlockNumber(message3.getBlockNumber());
                message3answer.setAnswer(true);
                try {
                    sendService2.send(message3answer);
                } catch (Exception e) {
                    log.error(e);
                }
            }
        }
        
    }
    
    }
