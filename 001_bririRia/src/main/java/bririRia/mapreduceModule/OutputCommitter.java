package bririRia.mapreduceModule;

/**
 * Commits the output of a task. The task runners pass none.
 */
public abstract class OutputCommitter {
}
