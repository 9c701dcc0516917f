package bririRia.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import bririRia.entity.BackupJob;
import bririRia.entity.PrimaryJob;
import bririRia.impl.nodeModule.NodeModuleImpl;
import bririRia.nodeModule.nodeFsm.NodeFSM;

/**
 * Main window of a node. The upper part holds the tabs "Network" (the NetPanel of the node) and
 * "Jobs" (one summary row per primary and backup job of the node; a click on a backup job opens
 * its BackupJobViewer), the lower part the LogPanel. The window is shown at once with the log;
 * the node's tabs are filled by setNodeModule once the node is built.
 */
public class GUIFrame extends JFrame {

    private NodeModuleImpl nodeModule;
    private NetPanel netPanel;
    private JobsPanel jobsPanel;
    private final GUIUpdater updater;
    private final JTabbedPane tabbedPane;
    private final JSplitPane splitPane;

    public GUIFrame(LogPanel logPanel) {
        setTitle("BririRia");
        setIconImage(Resource.getInstance().getImageIcon("logo.jpg").getImage());
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        tabbedPane = new JTabbedPane();
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabbedPane, logPanel);
        splitPane.setResizeWeight(0.7);
        getContentPane().add(splitPane, BorderLayout.CENTER);
        setSize(820, 860);
        Locator.locateCenter(this);

        updater = new GUIUpdater();
        updater.start();
        setVisible(true);
    }

    /**
     * Builds the node's panels. The NetPanel is registered both as a listener of the network
     * module's events (new, closed and crashed connections) and as an Updatable.
     */
    public void setNodeModule(NodeModuleImpl nodeModule) {
        this.nodeModule = nodeModule;
        netPanel = new NetPanel(nodeModule, this);
        nodeModule.getNetworkModule().addEventListener(netPanel);
        jobsPanel = new JobsPanel();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                tabbedPane.addTab("Network", netPanel);
                tabbedPane.addTab("Jobs", new JScrollPane(jobsPanel));
                // Wide and high enough for the whole network panel, with the log below it.
                Dimension netSize = tabbedPane.getPreferredSize();
                setSize(Math.max(getWidth(), netSize.width + 20), netSize.height + 300);
                splitPane.setDividerLocation(netSize.height);
                validate();
            }
        });
        updater.addUpdatable(netPanel);
        updater.addUpdatable(jobsPanel);
    }

    public GUIUpdater getUpdater() {
        return updater;
    }

    /**
     * Lists a fresh summary of every primary and backup job of the node at each update, since the
     * summary panels read their values only once.
     */
    private class JobsPanel extends JPanel implements Updatable {

        private final JPanel primaryJobsP = new JPanel();
        private final JPanel backupJobsP = new JPanel();

        JobsPanel() {
            primaryJobsP.setLayout(new BoxLayout(primaryJobsP, BoxLayout.Y_AXIS));
            primaryJobsP.setBorder(BorderFactory.createTitledBorder("Primary jobs"));
            backupJobsP.setLayout(new BoxLayout(backupJobsP, BoxLayout.Y_AXIS));
            backupJobsP.setBorder(BorderFactory.createTitledBorder("Backup jobs (click to open)"));
            // Both lists keep their preferred height, at the top of the tab.
            JPanel lists = new JPanel(new BorderLayout());
            lists.add(primaryJobsP, BorderLayout.NORTH);
            lists.add(backupJobsP, BorderLayout.SOUTH);
            setLayout(new BorderLayout());
            add(lists, BorderLayout.NORTH);
        }

        @Override
        public boolean noMoreUpdate() {
            return false;
        }

        @Override
        public void update() {
            final NodeFSM nodeFSM = nodeModule.getNodeFSM();
            final LinkedList<PrimaryJob> primaryJobs = new LinkedList<>();
            final LinkedList<BackupJob> backupJobs = new LinkedList<>();
            // The job lists are changed by the node FSM while it holds its own monitor.
            synchronized (nodeFSM) {
                primaryJobs.addAll(nodeModule.getPrimaryJobList());
                backupJobs.addAll(nodeModule.getBackupJobList());
            }
            final LinkedList<Component> primaryRows = new LinkedList<>();
            for (PrimaryJob primaryJob : primaryJobs) {
                primaryRows.add(new PrimaryJobSummaryP(primaryJob));
            }
            final LinkedList<Component> backupRows = new LinkedList<>();
            for (final BackupJob backupJob : backupJobs) {
                BackupJobSummaryP row = new BackupJobSummaryP(backupJob);
                row.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        BackupJobViewer.show(backupJob, nodeFSM, GUIFrame.this);
                    }
                });
                backupRows.add(row);
            }
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    primaryJobsP.removeAll();
                    for (Component row : primaryRows) {
                        primaryJobsP.add(row);
                    }
                    backupJobsP.removeAll();
                    for (Component row : backupRows) {
                        backupJobsP.add(row);
                    }
                    revalidate();
                    repaint();
                }
            });
        }
    }
}
