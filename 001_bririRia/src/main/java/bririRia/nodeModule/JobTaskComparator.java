/*
 * Orders job tasks by the attempt IDs of their underlying tasks and delegates entirely to
 * TaskAttemptID.compareTo. It implements Serializable, so sorted collections that hold it can be
 * serialized.
 */
package bririRia.nodeModule;

import java.io.Serializable;
import java.util.Comparator;

import bririRia.entity.JobTask;
import bririRia.mapreduceModule.TaskAttemptID;

/**
 * Comparator for JobTask.
 * 
 */
class JobTaskComparator implements Comparator<JobTask>, Serializable{
    
    public JobTaskComparator(){
        
    }

    public int compare(JobTask o1, JobTask o2) {
        TaskAttemptID taskAtto1 = o1.getTask().getTaskAttID();
        TaskAttemptID taskAtto2 = o2.getTask().getTaskAttID();
        
        return taskAtto1.compareTo(taskAtto2);
    }
    
}
