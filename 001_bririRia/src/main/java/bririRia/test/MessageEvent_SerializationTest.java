/*
 * Checks that a MessageEvent survives an object-stream round trip over a local TCP socket. A
 * server thread accepts one connection on localhost and hands it to a Listener, which prints the
 * type and first parameter of each event it reads. After a pause, the main thread connects and
 * starts a Sender, which writes a JOB_UPDATE event every three seconds. On each side, the
 * ObjectOutputStream is created before the ObjectInputStream. This order is required because the
 * ObjectInputStream constructor blocks until it reads the header that the peer's
 * ObjectOutputStream constructor writes.
 */
package bririRia.test;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import bririRia.nodeModule.event.EventType;
import bririRia.nodeModule.event.MessageEvent;

/**
 * Il test verifica che in un canale utilizzante gli stream di serializzazione/deserializzazione
 * Un oggetto MessageEvent viene effettivamente serializzato e deserializzato
 */
public class MessageEvent_SerializationTest {
    public static final int PORT = 55782;

    public static void main(String[] args) throws IOException, InterruptedException {
        startServer();
        // The five-second pause gives the server thread time to bind the port. Connecting before
        // the bind would be refused.
        Thread.sleep(5000);
        getSocket();
    }

    private static void getSocket() throws IOException {
        Socket s = new Socket("localhost", PORT);

        System.out.println("RECEIVED SOCKET");
        new Sender(s).start();
    }

    private static void startServer(){
        new Thread(){
            @Override
            public void run() {
                try {
                    // The backlog is 50 and the socket binds only to the localhost address, so
                    // only local clients can connect.
                    ServerSocket ss = new ServerSocket(PORT, 50, InetAddress.getByName("localhost"));
                    Socket s = ss.accept();
                    // Closing the server socket after one accept limits the test to a single
                    // connection; the accepted socket stays open.
                    ss.close();

                    System.out.println("RECEIVED CONNECTION");
                    new Listener(s).start();
                } catch (IOException ex) {
                    Logger.getLogger(MessageEvent_SerializationTest.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }.start();
    }

    private static class Listener extends Thread {
        Socket s;

        public Listener(Socket s){
            this.s = s;
        }

        @Override
        public void run() {
            ObjectInputStream ois = null;

            try {
                System.out.println("LIST OBTAIN OUT");
                // This stream is never written to, but constructing it sends the stream header
                // that the Sender's ObjectInputStream constructor is waiting for. Without it, the
                // Sender would block forever.
                new ObjectOutputStream(s.getOutputStream());
                System.out.println("LIST OBTAIN INPUT");
                ois = new ObjectInputStream(s.getInputStream());

                // The loop has no exit condition. It ends only when reading throws an IOException,
                // such as EOFException when the peer closes. A non-MessageEvent object would throw
                // ClassCastException, which is not caught here.
                while(true){
                    try {
                        Object o = ois.readObject();
                        MessageEvent me = (MessageEvent) o;
                        System.out.println("Received = " + me.getType() + " " + me.getParam(0));
                    } catch (ClassNotFoundException ex) {
                        Logger.getLogger(MessageEvent_SerializationTest.class.getName()).log(Level.SEVERE, null, ex);
                    }

                }
            } catch (IOException ex) {
                Logger.getLogger(MessageEvent_SerializationTest.class.getName()).log(Level.SEVERE, null, ex);
            } finally{
                try {
                    ois.close();
                } catch (IOException ex) {
                    Logger.getLogger(MessageEvent_SerializationTest.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    private static class Sender extends Thread {
        Socket s;

        public Sender(Socket s){
            this.s = s;
        }

        @Override
        public void run() {
            ObjectInputStream ois = null;

            try {
                System.out.println("SEND OBTAIN OUTPUT");
                ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
                System.out.println("SEND OBTAIN INPUT");
                // This input stream is only closed and never read. Creating it still waits for the
                // Listener's header, so the first event is sent only after both sides have
                // exchanged headers.
                ois = new ObjectInputStream(s.getInputStream());

                while(true){
                    MessageEvent me = new MessageEvent(EventType.JOB_UPDATE, "ciao");
                    System.out.println("SENDING = " + me);
                    // A new event object is written on each pass, so each write is serialized in
                    // full rather than as a back-reference. Calling flush pushes the buffered
                    // bytes to the socket right away.
                    oos.writeObject(me);
                    oos.flush();

                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException ex) {
                        Logger.getLogger(MessageEvent_SerializationTest.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }

            } catch (IOException ex) {
                Logger.getLogger(MessageEvent_SerializationTest.class.getName()).log(Level.SEVERE, null, ex);
            } finally{
                try {
                    ois.close();
                } catch (IOException ex) {
                    Logger.getLogger(MessageEvent_SerializationTest.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

}
