package bririRia.nodeModule.event;

/**
 * EventNotifier hands each event to every listener whatever its type, so each listener must check
 * getType and ignore the types it does not handle. The meaning of the params depends on the type;
 * for example, TASK_COMPLETED carries the task attempt ID and then its TaskStatus.
 */
public enum EventType {

    /**
     * Master node event corresponding to Master election is won. Sent from NetworkModule to NodeFSM
     */
    BECOME_MASTER,
    /**
     * Slave node event corresponding to Master election is lost. Sent from NetworkModule to NodeFSM
     */
    BECOME_SLAVE,
    /**
     * Message event from slave corresponding to Job ID request to master.
     */
    JOB_ID_REQUEST,
    /**
     * Message event sent from master node to slave node after a JOB_ID_REQUEST event is received
     */
    JOB_ID_REPLY,
    /**
     * Message event sent from master node to primary slave node containing a job assignment
     */
    JOB_ASSIGNED,
    /**
     * Message event sent from primary slave node to backup master node containing a job to re-assign to backup slave
     */
    JOB_REASSIGNED,
    /**
     * Message event sent from primary slave node to master node containing a job completed
     */
    JOB_COMPLETED,
    /**
     * Message event sent from master node to backup master node containing a backup job assignment
     */
    BACKUP_JOB_ASSIGNED,
    /**
     * Message event sent from primary slave to backup master with an update of the job
     */
    JOB_UPDATE,
    /**
     * Message sent from primary node to master node with output produced by all operations setting up an handler to forward results received from slaves to Output
     */
    REDUCE_COMPLETED,
    /**
     * Message sent from primary node to input/output module notifying the completion of the retrieving of the temporary reduce output. The output has been committed locally on slave nodes, master node is asking to input/output module to bring them into a new storage unit
     */
    OUTPUT_RETRIEVING_COMPLETED,
    /**
     * Message sent from primary to master node notifying the Backup job has finished
     */
    BACKUP_JOB_COMPLETED,
    /**
     * Two level notification. One from master to primary, others from primary to slaves inside task module. Notification to the slaves that the tasks has been assigned. When it is received, task module startup the configured mapreduce module.
     */
    TASK_ASSIGNED,
    /**
     * Two level notification. One from slave to primary, others from primary to backup inside task module. Notification wit the result of the elaboration.
     */
    TASK_COMPLETED,
    /**
     * Notification from TaskModule to NetworkModule that a task running on that slave is not known by the master. The primary/backup slave is asked to check if the master is still alive
     */
    SLAVE_CHECK,
    /**
     * Event from CoordinatorStateMachine to NetworkModule to send a CoordinatorElectionMessage
     */

    COORD_ELECTION_MESSAGE,
    /**
     * New Coordinator elected
     */
    NEW_COORDINATOR,
    /**
     * Primary failure notification from TaskManager to StateMachine
     */
    PRIMARY_FAILURE,
    /**
     * Event from PrimaryStateMachine to NetworkModule to send a PrimaryElectionMessage
     */
    PRIMARY_ELECTION_MESSAGE,
    /**
     * Event notification from NetworkModule to PrimaryStateMachine when a new node has joined the network
     */
    PRIMARY_UPDATE,
    /**
     * Event sent from NetworkModule to State machine when a Coordinator failure happen
     */
    COORDINATOR_FAILURE,
    /**
     * Event sent from NodeModule to State machine when a Slave failure happen
     */
    SLAVE_FAILURE,
    /**
     * Event sent from NodeModule to State machine when a Backup Master failure happen
     */
    BACKUP_MASTER_FAILURE,
    /**
     * Event sent from NodeModule to State machine when a failure happen
     */
    NODE_FAILURE,
    /**
     * Event sent from NetworkModuleImpl to Coordinator State machine when a new connection is opened
     */
    NEW_CONNECTION,
    /**
     * Event used to test Failure recovery
     */
    CRASH_EVENT,
    /**
     * Event sent to node to simulate closure
     */
    CLOSE_EVENT,
    /**
     * Event sent from network to TM when a remote node info is retrieved
     */
    REMOTE_NODEINFO;
}
