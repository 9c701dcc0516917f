package bririRia.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.ListModel;

import bririRia.impl.nodeModule.NodeModuleImpl;
import bririRia.networkModule.ConnectionIF;
import bririRia.networkModule.NodeInfo;
import bririRia.nodeModule.NodeModuleStarter;
import bririRia.nodeModule.nodeFsm.NodeState;
import bririRia.test.networkModule.Edge_Node_GUI;
import bririRia.test.networkModule.ListViewer;
import bririRia.test.nodeModule.JobSubmissionTest;

/**
 * A user in front of one program of this module, run in this process with its windows: it prints
 * what the windows show (one line each time a value changes) and acts on them as told by the
 * lines of its standard input. The tests read the printed lines.
 * <p>
 * args: <code>node</code> (NodeModuleStarter, window GUIFrame), <code>edge</code> (Edge_Node_GUI,
 * window GUI) or <code>submit</code> (JobSubmissionTest, window JobSubmissionFrame; it submits to
 * the first master listed and confirms the completion dialog). With <code>openBackups</code> after
 * <code>node</code>, each backup job listed is opened in its BackupJobViewer.
 * <p>
 * Commands: <code>force STATE</code>, <code>connect NODEID</code>, <code>send</code>,
 * <code>close</code>, <code>pub ROLE</code>, <code>click BUTTONFIELD</code>.
 */
public class WindowScript {

    private static final Map<String, String> shown = new HashMap<String, String>();
    private static final Set<Window> seenWindows = new HashSet<Window>();
    private static final Set<Object> opened = new HashSet<Object>();
    private static Object panel;

    public static void main(String[] args) throws Exception {
        String mode = args[0];
        final boolean openBackups = args.length > 1 && args[1].equals("openBackups");
        if (mode.equals("node")) {
            NodeModuleStarter.main(new String[0]);
        } else if (mode.equals("edge")) {
            Thread t = new Thread(() -> Edge_Node_GUI.main(new String[0]));
            t.setDaemon(true);
            t.start();
        } else {
            JobSubmissionTest.main(new String[0]);
        }
        Thread commands = new Thread(() -> readCommands());
        commands.setDaemon(true);
        commands.start();
        while (true) {
            EventQueue.invokeAndWait(() -> {
                try {
                    look(mode, openBackups);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
            Thread.sleep(300);
        }
    }

    private static void readCommands() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            String line;
            while ((line = in.readLine()) != null) {
                final String[] cmd = line.trim().split(" ");
                EventQueue.invokeAndWait(() -> {
                    try {
                        act(cmd);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                });
                say("DONE", line.trim());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void act(String[] cmd) throws Exception {
        switch (cmd[0]) {
            case "force":
                ((JComboBox) get(panel, "stateCB")).setSelectedItem(NodeState.StateName.valueOf(cmd[1]));
                click("stateChangeB");
                break;
            case "connect":
                if (select((JList) get(panel, "slaveJList"), cmd[1])) {
                    click("slaveConnectB");
                } else if (select((JList) get(panel, "masterJList"), cmd[1])) {
                    click("masterConnectB");
                }
                break;
            case "send":
                ((JList) get(panel, "activeConnectionJList")).setSelectedIndex(0);
                click("sendB");
                break;
            case "close":
                ((JList) get(panel, "activeConnectionJList")).setSelectedIndex(0);
                click("disconnectB");
                break;
            case "pub":
                ((JComboBox) get(panel, "roleCB")).setSelectedItem(cmd[1]);
                click("changeB");
                break;
            case "click":
                click(cmd[1]);
                break;
        }
    }

    private static void click(String button) throws Exception {
        ((AbstractButton) get(panel, button)).doClick();
    }

    private static boolean select(JList list, String id) {
        ListModel model = list.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            Object o = model.getElementAt(i);
            if (o != null && ((NodeInfo) o).getID().equals(id)) {
                list.setSelectedIndex(i);
                return true;
            }
        }
        return false;
    }

    private static void look(String mode, boolean openBackups) throws Exception {
        for (Window w : Window.getWindows()) {
            if (!w.isShowing()) {
                continue;
            }
            if (seenWindows.add(w)) {
                say("WINDOW", w.getClass().getSimpleName() + " " + title(w));
            }
            if (w instanceof GUIFrame) {
                lookGUIFrame((GUIFrame) w, openBackups);
            } else if (w instanceof GUI) {
                panel = w;
                show("ID", ((NodeModuleImpl) get(w, "nodeModule")).getNodeID());
                lookNetwork(w);
            } else if (w instanceof JobSubmissionFrame) {
                lookSubmission((JobSubmissionFrame) w);
            } else if (w instanceof ListViewer) {
                show("LIST " + title(w), ids((JList) find(w, JList.class)));
            } else if (w instanceof JDialog) {
                JOptionPane pane = (JOptionPane) find(w, JOptionPane.class);
                if (pane != null) {
                    say("DIALOG", String.valueOf(pane.getMessage()));
                    pane.setValue(JOptionPane.OK_OPTION);
                }
            } else if (w instanceof JFrame && ((JFrame) w).getContentPane() instanceof BackupJobViewer) {
                BackupJobViewer v = (BackupJobViewer) ((JFrame) w).getContentPane();
                show("VIEWER " + title(w), text(v, "stateLabel") + " map=" + progress(v, "mapProgressBar")
                        + " reduce=" + progress(v, "reduceProgressBar") + " tasks=" + text(v, "submittedTasksL")
                        + " success=" + text(v, "successfullTaskL"));
            }
        }
    }

    private static String title(Window w) {
        return w instanceof Frame ? ((Frame) w).getTitle() : "";
    }

    private static void lookGUIFrame(GUIFrame frame, boolean openBackups) throws Exception {
        show("TITLE", frame.getTitle());
        Object netPanel = get(frame, "netPanel");
        if (netPanel == null) {
            return;
        }
        show("ID", ((NodeModuleImpl) get(frame, "nodeModule")).getNodeID());
        panel = netPanel;
        lookNetwork(netPanel);
        Container jobs = (Container) get(frame, "jobsPanel");
        for (String list : new String[]{"primaryJobsP", "backupJobsP"}) {
            Container rows = (Container) get(jobs, list);
            List<String> summaries = new ArrayList<String>();
            for (Component row : rows.getComponents()) {
                summaries.add(text(row, "idLabel").trim() + " " + text(row, "stateLabel") + " map="
                        + progress(row, "mapProgressBar") + " reduce=" + progress(row, "reduceProgressBar"));
                if (openBackups && row instanceof BackupJobSummaryP && opened.add(text(row, "idLabel"))) {
                    row.dispatchEvent(new MouseEvent(row, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
                }
            }
            show(list.equals("primaryJobsP") ? "PRIMARY" : "BACKUP", String.join(" | ", summaries));
        }
    }

    private static void lookNetwork(Object netPanel) throws Exception {
        show("STATE", text(netPanel, "currentStateL"));
        show("SLAVES", ids((JList) get(netPanel, "slaveJList")));
        show("MASTERS", ids((JList) get(netPanel, "masterJList")));
        show("CONNECTIONS", ids((JList) get(netPanel, "activeConnectionJList")));
    }

    private static void lookSubmission(JobSubmissionFrame frame) throws Exception {
        show("SUBMISSION", text(frame, "stateLabel"));
        JList masters = (JList) find(frame, JList.class);
        JButton submit = (JButton) get(frame, "submitB");
        if (masters.getModel().getSize() > 0 && masters.getModel().getElementAt(0) != null
                && submit.isEnabled() && opened.add(submit)) {
            masters.setSelectedIndex(0);
            submit.doClick();
        }
    }

    private static String ids(JList list) {
        List<String> ids = new ArrayList<String>();
        ListModel model = list.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            Object o = model.getElementAt(i);
            if (o instanceof NodeInfo) {
                ids.add(((NodeInfo) o).getID());
            } else if (o instanceof ConnectionIF) {
                ids.add(((ConnectionIF) o).getRemoteNodeInfo().getID());
            } else if (o != null) {
                ids.add(o.toString());
            }
        }
        Collections.sort(ids);
        return String.join(",", ids);
    }

    private static String text(Object o, String label) throws Exception {
        return ((JLabel) get(o, label)).getText();
    }

    private static int progress(Object o, String bar) throws Exception {
        return ((JProgressBar) get(o, bar)).getValue();
    }

    private static Component find(Container c, Class<?> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void show(String what, String value) {
        if (!value.equals(shown.put(what, value))) {
            say(what, value);
        }
    }

    private static synchronized void say(String what, String value) {
        System.out.println(what + " " + value);
        System.out.flush();
    }
}
