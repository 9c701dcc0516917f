/*
 * Round-trips a MessageEvent that carries an empty HashMap from TaskID to TreeSet of JobTask
 * through a temporary file. An object stream writes it, another reads it back, and then the file
 * is deleted. The test passes if neither step throws; the object read back is not otherwise
 * checked.
 */
package bririRia.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import bririRia.entity.JobTask;
import bririRia.mapreduceModule.TaskID;
import bririRia.nodeModule.event.EventType;
import bririRia.nodeModule.event.MessageEvent;

public class ObjectSerializationTest {

    public static void main(String[] args) throws Exception{
        File f = File.createTempFile("ciao", "ciao");
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(f));

        Map<TaskID, TreeSet<JobTask>> successfullMapTaskAttempt = new HashMap<TaskID, TreeSet<JobTask>>();

        // The Map interface does not extend Serializable, so the cast relies on the runtime
        // HashMap being serializable. Because the map is empty, no TaskID or JobTask instance is
        // actually serialized.
        MessageEvent me = new MessageEvent(EventType.JOB_UPDATE, (Serializable) successfullMapTaskAttempt);
        oos.writeObject(me);
        oos.close();

        ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
        MessageEvent red = (MessageEvent) ois.readObject();
        ois.close();
        f.delete();
    }

}
