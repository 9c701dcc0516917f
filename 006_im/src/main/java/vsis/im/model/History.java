package vsis.im.model;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.Vector;

import vsis.im.model.message.Message;

/**
 * Verwaltet die Nachrichten f&uuml;r einen Buddy.
 * 
 * @see vsis.im.model.message.Message
 * @see vsis.im.model.Buddy 
 */
public class History implements Serializable {

    /**
     * serialVersionUID f&uuml;r Serializable.
     */
    static final long serialVersionUID = -7669406265565949305L;

    /**
     * Die History der Nachrichten.
     * <p>
     * Die eigentliche History besteht aus einer Liste von Messages.
     */
    private LinkedList history = new LinkedList();

    public History() {
    }

    /**
     * Methode um Nachrichten in die History aufzunehmen.
     * <p>
     * Es wird eine Länge von 100 Elementen umgesetzt.
     * 
     * @param message
     *            Die Nachricht die hinzugef&uuml;gt werden soll.
     */
    public void addToHistory(Message message) {
        // Keeps at most 100 messages; adding the 101st drops the oldest.
        if (history.size() >= 100) {
            history.remove(0);
        }
        history.addLast(message);
    }

    /**
     * Liefert die lastCount letzten Nachrichten aus der History zur&uuml;ck.
     * 
     * @param lastCount
     *            Die Anzahl der Nachrichten.
     * @return Enumeration mit den letzten Nachrichten.
     */
    public Enumeration getMessages(int lastCount) {
        int size = history.size();
        // A lastCount larger than the history returns everything. A negative one puts start past
        // the end and returns nothing.
        int start = size - lastCount;
        if (start < 0) start = 0;
        // The messages are copied into a Vector, so later changes to the history do not affect the
        // returned Enumeration.
        Vector v = new Vector();
        for (int i = start; i < size; i++) {
            v.addElement(history.get(i));
        }
        return v.elements();
    }

    /**
     * Methode um die Historys der Mesages zu l&ouml;schen.
     * <p>
     * Es werden keine &Auml;nderungen an Messages gemeldet.
     */
    public void clearHistory() {
        history = new LinkedList();
    }
}
