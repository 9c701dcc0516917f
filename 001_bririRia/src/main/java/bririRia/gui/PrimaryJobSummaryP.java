/*
 * Builds a one-row summary of a PrimaryJob: a shortened job ID, the job state, and progress bars
 * for the map and reduce phases, with a thin black line along the bottom. All values are read once
 * in the constructor, so the panel is a snapshot, and showing later progress needs a new panel.
 * initComponents must run before the labels and bars are filled, because it is what creates them.
 */
package bririRia.gui;

import bririRia.entity.PrimaryJob;

/**
 * Show a summary of a PrimaryJob
 */
public class PrimaryJobSummaryP extends javax.swing.JPanel {

    /**
     * Creates new form PrimaryJobSummaryP
     */
    public PrimaryJobSummaryP(PrimaryJob primaryJob) {
        // A matte border with insets top 0, left 0, bottom 1, right 0 draws a one-pixel line under
        // the row, which separates summaries stacked one above another.
        setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, java.awt.Color.BLACK));
        initComponents();
        JobIDRenderer jobIDRenderer = IDRendererFactory.getJobIDRenderer();

        // The leading space keeps the shortened ID off the panel's left edge.
        idLabel.setText(" " + jobIDRenderer.render(primaryJob.getJob().getJobID()));
        stateLabel.setText(primaryJob.getJobState().toString());

        // Progress is treated as a fraction and scaled to percent: 0.456 becomes 45.6 and the int
        // cast truncates it to 45. The bar's default range is 0 to 100, and values outside it are
        // clamped.
        mapProgressBar.setValue((int) (100 * primaryJob.getJob().getStatus().getMapProgress()));
        reduceProgressBar.setValue((int) (100 * primaryJob.getJob().getStatus().getReduceProgress()));
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        idLabel = new javax.swing.JLabel();
        stateLabel = new javax.swing.JLabel();
        javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
        mapProgressBar = new javax.swing.JProgressBar();
        javax.swing.JLabel jLabel2 = new javax.swing.JLabel();
        reduceProgressBar = new javax.swing.JProgressBar();

        jLabel1.setText("Map phase");

        // Paints the percentage text on the bar.
        mapProgressBar.setStringPainted(true);

        jLabel2.setText("Reduce phase");

        reduceProgressBar.setStringPainted(true);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, only the ID label grows from its default width of 116. The state label is
        // fixed at 120, and the groups are separated by 18-pixel gaps.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(idLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 116, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(stateLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(mapProgressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jLabel2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(reduceProgressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Every component sits in one parallel group, so they share a single row. The ID label's
        // preferred height is 20.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(mapProgressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addComponent(jLabel2)
            .addComponent(reduceProgressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                .addComponent(stateLabel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabel1, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addComponent(idLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 20, javax.swing.GroupLayout.PREFERRED_SIZE)
        );

        // Linking vertical sizes gives all six components the same height, the largest of their
        // preferred heights.
        layout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {idLabel, jLabel1, jLabel2, mapProgressBar, reduceProgressBar, stateLabel});

    }
    /**
     * Only these widgets are fields, because the constructor fills them. The phase captions stay
     * local to initComponents, since they never change.
     */
    private javax.swing.JLabel idLabel;
    private javax.swing.JProgressBar mapProgressBar;
    private javax.swing.JProgressBar reduceProgressBar;
    private javax.swing.JLabel stateLabel;
}
