package bririRia.entity;

import java.io.Serializable;

import bririRia.mapreduceModule.TaskType;

/**
 * The primary master's record of one task attempt given to one slave: its status and, for a
 * reduce, whether the user has retrieved its output. Two records are equal when their task
 * attempt IDs are.
 */
public class JobTask implements Serializable {

    private Task task;
    private String slaveID;
    private Task.TaskStatus taskStatus;
    private boolean outputRetrieved;

    public JobTask(Task task, String slaveID) {
        this.task = task;
        this.slaveID = slaveID;
        this.taskStatus = Task.TaskStatus.ASSIGNED;
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public String getSlaveID() {
        return slaveID;
    }

    public void setSlaveID(String slaveID) {
        this.slaveID = slaveID;
    }

    public Task.TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(Task.TaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    public boolean isOutputRetrieved() {
        return outputRetrieved;
    }

    public void setOutputRetrieved(boolean outputRetrieved) {
        this.outputRetrieved = outputRetrieved;
    }

    public boolean isMap() {
        return task.getTaskType() == TaskType.MAP;
    }

    public boolean isReduce() {
        return task.getTaskType() == TaskType.REDUCE;
    }

    public String getTaskAttIDAsString() {
        return task.getTaskAttIDAsString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof JobTask)) {
            return false;
        }
        return task.getTaskAttID().equals(((JobTask) obj).task.getTaskAttID());
    }

    @Override
    public int hashCode() {
        return task.getTaskAttID().hashCode();
    }

    @Override
    public String toString() {
        return "JobTask [taskAttID=" + task.getTaskAttIDAsString() + " slaveID=" + slaveID + " taskStatus=" + taskStatus
                + " outputRetrieved=" + outputRetrieved + "]";
    }
}
