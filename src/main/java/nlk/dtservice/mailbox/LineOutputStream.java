package nlk.dtservice.mailbox;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes every line end (CR, LF or CRLF) as the line end of a mailbox format: LF for MBOX, CRLF
 * for MBX.
 */
public class LineOutputStream extends FilterOutputStream
{
	private byte[] _lineEnd;

	private boolean _afterCR;

	private LineOutputStream(OutputStream out, byte[] lineEnd)
	{
		super(out);
		_lineEnd = lineEnd;
	}

	public static LineOutputStream getLFOutputStream(OutputStream out)
	{
		return new LineOutputStream(out, new byte[] { '\n' });
	}

	public static LineOutputStream getCRLFOutputStream(OutputStream out)
	{
		return new LineOutputStream(out, new byte[] { '\r', '\n' });
	}

	public void write(int b) throws IOException
	{
		if (b == '\r' || (b == '\n' && !_afterCR))
			out.write(_lineEnd);
		else if (b != '\n')
			out.write(b);
		_afterCR = b == '\r';
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		for (int i = off; i < off + len; i++)
			write(b[i]);
	}
}
