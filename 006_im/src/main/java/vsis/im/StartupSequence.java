/*
 * Keeps service providers in the order they were added, together with the key read from each
 * provider's public static SERVICE_NAME field. The list is handed out only as a read-only view.
 */
package vsis.im;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class StartupSequence {

    LinkedList services = new LinkedList();
    /**
     * Unmodifiable view of services that still shows later additions.
     */
    List pubServices = Collections.unmodifiableList(services);
           
    /**
     * Provider to key; looked up by the provider object itself.
     */
    HashMap serviceKeys = new HashMap();

    // Class logger
    private static Logger log =
        Logger.getLogger(StartupSequence.startupSequenceClass == null ?
            (startupSequenceClass = classForName("vsis.im.StartupSequence")) :
                StartupSequence.startupSequenceClass);
    
    public boolean addService(ServiceProvider provider) {
        try {
            Field field = null;
            
            try {
                // A missing field is not an error here: field stays null and the loop below tries
                // each directly implemented interface until one has it.
                field = provider.getClass().getField(
                        ServiceProviderManager.SERVICE_NAME_FIELD);
            }
            catch (NoSuchFieldException nsfe) {
            }
            
            Class[] itfs = provider.getClass().getInterfaces();
            for (int i = 0; i < itfs.length && field == null; i++) {
                try {
                    field = itfs[i].getField(
                            ServiceProviderManager.SERVICE_NAME_FIELD);
                }
                catch (NoSuchFieldException nsfe) {
                }
            } 

            // A provider without the field is neither keyed nor listed.
            if (field == null) {
                log.debug("Any service needs a SERVICE_NAME_KEY static field ["
                        + provider.getClass().getName() + "]");
                return false;
            }
            
            
            // Static field, so no instance is passed. A non-String value throws
            // ClassCastException, which is caught below and yields false.
            String key = (String) field.get(null);
            serviceKeys.put(provider, key);
            services.addLast(provider);
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
        
    }

    public List getServices() {
        return pubServices;
    }
    
    /**
     * Returns null for a provider that was never added.
     */
    public String getServiceKey(ServiceProvider service) {
        return (String) serviceKeys.get(service);
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }

    static Class startupSequenceClass;
  
}
