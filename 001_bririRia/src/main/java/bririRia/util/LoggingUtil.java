package bririRia.util;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggingUtil {

    /**
     * sets logging levels based on the properties values
     */
    public static void setLogging() {
        Properties p = BririRiaConfig.getConfiguration();
        String loggingLevel = p.getProperty(BririRiaConfig.LOGGING_LEVEL, "WARNING");
        String JXTAloggingLevel = p.getProperty(BririRiaConfig.JXTA_LOGGING, "SEVERE");

        setLogging(loggingLevel, JXTAloggingLevel);
    }

    /**
     * imposta il logging level globale al livello specificato
     *
     * @param loggingLevel livello di logging desiderato
     */
    public static void setLogging(String loggingLevel, String JXTALoggingLevel) {


        Logger.getLogger("").setLevel(Level.parse(loggingLevel));
        for (java.util.logging.Handler handler : Logger.getLogger("").getHandlers()) {
            handler.setLevel(Level.parse(loggingLevel));
        }
        //configure JXTA logger
        System.setProperty(BririRiaConfig.JXTA_LOGGING, JXTALoggingLevel);
        System.setProperty("net.ixnerix.level", JXTALoggingLevel);

    }

    /**
     *
     * @param iterable la struttura di cui si vuole avere l'elenco degli elementi
     * ad uno ad uno
     * @return una String con gli elementi di iterable suddivisi uno per ogni
     * riga
     */
    public static String elementByLine(Iterable iterable) {
        StringBuilder sb = new StringBuilder();
        for (Object object : iterable) {
            sb.append(object);
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Create a formatted listing of the elements contained in the map
     *
     * @param <K> the class of the map keys
     * @param <V> the class of the map values
     * @param map the map to be represented
     * @return a StringBuilder with the pretty print of the map
     */
    public static <K, V> StringBuilder elementByLine(Map<K, V> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            sb.append(entry.getKey());
            if (entry.getValue() instanceof Iterable) {
                Iterable value = (Iterable) entry.getValue();

                int count = 0;
                StringBuilder sb2 = new StringBuilder();
                for (Object object : value) {
                    count++;
                    sb2.append("\t").append(object).append("\n");
                }

                sb.append(":").append(count).append("\n");
                sb.append(sb2);
            } else {
                sb.append(" ").append(entry.getValue()).append("\n");
            }
        }
        return sb;
    }

    /**
     * creates a list containing the stacktrace elements
     *
     * @param stackTrace the stackTrace to be formatted
     * @return the stacktrace formatted in a line for element manner
     */
    public static String listStackTrace(StackTraceElement[] stackTrace) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement stackTraceElement : stackTrace) {
            sb.append(stackTraceElement.toString());
            sb.append("\n");
        }
        return sb.toString();
    }
}
