package dortavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.event.HyperlinkEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.ixnerix.endpoint.Message;
import net.ixnerix.pipe.PipeService;
import net.ixnerix.protocol.PipeAdvertisement;

import dortavia.application.jointdrawpad.JointDrawPadUtilities;
import dortavia.application.sample.SampleUtilities;
import dortavia.application.subaruavatar.SubaruAvatarPeerData;
import dortavia.application.subaruavatar.SubaruAvatarUtilities;
import dortavia.util.ResourceUtilities;

/** Shared browser, joint draw pad, sample application, avatar, in DORTAVIA1 with bob. */
public class ApplicationsTest extends DortaviaTestCase {
    private static PipeService pipes;
    private static PipeAdvertisement adv;
    private static BlockingQueue<Message> heard;

    @BeforeClass
    public static void joinWithBob() throws Exception {
        pipes = room1Pipes();
        adv = pipeAdv(ResourceUtilities.DORTAVIA1pipe);
        heard = listen(pipes, adv);
        joinRoom1();
    }

    private static void mouse(JComponent c, int id, int x, int y, int button) {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), button, x, y, 1, false,
                button == InputEvent.BUTTON1_DOWN_MASK ? MouseEvent.BUTTON1 : MouseEvent.BUTTON2));
    }

    @Test(timeout = 40000)
    public void sharedBrowserFollowsUrlsAndLinks() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                byte[] page = ("<html><body><a href=\"/next\">next</a> " + ex.getRequestURI() + "</body></html>").getBytes();
                ex.getResponseHeaders().add("Content-Type", "text/html");
                ex.sendResponseHeaders(200, page.length);
                OutputStream out = ex.getResponseBody();
                out.write(page);
                out.close();
            }
        });
        server.start();
        final String root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            onEdt(new Runnable() {
                public void run() {
                    gui.getRightPanel().browserPanel.shareBtn.doClick();
                    gui.getRightPanel().browserPanel.inputURL.setText(root + "first");
                    gui.getRightPanel().browserPanel.goBtn.doClick();
                }
            });
            await(heard, "c", "2", "a", "7", "o", "1", "s", ME, "1", root + "first");

            // a link click goes out in the live data-state form
            onEdt(new Runnable() {
                public void run() {
                    try {
                        gui.getRightPanel().browserPanel.editorPane.fireHyperlinkUpdate(new HyperlinkEvent(
                                gui.getRightPanel().browserPanel.editorPane, HyperlinkEvent.EventType.ACTIVATED,
                                new URL(root + "next")));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            await(heard, "c", "2", "a", "7", "o", "1", "ds", "7", "sid", peers.getPeerID(), "1", root + "next");
            // the page before the link is in the history, so Back is on
            assertTrue(gui.getRightPanel().browserPanel.backBtn.isEnabled());

            // bob's page is followed; a non-web URL is not
            sendRoom(pipes, adv, 2, 7, 1, "all", "file:///etc/hostname");
            sendRoom(pipes, adv, 2, 7, 1, "all", root + "bobs");
            waitFor("bob's page", new Callable<Boolean>() {
                public Boolean call() {
                    return gui.getRightPanel().browserPanel.inputURL.getText().equals(root + "bobs");
                }
            });
            Thread.sleep(300);
            assertEquals(root + "bobs", gui.getRightPanel().browserPanel.inputURL.getText());
        } finally {
            server.stop(0);
        }
    }

    @Test(timeout = 40000)
    public void drawPadStrokesColoursAndClear() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                gui.getRightPanel().upperTabPane.setSelectedIndex(3);
            }
        });
        final JointDrawPadUtilities pad = JointDrawPadUtilities.getInstance();
        waitFor("canvas buffer", new Callable<Boolean>() {
            public Boolean call() {
                return pad.getG() != null;
            }
        });
        final BufferedImage image = (BufferedImage) gui.getRightPanel().jointDrawPadPanel.canvas.backimg;

        // bob draws a red line
        sendRoom(pipes, adv, 1, 9, 11, "all");
        sendRoom(pipes, adv, 3, 9, 3, "all", "10", "20");
        Thread.sleep(200);
        sendRoom(pipes, adv, 3, 9, 2, "all", "60", "20");
        waitFor("red stroke", new Callable<Boolean>() {
            public Boolean call() {
                return image.getRGB(35, 20) == Color.RED.getRGB();
            }
        });
        // bob clears
        sendRoom(pipes, adv, 1, 9, 9, "all");
        waitFor("cleared", new Callable<Boolean>() {
            public Boolean call() {
                return image.getRGB(35, 20) == Color.WHITE.getRGB();
            }
        });

        // alice's colour, press and drag go out
        onEdt(new Runnable() {
            public void run() {
                javax.swing.AbstractButton blue = findButton(gui.getRightPanel().jointDrawPadPanel, "  ");
                for (java.awt.Component c : blue.getParent().getComponents()) {
                    if (c instanceof javax.swing.JButton && "blue".equals(((javax.swing.JButton) c).getActionCommand())) {
                        ((javax.swing.JButton) c).doClick();
                    }
                }
                mouse(gui.getRightPanel().jointDrawPadPanel.canvas, MouseEvent.MOUSE_PRESSED, 5, 40, InputEvent.BUTTON1_DOWN_MASK);
                mouse(gui.getRightPanel().jointDrawPadPanel.canvas, MouseEvent.MOUSE_DRAGGED, 45, 40, InputEvent.BUTTON1_DOWN_MASK);
            }
        });
        await(heard, "c", "1", "a", "9", "o", "12", "s", ME);
        await(heard, "c", "3", "a", "9", "o", "3", "1", "5", "2", "40");
        await(heard, "c", "3", "a", "9", "o", "2", "1", "45", "2", "40");
        assertEquals(Color.BLUE.getRGB(), image.getRGB(25, 40));
    }

    @Test(timeout = 30000)
    public void sampleApplicationColourAndMessage() throws Exception {
        final SampleUtilities sample = SampleUtilities.getInstance();
        sendRoom(pipes, adv, 1, 11, 2, "all");
        sendRoom(pipes, adv, 2, 11, 3, "all", "hey");
        waitFor("blue canvas and bob's label", new Callable<Boolean>() {
            public Boolean call() {
                return Color.BLUE.equals(sample.getCanvasPanel().getBackground())
                        && sample.getMessageLabel().getText().equals(" <bob>: hey");
            }
        });
        sendRoom(pipes, adv, 1, 11, 1, "all");
        waitFor("red canvas from bob's Red", new Callable<Boolean>() {
            public Boolean call() {
                return Color.RED.equals(sample.getCanvasPanel().getBackground());
            }
        });
        onEdt(new Runnable() {
            public void run() {
                sample.getRedButton().doClick();
                sample.getInputField().setText("yo");
                sample.getInputField().postActionEvent();
            }
        });
        await(heard, "c", "1", "a", "11", "o", "1", "s", ME);
        await(heard, "c", "2", "a", "11", "o", "3", "1", "yo");
        assertEquals(Color.RED, sample.getCanvasPanel().getBackground());
        assertEquals(" <alice> yo", sample.getMessageLabel().getText());
    }

    @Test(timeout = 30000)
    public void avatarsLogInMoveAndSpeak() throws Exception {
        final SubaruAvatarUtilities avatars = SubaruAvatarUtilities.getInstance();
        onEdt(new Runnable() {
            public void run() {
                gui.getRightPanel().upperTabPane.setSelectedIndex(5);
                gui.getRightPanel().subaruPanel.loginButton.doClick();
            }
        });
        await(heard, "c", "2", "a", "13", "o", "4", "1", "0");
        assertNotNull(avatars.getAvatarPeerData(peers.getPeerID()));
        assertFalse(gui.getRightPanel().subaruPanel.loginButton.isEnabled());

        sendRoom(pipes, adv, 2, 13, 4, "all", "0");
        sendRoom(pipes, adv, 3, 13, 1, "all", "130", "160");
        waitFor("bob walks to (130,160)", new Callable<Boolean>() {
            public Boolean call() {
                SubaruAvatarPeerData bob = avatars.getAvatarPeerData(BOB_ID);
                return bob != null && bob.getCurrentPoint().equals(new java.awt.Point(130, 160));
            }
        });
        sendRoom(pipes, adv, 2, 13, 2, "all", "hello");
        waitFor("bob speaks", new Callable<Boolean>() {
            public Boolean call() {
                return "hello".equals(avatars.getAvatarPeerData(BOB_ID).getMessage());
            }
        });

        onEdt(new Runnable() {
            public void run() {
                JComponent panel = gui.getRightPanel().subaruPanel;
                mouse(panel, MouseEvent.MOUSE_CLICKED, 220, 180, InputEvent.BUTTON1_DOWN_MASK);
                javax.swing.JTextField input = gui.getRightPanel().subaruPanel.avatarMsgInput;
                input.setText("hi bob");
                input.dispatchEvent(new KeyEvent(input, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                        KeyEvent.VK_ENTER, '\n'));
            }
        });
        await(heard, "c", "3", "a", "13", "o", "1", "1", "220", "2", "180");
        await(heard, "c", "2", "a", "13", "o", "2", "1", "hi bob");
        assertTrue(gui.getRightPanel().subaruPanel.avatarMsgInput.getText().isEmpty());
    }
}
