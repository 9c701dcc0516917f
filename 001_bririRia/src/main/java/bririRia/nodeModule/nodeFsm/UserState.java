/*
 * Abstract node state whose event handlers only log a WARNING with the current call stack, naming
 * the handler that was called. A subclass overrides just the events its state handles; any other
 * of these events that reaches it is reported instead of being silently dropped. The static
 * timeout helper returns a fresh random value on each call.
 */
package bririRia.nodeModule.nodeFsm;

import java.util.LinkedList;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.entity.JobTask;
import bririRia.entity.Task;
import bririRia.mapreduceModule.JobStatus;

public abstract class UserState extends NodeState {
    private final static transient Logger LOG = Logger.getLogger(UserState.class.getName());


    public static enum StateName {

    }

    /**
     * Restituisce un intero casuale compreso tra i due estremi definiti dai
     * parametri.
     *
     * @param minTimeout limite minimo random.
     * @param maxTimeout limite massimo random.
     * @return il numero random compreso tra i due estremi.
     */
    public static int getNextTimeout(int minTimeout, int maxTimeout) {
        // A new Random is created on every call. The result lies in [minTimeout, maxTimeout - 1];
        // for example, 100 and 150 give 100 to 149. If maxTimeout is not greater than minTimeout,
        // the bound passed to nextInt is not positive and it throws IllegalArgumentException.
        Random r = new Random();

        return minTimeout + r.nextInt(maxTimeout - minTimeout);
    }


    private static void logWarning(String name) {
        StackTraceElement[] stackTraceElems = Thread.currentThread().getStackTrace();
        StringBuilder sb = new StringBuilder();

        sb.append("Calling a NodeState method: ").append(name).append(" from\n");

        // Starting at 1 skips index 0, which on common JVMs is the getStackTrace frame itself. The
        // trace still includes logWarning, the handler that called it, and that handler's caller.
        for (int i = 1; i < stackTraceElems.length; i++) {
            StackTraceElement ste = stackTraceElems[i];

            sb.append(ste.toString()).append("\n");
        }

        LOG.log(Level.WARNING, sb.toString());
    }


    @Override
    public void timeout(Object param) {
        logWarning("timeout");
    }

    public void taskCompleted(String taskAttID, Task.TaskStatus taskStatus) {
        logWarning("taskCompleted");
    }

    @Override
    public void jobCompleted(String jobID, JobStatus.State jobState) {
        logWarning("jobCompleted");
    }

    public void outputRetrieved(JobTask reduceJT, boolean completionState) {
        logWarning("outputRetrieved");
    }

    @Override
    public synchronized void primaryMasterFailure(String primaryID) {
        logWarning("primaryMasterFailure");
    }

    @Override
    public synchronized void primaryUpdate(String jobID, String updatedPrimaryID, double updatedPrimaryLoad) {
        logWarning("primaryUpdate");
    }

    @Override
    public void jobUpdate(String jobID, LinkedList<String> updatedBackupMasterList, LinkedList<JobTask> updatedJobTaskList) {
        logWarning("jobUpdate");
    }

}
