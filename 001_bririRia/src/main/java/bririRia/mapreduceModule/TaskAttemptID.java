package bririRia.mapreduceModule;

import java.io.Serializable;

/**
 * Identifies one attempt of a task; attempts of a task are numbered from 1. The string form is
 * "attempt_" + nodeID + "_" + counter + "_" + 'm' or 'r' + "_" + task number + "_" + attempt
 * number, and forName reads it back.
 */
public class TaskAttemptID implements Serializable, Comparable<TaskAttemptID> {

    public static final String ATTEMPT = "attempt";
    private final TaskID taskID;
    private final int id;

    public TaskAttemptID(TaskID taskID, int id) {
        this.taskID = taskID;
        this.id = id;
    }

    /**
     * Parses the string form. The node ID may itself hold '_', so the fields are taken from the
     * right.
     */
    public static TaskAttemptID forName(String str) {
        String prefix = ATTEMPT + JobID.SEPARATOR;
        if (str == null || !str.startsWith(prefix)) {
            throw new IllegalArgumentException("Bad task attempt ID: " + str);
        }
        try {
            String rest = str.substring(prefix.length());
            String[] fields = new String[4];
            for (int i = fields.length - 1; i >= 0; i--) {
                int sep = rest.lastIndexOf(JobID.SEPARATOR);
                fields[i] = rest.substring(sep + 1);
                rest = rest.substring(0, sep);
            }
            if (fields[1].length() != 1) {
                throw new IllegalArgumentException("Bad task attempt ID: " + str);
            }
            JobID jobID = new JobID(rest, Integer.parseInt(fields[0]));
            TaskID taskID = new TaskID(jobID, TaskID.getTaskType(fields[1].charAt(0)), Integer.parseInt(fields[2]));
            return new TaskAttemptID(taskID, Integer.parseInt(fields[3]));
        } catch (RuntimeException ex) {
            throw new IllegalArgumentException("Bad task attempt ID: " + str, ex);
        }
    }

    public TaskID getTaskID() {
        return taskID;
    }

    public JobID getJobID() {
        return taskID.getJobID();
    }

    public TaskType getTaskType() {
        return taskID.getTaskType();
    }

    /**
     * The attempt number.
     */
    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        return taskID.appendTo(new StringBuilder(ATTEMPT).append(JobID.SEPARATOR))
                .append(JobID.SEPARATOR).append(id).toString();
    }

    /**
     * Orders by task, then by attempt number.
     */
    @Override
    public int compareTo(TaskAttemptID o) {
        int c = taskID.compareTo(o.taskID);
        return c != 0 ? c : Integer.compare(id, o.id);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TaskAttemptID)) {
            return false;
        }
        TaskAttemptID other = (TaskAttemptID) obj;
        return id == other.id && taskID.equals(other.taskID);
    }

    @Override
    public int hashCode() {
        return taskID.hashCode() * 31 + id;
    }
}
