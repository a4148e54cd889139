/*
 * Turns byte arrays and serializable objects into Base64 text and back by running Base64Encoder
 * and Base64Decoder over in-memory streams. The object methods serialize into a byte array with
 * ObjectOutputStream and pass it to the byte conversion; the reverse path decodes the text to
 * bytes first and then deserializes them.
 */
package us.quadenia.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Converts bytes and serialized objects to and from Base64 text.
 */
public class Base64Transcoders
{
    private static String convertByteArrayToB64String(byte[] bytes) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new Base64Encoder(new ByteArrayInputStream(bytes), out).process();
        // The encoder writes only Base64 characters, so reading them as US-ASCII maps each byte to
        // one character.
        return out.toString("US-ASCII");
    }

    public static byte[] convertB64StringToByteArray(String text)
        throws IOException, Base64FormatException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // US-ASCII encoding replaces a character outside that set with '?', which is not a Base64
        // character, so the decoder rejects such text with Base64FormatException.
        new Base64Decoder(new ByteArrayInputStream(text.getBytes("US-ASCII")), out).process();
        return out.toByteArray();
    }

    /**
     * Returns the Base64 text of the object's serialized form.
     */
    public static String convertObjectToB64String(Serializable obj) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        // Closing before toByteArray flushes the bytes the object stream still buffers; without it
        // the array could lack the end of the serialized form.
        out.close();
        return convertByteArrayToB64String(bytes.toByteArray());
    }

    /**
     * Returns the object whose serialized form the Base64 text holds.
     */
    public static Serializable convertB64StringToObject(String text)
        throws IOException, Base64FormatException, ClassNotFoundException
    {
        ObjectInputStream in =
            new ObjectInputStream(new ByteArrayInputStream(convertB64StringToByteArray(text)));
        try
        {
            return (Serializable)in.readObject();
        }
        finally
        {
            in.close();
        }
    }
}
