package vsis.im.util;

import java.util.LinkedList;

/**
 * Simultatnes Work-Queue with Start and Stop-Methods.
 *
 */
public class WorkQueue {

    /**
     * Queue-implemetation.
     */
	LinkedList queue = new LinkedList();
    
    /**
     * If the worker is stopped.
     */
	private boolean stopped;

	/**
	 * If the worker is stopped.
	 */
	public boolean isStopped(){
		return stopped;
	}
	
    /**
     * Add new work.
     * @param work work-object
     * @return true if added successful
     */
    public synchronized boolean addWork(Object work){
        if(stopped) {
            // not add work on stopped Searchqueue
            return false;
        }
        queue.addLast(work);
        // Wakes one thread waiting in getWork or stop.
        notify();
        return true;
    }
    
    /**
     * Get the First Work-Object from the Queue
     * @param wait the time to wait for object 
     * @return the first work-object from worker
     */
    public synchronized Object getWork(long wait) throws InterruptedException {
        long startTime = System.currentTimeMillis();
        // Returns null on timeout, or when stopped with nothing queued; work queued before stop is
        // still handed out.
        while(queue.isEmpty()) {
            if((System.currentTimeMillis() - startTime) > wait) {
                return null;
            }
            if(stopped) {
                return null;
            }
            // Waits at most 500 ms per round, so the timeout and the stop flag are rechecked even
            // without a notify.
            wait(500);
        }
        Object work = queue.removeFirst();
        // Wakes stop, which waits for the queue to drain.
        notifyAll();
        return work;
    }
    
	
	/**
	 * Refuses new work at once, then waits up to timeout ms for the queue to drain; true only if
	 * it became empty.
	 */
	public boolean stop(long timeout) throws InterruptedException {
		long startTime = 0;

		synchronized (this) {
			stopped = true;
			startTime = System.currentTimeMillis();
			notify();
		}

		synchronized (this) {
			do {
				// nicely sneak out the door
				if (queue.isEmpty()) {
					return true;
				}

				wait(timeout);
				// we mutually wait for the queue to empty!

			} while ((System.currentTimeMillis() - startTime) <= timeout);

			// when I get out here it was my departure of the searchqueue via timeout
			return queue.isEmpty();
		}
	}
}
