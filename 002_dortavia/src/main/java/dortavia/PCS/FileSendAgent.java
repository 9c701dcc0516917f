/*
 * Thread that sends chunk files FILEPATH+1 through FILEPATH+maxnum in order through FileMsgSender,
 * pauses 2 seconds after each, then deletes that chunk.
 */
package dortavia.PCS;

import java.io.File;

import dortavia.SMT.FileMsgSender;
import dortavia.util.PeerUtilities;

public class FileSendAgent extends Thread {

    private int maxnum;
    private String FILEPATH;
    private String originalFileName;
    private PeerUtilities peerutilities = PeerUtilities.getInstance();
    private FileMsgSender filemsgsender = new FileMsgSender();


	public FileSendAgent(int maxsplit,String originalFileName,String FilePath) {
        this.maxnum = maxsplit;
        this.FILEPATH = FilePath;
        this.originalFileName = originalFileName;
	}

	public void run() {

	    int i;
		for (i=1;i<=maxnum;i++) {
	        File f = new File(FILEPATH+i);
            // Each message carries the chunk's file name, the original name and the total chunk
            // count as a string.
            filemsgsender.sendSplitFileMsg(12,1,peerutilities.getPeerName(),f.getName(),
            		                    originalFileName,Integer.toString(maxnum),f);

		    try{
		    sleep(2000);
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
	        // The delete runs after the pause even when the sleep was interrupted.
	        f.delete();

		}

	}
}
