/*
 * Base Callable for running one task on a node. It holds the slave task and node module given at
 * construction, plus a TaskAttemptContext that subclasses set before use. It also offers a helper
 * that puts downloaded job jars on the system class path.
 */
package bririRia.entity;

import java.io.File;
import java.net.URL;
import java.util.concurrent.Callable;

import bririRia.mapreduceModule.TaskAttemptContext;
import bririRia.nodeModule.NodeModuleIF;
import bririRia.util.ClassLoaderUtil;

public abstract class TaskRunner implements Callable<Task.TaskStatus> {

    SlaveTask slaveTask;
    /**
     * Left null by the constructor; subclasses must set it before calling anything that reads the
     * configuration.
     */
    TaskAttemptContext taskAttContext;
    NodeModuleIF nodeModule;

    public TaskRunner(SlaveTask task, NodeModuleIF nodeModule) {
        this.slaveTask = task;
        this.nodeModule = nodeModule;
    }

    /**
     * Every entry in the directory, jar or not, is turned into a URL and added to the system class
     * loader. A missing directory makes listFiles return null, so this throws
     * NullPointerException.
     */
    protected void updateClassPath(String jarsDirPath) throws Exception {
        File jarsDir = new File(jarsDirPath);
        File[] jarsFiles = jarsDir.listFiles();
        URL[] jarsURLs = new URL[jarsFiles.length];
        for (int i = 0; i < jarsFiles.length; i++) {
            File file = jarsFiles[i];
            jarsURLs[i] = file.toURI().toURL();
        }
        ClassLoaderUtil.addToSystemClassLoader(jarsURLs);
    }
}
