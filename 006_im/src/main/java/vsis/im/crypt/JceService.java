package vsis.im.crypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.X509Principal;
import org.bouncycastle.jce.X509V3CertificateGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

import vsis.im.ServiceProvider;
import vsis.im.ServiceProviderManager;
import vsis.im.communication.JxtaConnection;
import vsis.im.model.User;
import vsis.im.storage.ModelPersistenceController;

/**
 * The JceService implements the ServiceProvider Interface. It is responsible
 * for managing the Service "JceService". During that function it initializes
 * the Crypto Framework used in our implementation. Through the JCE we use 
 * Functionality of Java Cryptography Extension for Message encryption 
 * in Conversations and Mailbox.<br>
 * The implementation was realized with the Bouncycastle-provider.
 */
public class JceService implements ServiceProvider {
    
    /** Name of the KeyringFile to load/save a KeyPair.*/
    public static final String KEY_FILE     = ".jxtaim/.keystore";
    
    /** The name of the used crypto-provider.*/
    public static final String PROVIDER     = "BC";
    /** The name of Asymetric algorithms used in JCE.*/
    public static final String ASYM_ALGO   = "RSA";
    /** The name of Symetric algorithms used in JCE.*/
    public static final String SYM_ALGO    = "DES";
    /** The name of Digest algorithms used in JCE.*/
    public static final String DIGEST_ALGO = "SHA-1";
    
    /** The transformation used for Asymetric algorithms */ 
    public static final String ASYM_TRANSFORMATION = ASYM_ALGO+"/ECB/PKCS1Padding";
    /** The transformation used for Symetric algorithms */
    public static final String SYM_TRANSFORMATION =  SYM_ALGO+"/ECB/PKCS5Padding";
    
    /** Name of used charset for Key and Base64 encoding in JCE; message text is UTF-8*/
    public static final String ENCODING_CHARSET = "ISO-8859-1";
    
    /** Name of the Service to retrieve by ServiceProviderManager*/
    public static final String SERVICE_NAME = "JceService";
    
    private static final Logger log = Logger.getLogger(JceService.class);
    
    private SecureRandom secureRandom = null;
    private Provider provider = null;
    private PrivateKey usersPrivateKey = null;
    private User user = null;
    
    /** Creates a new instance of JceService */
    public JceService() {
    }

    /**
     * Method called from ServiceProviderManager during load. Can be used to
     * get and initialize needed joshua components. Can be safely left empty
     * as this method is not used often.
     */
    public void init() {
    }

    /**
     * Method called from ServiceProviderManager during load. In this method
     * is the component that will transfer requested services activated or
     * other startup routines initialled.
     */
    public void start() {
        // Adding the BouncyCastle Provider for the Crypto functionality
        Security.addProvider(getProvider());
        
        // Getting the Users SecureRandom-Object, seeded by the platform
        try {
            secureRandom = SecureRandom.getInstance("SHA1PRNG", "SUN");
        } catch (Exception e) {
            log.error("Cant get SecureRandom!", e);
        }
        
        // Getting and logging all Crypto Providers
        Provider[] providers = Security.getProviders();
        log.debug("Found the following Crypto Providers:");
        for(int i=0; i<providers.length; i++) {
            log.debug("    Provider["+i+"]: "+providers[i].getName());
        }
        
        // Get the Users PersistenceService
        ServiceProviderManager providerManager = ServiceProviderManager.getInstance();
        ModelPersistenceController persistenceService = (ModelPersistenceController)
                providerManager.getService("PersistenceController");
        user = persistenceService.getUser();
        
        // Load User's KeyPair
        loadUsersKeys();        
    }
    
    public void stop() {
        // Removing the Provider with given name.
        Security.removeProvider(PROVIDER);
        log.debug("Crypto Provider removed: "+PROVIDER);
    }
    
    /**
     * Is used to get the Crypto Provider to use JCE for Crypto functionality.
     * If the Provider isn't loaded yet it will be loaded during this method.
     *
     * @return the Crypto Provider.
     */
    private Provider getProvider() {
        if(provider==null) {
            // Create new Provider Instance for the Crypto functionality
            provider = new BouncyCastleProvider();           
        }
        return provider;
    }
    
    /**
     * Is used to generate an Asymetric KeyPair for the Use with RSA.
     *
     * @return The created KeyPair.
     */
    public KeyPair generateKeyPair() {
        
        KeyPairGenerator kpg = null;
        
        // Generating the RSA KeyPair-Generator
        // whith 1024bit Key-Length
        try {
            kpg = KeyPairGenerator.getInstance(ASYM_ALGO, PROVIDER);
        } catch (Exception e) {
            log.error("Cant get KeyPairGenerator!", e);
        }
        kpg.initialize(1024, secureRandom);
        
        // generate a KeyPair
        KeyPair kp = kpg.generateKeyPair();
        
        return kp;
    }
    
    /**
     * Is used to generate a symetric Session-Key using the DES algorithm.
     *
     * @return The generated Session-Key.
     */
    public SecretKey generateSessionKey() {
        SecretKey key = null;
        // Getting and Generating of a Session-Key
        try {
            KeyGenerator kg = KeyGenerator.getInstance(SYM_ALGO, PROVIDER);
            kg.init(secureRandom);
            key = kg.generateKey();
        } catch (Exception e) {
            log.error("Cant get KeyGenerator!", e);
        }
        return key;
    }
    
    /**
     * Is used to cipher the given Session-Key with the also given
     * AsymKey.<br>
     * The AsymKey can en/decrypt arbitrary binary objects. 
     *
     * @return the ciphered Session-Key as String.
     */
    public String cipherSessionKey(SecretKey secretKey, PublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance(ASYM_TRANSFORMATION, PROVIDER);
            cipher.init(Cipher.WRAP_MODE, publicKey);
            byte[] encrypted = Base64.encode(cipher.wrap(secretKey));
            String result = getString(encrypted);
            return result;
        } catch (Exception e) {
            log.error("Unable to cipher Session Key.", e);
            return null;
        }
    }
    
    /**
     * Is used to decipher the Session-Key. When the key could not
     * be deciphered cause of an error<br> null is returned.
     *
     * @return the deciphered Session-Key. If an error occurs null
     *          is returned.
     */
    public SecretKey decipherSessionKey(String secretKey, PrivateKey privateKey) {
        try {
            byte[] encrypted=Base64.decode(getBytes(secretKey));
            Cipher cipher = Cipher.getInstance(ASYM_TRANSFORMATION, PROVIDER);
            cipher.init(Cipher.UNWRAP_MODE, privateKey);
            return (SecretKey) cipher.unwrap(encrypted, SYM_ALGO, Cipher.SECRET_KEY);
        } catch (Exception e) {
            log.error("Unable to decipher Session Key!", e);
            return null;
        }
    }

    
    /**
     * Is used to cipher the given text with the also given
     * secretKey.<br>
     * When the text could not be ciphered cause of an error<br>
     * null will be returned.  
     *      
     * @param text The text which has to be encrypted
     *
     */
    public String cipherText(String text, SecretKey secretKey) {
        try {
            Cipher cipher = Cipher.getInstance(SYM_TRANSFORMATION, PROVIDER);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // The text is UTF-8 so that characters outside ISO-8859-1 survive; decipherText reads it so.
            byte[] encrypted = Base64.encode(cipher.doFinal(text.getBytes("UTF-8")));
            String result = getString(encrypted);
            return result;
        } catch (Exception e) {
            log.error("Unable to cipher text.", e);
            return null;
        }
    }
    
    /**
     * Is used to decipher the given text with the also given
     * secretKey.<br>
     */
    public String decipherText(String text, SecretKey secretKey) {
        try {
            byte[] encrypted = Base64.decode(getBytes(text));
            Cipher cipher = Cipher.getInstance(SYM_TRANSFORMATION, PROVIDER);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            String result = new String(cipher.doFinal(encrypted), "UTF-8");
            return result;
        } catch (Exception e) {
            log.error("Unable to decipher text: "+text, e);
            return null;
        }
    }
    
    /**
     * Is used to generate a Hex String representation of the given key.
     *
     *@param key The key will be transformed into a Hex string.
     *
     * @return The Hex string of the given key.
     */
    public String keyToString(Key key) {
        return getHexString(key.getEncoded());
    }
    
    /**
     * Is used to generate a DES key from a given Hex string.
     *
     * @return The key represented with the Hex String.
     */
    public Key stringToKey(String string) {
        byte[] keyBin = parseHexString(string);
        SecretKeySpec desKeySpec = new SecretKeySpec(keyBin, SYM_ALGO);
        return desKeySpec;
    }
    
    /**
     * Is used to generate a Hex String representation of the given
     * PublicKey.
     *
     * @param publicKey The key will be transformed into a Hex string.
     *
     * @return The Hex string of the given PublicKey.
     */
    public String publicKeyToString(PublicKey publicKey) {
        String s = getHexString(publicKey.getEncoded());
        return s;
    }

    /**
     * Is used to generate a Public Key (Asymetric RSA) from a given Hex
     * string.
     *
     * @return The Public Key object represented with the Hex String.
     */
    public PublicKey stringToPublicKey(String string) {
        PublicKey pubKey = null;
        try {
            X509EncodedKeySpec specs = new X509EncodedKeySpec(parseHexString(string));
            KeyFactory kf = KeyFactory.getInstance(ASYM_ALGO);
            pubKey = kf.generatePublic(specs);
        } catch (Exception e) {
            log.error("Unable to convert string to RSA public key: "+string, e);
        }
        return pubKey;
    }
    
    /**
     * Is used to generate a Hexadecimal String representation from
     * the given byte-array.
     *
     * @return The Hex String of the byte[].
     */
    public String getHexString(byte[] data) {
        int unsigned;
        String tmp;
        String s = "";
        for (int i = 0; i < data.length; i++) {
            unsigned = signedToUnsigned(data[i]);
            tmp = Integer.toHexString(unsigned);
            if (tmp.length() < 2)
                tmp = "0" + tmp;
            s = s + tmp;
        }
        return s;
    }  
    
    /**
     * Is used to generate a byte-array from a given Hexadecimal String.<br>
     * An odd number of hex digits is padded with a leading zero.
     *
     * @return The byte[]-array of the Hex String.
     * @throws NumberFormatException if the String is no valid Hex String.
     */
    public byte[] parseHexString(String hexString)
    throws NumberFormatException {
        byte[] data;
        String subString;
        hexString = hexString.trim();
        // Check if String has an even number of Hex-digits
        if (hexString.length() % 2 != 0)
            hexString = "0" + hexString;
        // Create byte-array with half the size of the Hex-String
        // because 2 Hex-digits form a byte
        data = new byte[hexString.length() / 2];
        
        for (int i = 0; i < data.length; i++) {
            // Get the next two Hex-digits of the String
            subString = hexString.substring(i * 2, (i + 1) * 2);
            // Parse the String to a short with a base of 16
            // witch means hex-string
            data[i] = unsignedToSigned(Short.parseShort(subString, 16));
        }
        return data;
    }       
    
    /**
     * Is used to convert a given signed byte to an unsigned short.
     *
     * @return The converted short value of the given byte.
     */
    private short signedToUnsigned(byte b) {
        short s = (short) b;
        if (b < 0)
            s = (short) (256 + b);
        return s;
    }  
    
    /**
     * Is used to convert a given unsigned short value into a byte.
     *
     * @return The converted byte of the given Short.
     */
    private byte unsignedToSigned(short s) throws NumberFormatException {
        byte b = (byte) s;
        if (s > 255)
            throw new NumberFormatException("byte value > 255");
        if (s > 127)
            b = (byte) (s - 256);
        return b;
    }  
    
    /**
     * Is used to convert a byte array of the used JCE 
     * phrases into a corresponding String.
     *
     * @return The called string according to the given byte.
     */
    private String getString(byte[] daten){
        try {
            return new String(daten, ENCODING_CHARSET);
        } catch (Exception e) {
            log.error("Unable to convert byte[] to String: "+daten, e);
            return "";
        }
    }
    
    /**
     * Is used to convert a String into a byte-Array corresponding to
     * the used JCE phrases.
     *
     * @return The byte representation according to the given String.
     */
    private byte[] getBytes(String daten) {
        try {
            return daten.getBytes(ENCODING_CHARSET);
        } catch (Exception e) {
            log.error("Unable to convert String to byte[]: "+daten, e);
            return null;
        }
    }

    public X509Certificate generateCert(PublicKey publicKey, PrivateKey privateKey) {
        X509Certificate cert = null;
        try {
            X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
            
            gen.setPublicKey(publicKey);
            
            // Generate the SerialNumber
            gen.setSerialNumber(new BigInteger(Long.toString(System.currentTimeMillis()/1000)));
            
            // Generate the DistinguishedName
            Hashtable attrs = new Hashtable();
            Vector vOrder = new Vector();
            
            attrs.put(X509Principal.CN, "Example-Project");	vOrder.add(0, X509Principal.CN);
            attrs.put(X509Principal.OU, "C.S-Department");	vOrder.add(0, X509Principal.OU);
            attrs.put(X509Principal.O,  "Example University");	vOrder.add(0, X509Principal.O);
            attrs.put(X509Principal.L, "Example City");	        vOrder.add(0, X509Principal.L);
            attrs.put(X509Principal.ST, "Example City");     	vOrder.add(0, X509Principal.ST);
            attrs.put(X509Principal.C, "Germany");	        vOrder.add(0, X509Principal.C);
            
            gen.setIssuerDN(new X509Principal(vOrder, attrs));
            gen.setSubjectDN(new X509Principal(vOrder, attrs));
            
            // Generate the Validity
            gen.setNotBefore(new Date(System.currentTimeMillis()));
            gen.setNotAfter(new Date(System.currentTimeMillis()+24*60*60*1000*10));
            
            gen.setSignatureAlgorithm("SHA1withRSA");
            
            // Generate the X509Certificate using the previous gathered
            // data and the PrivateKey data
            cert = gen.generateX509Certificate(privateKey);
        } catch (Exception e) {
            log.error("Unable to generate a X509Certificate.", e);
        }
        return cert;
    }
    
    public String calculateSessionIdFromKey(Key sessionKey) {
        String result = null;
        try {
            MessageDigest md = MessageDigest.getInstance(DIGEST_ALGO, PROVIDER);
            md.reset();
            result = getString(Base64.encode(md.digest(sessionKey.getEncoded())));
            log.debug( 
                    "Calculated this SessionId (" + result +")"
            );
        } catch(Exception e) {
            log.error( DIGEST_ALGO + " algorithm is not available!", e);
            throw new SessionKeyException(DIGEST_ALGO
                    + " algorithm is not available!"
            );
        }
        return result;
    }
    
    public PrivateKey getUsersPrivateKey() {
        return usersPrivateKey;
    }
    
    private void loadUsersKeys() {
        File keyFile = null;
        try {
            keyFile = new File(KEY_FILE);
            if(keyFile.exists()) {
                // Getting the keystore and loading the KeyPair
                KeyStore keyStore = KeyStore.getInstance("JKS", "SUN");
                FileInputStream fis = new FileInputStream(keyFile);
                try {
                    keyStore.load(fis, new char[]{});
                } finally {
                    fis.close();
                }

                usersPrivateKey = (PrivateKey)keyStore.getKey(user.getUuid(), new char[]{});
                user.setPublicKey(keyStore.getCertificate(user.getUuid()).getPublicKey());
                log.debug("Users KeyPair loaded successfully from keystore: "+keyFile.getAbsolutePath());
            }
            else {
                // Generate KeyPair for the User
                KeyPair kp = generateKeyPair();
                usersPrivateKey = kp.getPrivate();
                user.setPublicKey(kp.getPublic());
                log.debug("KeyPair generated for User: "+user.getNick());
                saveKeyPair();
            }
        } catch(Exception e) {
            log.error("Unable to get/save UserKey from/to KeyStore: "+keyFile.getAbsolutePath(), e);
        }
    }
    
    private void saveKeyPair() {
        File keyFile = null;
        try {
            // Storing the KeyPair in a keystore
            keyFile = new File(KEY_FILE);
            keyFile.createNewFile();
            KeyStore keyStore = KeyStore.getInstance("JKS", "SUN");
            keyStore.load(null, new char[]{});
            
            X509Certificate[] cert = new X509Certificate[1];
            cert[0] = generateCert(user.getPublicKey(), getUsersPrivateKey());
            String UUID = user.getUuid();
            if(UUID == null) {
                JxtaConnection jxtaConnection =
                        (JxtaConnection)ServiceProviderManager.getInstance().
                        getService("connectionService");
                UUID = jxtaConnection.getUUID().toString();
            }
            log.debug("Users UUID: "+UUID);
            keyStore.setCertificateEntry(UUID, cert[0]);
            keyStore.setKeyEntry(UUID, getUsersPrivateKey(), new char[]{}, cert);
            FileOutputStream fos = new FileOutputStream(keyFile);
            try {
                keyStore.store(fos, new char[]{});
            } finally {
                fos.close();
            }
            log.debug("KeyPair saved successfully to keystore: "+keyFile.getAbsolutePath());
        } catch (Exception e) {
            log.error("Unable to save generated User KeyPair to KeyStore: "+keyFile.getAbsolutePath(), e);
        }
    }
}
