package bririRia.gui;

import bririRia.mapreduceModule.JobID;

public class JobIDRenderer {

    int idLenght;

    public JobIDRenderer(int idLenght) {
        this.idLenght = idLenght;
    }

    /**
     * Keeps the last idLenght characters of the job ID; shorter IDs are returned whole.
     */
    public String render(JobID jobID) {
        String id = jobID.toString();
        return id.substring(Math.max(0, id.length() - idLenght));
    }
}
