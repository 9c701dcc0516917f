/*
 * Pairs a task with the ID of the primary node that assigned it and a status that starts as
 * ASSIGNED. The primary ID is where ReduceTaskRunner fetches job jars from.
 */
package bririRia.entity;

public class SlaveTask {

    private Task task;
    private String primaryID;
    private Task.TaskStatus taskStatus;

    public SlaveTask(Task task, String primaryID) {
        super();
        this.task = task;
        this.primaryID = primaryID;
        this.taskStatus = Task.TaskStatus.ASSIGNED;
    }

    public String getPrimaryID() {
        return primaryID;
    }

    public void setPrimaryID(String primaryID) {
        this.primaryID = primaryID;
    }

    /**
     * Returns the task attempt ID as a string, not the TaskID.
     */
    public String getTaskID() {
        return task.getTaskAttIDAsString();
    }

    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    public Task.TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(Task.TaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    @Override
    public String toString() {
        return "SlaveTask [TaskID=" + task.getTaskAttIDAsString() + " JobID=" + task.getJobID() + " taskStatus=" + taskStatus + " primaryID=" + primaryID + "]";
    }

}
