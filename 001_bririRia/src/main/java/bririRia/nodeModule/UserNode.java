/*
 * Runs the client side of a MapReduce network: jobs queued by submit are taken one at a time by a
 * background thread, which waits for the least-loaded master and asks it for a job ID. When the ID
 * reply arrives, the node fills in the job's directory settings, copies its input files and jar
 * under the FTP base directory, and sends the job to that same master. Later events update the
 * job's primary, pull each reducer's output from its slave over FTP, and run the completion
 * action. Pending ID requests are matched to replies through a request number.
 */
package bririRia.nodeModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.entity.JobTask;
import bririRia.fs.FileSystemView;
import bririRia.ftp.FTPManager;
import bririRia.mapreduceModule.Job;
import bririRia.mapreduceModule.JobID;
import bririRia.mapreduceModule.JobStatus;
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

/**
 * One instance joins the network as soon as it is built and keeps its submitter thread running for
 * the rest of its life.
 */
public class UserNode{
	private final static transient Logger LOG = Logger.getLogger(UserNode.class.getName());
	static {
		LoggingUtil.setLogging();
	}
	/**
	 * Milliseconds waitMaster sleeps between searches when no master is known.
	 */
	public static final int MASTER_SEARCH_PERIOD = 5000;
	private NetworkConfiguration networkConfiguration;
	private NetworkModuleIF networkModule;
	/**
	 * FIFO queue of jobs still waiting for an ID request; submit appends, the submitter removes
	 * from the front, and a failed send puts the job back at the end.
	 */
	private LinkedList<UserJob> subittedJob;
	/**
	 * Keyed by request number, holding jobs whose JOB_ID_REQUEST was sent but not yet answered.
	 */
	private HashMap<Integer,JobToAssign> jobToAssign;
	/**
	 * Keyed by the job ID's string form, from assignment until JOB_COMPLETED removes the entry.
	 */
	private HashMap<String,UserJob> assignedJob;
	private JobSubmitter jobSubmitter;
	/**
	 * Next request number; each ID request takes the current value and increments it, so replies
	 * can be matched to their job.
	 */
	private int requestCount;
	/**
	 * The lock is fair and guards subittedJob, requestCount and jobToAssign in submit, requestId,
	 * jobIDReply and the submitter thread.
	 */
	private Lock lock = new ReentrantLock(true);
	/**
	 * Signalled whenever subittedJob gains a job, waking the submitter thread.
	 */
	private Condition notEmpty = lock.newCondition();

	/**
	 * Builds a node with a fresh default NetworkConfiguration.
	 */
	public static UserNode createUserNode() {
		return new UserNode();
	}
	
	public static UserNode createUserNode(NetworkConfiguration nc) {
		return new UserNode(nc);
	}
	
	/**
	 * Resolves a relative path against the canonical base and tests containment by path elements.
	 * With base /srv/ftp, "7/output/output_3" gives /srv/ftp/7/output/output_3 and returns true,
	 * while "../x" gives /srv/x and returns false; absolute paths and I/O errors also return
	 * false.
	 */
	private static boolean isInsideDir(String baseDir, String path)
	{
		try {
			if (new File(path).isAbsolute()) {
				return false;
			}
			File base = new File(baseDir).getCanonicalFile();
			File target = new File(base, path).getCanonicalFile();
			return target.toPath().startsWith(base.toPath());
		} catch (IOException ex) {
			return false;
		}
	}
	
	/**
	 * Copies a file or a whole directory tree into tmpDir, which must end with a separator because
	 * names are appended directly to it.
	 */
	private static void copyFile(File f,String tmpDir) throws IOException
	  {
		if (f.isDirectory())
		{
			// A directory /data/in with tmpDir "X/" is recreated as "X/in/", and its children are
			// copied into it recursively.
			String dirPath = tmpDir+f.getName()+"/";
			File dir = new File(dirPath);
			dir.mkdirs();
			for(File f2: (f.listFiles()))
			{
				copyFile(f2,dirPath);
			}
		}
		else
		{
	    String destPath=tmpDir+f.getName();

	    File dest=new File(destPath);

	    // Both channels are closed by try-with-resources even when the transfer fails.
	    try (FileChannel outFC = new FileOutputStream(dest).getChannel();
	         FileChannel inFC = new FileInputStream(f).getChannel()) {
	      inFC.transferTo(0, inFC.size(), outFC);
	    }
	      
		}
	  }
	
	/**
	 * Pairs a job with the optional action run after it succeeds; primaryID holds the ID of the
	 * node currently acting as the job's primary.
	 */
	public static class UserJob
	{
		Job job;
		Runnable jobCompletionAction;
		String primaryID;
	
		public UserJob(Job job, Runnable jobCompletionAction) {
			this.job = job;
			this.jobCompletionAction = jobCompletionAction;
		}
	
		public Job getJob() {
			return job;
		}
	
		public void setJob(Job job) {
			this.job = job;
		}
	
		public Runnable getJobCompletionAction() {
			return jobCompletionAction;
		}
		
		public void setJobCompletionAction(Runnable jobCompletionAction)
		{
			this.jobCompletionAction = jobCompletionAction;
		}

		public String getPrimaryID() {
			return primaryID;
		}

		public void setPrimaryID(String primaryID) {
			this.primaryID = primaryID;
		}
		
		
		
		
	}
	
	/**
	 * Remembers which master a job asked for an ID, so the job is later assigned to that same
	 * master.
	 */
	private static class JobToAssign
	{
		UserJob userJob;
		NodeInfo master;			
		
		public JobToAssign(UserJob job, NodeInfo master) {
			super();
			this.userJob = job;
			this.master = master;
		}

		public UserJob getUserJob() {
			return userJob;
		}

		public void setUserJob(UserJob job) {
			this.userJob = job;
		}

		public NodeInfo getMaster() {
			return master;
		}

		public void setMaster(NodeInfo master) {
			this.master = master;
		}
		
		
		
	}
	

	private UserNode() {
		this(null);
	}

	/**
	 * A null configuration is replaced by a default one; either way it is marked as a user node
	 * before the network module is created from it.
	 */
	private UserNode(NetworkConfiguration nc) 
	{
		subittedJob = new LinkedList<UserJob>();
		jobToAssign = new HashMap<Integer,JobToAssign>();
		assignedJob = new HashMap<String, UserJob>();
		if (nc == null)
		{
			networkConfiguration = new NetworkConfiguration();
		}
		else
		{
			networkConfiguration = nc;
		}
		networkConfiguration.set("user_node", true);
		networkModule = NetworkModuleFactory.newNetworkModule(networkConfiguration);
		// The listener is registered before joining the network and before the submitter thread
		// starts.
		networkModule.addEventListener(new UserNodeEventListener());
		networkModule.joinNetwork();
		jobSubmitter = new JobSubmitter();		
		jobSubmitter.start();
	}

	/**
	 * Submits with no completion action.
	 */
	public void submit(Job job) throws IOException{
		submit(job,null);
	}
	
	/**
	 * Only queues the job; the ID request and assignment happen later on the submitter thread.
	 */
	public void submit(Job job,Runnable jobCompletionAction) {
		lock.lock();
		try{
			LOG.log(Level.INFO,"Adding new job to assign "+job);
			subittedJob.add(new UserJob(job,jobCompletionAction));
			notEmpty.signalAll();
		}finally{
			lock.unlock();
		}
		
	}
	
	public String getNodeID()
	{
		return networkModule.getNodeInfo().getID();
	}
	

	/**
	 * Returns a new view rooted at the FTP base directory on each call.
	 */
	public FileSystemView getFileSystemView() {
	        FileSystemView fsv = new FileSystemView(networkModule.getFtpManager().getBaseDir());
	        return fsv;
	        
	 }
	
	public void addEventListener(EventListener eventListener)
	{
		networkModule.addEventListener(eventListener);
	}

	public HashMap<String, UserJob> getAssignedJob() {
		return assignedJob;
	}

	public void setAssignedJob(HashMap<String, UserJob> assignedJob) {
		this.assignedJob = assignedJob;
	}

	HashMap<Integer, JobToAssign> getJobToAssign() {
		return jobToAssign;
	}

	void setJobToAssign(HashMap<Integer, JobToAssign> jobToAssign) {
		this.jobToAssign = jobToAssign;
	}

	public LinkedList<UserJob> getSubittedJob() {
		return subittedJob;
	}

	public void setSubittedJob(LinkedList<UserJob> subittedJob) {
		this.subittedJob = subittedJob;
	}
	
	/**
	 * Records the pending request before sending it, so a reply can always find its job. If the
	 * send throws, the entry is removed and the job is queued again at the end for another
	 * attempt.
	 */
	private void requestId(UserJob userJob,NodeInfo master)
	{
		lock.lock();
		// The number is taken under the lock, so concurrent callers never get the same key.
		int requestNumber = requestCount++;
		try{
			JobToAssign jta = new JobToAssign(userJob, master);
			jobToAssign.put(requestNumber, jta);
			MessageEvent me = new MessageEvent(EventType.JOB_ID_REQUEST, requestNumber, networkModule.getNodeInfo());
			LOG.log(Level.INFO, "Requesting id for {0} with rn {1} to {2}", new Object[]{userJob.getJob(), requestNumber, master.getID()});
			networkModule.send(master, me);
		} catch (IOException ex) {
			LOG.log(Level.SEVERE, null, ex);
			jobToAssign.remove(requestNumber);
			subittedJob.add(userJob);
			notEmpty.signalAll();
		}finally{
			lock.unlock();
		}
	}
	
	/**
	 * The pending entry is removed under the lock, but the file copying and assignment run outside
	 * it, so submit is not blocked meanwhile. The reply's requestNumber must match a request still
	 * held in jobToAssign.
	 */
	private void jobIDReply(Integer requestNumber,JobID jobID)
	{
		try{		
			JobToAssign jobToAss;
			lock.lock();
			try{
				jobToAss = jobToAssign.remove(requestNumber);
			}finally{
				lock.unlock();
			}
			Job job = jobToAss.getUserJob().getJob();
			job.setJobID(jobID);
			LOG.log(Level.INFO, "Received id reply for {0}\n rn={1} with id={2}", new Object[]{job,requestNumber,jobID});
			// Settings must be in place before provideInput, which builds the same jobID/
			// directories.
			setDefaults(job);
			provideInput(job);
			assign(jobToAss.getUserJob(),jobToAss.getMaster());
		} catch (IOException ex) {
			LOG.log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * Points the job's primaryID at the node named in the event; the job must already be in
	 * assignedJob.
	 */
	private void primaryUpdate(String jobID,String primaryID,Double primaryLoad)
	{
		assignedJob.get(jobID).primaryID = primaryID;
	}
	
	/**
	 * The job is recorded in assignedJob only after the send succeeds; if it throws, the exception
	 * is logged and the job is neither recorded nor queued again.
	 */
	private void assign(UserJob userJob,NodeInfo master) 
	{
		NodeInfo selectedMaster = master;
		LOG.log(Level.INFO, "Selected master for {0} is :{1}", new Object[]{userJob.getJob().getJobID(), selectedMaster.getID()});
		MessageEvent submitJobMsg = new MessageEvent(EventType.JOB_ASSIGNED, userJob.getJob(),networkModule.getNodeInfo());
		try {
			LOG.log(Level.INFO,"Send assign message for {0} to {1}",new Object[]{userJob,master.getID()});
			networkModule.send(selectedMaster, submitJobMsg);
			userJob.setPrimaryID(master.getID());
			assignedJob.put(userJob.getJob().getJobID().toString(), userJob);
			LOG.log(Level.INFO,"Job {0} assigned to {1}",new Object[]{userJob.getJob().getJobID(),selectedMaster.getID()});
		} catch (IOException ex) {
			ex.printStackTrace();
			LOG.log(Level.SEVERE, null, ex);				
		}
				
	}
	
	/**
	 * Copies every local input path and the job jar into jobID/input/ and jobID/jars/ under the
	 * FTP base directory.
	 */
	private void provideInput(Job job) throws FileNotFoundException, IOException
	{
		
		LOG.log(Level.INFO, "Providing input on ftp");
		FTPManager ftpM = networkModule.getFtpManager();
		String home = ftpM.getBaseDir();
		FileSystemView fsv = new FileSystemView(home);
		String jobDir = job.getJobID().toString()+"/";
		String paths = TextFileInputFormat.getLocalInputPath(job); 
		// Input paths are comma-separated and not trimmed, so a space next to a comma stays part
		// of the file name.
		String[] pathsArr = paths.split(",");
		fsv.mkdirs(jobDir + "input/");
		String inputDir = fsv.createPath(jobDir + "input/");
		for (String path : pathsArr) {
			File f = new File(path);
			copyFile(f,inputDir);		
		}
		// mkdir without parents works because mkdirs has already created jobDir for the input
		// folder.
		fsv.mkdir(jobDir+"jars/");
		String jarsDir = fsv.createPath(jobDir + "jars/");
		String jar = job.getJar();
		copyFile(new File(jar),jarsDir);
		LOG.log(Level.INFO, "Input provided");
	}
	
	/**
	 * Always overwrites the five per-job directories, but keeps task temp, map output, reduce
	 * input and reduce output values already set. For job ID 7 with nothing preset: input
	 * 7/input/, task temp 7/tmp/, map output 7/tmp/map/output/, reduce input 7/tmp/reduce/input/,
	 * reduce output 7/output/.
	 */
	private void setDefaults(Job job){
		Configuration conf = job.getConfiguration();
		String jobDir = job.getJobID().toString() + "/";
		conf.set("mapreduce.job.user.tmp.dir", jobDir);
		conf.set("mapreduce.job.input.dir", jobDir + "input/");
		conf.set("mapreduce.job.inputsplit.dir", jobDir + "inputSplits/");
		conf.set("mapreduce.job.output.dir", jobDir + "output/");
		conf.set("mapreduce.job.jar.dir", jobDir + "jars/");
		// Task temp is set before the map and reduce defaults below, since they are derived from
		// it.
		if (conf.get("mapreduce.task.tmp.dir") == null) {
			conf.set("mapreduce.task.tmp.dir", jobDir + "tmp/");
		}
		String mapOutputDir = conf.get("mapreduce.map.output.dir");
		if (mapOutputDir == null) {
			conf.set("mapreduce.map.output.dir", conf.get("mapreduce.task.tmp.dir") + "map/output/");
		}
		String reduceInputDir = conf.get("mapreduce.reduce.input.dir");
		if (reduceInputDir == null) {
			conf.set("mapreduce.reduce.input.dir", conf.get("mapreduce.task.tmp.dir") + "reduce/input/");
		}
		String reduceOutputDir = conf.get("mapreduce.reduce.output.dir");
		if (reduceOutputDir == null) {
			conf.set("mapreduce.reduce.output.dir", conf.get("mapreduce.job.output.dir"));
		}
	}
	
	/**
	 * Blocks the submitter thread, polling every MASTER_SEARCH_PERIOD ms until some master is
	 * known; an interrupt is logged and polling continues.
	 */
	private NodeInfo waitMaster(){
		NodeInfo master = getLowestLoadMaster();
		while(master == null){
			try {
				Thread.sleep(MASTER_SEARCH_PERIOD);
				master = getLowestLoadMaster();
			} catch (InterruptedException ex) {
				LOG.log(Level.SEVERE, null, ex);
			}
		}
		return master;
	}
	
	/**
	 * Returns null when no master is known. The comparison is strict, so on a tie the first one
	 * met in iteration order wins, and a load of NaN or Double.MAX_VALUE is never picked.
	 */
	private NodeInfo getLowestLoadMaster(){
		Set<NodeInfo> allMasters = networkModule.getAllMasters();
		NodeInfo ris = null;
		double minLoad = Double.MAX_VALUE;
		for(NodeInfo nodeInfo: allMasters){
			if(nodeInfo.getLoad() < minLoad){
				ris = nodeInfo;
				minLoad = nodeInfo.getLoad();
			}
		}
		return ris;
	}
	
	/**
	 * Downloads the file output_<taskId> from the slave's reduce output directory into the job
	 * output directory. With the defaults and task 3, 7/output/output_3 is fetched to
	 * 7/output/output_3.
	 */
	private void retrieveReduceOutput(JobTask jt,NodeInfo primaryNodeInfo)
	{
		Job job = assignedJob.get(jt.getTask().getJobID()).getJob();
		LOG.log(Level.INFO,"Reducer {0} for job {1} completed. Retrieving output",new Object[]{jt.getTask().getTaskID().getId(),job.getJobID()});
		FTPManager ftpM = networkModule.getFtpManager();
		Configuration configuration = jt.getTask().getConf();
		boolean success = false;
		NodeInfo slaveNode = networkModule.find(jt.getSlaveID());
		if (slaveNode != null)
		{
			String srcFilePath = configuration.get("mapreduce.reduce.output.dir");
			srcFilePath = srcFilePath + "output_" + jt.getTask().getTaskID().getId();
			String destFilePath = configuration.get("mapreduce.job.output.dir");
			destFilePath = destFilePath + "output_" + jt.getTask().getTaskID().getId();
			// The local destination is used only if it resolves inside the FTP base directory.
			if (isInsideDir(ftpM.getBaseDir(), destFilePath))
			{
				success = ftpM.downloadFile(slaveNode, srcFilePath, destFilePath);
			}
			else
			{
				LOG.log(Level.SEVERE,"Output path outside of base directory: " + destFilePath);
			}
		}
		else
		{
			LOG.log(Level.SEVERE,"Unable to retrieve node info for " + jt.getSlaveID());
		}
		MessageEvent me = null;
		// A reply is always sent to the primary; success is false if the slave is unknown, the
		// path falls outside the base directory, or the download fails.
		if (success)
		{
			me = new MessageEvent(EventType.OUTPUT_RETRIEVING_COMPLETED, jt, true);
		}
		else
		{
			me = new MessageEvent(EventType.OUTPUT_RETRIEVING_COMPLETED, jt, false);
		}
		try {
			networkModule.send(primaryNodeInfo, me);
		} catch (IOException ex) {
			LOG.log(Level.SEVERE, null, ex);
		}
		
	}
	
	/**
	 * The entry is removed for every final state, but the completion action runs only for
	 * SUCCEEDED.
	 */
	private void jobCompleted(String jobID,JobStatus.State state)
	{
		UserJob userJob = assignedJob.remove(jobID);
		Job job = userJob.getJob();
		LOG.log(Level.INFO, "Job {0} completed with status {1}", new Object[]{job.getJobID(), state});
		if(state == JobStatus.State.SUCCEEDED)
		{
			Runnable jobCompletionAction = userJob.getJobCompletionAction();
			if (jobCompletionAction != null)
			{
				LOG.log(Level.INFO,"Starting a new thread to execute completion action for " + job.getJobID());
				// A new thread keeps a long-running action from blocking the event listener.
				new Thread(jobCompletionAction).start();
			}
		}
	}
	
	/**
	 * Loops forever, taking one job at a time. The lock is released before waitMaster so submit is
	 * not blocked during the wait, and requestId takes it again.
	 */
	private  class JobSubmitter extends Thread {

		public JobSubmitter() {
		}

		@Override
		public void run() {
			while (true) {
				UserJob nextJob = null;
				lock.lock();
				try {
					// The loop re-checks the queue after each wake-up or interrupt, so removeFirst
					// never sees an empty list.
					while (subittedJob.isEmpty()) {
						try {
							notEmpty.await();
						} catch (InterruptedException ex) {
							LOG.log(Level.SEVERE, null, ex);
						}						
					}
					nextJob = subittedJob.removeFirst();					
					LOG.log(Level.INFO, "Next job to handle: " + nextJob);
				} finally {
					lock.unlock();
				}
				NodeInfo master = waitMaster();
				requestId(nextJob,master);
			}
		}
	}
	
	
	/**
	 * Dispatches network events by type, reading each event's parameters by position; event types
	 * not listed here are ignored.
	 */
	private class UserNodeEventListener implements EventListener
	{
		public UserNodeEventListener()
		{
		}
		
		@Override
		public void handleEvent(EventIF event)
		{
			LOG.log(Level.INFO, "Received new event: {0}",event);
			switch(event.getType())
			{
			case JOB_ID_REPLY:
				jobIDReply((Integer)event.getParam(0), (JobID)event.getParam(1));
				break;
			case PRIMARY_UPDATE:
				primaryUpdate((String)event.getParam(0), (String)event.getParam(1), (Double)event.getParam(2));
				break;
			case REDUCE_COMPLETED: {
				retrieveReduceOutput((JobTask) event.getParam(0),(NodeInfo)event.getParam(1));
				}
				break;	
			case JOB_COMPLETED: {
					jobCompleted((String)event.getParam(0), (JobStatus.State)event.getParam(1));
				}
				break;
			}

		}
	}
}
