/*
 * Defines the map kind of Task, whose createTaskRunner hands a slave a MapTaskRunner. Both
 * constructors pass their arguments straight to Task.
 */
package bririRia.entity;

import bririRia.mapreduceModule.TaskAttemptID;
import bririRia.mapreduceModule.conf.Configuration;
import bririRia.nodeModule.NodeModuleIF;

/**
 * This is a map task
 *
 */
public class MapTask extends Task {

    public MapTask(String taskAttID) {
        super(taskAttID);
    }

    public MapTask(Configuration conf, TaskAttemptID taskAttID) {
        super(conf, taskAttID);
    }

    @Override
    public TaskRunner createTaskRunner(SlaveTask slaveTask, NodeModuleIF nodeModule) {
        return new MapTaskRunner(slaveTask, nodeModule);
    }
}
