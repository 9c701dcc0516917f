/*
 * Swing panel that shows a fixed, hard-coded JTree inside a scroll pane, built once by the
 * generated initComponents called from the constructor. The tree has a "root" node with "ftp_root"
 * under it. Two job-labelled nodes sit under "ftp_root": one holds four colour leaves and the
 * other holds input, jars, inputSplits and output. A third job-labelled node hangs directly under
 * "root". Nothing updates the model after construction.
 */
package bririRia.test;

import javax.swing.tree.DefaultMutableTreeNode;

public class JTreeDiTest extends javax.swing.JPanel {

    /** Creates new form JTreeDiTest */
    public JTreeDiTest() {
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

        // Style 0 is plain, so the tree text is drawn in plain 14-point Tahoma.
        jTree1.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        DefaultMutableTreeNode defaultMutableTreeNode1 = new DefaultMutableTreeNode("root");
        DefaultMutableTreeNode defaultMutableTreeNode2 = new DefaultMutableTreeNode("ftp_root");
        DefaultMutableTreeNode defaultMutableTreeNode3 = new DefaultMutableTreeNode("job_urn:jxta:cbid-59616261646162614A78746150325033CFEF604625C381B4A05D08958ED446B103_0000");
        DefaultMutableTreeNode defaultMutableTreeNode4 = new DefaultMutableTreeNode("blue");
        // One variable is reused for every leaf. Each leaf is added to its parent before the
        // variable is reassigned, so reassigning it does not affect nodes already in the tree.
        defaultMutableTreeNode3.add(defaultMutableTreeNode4);
        defaultMutableTreeNode4 = new DefaultMutableTreeNode("violet");
        defaultMutableTreeNode3.add(defaultMutableTreeNode4);
        defaultMutableTreeNode4 = new DefaultMutableTreeNode("red");
        defaultMutableTreeNode3.add(defaultMutableTreeNode4);
        defaultMutableTreeNode4 = new DefaultMutableTreeNode("yellow");
        defaultMutableTreeNode3.add(defaultMutableTreeNode4);
        // The first job node is attached to ftp_root only after all four of its leaves have been
        // added. Because of this, the reused variable can then move on to the second job.
        defaultMutableTreeNode2.add(defaultMutableTreeNode3);
        defaultMutableTreeNode3 = new DefaultMutableTreeNode("job_urn:jxta:cbid-59616261646162614A787461503250331397364986350888882C3ED86746365003_0001");
        defaultMutableTreeNode4 = new DefaultMutableTreeNode("input");
        defaultMutableTreeNode3.add(defaultMutableTreeNode4);
        defaultMutableTreeNode4 = new DefaultMutableTreeNode("jars");
        defaultMutableTreeNode3.add(defaultMutableTreeNode4);
        defaultMutableTreeNode4 = new DefaultMutableTreeNode("inputSplits");
        defaultMutableTreeNode3.add(defaultMutableTreeNode4);
        defaultMutableTreeNode4 = new DefaultMutableTreeNode("output");
        defaultMutableTreeNode3.add(defaultMutableTreeNode4);
        defaultMutableTreeNode2.add(defaultMutableTreeNode3);
        // ftp_root joins the root only once both job subtrees are complete.
        defaultMutableTreeNode1.add(defaultMutableTreeNode2);
        // The reused variable now holds a third job node. It is added to the root, not to
        // ftp_root, so it appears as a sibling of ftp_root with no children.
        defaultMutableTreeNode2 = new DefaultMutableTreeNode("job_urn_jxta_cbid-59616261646162614A787461503250331397364986350888882C3ED86746365003_0003");
        defaultMutableTreeNode1.add(defaultMutableTreeNode2);
        // The tree model wraps the root node, and JTree displays the root by default, so "root" is
        // the top visible row.
        jTree1.setModel(new javax.swing.tree.DefaultTreeModel(defaultMutableTreeNode1));
        jScrollPane1.setViewportView(jTree1);

        // GroupLayout is used with a single component per axis. Horizontally the scroll pane keeps
        // its preferred width. Vertically it is fixed at a preferred height of 275 pixels, so the
        // tree scrolls inside that height.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 275, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTree jTree1;
    // End of variables declaration//GEN-END:variables

}
