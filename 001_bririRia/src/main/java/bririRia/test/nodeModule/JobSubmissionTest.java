/*
 * Runs a client node that submits one job built by JobFactory and collects its reduce outputs.
 * main turns on logging, sets the user_node flag, builds the job and creates the network module.
 * It then adds an event listener, joins the network, stages the job's local input files and jar in
 * a fresh temp directory under the FTP base directory, and shows a submission frame. The listener
 * shares job and networkModule with main through final locals. On REDUCE_COMPLETED it downloads
 * that task's output over FTP and reports the outcome to the node named in the event, and on
 * JOB_COMPLETED it shows a dialog and exits.
 */
package bririRia.test.nodeModule;

import java.awt.HeadlessException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.channels.FileChannel;
import java.util.Collection;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import bririRia.entity.JobTask;
import bririRia.fs.FileSystemView;
import bririRia.ftp.FTPManager;
import bririRia.gui.JobSubmissionFrame;
import bririRia.gui.Locator;
import bririRia.mapreduceModule.Job;
import bririRia.mapreduceModule.conf.Configuration;
import bririRia.mapreduceModule.input.TextFileInputFormat;
import bririRia.networkModule.NetworkConfiguration;
import bririRia.networkModule.NetworkModuleFactory;
import bririRia.networkModule.NetworkModuleIF;
import bririRia.networkModule.NodeInfo;
import bririRia.nodeModule.event.EventIF;
import bririRia.nodeModule.event.EventListener;
import bririRia.nodeModule.event.EventType;
import bririRia.nodeModule.event.MessageEvent;
import bririRia.util.LoggingUtil;

public class JobSubmissionTest {
	
	private static final transient Logger LOG = Logger.getLogger(JobSubmissionTest.class.getName());
	
	/**
	 * @param args the command line arguments
	 */
	public static void main(String[] args) throws Exception {
		try {
	
                LoggingUtil.setLogging();
                
                //Set network configuration
                NetworkConfiguration nc = new NetworkConfiguration();
                nc.set("user_node", true);
                
                //Create the job
                final Job job = jobCreation();
                System.out.println("job created");
                
                //Start the network
                final NetworkModuleIF networkModule = NetworkModuleFactory.newNetworkModule(nc);
                // Added before joinNetwork; event types other than the two handled cases are only
                // printed.
                networkModule.addEventListener(new EventListener() {
                    @Override
                    public void handleEvent(EventIF event) {
                        System.out.println("Received new event:\n" + event);
                        switch(event.getType()) {
                            case JOB_COMPLETED:
                                // System.exit ends the whole JVM, including the submission frame,
                                // so the break after it is never reached.
                                JOptionPane.showMessageDialog(null, "Job " + job.getJobID() + " completed!");
                                
                                //Kill the job submission application
                                System.exit(0);
                                break;
                            case REDUCE_COMPLETED:
                                //Retrieve output from the slave node
                                retrieveReduceOutput((JobTask)event.getParam(0), (NodeInfo)event.getParam(1));
                                break;
                        }
                    }
                    
                    private void retrieveReduceOutput(JobTask jt, NodeInfo primaryNodeInfo) {
                    FTPManager ftpM = networkModule.getFtpManager();
                    
                    //Retrieve the output file from the slave node.
                        Configuration configuration = job.getConfiguration();
                        
                        boolean success = false;
                        // The slave is looked up by id in the current network; if it is not found,
                        // no download is tried and failure is reported.
                        NodeInfo slaveNode = networkModule.find(jt.getSlaveID());
                        
                        if(slaveNode != null) {
                            //The slave node is active.
                            //Download the result from the slave node itself.
                            String srcFilePath = configuration.get("mapreduce.reduce.output.dir");
                            // Both config values are concatenated as is, so they need a trailing
                            // separator: task id 2 with dirs "red/" and "out/" fetches
                            // red/output_2 into out/output_2.
                            srcFilePath += "output_" + jt.getTask().getTaskID().getId();

                            String destFilePath = configuration.get("mapreduce.job.output.dir");
                            destFilePath += "output_" + jt.getTask().getTaskID().getId();
                            success = ftpM.downloadFile(slaveNode, srcFilePath, destFilePath);
                        } else {
                            LOG.log(Level.INFO, "Unable to retrieve node info for "+jt.getSlaveID());
                        }
                        
                        // OUTPUT_RETRIEVING_COMPLETED goes out in both cases, with the flag
                        // carrying whether the download succeeded.
                        MessageEvent me = null;
                        if(success) {
                            me = new MessageEvent(EventType.OUTPUT_RETRIEVING_COMPLETED, jt, true);
                        } else {
                            me = new MessageEvent(EventType.OUTPUT_RETRIEVING_COMPLETED, jt, false);
                        }
                        try {
                            // A send failure is only logged, and the primary node then gets no
                            // report for this task.
                            networkModule.send(primaryNodeInfo, me);
                        } catch (IOException ex) {
                            Logger.getLogger(JobSubmissionTest.class.getName()).log(Level.SEVERE, null, ex);
                        }

                        }
                });


                //Join the network
                NodeInfo nodeInfo = networkModule.joinNetwork();
                // A failed join is only printed; main still stages input and opens the frame.
                if(nodeInfo != null) {
                    System.out.println("Network joined succesfully");
                } else {
                    System.out.println("Problem to joining network");
                }
                FTPManager ftpM = networkModule.getFtpManager();
                
                //Copy input files to tmp directory
                provideInput(ftpM, job);
                
                //Open the job submission frame
                JobSubmissionFrame jsFrame = new JobSubmissionFrame(networkModule, job);
                Locator.locateCenter(jsFrame);
                // Once visible, the frame keeps the process running after main returns, until
                // JOB_COMPLETED calls System.exit.
                jsFrame.setVisible(true);
		} catch (MalformedURLException ex) {
			Logger.getLogger(JobSubmissionTest.class.getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * Picks which JobFactory job is submitted; provideInput then expects that job to carry local
	 * input paths.
	 */
	private static Job jobCreation() throws Exception {
		return JobFactory.sorter();
	}
	
	/**
	 * Stages what the job needs under a new temp directory. The temp dir becomes the job's input
	 * path, the local input paths go into its input/ subdirectory and the jar into jars/. Local
	 * paths arrive as one comma-separated string, so "a,b" copies a and b.
	 */
	private static void provideInput(FTPManager ftpM, Job job) throws FileNotFoundException, IOException {
		//Create temp folder
		String home = ftpM.getBaseDir();
		FileSystemView fsv = new FileSystemView(home);
		String tmpDir = fsv.createTempDir();
		TextFileInputFormat.addInputPath(job, tmpDir);

		//Create input/ directory
		String paths = TextFileInputFormat.getLocalInputPath(job);
		String[] pathsArr = paths.split(",");
		fsv.mkdir(tmpDir + "input/");
		
		//Copy local input paths into new directory
		String inputDir = fsv.createPath(tmpDir + "input/");
		for (String path : pathsArr) {
			File f = new File(path);
			copyFile(f, inputDir);
		}
		
		//Copy the jar file
		fsv.mkdir(tmpDir + "jars/");
		String jarsDir = fsv.createPath(tmpDir + "jars/");
		// The jar path is the one set by setJarByClass or JobFactory's ./dist fallback, read here
		// as a local file.
		String jar = job.getJar();
		copyFile(new File(jar), jarsDir);
	}
	
	/**
	 * Names are appended directly, so tmpDir must end with a separator. A directory
	 * input/input_sorter becomes <inputDir>input_sorter/ with its tree copied recursively, and
	 * existing files of the same name are overwritten.
	 */
	private static void copyFile(File f, String tmpDir) throws IOException {
		if(f.isDirectory()) {
			String dirPath = tmpDir + f.getName() + "/";
			File dir = new File(dirPath);
			dir.mkdirs();
			
			for (File f2 : f.listFiles()) {
				copyFile(f2, dirPath);
			}
		} else {
			String destPath = tmpDir + f.getName();
			File dest = new File(destPath);
			
			// try-with-resources closes both channels, and with them their streams, even when the
			// copy throws.
			try (FileChannel outFC = new FileOutputStream(dest).getChannel();
					FileChannel inFC = new FileInputStream(f).getChannel()) {
				inFC.transferTo(0, inFC.size(), outFC);
			}
		}
	}
	
	/**
	 * Shows a dialog listing master IDs with the first preselected; cancelling exits the process,
	 * and an empty master set makes list[0] throw ArrayIndexOutOfBoundsException.
	 */
	private static NodeInfo masterSelection(NetworkModuleIF networkModule, Job job) throws HeadlessException {
		Set<NodeInfo> masters = networkModule.getAllMasters();
		NodeInfoEntry[] list = NodeInfoEntry.get(masters);
		
		NodeInfoEntry selected = (NodeInfoEntry) JOptionPane.showInputDialog(null, "Master selection", "Select the master node to which submit the job " + job.getJobID(), JOptionPane.WARNING_MESSAGE, null, list, list[0]);
		if(selected == null) {
			System.exit(0);
		}		
		NodeInfo masterSelected = selected.nodeInfo;
		return masterSelected;
	}
	
	/**
	 * Wraps a NodeInfo so the dialog shows the node ID through toString while the chosen entry
	 * still carries the NodeInfo.
	 */
	private static class NodeInfoEntry {
		NodeInfo nodeInfo;
		
		/**
		 * The array is sized from size() and filled in the collection's iteration order, so the
		 * dialog lists masters in whatever order the set yields.
		 */
		public static NodeInfoEntry[] get(Collection<NodeInfo> collection) {
			NodeInfoEntry[] ris = new NodeInfoEntry[collection.size()];
			int i = 0;
			for (NodeInfo ni : collection) {
				ris[i++] = new NodeInfoEntry(ni);
			}
			return ris;
		}
		
		public NodeInfoEntry(NodeInfo nodeInfo) {
			this.nodeInfo = nodeInfo;
		}

		@Override
		public String toString() {
			return nodeInfo.getID();
		}		
	}
}
