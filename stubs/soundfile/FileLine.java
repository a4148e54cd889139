/*
 * Stand-in for the machine's sound device (see FileMixerProvider).
 */
package soundfile;

import javax.sound.sampled.Control;
import javax.sound.sampled.LineListener;

/**
 * What the lines of the file sound device have alike: no controls, no listeners.
 */
public abstract class FileLine
{
    public Control[] getControls()
    {
        return new Control[0];
    }

    public boolean isControlSupported(Control.Type control)
    {
        return false;
    }

    public Control getControl(Control.Type control)
    {
        throw new IllegalArgumentException("not supported");
    }

    public void addLineListener(LineListener listener)
    {
    }

    public void removeLineListener(LineListener listener)
    {
    }
}
