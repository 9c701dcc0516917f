package bririRia.mapreduceModule;

/**
 * Reports the progress of a task. The task runners pass none.
 */
public abstract class StatusReporter {
}
