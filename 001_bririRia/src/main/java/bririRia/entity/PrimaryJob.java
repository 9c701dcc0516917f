/*
 * Keeps a serializable record of a job on its primary node: the Job, the submitting user's node,
 * the task list and the backup masters' IDs. It can be created fresh or rebuilt from a BackupJob;
 * in the rebuilt case it shares the backup's objects instead of copying them. toString prints each
 * task and backup master on its own line and closes the text with a bracket.
 */
package bririRia.entity;

import java.io.Serializable;
import java.util.LinkedList;

import bririRia.mapreduceModule.Job;
import bririRia.mapreduceModule.JobStatus;
import bririRia.networkModule.NodeInfo;
import bririRia.util.LoggingUtil;

public class PrimaryJob implements Serializable{
    
    private Job job;
    private NodeInfo userNodeInfo;
    private LinkedList<JobTask> jobTaskList;
    private LinkedList<String> backupMasterList;

    /**
     * A new job starts with empty task and backup-master lists.
     */
    public PrimaryJob(Job job, NodeInfo userNodeInfo) {
        this.job = job;
        this.userNodeInfo = userNodeInfo;
        this.jobTaskList = new LinkedList<>();
        this.backupMasterList = new LinkedList<>();
    }
    
    /**
     * Takes over the backup record's Job and list objects, so later changes through either record
     * are seen by both.
     */
    public PrimaryJob(BackupJob backupJob){
        this.job = backupJob.getJob();
        this.userNodeInfo = backupJob.getUserNodeInfo();
        this.jobTaskList = backupJob.getJobTaskList();
        this.backupMasterList = backupJob.getBackupMasterList();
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

    /**
     * Writes the state into the shared Job, so any BackupJob holding the same Job sees it too.
     */
    public void setJobState(JobStatus.State jobState) {
        this.job.setJobState(jobState);
    }

    public LinkedList<JobTask> getJobTaskList() {
        return jobTaskList;
    }

    public void setJobTaskList(LinkedList<JobTask> jobTaskList) {
        this.jobTaskList = jobTaskList;
    }

    public NodeInfo getUserNodeInfo() {
        return userNodeInfo;
    }

    public void setUserNodeInfo(NodeInfo userNodeInfo) {
        this.userNodeInfo = userNodeInfo;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PrimaryJob [jobID:").append(this.job.getJobID()).append(" jobState:").append(this.job.getJobState())
                .append("  user:").append(this.userNodeInfo.getID()).append("\n");
        sb.append("JobTaskList=\n").append(LoggingUtil.elementByLine(this.jobTaskList));
        sb.append("BackupMasterList=\n").append(LoggingUtil.elementByLine(this.backupMasterList));
        sb.append("\n]");
        return sb.toString();
    }
}
