/*
 * Reads service class names, one per line, from the file named by the first argument or else from
 * the classpath resource conf/ServiceList, and instantiates each by reflection into a
 * StartupSequence. All services are created first, then each is initialized and registered in
 * ServiceProviderManager under its key, and only then is each started. A shutdown hook registered
 * before initialization stops them in reverse order. A failure in one service is logged and never
 * stops the loop for the others.
 */
package vsis.im;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Main {

    static final Logger log = Logger.getLogger(Main.class);
    
    public static void main(String[] args) throws Exception {

        //1.) Start Log4j-Service
        PropertyConfigurator.configure("conf/log4j.properties");
        
        log.debug("Start reading servicelist from file: conf/ServiceList");
        // Lines are kept in file order; that order later fixes the init and start order and,
        // reversed, the stop order.
        final LinkedList startupList = new LinkedList();
        BufferedReader reader = null;
        if (args.length > 0)
            reader = new BufferedReader(new FileReader(args[0]));
        else
            reader = new BufferedReader(new InputStreamReader(Thread.currentThread()
                    .getContextClassLoader().getResourceAsStream("conf/ServiceList")));
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                startupList.addLast(line);
            }
        }
        finally {
            // Closed in finally so the reader is released even when readLine throws.
            reader.close();
        }
        Iterator i = startupList.iterator();


        log.debug("Create the startup sequence");
        final StartupSequence serviceStartupSequence = new StartupSequence();

        while (i.hasNext()) {
            String className = null;
            try {
                className = (String) i.next();
                // The line must be the full name of a ServiceProvider class with a public
                // no-argument constructor. A class without a SERVICE_NAME field is left out of the
                // sequence, because addService then returns false and the result is ignored here.
                ServiceProvider sp = (ServiceProvider) Class.forName(className).newInstance();
                serviceStartupSequence.addService(sp);
            }
            catch (Exception e) {
                // Only this line is skipped; the remaining class names are still processed.
                log.error("Can not create instance for the class: " + className, e);
            }
        }


        // Shutdownhook to stop all services in reverse order (lastservice first)
        //ShutdownHook starten
        Thread shutdownHook = new Thread() {

            public void run() {
                // The iterator starts past the last element, so previous() walks backwards:
                // services A, B, C are stopped C, B, A.
                ListIterator j = serviceStartupSequence.getServices().listIterator(
                        serviceStartupSequence.getServices().size());
                while (j.hasPrevious()) {
                    ServiceProvider serviceProvider = (ServiceProvider) j.previous();
                    log.info("Stop service: " + serviceProvider.getClass().getName()
                            + "... ");
                    // Each stop has its own try, so one failing service does not keep the earlier
                    // ones from stopping.
                    try {
                        serviceProvider.stop();
                        log.info("Stopped service "
                                + serviceProvider.getClass().getName());
                    }
                    catch (Exception e) {
                        log.error(
                                "Failed stopping service "
                                        + serviceProvider.getClass().getName(), e);
                    }
                }
                log.info("Exit J.I.M! Bye!");
            }
        };
        // Registered before any init, so services are stopped on JVM exit even if init or start
        // fails partway, including those whose init failed.
        Runtime.getRuntime().addShutdownHook(shutdownHook);



        i = serviceStartupSequence.getServices().iterator();
        // Init all services in the correct order
        while (i.hasNext()) {
            ServiceProvider serviceProvider = (ServiceProvider) i.next();
            log.info("Init service: " + serviceProvider.getClass().getName() + "...");
            try {
                serviceProvider.init();
                // binding with the key taken from the SERVICE_NAME field
                String serviceKey = serviceStartupSequence.getServiceKey(serviceProvider);
                log.info("Binding under key: " + serviceKey + "; service: "
                        + serviceProvider);
                // Registration follows a successful init. Because every init finishes before any
                // start, a service's start can look up any other registered service by key. A
                // duplicate key replaces the earlier entry.
                ServiceProviderManager.getInstance()
                        .registerService(serviceProvider, serviceKey);
                log.info("Initialized service " + serviceProvider.getClass().getName());
            }
            catch (Exception e) {
                log.error("Failed initializing service "
                        + serviceProvider.getClass().getName(), e);
            }
        }


        //Start services
        i = serviceStartupSequence.getServices().iterator();
        // Runs only after the init loop; a failing start is logged and the next service is still
        // started.
        while (i.hasNext()) {
            ServiceProvider serviceProvider = (ServiceProvider) i.next();
            log.info("Start service: " + serviceProvider.getClass().getName() + "... ");
            try {
                serviceProvider.start();
                log.info("Started service " + serviceProvider.getClass().getName());
            }
            catch (Exception e) {
                log.error(
                        "Failed starting service "
                                + serviceProvider.getClass().getName(), e);
            }
        }
    }
}
