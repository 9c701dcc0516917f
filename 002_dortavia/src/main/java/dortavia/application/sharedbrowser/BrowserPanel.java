/*
 * Builds the shared browser's Swing panel: a toolbar with navigation buttons, a URL field and a
 * Share toggle on top, and an HTML view in a scroll pane below. One toolbar listener serves every
 * toolbar control, link clicks go to BrowserLinkListener, and each scrollbar gets its own
 * BrowserScrollBarListener. Controls are public fields so other classes can reach them through the
 * right panel. Construction also creates a "log" directory if it is missing.
 */
package dortavia.application.sharedbrowser;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class BrowserPanel extends JPanel
{
    private JToolBar toolBar;
    
    public JButton goBtn;
    public JButton backBtn;
    public JButton forwardBtn;
    public JButton homeBtn;
    
    private JLabel label;
    
    public JTextField inputURL;
    
    public JToggleButton shareBtn;
    
    public JEditorPane editorPane;
    public JScrollPane scrollPane;
    
    /**
     * This single instance is registered on Go, Back, Forward, Home, the URL field and Share, so
     * it must tell the source of each action apart itself.
     */
    private BrowserToolBarListener btbListener = new BrowserToolBarListener();
    
    public BrowserPanel()
    {
        super();
        
        setLayout(new BorderLayout(1, 1));
        
        initToolBar();
        initPane();
        
        // The path is relative, so the directory lands in the process's working directory, and the
        // result of mkdir is not checked.
        File share_dir = new File("log");// ログ用ディレクトリ
        
        // ディレクトリが存在しない時は作成
        if (!share_dir.exists())
            share_dir.mkdir();
    }
    
    private void initToolBar()
    {
        goBtn = new JButton("Go");
        goBtn.addActionListener(btbListener);
        
        backBtn = new JButton("Back");
        // Back and Forward start disabled because there is no history yet, and BrowserLinkListener
        // enables Back after a second URL is cached.
        backBtn.setEnabled(false);
        backBtn.addActionListener(btbListener);
        
        forwardBtn = new JButton("Forward");
        forwardBtn.setEnabled(false);
        forwardBtn.addActionListener(btbListener);
        
        homeBtn = new JButton("Home");
        homeBtn.addActionListener(btbListener);
        
        label = new JLabel("  URL ");
        
        inputURL = new JTextField("http://", 20);
        // Pressing Enter in the field fires the same listener as the Go button.
        inputURL.addActionListener(btbListener);
        
        shareBtn = new JToggleButton("Share");
        shareBtn.addActionListener(btbListener);
        // Share starts disabled and has to be enabled elsewhere before the user can toggle it.
        shareBtn.setEnabled(false);
        
        toolBar = new JToolBar();
        
        toolBar.add(backBtn);
        toolBar.add(forwardBtn);
        toolBar.add(homeBtn);
        toolBar.add(label);
        toolBar.add(inputURL);
        toolBar.add(goBtn);
        toolBar.add(shareBtn);
        
        add(toolBar, BorderLayout.NORTH);
    }
    
    private void initPane()
    {
        editorPane = new JEditorPane("text/html", "");
        // The pane must stay non-editable, because JEditorPane only fires hyperlink events in that
        // state.
        editorPane.setEditable(false);
        editorPane.addHyperlinkListener(new BrowserLinkListener());
        
        scrollPane = new JScrollPane(editorPane, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        // These are mouse-motion listeners on the scrollbar components, so they react to the mouse
        // over the bars themselves and not to wheel or keyboard scrolling of the pane.
        scrollPane.getHorizontalScrollBar().addMouseMotionListener(new BrowserScrollBarListener(BrowserScrollBarListener.HORIZONTAL));
        scrollPane.getVerticalScrollBar().addMouseMotionListener(new BrowserScrollBarListener(BrowserScrollBarListener.VERTICAL));
        
        add(scrollPane, BorderLayout.CENTER);
    }
}
