package bririRia.mapreduceModule;

/**
 * The kind of a task.
 */
public enum TaskType {

    MAP, REDUCE
}
