/*
 * Writes random ints, one per line, to "sorterInput 20MB.txt" until the file reaches 20 MB. A new
 * Random generator replaces the old one after every 100000 lines.
 */
package bririRia.test;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SorterInputBuilder {

    public static final long MB = 1024 * 1024;

    public static void main(String[] args) throws IOException {
        long MBsize = 20;
        File f = new File("sorterInput " + MBsize + "MB.txt");
        PrintWriter pw = null;

        try {
            int count = 0;
            Random r = new Random();

            pw = new PrintWriter(new BufferedWriter(new FileWriter(f)));

            // 20 MB is 20 * 1048576 = 20971520 bytes. f.length() only counts bytes already flushed
            // out of the BufferedWriter, so the loop runs until a buffer flush crosses the limit.
            // The final file after close exceeds the target by up to the unflushed buffer.
            while(f.length() < MBsize * MB){
                pw.println(r.nextInt());
                count++;
                if(count == 100000){
                    count = 0;
                    r = new Random();
                }
            }
        } catch (FileNotFoundException ex) {
            Logger.getLogger(SorterInputBuilder.class.getName()).log(Level.SEVERE, null, ex);
        } finally{
            if(pw != null){
                pw.close();
            }
        }
    }

}
