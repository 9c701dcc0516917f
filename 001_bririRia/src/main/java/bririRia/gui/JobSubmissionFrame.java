package bririRia.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import bririRia.entity.JobTask;
import bririRia.mapreduceModule.Job;
import bririRia.mapreduceModule.JobID;
import bririRia.mapreduceModule.conf.Configuration;
import bririRia.networkModule.NetworkModuleIF;
import bririRia.networkModule.NodeInfo;
import bririRia.nodeModule.event.EventIF;
import bririRia.nodeModule.event.EventListener;
import bririRia.nodeModule.event.EventType;
import bririRia.nodeModule.event.MessageEvent;

/**
 * Window of a user node that submits one job, whose input and jar are already staged below the
 * folder in mapreduce.job.user.tmp.dir (input/ and jars/), to the master picked in the list. The
 * master first gives the job its ID (JOB_ID_REQUEST / JOB_ID_REPLY); the job's folders are then
 * set below the staging folder and the job is sent to the master (JOB_ASSIGNED). The events of
 * the job that reach the user node are listed in the window.
 */
public class JobSubmissionFrame extends JFrame implements EventListener {

    private final static transient Logger LOG = Logger.getLogger(JobSubmissionFrame.class.getName());
    private final NetworkModuleIF networkModule;
    private final Job job;
    private NodeInfo master;
    private int requestNumber;
    private NodeInfoListPanel masterListPanel;
    private JButton submitB;
    private JLabel stateLabel;
    private JTextArea eventTA;

    public JobSubmissionFrame(final NetworkModuleIF networkModule, Job job) {
        this.networkModule = networkModule;
        this.job = job;
        setTitle("Job submission: " + job.getJobName());
        setIconImage(Resource.getInstance().getImageIcon("logo.jpg").getImage());
        // Closing the window ends the user node.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        initComponents();
        networkModule.addEventListener(this);
    }

    private void initComponents() {
        masterListPanel = new NodeInfoListPanel(networkModule, new Callable<Set<NodeInfo>>() {
            @Override
            public Set<NodeInfo> call() throws Exception {
                return networkModule.getAllMasters();
            }
        }, "Masters");

        submitB = new JButton("Submit");
        submitB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                submitBActionPerformed();
            }
        });
        stateLabel = new JLabel("Select a master and submit the job");
        JPanel commandP = new JPanel(new FlowLayout(FlowLayout.LEFT));
        commandP.add(submitB);
        commandP.add(stateLabel);

        eventTA = new JTextArea(12, 60);
        eventTA.setEditable(false);

        JPanel northP = new JPanel(new BorderLayout());
        northP.add(masterListPanel, BorderLayout.CENTER);
        northP.add(commandP, BorderLayout.SOUTH);
        getContentPane().add(northP, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(eventTA), BorderLayout.CENTER);
        pack();
    }

    /**
     * Asks the selected master for a job ID. With no master selected nothing is sent.
     */
    private void submitBActionPerformed() {
        NodeInfo selected = masterListPanel.getSelectedNode();
        if (selected == null) {
            JOptionPane.showMessageDialog(this, "Select the master node to which submit the job");
            return;
        }
        master = selected;
        submitB.setEnabled(false);
        requestNumber++;
        MessageEvent me = new MessageEvent(EventType.JOB_ID_REQUEST, requestNumber, networkModule.getNodeInfo());
        try {
            networkModule.send(master, me);
            showState("Job ID requested to " + master.getID());
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
            showState("Unable to contact " + master.getID() + ": " + ex.getMessage());
            submitB.setEnabled(true);
        }
    }

    @Override
    public void handleEvent(EventIF event) {
        switch (event.getType()) {
            case JOB_ID_REPLY:
                if (((Integer) event.getParam(0)) == requestNumber) {
                    assign((JobID) event.getParam(1));
                }
                break;
            case REDUCE_COMPLETED:
                JobTask jt = (JobTask) event.getParam(0);
                showEvent("Reduce task " + jt.getTask().getTaskID().getId() + " completed on " + jt.getSlaveID());
                break;
            case PRIMARY_UPDATE:
                showEvent("New primary for job " + event.getParam(0) + ": " + event.getParam(1));
                break;
            case JOB_COMPLETED:
                showState("Job " + event.getParam(0) + " completed: " + event.getParam(1));
                break;
        }
    }

    /**
     * Sets the job ID and the job's folders below the staging folder, then sends the job to the
     * master.
     */
    private void assign(JobID jobID) {
        job.setJobID(jobID);
        setDirectories(job);
        MessageEvent me = new MessageEvent(EventType.JOB_ASSIGNED, job, networkModule.getNodeInfo());
        try {
            networkModule.send(master, me);
            showState("Job " + jobID + " assigned to " + master.getID());
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
            showState("Unable to send the job to " + master.getID() + ": " + ex.getMessage());
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    submitB.setEnabled(true);
                }
            });
        }
    }

    /**
     * The same layout a UserNode gives its jobs, with the staging folder in place of the job ID
     * folder.
     */
    private static void setDirectories(Job job) {
        Configuration conf = job.getConfiguration();
        String jobDir = conf.get("mapreduce.job.user.tmp.dir");
        conf.set("mapreduce.job.input.dir", jobDir + "input/");
        conf.set("mapreduce.job.inputsplit.dir", jobDir + "inputSplits/");
        conf.set("mapreduce.job.output.dir", jobDir + "output/");
        conf.set("mapreduce.job.jar.dir", jobDir + "jars/");
        if (conf.get("mapreduce.task.tmp.dir") == null) {
            conf.set("mapreduce.task.tmp.dir", jobDir + "tmp/");
        }
        if (conf.get("mapreduce.map.output.dir") == null) {
            conf.set("mapreduce.map.output.dir", conf.get("mapreduce.task.tmp.dir") + "map/output/");
        }
        if (conf.get("mapreduce.reduce.input.dir") == null) {
            conf.set("mapreduce.reduce.input.dir", conf.get("mapreduce.task.tmp.dir") + "reduce/input/");
        }
        if (conf.get("mapreduce.reduce.output.dir") == null) {
            conf.set("mapreduce.reduce.output.dir", conf.get("mapreduce.job.output.dir"));
        }
    }

    private void showState(final String text) {
        showEvent(text);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                stateLabel.setText(text);
            }
        });
    }

    private void showEvent(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                eventTA.append(text + "\n");
            }
        });
    }
}
