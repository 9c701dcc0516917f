/*
 * Shows captured console output in a read-only monospaced text area, with a toolbar for searching,
 * clearing, copying, saving and picking a log level. When constructed with redirect true,
 * System.out and System.err are both replaced by one PrintStream whose bytes are turned into
 * strings and passed to updateTextArea, which appends them on the event thread. If defaultOutput
 * is set, that text is also echoed to the System.out that was in place before. find keeps
 * lastSearch and lastIndex between calls, so pressing Find again steps through matches and wraps
 * to the top. The level combo box writes the chosen level into the shared configuration and then
 * calls LoggingUtil.setLogging.
 */
package bririRia.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import bririRia.util.LoggingUtil;
import bririRia.util.BririRiaConfig;

public class LogPanel extends JPanel {

    /**
     * Pressing Enter in this field and clicking findB both run the same finder listener.
     */
    JTextField findTF;
    JButton findB;
    JButton clearB, copySelB, copyAllB, saveSelB, saveAllB;
    JCheckBox caseSensitiveCB;
    /**
     * System.out as it was before redirection. It is assigned only in redirectSystemStreams, so
     * the defaultOutput echo relies on redirect having been true.
     */
    PrintStream oldStream;
    private JToolBar jToolBar;
    private JTextArea jTextArea;
    private JScrollPane jScrollPane;
    /**
     * Installed as both System.out and System.err. It stays null when the panel was built with
     * redirect false.
     */
    private PrintStream outputStream;
    private Font font = new Font("Courier", Font.PLAIN, 13);
    /**
     * The last term searched, lowercased when the search was case-insensitive. lastIndex is where
     * that term matched, or -1 when it did not match.
     */
    private String lastSearch = "";
    private int lastIndex;
    private boolean defaultOutput;

    public LogPanel(boolean redirect, boolean defaultOutput) {

        ActionListener finder = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                find();
            }
        };
        this.defaultOutput = defaultOutput;
        findTF = new JTextField(24);
        findTF.addActionListener(finder);
        findB = new JButton("Find");
        findB.addActionListener(finder);
        caseSensitiveCB = new JCheckBox("Case", false);

        clearB = new JButton("Clear");
        clearB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jTextArea.setText("");
            }
        });

        copySelB = new JButton("Copy");
        copySelB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String selText = jTextArea.getSelectedText();
                StringSelection data = new StringSelection(selText);
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, data);
            }
        });

        saveSelB = new JButton("Save");
        saveSelB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = new JFileChooser();
                // A null parent centres the dialog on the screen. Only APPROVE_OPTION writes a
                // file; cancelling does nothing.
                int ris = fc.showSaveDialog(null);

                if (ris == JFileChooser.APPROVE_OPTION) {
                    File f = fc.getSelectedFile();
                    PrintWriter pw = null;
                    try {
                        // FileWriter replaces any existing file. PrintWriter does not throw on
                        // print, so the catch only sees failures to open the file. Closing in
                        // finally flushes the buffered text.
                        pw = new PrintWriter(new BufferedWriter(new FileWriter(f)));
                        pw.print(jTextArea.getSelectedText());
                    } catch (IOException ex) {
                        Logger.getLogger(LogPanel.class.getName()).log(Level.SEVERE, null, ex);
                    } finally {
                        if (pw != null){
                            pw.close();
                        }
                    }
                }
            }
        });

        copyAllB = new JButton("Copy all");
        copyAllB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String text = jTextArea.getText();
                StringSelection data = new StringSelection(text);
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(data, data);
            }
        });

        saveAllB = new JButton("Save all");
        saveAllB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JFileChooser fc = new JFileChooser();
                int ris = fc.showSaveDialog(null);

                if (ris == JFileChooser.APPROVE_OPTION) {
                    File f = fc.getSelectedFile();
                    PrintWriter pw = null;
                    try {
                        pw = new PrintWriter(new BufferedWriter(new FileWriter(f)));
                        pw.print(jTextArea.getText());
                    } catch (IOException ex) {
                        Logger.getLogger(LogPanel.class.getName()).log(Level.SEVERE, null, ex);
                    } finally {
                        if (pw != null){
                            pw.close();
                        }
                    }
                }
            }
        });


        jTextArea = new JTextArea();
        jToolBar = new JToolBar();
        jScrollPane = new JScrollPane(jTextArea);
        // Read-only, so the text only changes through appended output and the Clear button.
        jTextArea.setEditable(false);
        jTextArea.setFont(font);
        jTextArea.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                // Ctrl+F typed inside the log area moves the focus to the search field.
                if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_F) {
                    findTF.requestFocusInWindow();
                }
            }
        });
        if (redirect) {
            this.redirectSystemStreams();
        }
        initComponents();
    }

    /**
     * Gives the redirected stream so other code can write into the panel. It returns null when
     * redirect was false.
     */
    public OutputStream getOutputStream() {
        return this.outputStream;
    }

    /**
     * Called on whatever thread prints; the text area is updated on the event thread. When nothing
     * is selected, the caret moves to the end so the view follows new output. An existing
     * selection is left alone.
     */
    private void updateTextArea(final String text) {
        // The echo is written right away on the printing thread, while the text area append is
        // queued for the event thread.
        if (defaultOutput) {
            oldStream.append(text);
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                jTextArea.append(text);
                if (jTextArea.getSelectedText() == null) {
                    // Setting the selection start and end both to the text length places the caret
                    // at the end.
                    jTextArea.setSelectionStart(jTextArea.getText().length());
                    jTextArea.setSelectionEnd(jTextArea.getText().length());
                }
            }
        });
    }

    private void initComponents() {

        FlowLayout fl = new FlowLayout(FlowLayout.LEFT);
        jToolBar.setLayout(fl);
        jToolBar.add(findTF);
        jToolBar.add(caseSensitiveCB);
        jToolBar.add(findB);
        jToolBar.add(clearB);
        jToolBar.add(copySelB);
        jToolBar.add(saveSelB);
        jToolBar.add(copyAllB);
        jToolBar.add(saveAllB);

        // The items are Level objects, so the listener can cast the selection back. Level.toString
        // gives a name such as INFO, which Level.parse accepts.
        final JComboBox logCB = new JComboBox(new DefaultComboBoxModel(this.getLogLevelsArr()));
        logCB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                Level sel = (Level) logCB.getSelectedItem();
                Properties p = BririRiaConfig.getConfiguration();
                p.setProperty("logging.level", sel.toString());
                LoggingUtil.setLogging();
            }
        });
        // The configuration must hold logging.level as a name or number that Level.parse accepts;
        // otherwise Level.parse throws and the panel is never laid out.
        Level lev = Level.parse(BririRiaConfig.getConfiguration().getProperty("logging.level"));
        logCB.setSelectedItem(lev);
        jToolBar.add(logCB);

        setLayout(new BorderLayout());
        add(jToolBar, BorderLayout.PAGE_START);
        add(jScrollPane, BorderLayout.CENTER);
    }

    private Object[] getLogLevelsArr() {
        // Ordered from most restrictive (OFF) to least restrictive (ALL).
        return new Object[]{Level.OFF, Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG, Level.FINE, Level.FINER, Level.FINEST, Level.ALL};
    }

    private void redirectSystemStreams() {
        OutputStream out = new OutputStream() {

            @Override
            public void write(final int b) throws IOException {
                // A single byte becomes one char by its numeric value, with no charset decoding.
                updateTextArea(String.valueOf((char) b));
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // A run of bytes is decoded with the platform default charset.
                updateTextArea(new String(b, off, len));
            }

            @Override
            public void write(byte[] b) throws IOException {
                write(b, 0, b.length);
            }
        };
        oldStream = System.out;
        outputStream = new PrintStream(out, false);
        // Both streams feed the same panel, so error and normal output are interleaved as they are
        // printed.
        System.setOut(outputStream);
        System.setErr(outputStream);
    }

    private void find() {
        String text = findTF.getText();
        // An empty term returns early and leaves the previous highlight and selection in place.
        if (text.length() == 0) {
            return;
        }

        String doc = jTextArea.getText();

        // Case-insensitive search lowercases both the term and the document, so the returned
        // indexes still fit the original text.
        if (!caseSensitiveCB.isSelected()) {
            text = text.toLowerCase();
            doc = doc.toLowerCase();
        }

        // A changed term resets the position. With lastSearch empty, the next indexOf starts at
        // lastIndex plus 0, which is 0.
        if (!text.equals(lastSearch)) {
            // new search
            lastIndex = 0;
            lastSearch = "";
        }

        // The search starts just past the previous match. Example with "ab" in "ab ab": the first
        // call finds 0; the next searches from 0+2 and finds 3; the next searches from 5, finds -1
        // and wraps to 0.
        int index = doc.indexOf(text, (lastIndex + lastSearch.length()));
        if (index == -1) {
            // start at top
            lastIndex = 0;
            index = doc.indexOf(text, lastIndex);
        }

        Highlighter h = jTextArea.getHighlighter();
        // Only the current match stays highlighted. When there is no match at all, the old
        // highlight is removed anyway.
        h.removeAllHighlights();

        if (index != -1) {
            jTextArea.select(index, index + text.length());
            try {
                // The highlight is painted in the selection colour, so the match stays visible
                // while the focus is in the search field and the caret hides the selection.
                h.addHighlight(index, index + text.length(),
                        new DefaultHighlighter.DefaultHighlightPainter(jTextArea.getSelectionColor()));
            } catch (BadLocationException ex) {
                Logger.getLogger(LogPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
        }

        // lastIndex becomes -1 when nothing matched. The next search then starts from -1 plus the
        // term length, which is at least 0.
        lastSearch = text;
        lastIndex = index;
    }
}
