/*
 * Keeps a serializable record of a job for a backup node, built from a PrimaryJob. The constructor
 * shares the primary's Job, task list and backup-master list objects rather than copying them, so
 * in-place changes made through either record are visible to both. update merges a task report
 * into the shared task list. updateProgress then recomputes map and reduce progress from that list
 * and writes it into the job's status. toString prints the job header followed by each task and
 * each backup master on its own line.
 */
package bririRia.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import bririRia.mapreduceModule.Job;
import bririRia.mapreduceModule.JobStatus;
import bririRia.mapreduceModule.TaskID;
import bririRia.networkModule.NodeInfo;
import bririRia.util.LoggingUtil;

public class BackupJob implements Serializable{
    
    private Job job;
    private String primaryID;
    private NodeInfo userNodeInfo;
    private LinkedList<JobTask> jobTaskList;
    private LinkedList<String> backupMasterList;
    
    /**
     * Each field is assigned the same object the PrimaryJob getters return; only primaryID comes
     * from the caller.
     */
    public BackupJob(PrimaryJob primaryJob, String primaryID) {
        this.job = primaryJob.getJob();
        this.userNodeInfo = primaryJob.getUserNodeInfo();
        this.jobTaskList = primaryJob.getJobTaskList();
        this.backupMasterList = primaryJob.getBackupMasterList();
        this.primaryID = primaryID;
    }
    
    public String getJobID(){
        return job.getJobID().toString();
    }

    public LinkedList<String> getBackupMasterList() {
        return backupMasterList;
    }

    public void setBackupMasterList(LinkedList<String> backupMasterList) {
        this.backupMasterList = backupMasterList;
    }

    public Job getJob() {
        return job;
    }

    public void setJob(Job job) {
        this.job = job;
    }

    public JobStatus.State getJobState() {
        return job.getJobState();
    }

    public void setJobState(JobStatus.State jobState) {
        this.job.setJobState(jobState);
    }

    public LinkedList<JobTask> getJobTaskList() {
        return jobTaskList;
    }

    public void setJobTaskList(LinkedList<JobTask> jobTaskList) {
        this.jobTaskList = jobTaskList;
    }

    public String getPrimaryID() {
        return primaryID;
    }

    public void setPrimaryID(String primaryID) {
        this.primaryID = primaryID;
    }

    public NodeInfo getUserNodeInfo() {
        return userNodeInfo;
    }

    public void setUserNodeInfo(NodeInfo userNodeInfo) {
        this.userNodeInfo = userNodeInfo;
    }
    
    /**
     * Looks for the first listed task equal to the report, using JobTask.equals, and copies the
     * slave ID, status, task and output-retrieved flag onto that existing object, then stops. The
     * object already in the list stays there, so references held elsewhere see the new values. If
     * no entry matches, the report itself is appended.
     */
    public void update(JobTask updatedJobTask){
        Iterator<JobTask> it = this.jobTaskList.iterator();
        while(it.hasNext()){
            JobTask jt = it.next();
            if (jt.equals(updatedJobTask)){
                jt.setSlaveID(updatedJobTask.getSlaveID());
                jt.setTaskStatus(updatedJobTask.getTaskStatus());
                jt.setTask(updatedJobTask.getTask());
                jt.setOutputRetrieved(updatedJobTask.isOutputRetrieved());
                return;
            }
        }
        this.jobTaskList.add(updatedJobTask);
    }
    
     /**
      * Does nothing when the task list is empty; otherwise it sets the job to RUNNING, whatever
      * state the tasks are in.
      */
     public void updateProgress(){
        // Sets of TaskIDs count each task once, however many attempts of it appear in the list.
        Set<TaskID> mapTask = new HashSet<>();
        Set<TaskID> successfulMapTask = new HashSet<>();
        Set<TaskID> successfulReduceTask = new HashSet<>();
        if (!jobTaskList.isEmpty()){
            this.setJobState(JobStatus.State.RUNNING);
            for (JobTask jobTask : jobTaskList){
                // With no braces, the inner if/else is this if's whole body, and the else belongs
                // to the inner if: a successful entry goes to the map set or the reduce set.
                if (jobTask.getTaskStatus() == Task.TaskStatus.SUCCESS) 
                    if (jobTask.isMap())
                        successfulMapTask.add(jobTask.getTask().getTaskID());
                    else
                        successfulReduceTask.add(jobTask.getTask().getTaskID());
                // Every map entry is counted here whatever its status, so it forms the denominator
                // of map progress.
                if (jobTask.isMap())
                    mapTask.add(jobTask.getTask().getTaskID());
            }
            // Converting to float before dividing avoids integer division; for example, 2
            // successful out of 3 distinct map tasks gives about 0.67 rather than 0.
            float mapP = successfulMapTask.size();
            mapP /= mapTask.size();
            float redP = successfulReduceTask.size();
            // Reduce progress is divided by the job's configured reduce count, not by the reduce
            // entries in the list, so reduces not yet listed still count as unfinished.
            redP /= job.getNumReduceTasks();              
            this.job.getStatus().setMapProgress(mapP);
            this.job.getStatus().setReduceProgress(redP);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("BackupJob [jobID:").append(this.job.getJobID()).append(" jobState:").append(this.job.getJobState())
                .append(" userID:").append(this.userNodeInfo.getID()).append("\n");
        sb.append("JobTaskList=\n").append(LoggingUtil.elementByLine(this.jobTaskList));
        sb.append("BackupMasterList=\n").append(LoggingUtil.elementByLine(this.backupMasterList));
        return sb.toString();
    }
    
    
    
}
