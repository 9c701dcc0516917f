package bririRia.mapreduceModule;

import java.io.Serializable;

/**
 * Identifies a job by the node that gave the ID and that node's counter. The string form,
 * "job_" + nodeID + "_" + counter of at least four digits, also names the job's directory.
 */
public class JobID implements Serializable {

    public static final String JOB = "job";
    static final char SEPARATOR = '_';
    private final String nodeID;
    private final int id;

    public JobID(String nodeID, int id) {
        this.nodeID = nodeID;
        this.id = id;
    }

    /**
     * Appends nodeID + "_" + counter, the part shared by job, task and attempt IDs.
     */
    StringBuilder appendTo(StringBuilder sb) {
        return sb.append(nodeID).append(SEPARATOR).append(String.format("%04d", id));
    }

    @Override
    public String toString() {
        return appendTo(new StringBuilder(JOB).append(SEPARATOR)).toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof JobID)) {
            return false;
        }
        JobID other = (JobID) obj;
        return id == other.id && nodeID.equals(other.nodeID);
    }

    @Override
    public int hashCode() {
        return 31 * nodeID.hashCode() + id;
    }
}
