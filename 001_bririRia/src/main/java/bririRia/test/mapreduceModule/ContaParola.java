/*
 * Counts word occurrences in text files by splitting text on a fixed set of whitespace and
 * punctuation characters. main sums the counts of every file in one directory into a sorted map
 * and writes them as "word count" lines. check recounts a single file into a HashMap and compares
 * an output file against it. Counting is case-sensitive, so "The" and "the" are separate words.
 */
package bririRia.test.mapreduceModule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

public class ContaParola {

    /**
     * Each character here is a StringTokenizer delimiter, and runs of them yield no empty tokens:
     * "don't stop." gives "don", "t" and "stop".
     */
    private static final String separatori = " \n\t\r\b\f\"\'\\.,;:\'()-/[]{}+*=!?<>&|%";

    public static void main(String args[]) throws FileNotFoundException, IOException {
        sequentialSearch("input/input_word_count/", "wordcount.txt");
    }

    /**
     * One TreeMap is shared across all files, so counts sum per word and lines come out in natural
     * String order, uppercase before lowercase. The second argument is opened as the output file
     * itself.
     */
    private static void sequentialSearch(String inputDirPath, String outputDirPath) throws IOException {
        File f = new File(inputDirPath);
        TreeMap<String, Integer> ris = new TreeMap<String, Integer>();
        for (File file : f.listFiles()) {
            sequenzialSearch(file.getPath(), ris);
        }
        PrintWriter pw = new PrintWriter(outputDirPath);
        for (Map.Entry<String, Integer> entry : ris.entrySet()) {
            pw.println(entry.getKey() + " " + entry.getValue());
        }
        pw.close();
    }

    /**
     * Newlines are restored between lines so words on adjacent lines stay apart. Only tokens
     * exactly equal to wordToSearch count, and a file without the word gives 0.
     */
    private static int contaParola(final String path, final String wordToSearch) throws FileNotFoundException, IOException {
        FileInputStream fis = new FileInputStream(path);
        BufferedReader br = new BufferedReader(new FileReader(path));
        String line;
        StringBuilder sb = new StringBuilder();
        line = br.readLine();
        while (line != null) {
            sb.append(line).append("\n");
            line = br.readLine();
        }
        String text = sb.toString();
        StringTokenizer st = new StringTokenizer(text, separatori);
        int count = 0;
        while (st.hasMoreTokens()) {
            String word = st.nextToken();
            if (word.equals(wordToSearch)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Recounts src and checks each "word count" line of output against it. Lines must hold a word
     * and an integer separated by single spaces. A word absent from src is reported as a mismatch
     * with right:null.
     */
    public static void check(String src, String output) {
        try {
            HashMap<String, Integer> seqOutput = sequenzialSearch(src);
            BufferedReader br = new BufferedReader(new FileReader(output));
            String line = br.readLine();
            int errorCount = 0;
            int wordCount = 0;
            while (line != null) {
                StringTokenizer st = new StringTokenizer(line, " ");
                String word = st.nextToken();
                wordCount++;
                int matches = Integer.parseInt(st.nextToken());
                Integer ris = seqOutput.get(word);
                // The null test must come first because ris != matches unboxes ris. After that the
                // comparison is numeric.
                if (ris == null || ris != matches) {
                    errorCount++;
                    System.out.println(word + " founded:" + matches + " right:" + ris);
                }
                line = br.readLine();
            }
            br.close();
            System.out.println("errorCount = " + errorCount);
            // The first figure counts distinct words in src and the second counts lines read from
            // output.
            System.out.println("Total words =" + seqOutput.size() + " result total words =" + wordCount);
        } catch (IOException ex) {
            // An I/O failure ends the check with only this log entry, and the partial error count
            // is never printed.
            Logger.getLogger(ContaParola.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Returns the chosen path, or null when the dialog is cancelled or closed.
     */
    private static String chooseOutput() {
        JFileChooser jfc = new JFileChooser("/home/user/Scrivania/Collegamento a BririRia/ftp");
        int note = jfc.showOpenDialog(null);
        if (note == JFileChooser.APPROVE_OPTION) {
            return jfc.getSelectedFile().getPath();
        }
        return null;
    }

    private static HashMap<String, Integer> sequenzialSearch(String src) throws IOException {
        System.out.println("Sequenzial search started");
        HashMap<String, Integer> ris = new HashMap<String, Integer>();
        BufferedReader br = new BufferedReader(new FileReader(src));
        String line = br.readLine();
        while (line != null) {
            StringTokenizer st = new StringTokenizer(line, separatori);
            while (st.hasMoreTokens()) {
                String word = st.nextToken();
                Integer count = ris.get(word);
                // A first sighting stores 1 and later ones add 1, so the line "a b a" leaves a=2
                // and b=1.
                if (count == null) {
                    ris.put(word, 1);
                } else {
                    ris.put(word, count + 1);
                }
            }
            line = br.readLine();
        }
        br.close();
        System.out.println("Sequenzial search ended");
        return ris;
    }

    /**
     * Counts the same way as the method above, but adds into the caller's map, so repeated calls
     * over several files sum their counts.
     */
    private static void sequenzialSearch(String src, Map<String, Integer> ris) throws IOException {
        System.out.println("Sequenzial search started");
        BufferedReader br = new BufferedReader(new FileReader(src));
        String line = br.readLine();
        while (line != null) {
            StringTokenizer st = new StringTokenizer(line, separatori);
            while (st.hasMoreTokens()) {
                String word = st.nextToken();
                Integer count = ris.get(word);
                if (count == null) {
                    ris.put(word, 1);
                } else {
                    ris.put(word, count + 1);
                }
            }
            line = br.readLine();
        }
        br.close();
        System.out.println("Sequenzial search ended");

    }

}
