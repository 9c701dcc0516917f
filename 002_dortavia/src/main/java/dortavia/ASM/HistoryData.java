/*
 * Holds one recorded message for later replay: its coding ID, application ID, object ID,
 * destination, source name, source ID and up to two text bodies. The three constructors chain,
 * each shorter one filling the common fields. Any body that is not passed stays null.
 * HistoryManager reads the coding ID to decide how many bodies to resend: 1 sends none, 2 sends
 * body1, and 3 sends both.
 */
package dortavia.ASM;

public class HistoryData {
    
    private int CodingID;
    private int ApplicationID;
    private int ObjectID;
    private String destination;
    private String source;
    private String sourceID;
    /**
     * Set only by the seven- and eight-argument constructors or by its setter; otherwise null.
     */
    private String body1;
    private String body2;
    /**
     * History Data(CodingID, ApplicationID, ObjectID, Destination, sourcename, sourceID,)
     */
    public HistoryData(int c, int a, int o,String d, String s, String sID)
    {
        this.CodingID = c;
        this.ApplicationID = a;
        this.ObjectID = o;
        this.destination = d;
        this.source = s;
        this.sourceID = sID;
    }
    
    /**
     * Delegates the six shared fields to the first constructor, then adds body1.
     */
    public HistoryData(int c, int a, int o,String d, String s, String sID, String b1)
    {
        this(c, a, o, d, s, sID);
        this.body1 = b1;
    }
    
    public HistoryData(int c, int a, int o,String d, String s, String sID, String b1, String b2)
    {
        // Reuses the seven-argument constructor so that body1 and the shared fields are filled
        // before body2.
        this(c, a, o, d, s, sID, b1);
        this.body2 = b2;
    }
    
    /**
     * SetterGetter Section
     */   
    public void setCodingID(int c)
    {
        // The coding ID and the set bodies should agree, because with coding ID 2 or 3
        // HistoryManager passes the bodies as they stand, null included.
        this.CodingID = c;
    }
    
    public int getCodingID()
    {
        return this.CodingID;
    }
    
    public void setApplicationID(int a)
    {
        this.ApplicationID = a;
    }
    
    public int getApplicationID()
    {
        return this.ApplicationID;
    }
    
    public void setObjectID(int o)
    {
        this.ObjectID = o;
    }
    
    public int getObjectID()
    {
        return this.ObjectID;
    }
    
    public void setDestination(String d)
    {
        this.destination = d;
    }
    
    public String getDestination()
    {
        return this.destination;
    }
    
    public void setSource(String s)
    {
        this.source = s;
    }
    
    public String getSource()
    {
        return this.source;
    }
    
    public void setSourceID(String sid)
    {
        this.sourceID = sid;
    }
    
    public String getSourceID()
    {
        return this.sourceID;
    }
    
    public void setBody1(String b1)
    {
        this.body1 = b1;
    }
    
    public String getBody1()
    {
        return this.body1;
    }
    
    public void setBody2(String b2)
    {
        this.body2 = b2;
    }
    
    public String getBody2()
    {
        return this.body2;
    }
}
