package us.quadenia.net.ssl;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The security parameters of the client. For now only the protection of the passwords that the
 * settings store: a stored password is "encrypted_" followed by the Base64 form of a random
 * 16-byte IV and the AES-CBC cipher text of the password's UTF-8 bytes, under a key fixed in the
 * program. It keeps passwords out of plain sight in the profile; it is no protection against
 * someone who has the program.
 */
public class PKIParams
{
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
