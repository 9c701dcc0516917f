/*
 * Holds the current state and switches it, running the old state's exitAction before the new
 * state's entryAction.
 */
package bririRia.nodeModule.nodeFsm;

public class FSM {
    private State currentState;

    public FSM() {
    }
    
    public void transition(State nextState){
        if(currentState!=null){
            currentState.exitAction();
        }
        
        currentState=nextState;
        currentState.entryAction();
    }
    
    public State currentState(){
        return currentState;
    }
    
}
