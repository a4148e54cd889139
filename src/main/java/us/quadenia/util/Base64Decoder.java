package us.quadenia.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Writes the bytes that the Base64 text of a stream stands for to another stream. White space in
 * the text is passed over.
 */
public class Base64Decoder
{
    private InputStream _in;
    private OutputStream _out;

    public Base64Decoder(InputStream in, OutputStream out)
    {
        _in = in;
        _out = out;
    }

    /**
     * Reads the input to its end and writes the decoded bytes.
     */
    public void process() throws IOException, Base64FormatException
    {
        String text = new String(_in.readAllBytes(), "US-ASCII").replaceAll("\\s", "");
        try
        {
            _out.write(Base64.getDecoder().decode(text));
        }
        catch (IllegalArgumentException xcp)
        {
            throw new Base64FormatException(xcp.getMessage());
        }
        _out.flush();
    }
}
