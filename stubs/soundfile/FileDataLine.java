/*
 * Stand-in for the machine's sound device (see FileMixerProvider).
 */
package soundfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * A line of the file sound device. The microphone gives the sound of soundfile.in, converted
 * to the line's format, at the pace of its sample rate, then silence; the speaker appends the
 * samples it is given to soundfile.out.
 */
public class FileDataLine extends FileLine implements TargetDataLine, SourceDataLine
{
    FileDataLine(boolean microphone)
    {
        _microphone = microphone;
    }

    /**
     * Unlike a Java Sound line, which throws IllegalArgumentException for a format it can't take,
     * the speaker here takes any format unchecked; the default buffer holds half a second, so 8000
     * Hz 16-bit mono gives 8000 * 2 / 2 = 8000 bytes.
     */
    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException
    {
        try
        {
            if (_microphone)
                _in = AudioSystem.getAudioInputStream(format,
                    AudioSystem.getAudioInputStream(new File(System.getProperty("soundfile.in"))));
            else
                _out = new FileOutputStream(System.getProperty("soundfile.out"), true);
        }
        catch (Exception e)
        {
            throw (LineUnavailableException) new LineUnavailableException(e.toString()).initCause(e);
        }
        _format = format;
        _bufferSize = bufferSize > 0 ? bufferSize : (int) format.getSampleRate() * format.getFrameSize() / 2;
    }

    public void open(AudioFormat format) throws LineUnavailableException
    {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    public void open() throws LineUnavailableException
    {
        open(new AudioFormat(8000, 16, 1, true, false));
    }

    public int read(byte[] b, int off, int len)
    {
        len -= len % _format.getFrameSize();
        try
        {
            Thread.sleep((long) (1000.0 * len / _format.getFrameSize() / _format.getSampleRate()));
        }
        catch (InterruptedException e)
        {
        }
        int n = 0;
        try
        {
            for (int r = 0; n < len && (r = _in.read(b, off + n, len - n)) >= 0; n += r)
                ;
        }
        catch (IOException e)
        {
        }
        Arrays.fill(b, off + n, off + len, (byte) 0);
        _frames += len / _format.getFrameSize();
        return len;
    }

    public int write(byte[] b, int off, int len)
    {
        try
        {
            _out.write(b, off, len);
            _out.flush();
        }
        catch (IOException e)
        {
        }
        _frames += len / _format.getFrameSize();
        return len;
    }

    public void drain()
    {
    }

    public void flush()
    {
    }

    public void start()
    {
        _running = true;
    }

    public void stop()
    {
        _running = false;
    }

    public boolean isRunning()
    {
        return _running;
    }

    public boolean isActive()
    {
        return _running;
    }

    public AudioFormat getFormat()
    {
        return _format;
    }

    public int getBufferSize()
    {
        return _bufferSize;
    }

    /**
     * This always reports the whole buffer, yet read still sleeps for the length of the sound
     * asked for, so reading that many bytes blocks, unlike a real line.
     */
    public int available()
    {
        return _bufferSize;
    }

    public int getFramePosition()
    {
        return (int) _frames;
    }

    public long getLongFramePosition()
    {
        return _frames;
    }

    public long getMicrosecondPosition()
    {
        return (long) (_frames * 1000000 / _format.getSampleRate());
    }

    public float getLevel()
    {
        return AudioSystem.NOT_SPECIFIED;
    }

    public javax.sound.sampled.Line.Info getLineInfo()
    {
        return _microphone ? FileMixer.MICROPHONE : FileMixer.SPEAKER;
    }

    public void close()
    {
        _running = false;
        try
        {
            if (_in != null)
                _in.close();
            if (_out != null)
                _out.close();
        }
        catch (IOException e)
        {
        }
        _in = null;
        _out = null;
    }

    public boolean isOpen()
    {
        return _in != null || _out != null;
    }

    private boolean _microphone;
    private boolean _running;
    private AudioFormat _format;
    private int _bufferSize;
    private InputStream _in;
    private OutputStream _out;
    private long _frames;
}
