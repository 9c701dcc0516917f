/*
 * Builds the main window: a menu bar plus a split pane, with a tree panel on the left and a panel
 * on the right, at (10, 10) and 850x700. After building its components, the frame registers itself
 * with the GuiUtilities singleton. Listeners such as ComponentEventListener, MenuBarListener and
 * the popup listeners reach its public fields (contentPane, leftPanel, rightPanel, menuBar)
 * through that registration.
 */
package dortavia.gui;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JSplitPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.tree.DefaultMutableTreeNode;

import dortavia.gui.event.ComponentEventListener;
import dortavia.gui.event.DortaviaWindowListener;
import dortavia.gui.tree.DortaviaNode;
import dortavia.util.GuiUtilities;

/**
 *
 *
 * TomscopのメインフレームとなるJFrameクラス
 *
 */
public class MainFrame extends JFrame {

        private GuiUtilities guiutilities = GuiUtilities.getInstance();
    // GUIコンポーネント群（永続群）
    public Container contentPane;
    public DefaultMutableTreeNode root;
    public DortaviaMenuBar menuBar;
    public LeftPanel leftPanel;
    public RightPanel rightPanel;
    private JSplitPane splitPane;

    public MainFrame(String title) {

        // 親JFrameクラスの設定
        setTitle(title);
        setBounds(10, 10, 850, 700);

        try {
            // The Windows look and feel is requested by class name. If it cannot be found or
            // loaded, the exception is printed and construction continues with the current look
            // and feel.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch(UnsupportedLookAndFeelException e) {
            System.out.println(e);
        }
        catch(ClassNotFoundException e) {
            System.out.println(e);
        }
        catch(InstantiationException e) {
            System.out.println(e);
        }
        catch(IllegalAccessException e) {
            System.out.println(e);
        }

        // 画面構成コンポーネントの初期化
        initComponents();

                // GuiUtilitiesクラスに，このMainFrameをセットする
        guiutilities.setDortaviaFrame(this);
    }

    /**
     * 画面構成コンポーネントを生成して配置する
     */
    private void initComponents() {

        // GUIコンポーネントの初期化
        menuBar = new DortaviaMenuBar();             // メニューバー
        setJMenuBar(menuBar);
        leftPanel = new LeftPanel();                // 左パネル
        rightPanel = new RightPanel();              // 右パネル
        splitPane = new JSplitPane();
        splitPane.setBorder(BorderFactory.createEtchedBorder());
        splitPane.setLeftComponent(leftPanel);
        splitPane.setRightComponent(rightPanel);
        // contentPane is kept in a public field because listeners use it as the parent for dialogs
        // and as the point of reference for screen position.
        contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(splitPane, BorderLayout.CENTER);

        // The cast requires the tree model's root to be a DortaviaNode; its label becomes
        // "DORTAVIA".
        root = (DortaviaNode)leftPanel.tree.model.getRoot();
        root.setUserObject("DORTAVIA");

        // リスナーの設定
        addComponentListener(new ComponentEventListener());
        // The component listener records the content pane's screen position on move, resize and
        // show. Both listeners are attached last, after every component exists.
        addWindowListener(new DortaviaWindowListener());

    }
}
