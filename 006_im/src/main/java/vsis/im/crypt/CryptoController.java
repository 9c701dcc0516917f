/*
 * Encrypts outgoing and decrypts incoming chat messages with per-buddy session keys. start must
 * run before either call: it initialises the SessionManager singleton and looks up the JceService,
 * which does the ciphering, and the persistence controller, from which it loads the local user.
 * encryptMessage uses the receiver's existing session; when there is none, it hands the message to
 * a DelayedMessageThread and returns null. decryptMessage uses the sender's existing or cached
 * session and throws CryptoException when it finds none. When they transform a message, both
 * methods change it in place and return that same instance.
 */
package vsis.im.crypt;

import javax.crypto.SecretKey;

import org.apache.log4j.Logger;

import vsis.im.ServiceProvider;
import vsis.im.ServiceProviderManager;
import vsis.im.communication.MessageNotSendException;
import vsis.im.communication.SendServiceProvider;
import vsis.im.model.User;
import vsis.im.model.message.Message;
import vsis.im.storage.ModelPersistenceController;
import vsis.im.storage.PersistenceException;
import vsis.im.view.GuiController;

/**
 * The Controller class for all crypto related operations
 *
 */
public class CryptoController implements ServiceProvider {
    public static final String SERVICE_NAME = "CryptoController";

    private User user = null;
    private static Logger log = Logger.getLogger(CryptoController.class);
    private JceService jce = null;

    private final SessionManager sessionManager = SessionManager.getInstance();

    public void init() {

    }

    public void start() {
        try {
            // A failure here is only logged, so start still goes on to look up the services below.
            sessionManager.init();

        } catch (Exception e) {
            log.error("Failed init CryptoController.", e);
        }

        try {
            // Services are fetched by name, and only a PersistenceException is caught, so any
            // other failure while looking up the services or the user propagates out of start.
            jce = (JceService) ServiceProviderManager.getInstance().getService("JceService");
            ModelPersistenceController pc = (ModelPersistenceController)
                    ServiceProviderManager.getInstance().getService("PersistenceController");
            user = pc.getUser();

            log.debug("Users publicKey: " +	jce.publicKeyToString(user.getPublicKey()));
        } catch (PersistenceException e) {
            log.error("Unable to get User from ModelPersisenceController.", e);
        }
    }

    public void stop() {

    }

    public Message encryptMessage(Message message) throws CryptoException {
        if (message.isToBeEncrypted()) {
            log.debug("Encrypt Message: " + message.getClass().getName());
            log.debug("   -> is to BeEncrypted: " + message.isToBeEncrypted());
            log.debug("   -> is to BeSigned   : " + message.isToBeSigned());
        }

        // A message not flagged for encryption skips this branch and is returned unchanged.
        if (message.isToBeEncrypted()) {
            try {
                // get a SessionKey for encryption between the localhost user and the receiver of the message
                CryptoSession cs = sessionManager.getExistingSession(message.getReceiver());
                if (cs != null) {
                    log.debug("   -> CryptoSession exists for Receiver: " + message.getReceiver().getNick());

                    // we for instance only allow DES as encryption algorithm for Messages
                    message.setSecuritySpecs("DES/ECB/PKCS5Padding");
                    log.debug("   -> SetSecuritySpecs: " + message.getSecuritySpecs());


                    // The whole content is serialised to XML and ciphered with the session key,
                    // and the ciphertext is stored back through contentFromXML, replacing the
                    // plain content.
                    String content = message.contentToXML();
                    String encrypted = jce.cipherText(content, (SecretKey)cs.getSessionKey());
                    message.contentFromXML(encrypted);

                    return message;

                } else {
                    log.debug("   -> CryptoSession NOT exists for Receiver: " + message.getReceiver().getNick());

                    // cs==null: no CryptoSession exist
                    log.debug("   -> Try to send a DelayedMessage!");
                    // Returning null tells the caller there is nothing to send now; the thread
                    // sends the message itself once a session exists.
                    Thread t = new DelayedMessageThread(this, message);
                    t.start();
                    log.debug("   -> Return a null Message! Encryption finished!");
                    return null;
                }

            } catch (Exception e) {
                log.error("Error while encrypting the message: " + message.getClass().getName(), e);
                // Any failure in this branch is rethrown as the unchecked CryptoException with the
                // original as cause.
                throw new CryptoException(e);
            }
        } else {
            return message;
        }
    }

    public Message decryptMessage(Message message) throws CryptoException {
        // get crypto details (has anything been encrypted)
        boolean decrypt = false;

        // Null or empty specs mean the message was never encrypted, so it is returned as is.
        if (message.getSecuritySpecs() == null || message.getSecuritySpecs().equals("")) {
            return message;
        } else {
            String securitySpecs = message.getSecuritySpecs();
            // Example: specs of "  " pass the check above but trim to "", so decrypt stays false
            // and the message comes back unchanged.
            if (securitySpecs != null && !securitySpecs.trim().equals("")) {
                decrypt = true;
            }

            if (decrypt) {
                log.debug("Decrypt Message: " + message.getClass().getName());
                log.debug("   -> SecuritySpecs: " + message.getSecuritySpecs());
            }

            // decrypt/decipher everything that carries security specs
            if (decrypt) {
                try {
                    message.setToBeEncrypted(true);
                    log.debug("   -> MessageType: " + message.getClass().getName());

                    // get a SessionKey for decryption between the localhost user and the sender of the message
                    CryptoSession cs = sessionManager.getExistingOrCachedSession(message.getSender());

                    // in any case we won't go further if there is no CryptoSession for the Sender of the message
                    if (cs == null) {
                        String errorMsg = "   -> Received encrypted message from buddy without valid cryptographic session being present";
                        log.error(errorMsg);
                        // Thrown inside the try, so the catch below wraps it in a CryptoException
                        // like any other failure.
                        throw new NoSuchSessionException(errorMsg);
                    }

                    // the CryptoSession cs is valid for any message
                    SecretKey sessionKey = (SecretKey)cs.getSessionKey();

                    log.debug("   -> Found SessionKey for Sender-Buddy (" + message.getSender().getNick() + ")");

                    // The ciphertext is read back through contentToXML, the same path
                    // encryptMessage used to store it.
                    String result = jce.decipherText(message.contentToXML(), sessionKey);
                    log.debug("   -> Decryption finished, result length: " + (result == null ? 0 : result.length()));

                    // finally set the new content format and return the message
                    message.contentFromXML(result);

                    // set plain flag after successful decyption
                    message.setSecuritySpecs("plain");
                    // Both flags are set, so the message records that it arrived encrypted and
                    // stays marked for encryption.
                    message.setWasEncrypted(true);
                    message.setToBeEncrypted(true);

                } catch (Exception e) {
                    log.error("   -> Failed decryping message!", e);
                    throw new CryptoException(e);
                }

            }
        }
        return message;
    }

    /**
     * Thread that waits until a CryptoSession with the receiver of the message
     * is established and then sends the message.
     *
     */
    static class DelayedMessageThread extends Thread {
        Message message;
        private final CryptoController controller;

        public DelayedMessageThread(CryptoController controller, Message msg) {
            this.controller = controller;
            this.message = null;
            this.message = msg;
        }

        public void run() {
            try {

                log.debug("Waiting for session establishment...");
                CryptoSession cs = null;

                cs = SessionManager.getInstance().getSession(message.getReceiver());

                // If getSession returns null, the thread ends quietly: nothing is sent and nothing
                // is shown to the user.
                if (cs == null) {
                    return;
                } else {
                    log.debug("Now established session: " + cs + ", sending message");
                }

                // now send delayed message!
                try {
                    log.debug("   -> Now established session: " + cs + ", sending message!");
                    SendServiceProvider sendService = (SendServiceProvider) ServiceProviderManager.getInstance().getService("SendService");
                    sendService.send(message);
                } catch (MessageNotSendException e) {
                    log.error("Unable to send CryptoMessage", e);
                    // A send failure becomes a CryptoException, which the outer handler below
                    // catches.
                    throw new CryptoException("Unable to send CryptoMessage");
                }
                log.debug("   -> Delayed message: " + message.getClass().getName() + " is send!");
            } catch (CryptoException ce) {
                log.error("   -> Error while sending delayed Message: " + message.getClass().getName(), ce);
                GuiController.showException(ce);
            }
        }
    }
}
