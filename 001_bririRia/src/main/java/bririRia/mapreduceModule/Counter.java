package bririRia.mapreduceModule;

/**
 * A named count of a task. The task runners pass none.
 */
public interface Counter {
}
