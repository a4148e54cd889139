package nlk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class ToolsTest
{
    /** The run of a short command completes within the timeout. */
    @Test(timeout = 20000)
    public void processRunnerRunsACommandToItsEnd()
    {
        assertTrue(new ProcessRunner("sleep 1", 10).run());
    }

    /** A command that can't be started ends the run as failed. */
    @Test(timeout = 20000)
    public void processRunnerFailsForAMissingProgram()
    {
        assertFalse(new ProcessRunner("no-such-program-here", 1).run());
    }

    /** The editor shows the image's size in its integer fields, which take only digits. */
    @Test
    public void imageEditorShowsTheSizeInIntegerFields() throws Exception
    {
        ImageEditorComponent editor = new ImageEditorComponent();
        editor.setImage(new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB));
        assertEquals(160, editor._itfWidth.getValue());
        assertEquals(100, editor._itfHeight.getValue());
        editor._itfWidth.getDocument().insertString(3, "5x", null);
        assertEquals("160", editor._itfWidth.getText());
    }

}
