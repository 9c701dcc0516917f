package bririRia.nodes;

import bririRia.mapreduceModule.Job;
import bririRia.nodeModule.UserNode;
import bririRia.test.nodeModule.JobFactory;

/**
 * A user node that submits the word count and the inverted index jobs (public calls of
 * UserNode and JobFactory) and prints "DONE <job name> <job ID>" as each completes.
 */
public class SubmitJobs {

    public static void main(String[] args) throws Exception {
        UserNode userNode = UserNode.createUserNode();
        submit(userNode, JobFactory.wordCount());
        submit(userNode, JobFactory.invertedIndex());
    }

    private static void submit(UserNode userNode, final Job job) {
        userNode.submit(job, new Runnable() {

            @Override
            public void run() {
                System.out.println("DONE " + job.getJobName() + " " + job.getJobID());
            }
        });
    }
}
