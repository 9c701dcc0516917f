/*
 * Submits one sorter job built by JobFactory to a newly created UserNode. A JobCompletionAction is
 * registered to run when the job completes. count tracks jobs still pending: it is raised before
 * each submit in main and lowered in the callback, and the process exits when it reaches zero.
 * SorterChain is an alternative callback that submits a second sorter whose inputs are the first
 * job's output files; main does not use it.
 */
package bririRia.test;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import bririRia.fs.FileSystemView;
import bririRia.mapreduceModule.Job;
import bririRia.mapreduceModule.input.TextFileInputFormat;
import bririRia.nodeModule.UserNode;
import bririRia.test.nodeModule.JobFactory;

public class UserNodeJobSubmission {
    static int count = 0;

    public static void main(String args[]) throws Exception{
        UserNode userNode = UserNode.createUserNode();

        Job sorter1 = JobFactory.sorter();
        sorter1.setJobName("Sorter 2");

        // The counter is raised before submit. This way, a completion callback that runs quickly
        // still finds count at 1, brings it to 0, and exits. Raising it afterwards could leave it
        // at -1, and the process would never exit.
        count++;
        userNode.submit(sorter1, new JobCompletionAction(sorter1));
    }

    private static class JobCompletionAction implements Runnable {

        Job job;
        long startTime = 0;

        public JobCompletionAction(Job job){
            this.job = job;
            // The start time is taken in the constructor, just before submit, so the measured
            // duration includes submission.
            startTime = System.currentTimeMillis();
        }

        public void run() {
            long duration = System.currentTimeMillis() - startTime;

            // Integer division truncates to whole minutes; for example, 150000 ms gives 2 min. The
            // dialog is modal, so the counter drops only after the user closes it.
            JOptionPane.showMessageDialog(null,
                      "Job\n"
                    + "id=" + job.getJobID() + "\n"
                    + "name=" + job.getJobName() + "\n"
                    + "completed with success. Duration " + ((duration / 1000 / 60) + " min"),
                    "Job completed", JOptionPane.INFORMATION_MESSAGE);

            UserNodeJobSubmission.count--;
            if(UserNodeJobSubmission.count == 0){
                System.exit(0);
            }
        }
    }

    private static class SorterChain implements Runnable {

        Job job;
        UserNode userNode;

        public SorterChain(Job sorter, UserNode userNode){
            this.job = sorter;
            this.userNode = userNode;
        }

        public void run() {
            try {
                JOptionPane.showMessageDialog(null,
                      "Job\n"
                    + "id=" + job.getJobID() + "\n"
                    + "name=" + job.getJobName() + "\n"
                    + "completed with success, submitting next job",
                    "Job completed", JOptionPane.INFORMATION_MESSAGE);

                Job sorter2 = JobFactory.chainSorter();
                
                FileSystemView fsv = userNode.getFileSystemView();
                // The output directory is read from the "mapreduce.job.output.dir" setting and
                // resolved through the node's FileSystemView.
                File jobOutputDir = fsv.createFile(job.getConfiguration().get("mapreduce.job.output.dir"));

                // Every file in the first job's output directory becomes a local input path of the
                // chained sorter. The second job therefore sorts the first job's output.
                for (File outputFile : jobOutputDir.listFiles()) {
                    TextFileInputFormat.addLocalInputPath(sorter2, outputFile.getPath());
                }


                // The chained job gets a JobCompletionAction, so finishing it shows the dialog and
                // lowers the shared counter.
                userNode.submit(sorter2, new JobCompletionAction(sorter2));
            } catch (IllegalStateException ex) {
                Logger.getLogger(UserNodeJobSubmission.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IOException ex) {
                Logger.getLogger(UserNodeJobSubmission.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InterruptedException ex) {
                Logger.getLogger(UserNodeJobSubmission.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(UserNodeJobSubmission.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
