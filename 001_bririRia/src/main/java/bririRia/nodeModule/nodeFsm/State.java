package bririRia.nodeModule.nodeFsm;

/**
 * Represents a state in which a fsm can be (typically this class is extended).
 *
 */
public abstract class State {
    
    /** 
     * Action performed when entering this state.
     */
    protected void entryAction(){
        
    }
    
    /** 
     * Action performed when leaving this state.
     */
    protected void exitAction(){
        
    }
}
