/*
 * Stand-in for the machine's sound device (see FileMixerProvider).
 */
package soundfile;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * The file sound device: a microphone (a TargetDataLine) while soundfile.in is set and a
 * speaker (a SourceDataLine) while soundfile.out is set, for signed PCM of any rate and number
 * of channels.
 */
public class FileMixer extends FileLine implements Mixer
{
    static final Mixer.Info INFO = new Mixer.Info("File sound device", "stand-in",
                                                  "plays a file in, records to a file", "1") {};

    private static final int ANY = AudioSystem.NOT_SPECIFIED;

    private static final AudioFormat[] FORMATS = {
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, 16, ANY, ANY, ANY, false),
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, 16, ANY, ANY, ANY, true),
        new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, ANY, 8, ANY, ANY, ANY, false) };

    static final DataLine.Info MICROPHONE = new DataLine.Info(TargetDataLine.class, FORMATS, ANY, ANY);

    static final DataLine.Info SPEAKER = new DataLine.Info(SourceDataLine.class, FORMATS, ANY, ANY);

    public Mixer.Info getMixerInfo()
    {
        return INFO;
    }

    public Line.Info[] getSourceLineInfo()
    {
        return System.getProperty("soundfile.out") == null ? new Line.Info[0] : new Line.Info[] { SPEAKER };
    }

    public Line.Info[] getTargetLineInfo()
    {
        return System.getProperty("soundfile.in") == null ? new Line.Info[0] : new Line.Info[] { MICROPHONE };
    }

    public Line.Info[] getSourceLineInfo(Line.Info info)
    {
        return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
    }

    public Line.Info[] getTargetLineInfo(Line.Info info)
    {
        return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0];
    }

    public boolean isLineSupported(Line.Info info)
    {
        Line.Info[] lines = getSourceLineInfo(), targets = getTargetLineInfo();
        return lines.length > 0 && info.matches(lines[0]) || targets.length > 0 && info.matches(targets[0]);
    }

    public Line getLine(Line.Info info)
    {
        if (!isLineSupported(info))
            throw new IllegalArgumentException("not supported: " + info);
        return new FileDataLine(info.matches(MICROPHONE));
    }

    public int getMaxLines(Line.Info info)
    {
        return isLineSupported(info) ? ANY : 0;
    }

    /**
     * This list is always empty, where a Java Sound mixer lists the lines open on it.
     */
    public Line[] getSourceLines()
    {
        return new Line[0];
    }

    public Line[] getTargetLines()
    {
        return new Line[0];
    }

    public void synchronize(Line[] lines, boolean maintainSync)
    {
        throw new IllegalArgumentException("not supported");
    }

    public void unsynchronize(Line[] lines)
    {
        throw new IllegalArgumentException("not supported");
    }

    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync)
    {
        return false;
    }

    public Line.Info getLineInfo()
    {
        return new Line.Info(Mixer.class);
    }

    /**
     * Open and close do nothing here and isOpen is always true, where a Java Sound mixer stays
     * closed until it is opened.
     */
    public void open()
    {
    }

    public void close()
    {
    }

    public boolean isOpen()
    {
        return true;
    }
}
