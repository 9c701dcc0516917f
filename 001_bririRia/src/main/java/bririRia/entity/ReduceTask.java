/*
 * Defines the reduce kind of Task, whose runner is a ReduceTaskRunner. It also carries a map from
 * each map TaskID to the set of that task's successful attempts. That map is supplied by the
 * three-argument constructor; the string-ID constructor leaves it null.
 */
package bririRia.entity;

import java.util.HashMap;
import java.util.TreeSet;

import bririRia.mapreduceModule.TaskAttemptID;
import bririRia.mapreduceModule.TaskID;
import bririRia.mapreduceModule.conf.Configuration;
import bririRia.nodeModule.NodeModuleIF;

/**
 * This is a reduce task
 *
 */
public class ReduceTask extends Task {

    private HashMap<TaskID, TreeSet<JobTask>> successfullMapTaskAttempt;

    public ReduceTask(String taskAttID) {
        super(taskAttID);
    }

    public ReduceTask(Configuration conf, TaskAttemptID taskAttID, HashMap<TaskID, TreeSet<JobTask>> successfullMapTaskAttempt) {
        super(conf, taskAttID);
        this.successfullMapTaskAttempt = successfullMapTaskAttempt;
    }

    @Override
    public TaskRunner createTaskRunner(SlaveTask slaveTask, NodeModuleIF nodeModule) {
        return new ReduceTaskRunner(slaveTask, nodeModule);
    }

    /**
     * Returns the map given at construction, not a copy.
     */
    public HashMap<TaskID, TreeSet<JobTask>> getSuccessfullMapTaskAttempt() {
        return successfullMapTaskAttempt;
    }

}
