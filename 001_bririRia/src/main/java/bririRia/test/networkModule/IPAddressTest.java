/*
 * Prints the local host's InetAddress with its canonical name, address and host name. It then
 * resolves the canonical name and prints the same three values for every address returned.
 */
package bririRia.test.networkModule;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPAddressTest {
    public static void main(String[] args) throws UnknownHostException {
        InetAddress ia=InetAddress.getLocalHost();
        System.out.println("ia = " + ia);
        String s1=ia.getCanonicalHostName();
        System.out.println("s1 = " + s1);
        String s2=ia.getHostAddress();
        System.out.println("s2 = " + s2);
        String s3=ia.getHostName();
        System.out.println("s3 = " + s3);
        // Resolving one name can yield several addresses, for example one IPv4 and one IPv6 entry.
        InetAddress ia2[]=InetAddress.getAllByName(s1);
        for (InetAddress inetAddress : ia2) {
            System.out.println("inetAddress = " + inetAddress);
            System.out.println(""+inetAddress.getCanonicalHostName());
            System.out.println(""+inetAddress.getHostAddress());
            System.out.println(""+inetAddress.getHostName());
        }
    }
}
