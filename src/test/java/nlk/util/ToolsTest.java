package nlk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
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

    /** An area selected in a mirrored crop is cut from that crop, at its mirrored place. */
    @Test
    public void aSecondCropOfAMirroredImageCutsTheSelectedArea()
    {
        ImageEditorComponent editor = new ImageEditorComponent();
        editor.setImage(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB));
        editor._rCrop = new Rectangle(20, 0, 100, 100);
        editor.actionPerformed(new ActionEvent(editor._btnCrop, ActionEvent.ACTION_PERFORMED, ""));
        editor.actionPerformed(new ActionEvent(editor._btnMirror, ActionEvent.ACTION_PERFORMED, ""));
        editor._rCrop = new Rectangle(0, 0, 20, 100);
        editor.actionPerformed(new ActionEvent(editor._btnCrop, ActionEvent.ACTION_PERFORMED, ""));
        assertEquals(new Rectangle(100, 0, 20, 100), editor._recCrop);
    }
}
