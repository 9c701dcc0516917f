/*
 * Sorts a file of integers. main runs only sort, which reads every line of "sorterInput 20MB.txt"
 * into a TreeSet and writes the values in ascending order to "sorterOutput 20MB.txt". Each value
 * is written on its own line followed by a space. check reads "sorterOutput 6MB.txt" and prints
 * every place where a value is smaller than the one before it; main never calls it. readInt takes
 * the first space-separated token, so it parses the trailing-space lines that sort writes.
 */
package bririRia.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class SorterOutputChecker {

    public static void main(String[] args) throws FileNotFoundException, IOException {
        sort();
    }

    /**
     * lineNumber is 0 for the first line, so a reported number is the zero-based index of the
     * later line. For example, lines "5 " then "3 " print "errore linea 1 5 3". Checking continues
     * after an error.
     */
    private static void check() throws IOException, FileNotFoundException {
        File f = new File("sorterOutput 6MB.txt");

        BufferedReader br = new BufferedReader(new FileReader(f));
        int lineNumber = 0;
        String line = br.readLine();
        int prev = readInt(line);
        int next = 0;
        
        while (line != null) {
            line = br.readLine();
            if(line != null){
                lineNumber++;
                next = readInt(line);
                
                if(next < prev){
                    System.out.println("errore linea "+lineNumber+" " + prev + " " + next);
                }
                prev = next;
            }

        }
    }

    private static void sort() throws FileNotFoundException, IOException {
        // A TreeSet drops duplicates, so the output can have fewer lines than the input whenever a
        // random value repeats.
        TreeSet<Integer> set = new TreeSet<Integer>();

        File f = new File("sorterInput 20MB.txt");
        BufferedReader br = new BufferedReader(new FileReader(f));

        String line = br.readLine();
        Integer i;
        int count = 0;

        while (line != null) {
            // parseInt needs the whole line to be a number. The input lines have no trailing
            // space, unlike the output lines, which are read with readInt instead.
            i = Integer.parseInt(line);
            set.add(i);

            line = br.readLine();

            count++;
            if(count % 100000 == 0){
                System.out.println("count = " + count);
            }
        }
        br.close();

        System.out.println("ORDERING FINISHED");

        PrintWriter pw = new PrintWriter(new File("sorterOutput 20MB.txt"));

        for (Integer integer : set) {
            // The trailing space after each value is why readInt tokenizes the line rather than
            // parsing it directly.
            pw.println(integer + " ");
        }

        pw.close();
    }

    private static int readInt(String line) {
        String numberText = new StringTokenizer(line, " ").nextToken();
        return Integer.parseInt(numberText);
    }
}
