/*
 * Swing panel that shows a fixed, hard-coded JTree of job folders in a scroll pane, built once by
 * the generated initComponents called from the constructor. "ftp_root" is the tree's root and has
 * five job-labelled children. The first job holds a single "blue" leaf, and each of the other four
 * holds a single "input" leaf. The model is set once and never changed afterwards.
 */
package bririRia.test;

import javax.swing.tree.DefaultMutableTreeNode;

public class JTreeListaJOb extends javax.swing.JPanel {

    /** Creates new form JTreeListaJOb */
    public JTreeListaJOb() {
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jTree1 = new javax.swing.JTree();

        // Style 0 means plain, so the nodes are rendered in plain 14-point Tahoma.
        jTree1.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        DefaultMutableTreeNode defaultMutableTreeNode1 = new DefaultMutableTreeNode("ftp_root");
        DefaultMutableTreeNode defaultMutableTreeNode2 = new DefaultMutableTreeNode("job_urn:jxta:cbid-59616261646162614A78746150325033CFEF604625C381B4A05D08958ED446B103_0000");
        DefaultMutableTreeNode defaultMutableTreeNode3 = new DefaultMutableTreeNode("blue");
        // Two variables are reused throughout. One holds the current job node and the other its
        // single leaf. Each leaf is attached to its job, and the job to ftp_root, before either
        // variable is reassigned, so earlier nodes stay intact.
        defaultMutableTreeNode2.add(defaultMutableTreeNode3);
        defaultMutableTreeNode1.add(defaultMutableTreeNode2);
        defaultMutableTreeNode2 = new DefaultMutableTreeNode("job_urn:jxta:cbid-59616261646162614A787461503250331397364986350888882C3ED86746365003_0001");
        defaultMutableTreeNode3 = new DefaultMutableTreeNode("input");
        defaultMutableTreeNode2.add(defaultMutableTreeNode3);
        defaultMutableTreeNode1.add(defaultMutableTreeNode2);
        // This and the following job labels use underscores where the first two use colons; they
        // are displayed exactly as written.
        defaultMutableTreeNode2 = new DefaultMutableTreeNode("job_urn_jxta_cbid-59616261646162614A787461503250331397364986350888882C3ED86746365003_0002");
        defaultMutableTreeNode3 = new DefaultMutableTreeNode("input");
        defaultMutableTreeNode2.add(defaultMutableTreeNode3);
        defaultMutableTreeNode1.add(defaultMutableTreeNode2);
        defaultMutableTreeNode2 = new DefaultMutableTreeNode("job_urn_jxta_cbid-59616261646162614A787461503250331397364986350888882C3ED86746365003_0003");
        defaultMutableTreeNode3 = new DefaultMutableTreeNode("input");
        defaultMutableTreeNode2.add(defaultMutableTreeNode3);
        defaultMutableTreeNode1.add(defaultMutableTreeNode2);
        defaultMutableTreeNode2 = new DefaultMutableTreeNode("job_urn_jxta_cbid-59616261646162614A787461503250331B8258FC8579BAF054F031B76434FE6003_0000");
        defaultMutableTreeNode3 = new DefaultMutableTreeNode("input");
        defaultMutableTreeNode2.add(defaultMutableTreeNode3);
        defaultMutableTreeNode1.add(defaultMutableTreeNode2);
        defaultMutableTreeNode2 = new DefaultMutableTreeNode("job_urn_jxta_cbid-59616261646162614A78746150325033D219C662C577699DBB4FE4C80B4DFBA703_0001");
        defaultMutableTreeNode3 = new DefaultMutableTreeNode("input");
        defaultMutableTreeNode2.add(defaultMutableTreeNode3);
        defaultMutableTreeNode1.add(defaultMutableTreeNode2);
        // ftp_root itself becomes the model root and the top visible row, unlike the sibling
        // panel, which wraps ftp_root under a separate root node.
        jTree1.setModel(new javax.swing.tree.DefaultTreeModel(defaultMutableTreeNode1));
        jScrollPane1.setViewportView(jTree1);

        // The layout holds one component. The scroll pane keeps its preferred width and has a
        // preferred height of 157 pixels, so the six visible rows must fit in that height or
        // scroll.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 157, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTree jTree1;
    // End of variables declaration//GEN-END:variables

}
