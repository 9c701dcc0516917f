/*
 * Shows a borderless splash window with one of two images, chosen at random, and a status line
 * beneath it. Callers show it, update the line with setLabelMessage as start-up advances, and then
 * hide it. Hiding also disposes the window and frees its resources.
 */
package dortavia.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.util.Random;

import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

import dortavia.util.ResourceUtilities;

public class InitializeWindow extends JWindow {

        private Toolkit toolkit;
        private JLabel imageLabel;
        private JLabel messageLabel;
        private Random r = new Random();

        public InitializeWindow() {
                initComponents();
        }

        /**
         * ウインドウ構成コンポーネントの初期化処理を行う
         */
        private void initComponents(){
                // nextInt(2) returns 0 or 1, so each image is picked about half the time.
                if(r.nextInt(2) == 0) {
                        imageLabel = new JLabel(ResourceUtilities.imageIcon);
                } else {
                        imageLabel = new JLabel(ResourceUtilities.imageIcon2);
                }
                messageLabel = new JLabel("", SwingConstants.CENTER);
                // The toolkit must be set before setCenterPosition runs, because that method reads
                // the screen size from it.
                toolkit = Toolkit.getDefaultToolkit();
                getContentPane().add(imageLabel, BorderLayout.CENTER);
                getContentPane().add(messageLabel, BorderLayout.SOUTH);
                pack();
                setCenterPosition();
        }

        /**
         * InitializeWindowに，つぎの動作を示す文章を表示する
         * @param message 表示する文章
         */
        public void setLabelMessage(String message) {
                messageLabel.setText(message);
        }

        /**
         * InitializeWindowを表示する
         */
        public void showInitializeWindow() {
                setVisible(true);
        }

        /**
         * InitializeWindowを隠蔽してリソースを破棄する
         */
        public void hideInitializeWindow() {
                setVisible(false);
                dispose();
        }

        /**
         * InitializeWindowの表示位置を画面の中心になるようセットする
         */
        private void setCenterPosition() {
                Dimension screenSize = toolkit.getScreenSize();
                // Centering uses the image label's preferred size rather than the packed window,
                // so the status line's height is not counted. With a 1280x1024 screen and a
                // 400x300 image, the window goes to (640-200, 512-150) = (440, 362).
                Dimension windowSize = imageLabel.getPreferredSize();
                int sw = screenSize.width;
                int sh = screenSize.height;
                int ww = windowSize.width;
                int wh = windowSize.height;
                setLocation(sw/2 - ww/2, sh/2 - wh/2);
        }

}
