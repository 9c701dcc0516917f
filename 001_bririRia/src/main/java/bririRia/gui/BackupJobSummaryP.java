/*
 * Builds a one-row Swing panel summarising a BackupJob: its rendered job ID, its state, and map
 * and reduce progress as percentages. The constructor draws the row border, creates the components
 * through initComponents, then fills them once from the job. The fields are private and are
 * written only in the constructor, so the panel shows a snapshot; new values need a new panel.
 */
package bririRia.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import bririRia.entity.BackupJob;

public class BackupJobSummaryP extends JPanel {

    private JLabel idLabel;
    private JProgressBar mapProgressBar;
    private JProgressBar reduceProgressBar;
    private JLabel stateLabel;

    public BackupJobSummaryP(BackupJob backupJob) {
        // Insets of 0,0,1,0 draw a one-pixel black line along the bottom edge only.
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
        // Must run before the setText calls below, because it is what creates the labels and
        // progress bars; otherwise they would be null.
        initComponents();

        JobIDRenderer jobIDRenderer = IDRendererFactory.getJobIDRenderer();


        // The leading space keeps the ID text off the panel's left edge.
        idLabel.setText(" " + jobIDRenderer.render(backupJob.getJob().getJobID()));
        stateLabel.setText(backupJob.getJobState().toString());
        // Progress is scaled by 100 and truncated by the cast, so a map progress of 0.425 shows as
        // 42 on a bar with the default 0 to 100 range.
        mapProgressBar.setValue((int)(backupJob.getJob().getStatus().getMapProgress() * 100f));
        reduceProgressBar.setValue((int)(backupJob.getJob().getStatus().getReduceProgress() * 100f));

    }




    /**
     * Caption labels are locals because their text never changes; only the four value components
     * are fields.
     */
    private void initComponents() {

        idLabel = new JLabel();
        stateLabel = new JLabel();
        JLabel jLabel1 = new JLabel();
        mapProgressBar = new JProgressBar();
        JLabel jLabel2 = new JLabel();
        reduceProgressBar = new JProgressBar();

        jLabel1.setText("Map phase");

        // String painting makes the bar print its percentage as text.
        mapProgressBar.setStringPainted(true);

        jLabel2.setText("Reduce phase");

        reduceProgressBar.setStringPainted(true);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(idLabel, GroupLayout.DEFAULT_SIZE, 113, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(stateLabel, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(mapProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jLabel2)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(reduceProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mapProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(jLabel2)
            .addComponent(reduceProgressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addComponent(idLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                .addComponent(stateLabel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Linking the vertical size gives all six components the same height, so the row's labels
        // and bars line up.
        layout.linkSize(SwingConstants.VERTICAL, new Component[] {idLabel, jLabel1, jLabel2, mapProgressBar, reduceProgressBar, stateLabel});

    }
}
