package bririRia.nodeModule;

import java.util.Comparator;

import bririRia.networkModule.NodeInfo;

public class NodeLoadComparator implements Comparator<NodeInfo>{

    public NodeLoadComparator(){
        
    }
    
    @Override
    public int compare(NodeInfo o1, NodeInfo o2) {
        // Equal nodes compare 0; otherwise the lower load comes first, and equal loads are
        // ordered by hash code.
        if(o1.equals(o2)){
            return 0;
        }
        
        if(o1.getLoad() < o2.getLoad()){
            return -1;
        }
        else if(o2.getLoad() < o1.getLoad()){
            return 1;
        }
        
        //the loads of the two nodes are the same
        return Integer.compare(o1.hashCode(), o2.hashCode());
    }
    
}
