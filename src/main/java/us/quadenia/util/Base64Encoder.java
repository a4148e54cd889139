package us.quadenia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Writes the Base64 form of all that a stream holds to another stream.
 */
public class Base64Encoder
{
    private InputStream _in;
    private OutputStream _out;

    public Base64Encoder(InputStream in, OutputStream out)
    {
        _in = in;
        _out = out;
    }

    /**
     * Reads the input to its end and writes its Base64 form.
     */
    public void process() throws IOException
    {
        _out.write(Base64.getEncoder().encode(_in.readAllBytes()));
        _out.flush();
    }
}
