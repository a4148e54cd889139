package us.quadenia.net.ssl;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import nlk.util.CMapSettings;

/**
 * The security parameters of the client: the user's certificate, a PKCS#12 file and its password
 * (_privateCert, _privateCertPassword) or, on Windows, the serial number of a certificate of the
 * system store (_msCert); the certification authority's certificate file (_caCert); the LDAP
 * server of the revocation lists (_ldapHost, _ldapPort, _ldapMode tls or ssl). The settings
 * keep them under "pki." keys (getPKIParams, putPKIParams).
 * <P>
 * The protection of the passwords that the settings store: a stored password is "encrypted_" followed by the Base64 form of a random
 * 16-byte IV and the AES-CBC cipher text of the password's UTF-8 bytes, under a key fixed in the
 * program. It keeps passwords out of plain sight in the profile; it is no protection against
 * someone who has the program.
 */
public class PKIParams
{
    public String _privateCert;
    public String _privateCertPassword;
    public String _caCert;
    public String _ldapHost;
    public int _ldapPort;
    public String _ldapMode = "tls";
    public String _msCert;

    private static final String[] KEYS = { "pki.privateCert", "pki.privateCertPassword",
        "pki.caCert", "pki.ldapHost", "pki.ldapPort", "pki.ldapMode", "pki.msCert" };

    /**
     * The parameters the settings keep, or null when PKI is off.
     */
    public static PKIParams getPKIParams(CMapSettings settings)
    {
        if (settings.get(KEYS[0]) == null && settings.get(KEYS[6]) == null)
            return null;

        PKIParams params = new PKIParams();
        params._privateCert = (String) settings.get(KEYS[0]);
        // the settings give the password decrypted
        params._privateCertPassword = (String) settings.get(KEYS[1]);
        params._caCert = (String) settings.get(KEYS[2]);
        params._ldapHost = (String) settings.get(KEYS[3]);
        Object port = settings.get(KEYS[4]);
        params._ldapPort = port != null ? Integer.parseInt(port.toString()) : 0;
        Object mode = settings.get(KEYS[5]);
        params._ldapMode = mode != null ? mode.toString() : "tls";
        params._msCert = (String) settings.get(KEYS[6]);
        return params;
    }

    /**
     * Keeps the parameters in the settings, the password encrypted; null turns PKI off.
     */
    public static void putPKIParams(PKIParams params, CMapSettings settings)
    {
        for (int i = 0; i < KEYS.length; i++)
            settings.remove(KEYS[i]);

        if (params == null)
            return;

        String[] values = { params._privateCert, params._privateCertPassword != null
            ? encryptPassword(params._privateCertPassword) : null, params._caCert,
            params._ldapHost, String.valueOf(params._ldapPort), params._ldapMode, params._msCert };

        for (int i = 0; i < KEYS.length; i++)
            if (values[i] != null)
                settings.put(KEYS[i], values[i]);
    }

    /** The prefix of an encrypted value. */
    public static final String ENCRYPTED_PREFIX = "encrypted_";

    private static final String CIPHER = "AES/CBC/PKCS5Padding";

    private static SecretKeySpec key() throws Exception
    {
        byte[] k = MessageDigest.getInstance("SHA-256")
            .digest("concept map client stored passwords".getBytes("UTF-8"));
        return new SecretKeySpec(k, 0, 16, "AES");
    }

    /**
     * Returns the stored form of the password.
     */
    public static String encryptPassword(String password)
    {
        try
        {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher c = Cipher.getInstance(CIPHER);
            c.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            byte[] text = c.doFinal(password.getBytes("UTF-8"));
            byte[] all = new byte[iv.length + text.length];
            System.arraycopy(iv, 0, all, 0, iv.length);
            System.arraycopy(text, 0, all, iv.length, text.length);
            return ENCRYPTED_PREFIX + Base64.getEncoder().encodeToString(all);
        }
        catch (Exception xcp)
        {
            throw new IllegalStateException("cannot encrypt: " + xcp);
        }
    }

    /**
     * Returns the password of a stored form made by encryptPassword.
     *
     * @throws IllegalArgumentException if the value is not such a form
     */
    public static String decryptPassword(String stored)
    {
        if (!stored.startsWith(ENCRYPTED_PREFIX))
            throw new IllegalArgumentException("not an encrypted value");
        try
        {
            byte[] all = Base64.getDecoder().decode(stored.substring(ENCRYPTED_PREFIX.length()));
            Cipher c = Cipher.getInstance(CIPHER);
            c.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(all, 0, 16));
            return new String(c.doFinal(all, 16, all.length - 16), "UTF-8");
        }
        catch (Exception xcp)
        {
            throw new IllegalArgumentException("cannot decrypt: " + xcp);
        }
    }
}
