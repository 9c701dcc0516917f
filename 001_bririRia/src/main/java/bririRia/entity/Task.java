/*
 * Abstract, serializable unit of work identified by a task attempt ID and carrying the job
 * configuration and a partition number. Subclasses supply the TaskRunner that executes them.
 * Equality and hashing use only the runtime class and the attempt ID.
 */
package bririRia.entity;

import java.io.Serializable;

import bririRia.mapreduceModule.TaskAttemptID;
import bririRia.mapreduceModule.TaskID;
import bririRia.mapreduceModule.TaskType;
import bririRia.mapreduceModule.conf.Configuration;
import bririRia.nodeModule.NodeModuleIF;

public abstract class Task implements Serializable {

    /**
     * Lifecycle states; SlaveTask starts each task at ASSIGNED, and ReduceTaskRunner reports
     * SUCCESS.
     */
    public static enum TaskStatus {

        NOT_ASSIGNED, ASSIGNED, SUCCESS, FAILED
    }

    Configuration conf;
    TaskAttemptID taskAttID;
    int partition;

    /**
     * Parses the attempt ID from its string form; conf stays null and partition stays 0.
     */
    public Task(String taskAttID) {
        this.taskAttID = TaskAttemptID.forName(taskAttID);
    }

    public Task(Configuration conf, TaskAttemptID taskAttID) {
        this.conf = conf;
        this.taskAttID = taskAttID;
        // The partition defaults to the task's index within its job, for example 3 for task 3.
        partition = taskAttID.getTaskID().getId();
    }

    public abstract TaskRunner createTaskRunner(SlaveTask slaveTask, NodeModuleIF nodeModule);

    public Configuration getConf() {
        return conf;
    }

    public void setConf(Configuration conf) {
        this.conf = conf;
    }

    public TaskID getTaskID() {
        return taskAttID.getTaskID();
    }

    public TaskAttemptID getTaskAttID() {
        return taskAttID;
    }

    public void setTaskAttID(TaskAttemptID taskAttID) {
        this.taskAttID = taskAttID;
    }

    public String getTaskAttIDAsString() {
        return taskAttID.toString();
    }

    public void setTaskAttID(String taskID) {
        this.taskAttID = TaskAttemptID.forName(taskID);
    }

    public String getJobID() {
        return taskAttID.getJobID().toString();
    }

    public TaskType getTaskType() {
        return taskAttID.getTaskType();
    }

    public int getPartition() {
        return partition;
    }

    public void setPartition(int partition) {
        this.partition = partition;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Exact class match is required, so tasks of different subclasses are never equal even
        // with the same attempt ID.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Task other = (Task) obj;
        // Null-tolerant: two tasks with null attempt IDs count as equal.
        if (this.taskAttID != other.taskAttID && (this.taskAttID == null || !this.taskAttID.equals(other.taskAttID))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Matches equals by hashing only the attempt ID, with 0 for null.
        hash = 23 * hash + (this.taskAttID != null ? this.taskAttID.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        return "Task [taskID=" + taskAttID + "]";
    }

}
