package bririRia.mapreduceModule;

import java.io.Serializable;

/**
 * Identifies one map or reduce task of a job. The string form is "task_" + nodeID + "_" + counter
 * + "_" + 'm' or 'r' + "_" + task number of six digits.
 */
public class TaskID implements Serializable, Comparable<TaskID> {

    public static final String TASK = "task";
    private final JobID jobID;
    private final TaskType type;
    private final int id;

    public TaskID(JobID jobID, TaskType type, int id) {
        this.jobID = jobID;
        this.type = type;
        this.id = id;
    }

    public JobID getJobID() {
        return jobID;
    }

    public TaskType getTaskType() {
        return type;
    }

    /**
     * The task number, which also names the task's split, partition and output files.
     */
    public int getId() {
        return id;
    }

    public static char getRepresentingCharacter(TaskType type) {
        return type == TaskType.MAP ? 'm' : 'r';
    }

    static TaskType getTaskType(char c) {
        switch (c) {
            case 'm':
                return TaskType.MAP;
            case 'r':
                return TaskType.REDUCE;
            default:
                throw new IllegalArgumentException("Unknown task type " + c);
        }
    }

    StringBuilder appendTo(StringBuilder sb) {
        return jobID.appendTo(sb).append(JobID.SEPARATOR).append(getRepresentingCharacter(type))
                .append(JobID.SEPARATOR).append(String.format("%06d", id));
    }

    @Override
    public String toString() {
        return appendTo(new StringBuilder(TASK).append(JobID.SEPARATOR)).toString();
    }

    @Override
    public int compareTo(TaskID o) {
        int c = jobID.toString().compareTo(o.jobID.toString());
        if (c == 0) {
            c = type.compareTo(o.type);
        }
        if (c == 0) {
            c = Integer.compare(id, o.id);
        }
        return c;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TaskID)) {
            return false;
        }
        TaskID other = (TaskID) obj;
        return id == other.id && type == other.type && jobID.equals(other.jobID);
    }

    @Override
    public int hashCode() {
        return (jobID.hashCode() * 31 + type.hashCode()) * 31 + id;
    }
}
