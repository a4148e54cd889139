/*
 * Stand-in for the machine's sound device, which this machine doesn't have: a Java Sound mixer
 * whose microphone plays the sound file named by the system property soundfile.in and whose
 * speaker writes what it plays, as raw samples, to the file named by soundfile.out. The media
 * library (JMF) finds it through Java Sound, as it finds a real device.
 */
package soundfile;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Makes the file sound device known to Java Sound (META-INF/services).
 */
public class FileMixerProvider extends MixerProvider
{
    public Mixer.Info[] getMixerInfo()
    {
        return new Mixer.Info[] { FileMixer.INFO };
    }

    public Mixer getMixer(Mixer.Info info)
    {
        if (info != null && !FileMixer.INFO.equals(info))
            throw new IllegalArgumentException(String.valueOf(info));
        return MIXER;
    }

    private static final FileMixer MIXER = new FileMixer();
}
