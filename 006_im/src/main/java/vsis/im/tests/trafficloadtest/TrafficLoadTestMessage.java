package vsis.im.tests.trafficloadtest;

import java.util.StringTokenizer;

import vsis.im.model.Buddy;
import vsis.im.model.message.Message;

/**
 * TrafficLoadTestMessage
 *
 */
public class TrafficLoadTestMessage extends Message{
    public static final int TRAFFIC_LOAD_TEST_MESSAGE=999;    
    private long timestamp=0;  // timestamp when the message was created
    /**
     * -1 marks a value that was never set or was absent from parsed content.
     */
    private int  sequenceNumber=-1;  // a sequence number for the messages in one block
    private  boolean answer = false; // true if this message is an answer
    private int blockNumber=-1; // a sequence number for the messageblocks
    
    /**
     * Construct the message
     */
    public TrafficLoadTestMessage() {
        super();
    }
    
    /**
     * Construct a Message for the given receiver
     * @param receiver the buddy that will receive the message
     * @param sender the buddy that sends the message
     */
    public  TrafficLoadTestMessage(Buddy receiver, Buddy sender) {
        super();
        setReceiver(receiver);
        setSender(sender);
        // Test messages are sent unencrypted.
        setToBeEncrypted(false);
    }

    /**
     * Returns the content of the message (without header, receiver, etc).
     * 
     * The format is the following:
     * timestamp,sequenceNumber,answer,blocknumber
     * 
     */
    public String contentToXML() {
        // Comma-separated text, not XML. For example, 1000,3,false,0 means timestamp 1000,
        // sequence 3, a request, block 0.
        return String.valueOf(timestamp) + "," + String.valueOf(sequenceNumber)
                + ","+isAnswer()+","+getBlockNumber();
    }

    /**
     * Set the content of the message (without header, receiver, etc)
     * @param xml
     * timestamp,sequenceNumber,answer,blocknumber
     */
    public void contentFromXML(String xml) {
        
        // Fields are read in order, and missing trailing fields keep their current values.
        // Consecutive commas count as one delimiter, so an empty field shifts the later ones. A
        // non-numeric token throws NumberFormatException.
        StringTokenizer tok = new StringTokenizer(xml,",");
        if ( tok.hasMoreTokens() ) {
            timestamp = new Long(tok.nextToken()).longValue();
        }
        if ( tok.hasMoreTokens() ) {
            sequenceNumber = new Integer(tok.nextToken()).intValue();
        }
        if ( tok.hasMoreTokens() ) {
            // true only for the text "true" in any case. Any other token gives false.
            answer = new Boolean(tok.nextToken()).booleanValue();
        }
        if ( tok.hasMoreTokens() ) {
            blockNumber = new Integer(tok.nextToken()).intValue();
        }
    }

    /** 
     * Return the type of this TrafficLoadTestMessage as an Integer. 
     * @return TrafficLoadTestMessage
     */
    public int getType() {
        return TRAFFIC_LOAD_TEST_MESSAGE;
    }
    
    
    /**
     * @return Returns the timestamp.
     */
    public long getTimestamp() {
        return timestamp;
    }
    /**
     * @param timestamp The timestamp to set.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * @return Returns the sequenceNumber.
     */
    public int getSequenceNumber() {
        return sequenceNumber;
    }
    /**
     * @param sequenceNumber The sequenceNumber to set.
     */
    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }
    /**
     * @return Returns the answer.
     */
    public boolean isAnswer() {
        return answer;
    }
    /**
     * @param answer The answer to set.
     */
    public void setAnswer(boolean answer) {
        this.answer = answer;
    }
    
    /**
     * @return Returns the blockNumber.
     */
    public int getBlockNumber() {
        return blockNumber;
    }
    /**
     * @param blockNumber The blockNumber to set.
     */
    public void setBlockNumber(int blockNumber) {
        this.blockNumber = blockNumber;
    }

    /**
     * @return the class name, the type id this message is sent under
     */
    public String getCommand() {
        return TrafficLoadTestMessage.class.getName();
    }
}
