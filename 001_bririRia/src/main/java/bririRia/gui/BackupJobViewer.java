/*
 * Shows a live detail window for one BackupJob held by a node: its ID, primary node, state, map
 * and reduce progress, backup masters, and a per-task list with counts by status. show builds a
 * titled JFrame with this panel as content, centres it and hands the panel to the GUI frame's
 * updater. Each update call copies the job's backup-master and task lists while holding the
 * NodeFSM's monitor, then renders from the copies outside it. noMoreUpdate turns true when the
 * window closes or the node no longer holds the job, and it is never reset.
 */
package bririRia.gui;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import bririRia.entity.BackupJob;
import bririRia.entity.JobTask;
import bririRia.mapreduceModule.TaskID;
import bririRia.nodeModule.nodeFsm.NodeFSM;

public class BackupJobViewer extends JPanel implements Updatable {

    private final static transient Logger LOG = Logger.getLogger(BackupJobViewer.class.getName());

    /**
     * One static renderer is shared by every viewer, including the static show method.
     */
    static NodeIDRenderer nodeIDRenderer = IDRendererFactory.getNodeIDRenderer();

    BackupJob backupJob;
    /**
     * Used as the lock object for reading the job's lists, as well as to look the job up on the
     * node module.
     */
    NodeFSM nodeFSM;
    /**
     * Written by the window listener and by update; read through noMoreUpdate().
     */
    boolean noMoreUpdate;
    private JLabel backupJobIDL;
    private JTextArea backupMasterTA;
    private JLabel failedTaskL;
    private JLabel jLabel8;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JTextArea jobTasksTA;
    private JProgressBar mapProgressBar;
    private JLabel primaryIDL;
    private JProgressBar reduceProgressBar;
    private JLabel runningTasksL;
    private JLabel stateLabel;
    private JLabel submittedTasksL;
    private JLabel successfullTaskL;



    /**
     * The title has the form "M <node> - BackupJob <job>", with both IDs passed through the
     * renderers.
     */
    public static void show(BackupJob backupJob, NodeFSM nodeFSM, GUIFrame guiFrame) {

        JobIDRenderer jobIDRenderer = IDRendererFactory.getJobIDRenderer();

        String title = "M ";
        title += nodeIDRenderer.render(nodeFSM.getNodeModule().getNodeID()) + " - ";

        title += "BackupJob " + jobIDRenderer.render(backupJob.getJob().getJobID());

        JFrame frame = new JFrame(title);
        frame.setIconImage(Resource.getInstance().getImageIcon("logo.jpg").getImage());
        // DISPOSE_ON_CLOSE releases only this window on close, which also lets windowClosed fire.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);



        // The frame is passed in so the constructor can attach its close listener.
        BackupJobViewer backupJobViewer = new BackupJobViewer( backupJob, nodeFSM, frame);

        frame.setContentPane(backupJobViewer);

        // Packing first gives the frame its final size before it is centred.
        frame.pack();

        Locator.locateCenter(frame);

        frame.setVisible(true);

        // Registration comes last, once the panel is fully built and visible.
        guiFrame.getUpdater().addUpdatable(backupJobViewer);

    }


    public BackupJobViewer(BackupJob primaryJob , NodeFSM nodeFSM, JFrame frame) {

        this.backupJob = primaryJob;
        this.nodeFSM = nodeFSM;


        // Creates the labels, so it must precede the setText below.
        initComponents();

        // The job ID label is set only here; update never changes it.
        backupJobIDL.setText(backupJob.getJobID());


        // windowClosing covers the user closing the window, and windowClosed covers disposal by
        // any route; either one stops further updates.
        frame.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                noMoreUpdate = true;
            }

            @Override
            public void windowClosed(WindowEvent e) {
                noMoreUpdate = true;
            }
        });

    }



    @Override
    public boolean noMoreUpdate() {
        return noMoreUpdate;
    }


    /**
     * Refreshes every field from the current job state on each call. The lists are copied inside
     * synchronized(nodeFSM) so the loops can iterate private copies without holding the lock.
     */
    public void update() {
        // Backup masters
        StringBuilder sb = new StringBuilder();
        LinkedList<String> backupMasters = new LinkedList<>();


        synchronized (nodeFSM) {
            // If the node module no longer has a backup job with this ID, the flag is set, but
            // this call still finishes rendering the last known state.
            if (nodeFSM.getNodeModule().getBackupJob(backupJob.getJobID()) == null) {
                noMoreUpdate = true;
            }

            backupMasters.addAll(backupJob.getBackupMasterList());

        }

        for ( String backupMasterID : backupMasters){
            sb.append(nodeIDRenderer.render(backupMasterID)).append("\n");
        }

        backupMasters.clear();

        backupMasterTA.setText(sb.toString());

        // Task
        sb = new StringBuilder();

        LinkedList<JobTask> jobTasks = new LinkedList<>();
        synchronized (nodeFSM) {

            jobTasks.addAll(backupJob.getJobTaskList());
        }

        // Submitted counts every task in the snapshot, whatever its status.
        int submitted = jobTasks.size();
        int runningTasks = 0;
        int failedTasks = 0;
        int successfulTasks = 0;

        for ( JobTask jobTask : jobTasks){

            // Only the part of the attempt ID starting at the last occurrence of the task-type
            // character is shown, trimming the shared prefix. If that character is absent,
            // lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
            String taskAttID = jobTask.getTask().getTaskAttIDAsString();
            char type =  TaskID.getRepresentingCharacter(jobTask.getTask().getTaskType());
            int charIndex = taskAttID.lastIndexOf(type);

            // Each line reads "<id suffix> <slave node> <status>" followed by a newline.
            sb.append(taskAttID.substring(charIndex)).append(" ");
            sb.append(nodeIDRenderer.render(jobTask.getSlaveID())).append(" ");
            sb.append(jobTask.getTaskStatus()).append(" ");
            sb.append("\n");

            // ASSIGNED is counted as running. Any status other than ASSIGNED, FAILED or SUCCESS
            // throws AssertionError out of update before any label below is set.
            switch ( jobTask.getTaskStatus()){

                case ASSIGNED:
                    runningTasks++;
                    break;
                case FAILED:
                    failedTasks++;
                    break;
                case SUCCESS:
                    successfulTasks++;
                    break;
                default:
                    // should not happen
                    throw new AssertionError();
            }

        }

        jobTasks.clear();
        jobTasksTA.setText(sb.toString());

        primaryIDL.setText( nodeIDRenderer.render(backupJob.getPrimaryID()));
        stateLabel.setText(backupJob.getJobState().toString());
        // Progress is scaled by 100 and truncated, so 0.999 shows as 99 and only exactly 1.0
        // reaches 100.
        mapProgressBar.setValue((int)(backupJob.getJob().getStatus().getMapProgress() * 100f));
        reduceProgressBar.setValue((int)(backupJob.getJob().getStatus().getReduceProgress() * 100f));

        // Concatenating with "" converts each count to its decimal text.
        submittedTasksL.setText("" + submitted);
        runningTasksL.setText("" + runningTasks);
        failedTaskL.setText("" + failedTasks);
        successfullTaskL.setText("" + successfulTasks);

    }


    /**
     * Builds two read-only text areas in scroll panes and a header panel, jPanel1, that holds the
     * ID, state, progress and count rows. The outer layout stacks them vertically. Most captions
     * are locals because only the value components are updated later.
     */
    private void initComponents() {

        jScrollPane1 = new JScrollPane();
        jobTasksTA = new JTextArea();
        jScrollPane2 = new JScrollPane();
        backupMasterTA = new JTextArea();
        JLabel jLabel1 = new JLabel();
        JLabel jLabel2 = new JLabel();
        jPanel1 = new JPanel();
        JLabel jLabel3 = new JLabel();
        primaryIDL = new JLabel();
        JLabel jLabel4 = new JLabel();
        runningTasksL = new JLabel();
        JLabel jLabel6 = new JLabel();
        JLabel jLabel7 = new JLabel();
        failedTaskL = new JLabel();
        successfullTaskL = new JLabel();
        JLabel jLabel5 = new JLabel();
        submittedTasksL = new JLabel();
        jLabel8 = new JLabel();
        backupJobIDL = new JLabel();
        JLabel jLabel9 = new JLabel();
        stateLabel = new JLabel();
        JLabel jLabel10 = new JLabel();
        mapProgressBar = new JProgressBar();
        JLabel jLabel11 = new JLabel();
        reduceProgressBar = new JProgressBar();

        // 20 columns by 5 rows sets the text area's preferred size in characters; the scroll pane
        // handles longer lists.
        jobTasksTA.setColumns(20);
        jobTasksTA.setEditable(false);
        // Style 0 is Font.PLAIN; the progress bars below use style 1, Font.BOLD.
        jobTasksTA.setFont(new Font("Dialog", 0, 13));
        jobTasksTA.setRows(5);
        jScrollPane1.setViewportView(jobTasksTA);

        backupMasterTA.setColumns(20);
        backupMasterTA.setEditable(false);
        backupMasterTA.setFont(new Font("Dialog", 0, 13));
        backupMasterTA.setRows(5);
        jScrollPane2.setViewportView(backupMasterTA);

        jLabel1.setText("Backup masters:");

        jLabel2.setText("Tasks:");

        jLabel3.setText("Primary node ID:");

        primaryIDL.setFont(new Font("Ubuntu", 0, 14));

        jLabel4.setText("Assigned tasks:");

        jLabel6.setText("Failed tasks:");

        jLabel7.setText("Successfull tasks:");

        jLabel5.setText("Submitted tasks:");

        jLabel8.setText("Backup job ID:");

        backupJobIDL.setFont(new Font("Ubuntu", 0, 14));

        jLabel9.setText("Job state:");

        jLabel10.setText("Map phase");

        mapProgressBar.setFont(new Font("Ubuntu", 1, 14));
        mapProgressBar.setStringPainted(true);

        jLabel11.setText("Reduce phase");

        reduceProgressBar.setFont(new Font("Ubuntu", 1, 14));
        reduceProgressBar.setStringPainted(true);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(jLabel7)
                                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(jLabel6, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(jLabel4, GroupLayout.Alignment.LEADING)))
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(failedTaskL, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 691, Short.MAX_VALUE)
                                .addComponent(runningTasksL, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 691, Short.MAX_VALUE)
                                .addComponent(successfullTaskL, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 691, Short.MAX_VALUE)))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel5)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(submittedTasksL, GroupLayout.PREFERRED_SIZE, 691, GroupLayout.PREFERRED_SIZE)))
                    .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel3)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(primaryIDL, GroupLayout.PREFERRED_SIZE, 691, GroupLayout.PREFERRED_SIZE))
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(jLabel8)
                            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                            .addComponent(backupJobIDL, GroupLayout.DEFAULT_SIZE, 691, Short.MAX_VALUE)))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel9)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(stateLabel, GroupLayout.PREFERRED_SIZE, 147, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel10)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(mapProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jLabel11)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(reduceProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Linking the caption labels horizontally gives them one shared width, so the value labels
        // start in a single column.
        jPanel1Layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {jLabel3, jLabel4, jLabel5, jLabel6, jLabel7, jLabel8, jLabel9});

        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel8)
                    .addComponent(backupJobIDL))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(primaryIDL, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 3, GroupLayout.PREFERRED_SIZE)
                        .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel9)
                            .addComponent(stateLabel, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(jLabel10)
                    .addComponent(mapProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel11)
                    .addComponent(reduceProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(submittedTasksL, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(runningTasksL, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jLabel6)
                    .addComponent(failedTaskL, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel7)
                    .addComponent(successfullTaskL, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Captions and values share one height, so each row lines up on the same baseline.
        jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {backupJobIDL, failedTaskL, jLabel3, jLabel4, jLabel5, jLabel6, jLabel7, primaryIDL, runningTasksL, submittedTasksL, successfullTaskL});

        // A second link group keeps the progress bars and their captions at one common height,
        // separate from the text rows.
        jPanel1Layout.linkSize(SwingConstants.VERTICAL, new Component[] {jLabel10, jLabel11, mapProgressBar, reduceProgressBar});

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Both scroll panes and the header panel stretch to the window's width, up to
        // Short.MAX_VALUE.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 832, Short.MAX_VALUE)
                    .addComponent(jLabel2)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 832, Short.MAX_VALUE)
                    .addComponent(jLabel1)
                    .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The task list has a fixed preferred height of 268 pixels; the trailing container gap
        // absorbs extra vertical space.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 268, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }


}
