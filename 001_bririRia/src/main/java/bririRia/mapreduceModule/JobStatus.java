package bririRia.mapreduceModule;

import java.io.Serializable;

/**
 * The state of a job and the share of its map and reduce tasks done, from 0 to 1.
 */
public class JobStatus implements Serializable {

    public static enum State {

        PREP, RUNNING, SUCCEEDED, FAILED
    }

    private State state = State.PREP;
    private float mapProgress;
    private float reduceProgress;

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public float getMapProgress() {
        return mapProgress;
    }

    public void setMapProgress(float mapProgress) {
        this.mapProgress = mapProgress;
    }

    public float getReduceProgress() {
        return reduceProgress;
    }

    public void setReduceProgress(float reduceProgress) {
        this.reduceProgress = reduceProgress;
    }
}
