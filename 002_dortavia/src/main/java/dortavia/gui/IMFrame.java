/*
 * Opens a small chat window for instant messages with one named peer. The constructor builds the
 * components only when RoomUtilities reports an IM pipe, so without one the frame stays titled but
 * empty. Pressing Enter in the input field sends the text to the peer held in name. It then clears
 * the field, echoes the line locally under this peer's own name and scrolls the area through
 * TextAreaManager.
 */
package dortavia.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import dortavia.PCS.TextAreaManager;
import dortavia.SMT.ISMsgSender;
import dortavia.util.PeerUtilities;
import dortavia.util.RoomUtilities;

public class IMFrame extends JFrame implements ActionListener{

        private RoomUtilities roomutilities = RoomUtilities.getInstance();
        private PeerUtilities peerutilities = PeerUtilities.getInstance();
    private ISMsgSender issender = new ISMsgSender();
        private TextAreaManager textAreaManager = new TextAreaManager();

        //GUI関連変数
        public JScrollPane ISSPane;
        public JTextArea ISChatArea;
        public JTextField ISChatInput;
        public JPanel ISPanel;

        /**
         * This is the remote peer's name. It appears in the title and is the target passed to
         * sendIMMsg.
         */
        public String name = null;

        public IMFrame(String name) {
                super("IMessanger : " + name);
                this.name = name;
                // Without an IM pipe the frame gets neither a size nor components, so showing it
                // gives an empty window that raises no input events.
                if(roomutilities.isISPipeExist() == true) {
                        initComponents();
                }
        }

        public void initComponents() {
                setSize(300, 300);

                ISChatArea = new JTextArea();
                ISChatArea.setEditable(false);
                ISChatInput = new JTextField("", 20);
                ISChatInput.addActionListener(this);
                ISSPane = new JScrollPane(ISChatArea);
                ISPanel = new JPanel();
                ISPanel.setLayout(new BorderLayout(3, 3));
                ISPanel.add(ISSPane, BorderLayout.CENTER);
                ISPanel.add(ISChatInput, BorderLayout.SOUTH);
                getContentPane().add(ISPanel);
        }

        /**
         * IMFrame内のテキスト入力フィールドでEnterKeyが押されると発生するイベント
         */
        public void actionPerformed(ActionEvent e) {
      if(e.getSource() == ISChatInput) {
                // The text is captured before the field is cleared, so the local echo shows what
                // was sent.
                String text =ISChatInput.getText();
                issender.sendIMMsg(ISChatInput.getText(), name, 9);
                ISChatInput.setText("");
                ISChatArea.append("<" + peerutilities.getPeerName() + ">: " + text + "\n");
                textAreaManager.autoScrollScrollBar(ISSPane);
      }
        }

}
