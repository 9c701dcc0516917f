/*
 * Builds the main window's menu bar with four menus: File, Oper, Mode and Help. Each item gets its
 * own MenuBarListener and an action command, and that listener picks what to do by comparing the
 * command string. The items are kept in public fields, so other code can enable or disable them as
 * the peer's state changes. Leave, Discussion and Presentation start disabled.
 */
package dortavia.gui;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import dortavia.gui.event.MenuBarListener;

/**
 *
 *
 * TomscopのMainFrameに実装するためのMenuBarクラス
 *
 */
public class DortaviaMenuBar extends JMenuBar 
{

    // コンポーネント群の宣言
    public JMenuItem exitMenuItem;                  // File > Exit
    /**
     * These fields are assigned while the menus are built in the constructor, so they hold null
     * until it returns.
     */
    public JMenuItem createMenuItem;                // Oper > Create
    public JMenuItem joinMenuItem;                  // Oper > Join
    public JMenuItem leaveMenuItem;                 // Oper > Leave
    public JMenuItem refleshMenuItem;               // Oper > Reflesh
    public JMenuItem discussMenuItem;               // Mode > Discussion
    public JMenuItem presenMenuItem;                // Mode > Presentation
    public JMenuItem helpMenuItem;                  // Help > Help
    public JMenuItem aboutMenuItem;                 // Help > About

    /**
     * コンストラクタ
     */
    public DortaviaMenuBar() {
        initComponents();
    }

    /**
     * 画面構成コンポーネントを生成して配置する
     */
    private void initComponents() {

        // 各メニューの生成
        JMenu fileMenu = createFileMenu();
        JMenu operMenu = createOperMenu();
        JMenu modeMenu = createModeMenu();
        JMenu Helpmenu = createHelpMenu();

        // メニューの追加
        add(fileMenu);
        // The order of these calls sets the order on the bar from left to right: File, Oper, Mode,
        // Help.
        add(operMenu);
        add(modeMenu);
        add(Helpmenu);

    }

    /**
     * 「File」メニューを生成する
     * @return 生成した「File」メニュー
     */
    private JMenu createFileMenu() {

        // Menuの生成
        JMenu menu = new JMenu("File(F)");
                exitMenuItem = new JMenuItem("Exit");
        // The action command set next is the exact, case-sensitive string MenuBarListener matches,
        // so a label and its command can differ but the command must not change on one side only.
        exitMenuItem.addActionListener(new MenuBarListener());
        exitMenuItem.setActionCommand("Exit");
        menu.add(exitMenuItem);

        return menu;

    }

    /**
     * 「Operation」メニューを生成する
     * @return 生成した「Operation」メニュー
     */
    private JMenu createOperMenu() {

        // Menuの生成
        JMenu menu = new JMenu("Oper(O)");
        createMenuItem = new JMenuItem("Create");
        createMenuItem.addActionListener(new MenuBarListener());
        createMenuItem.setActionCommand("Create");
        joinMenuItem = new JMenuItem("Join");
        joinMenuItem.addActionListener(new MenuBarListener());
        joinMenuItem.setActionCommand("Join");
        leaveMenuItem = new JMenuItem("Leave");
        leaveMenuItem.addActionListener(new MenuBarListener());
        leaveMenuItem.setActionCommand("Leave");
        // Leave starts disabled, so only Create, Join and Reflesh are usable in this menu until
        // other code enables it through the public field.
        leaveMenuItem.setEnabled(false);
        refleshMenuItem = new JMenuItem("Reflesh");
        refleshMenuItem.addActionListener(new MenuBarListener());
        refleshMenuItem.setActionCommand("Reflesh");
        menu.add(createMenuItem);
        menu.add(joinMenuItem);
        menu.add(leaveMenuItem);
        menu.add(refleshMenuItem);

        return menu;

    }

    /**
     * 「Mode」メニューを生成する
     * @return 生成した「Mode」メニュー
     */
    private JMenu createModeMenu() {

        // Menuの生成
        JMenu menu = new JMenu("Mode(M)");
        discussMenuItem = new JMenuItem("Discussion");
        discussMenuItem.addActionListener(new MenuBarListener());
        // The command is "Discuss", not the label text. Both mode items are created disabled, so
        // MenuBarListener's mode branches run only after other code enables them.
        discussMenuItem.setActionCommand("Discuss");
        discussMenuItem.setEnabled(false);
        presenMenuItem = new JMenuItem("Presentation");
        presenMenuItem.addActionListener(new MenuBarListener());
        // The command is "Presen", which MenuBarListener matches, not the label "Presentation".
        presenMenuItem.setActionCommand("Presen");
        presenMenuItem.setEnabled(false);
        menu.add(discussMenuItem);
        menu.add(presenMenuItem);

        return menu;

    }

    /**
     * 「Help」メニューを生成する
     * @return 生成した「Help」メニュー
     */
    private JMenu createHelpMenu() {

        // Menuの生成
        JMenu menu = new JMenu("Help(H)");
        helpMenuItem = new JMenuItem("Help");
        helpMenuItem.addActionListener(new MenuBarListener());
        helpMenuItem.setActionCommand("Help");
        aboutMenuItem = new JMenuItem("About");
        aboutMenuItem.addActionListener(new MenuBarListener());
        aboutMenuItem.setActionCommand("About");
        menu.add(helpMenuItem);
        menu.add(aboutMenuItem);

        return menu;

    }

}
