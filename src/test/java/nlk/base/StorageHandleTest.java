/*
 * Checks that StorageHandle reads its semicolon-separated key=value string, and that a jdbc handle
 * without a password is refused. Also checks that an ExtImageIcon is serialized as its image bytes
 * and rebuilt from them.
 */
package nlk.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.imageio.ImageIO;

import nlk.exception.EssentialFieldMissingXcp;

import org.junit.Test;

public class StorageHandleTest {

    @Test
    public void handleReadsTheConnectionString() throws Exception {
        // The connection string keeps its colons and slashes up to the next semicolon;
        // SUPPORTS_LOCKS=TRUE turns on supportsTableLocks.
        StorageHandle h = new StorageHandle("connection_str=jdbc:db2://localhost:50001/SAMPLE;userid=u;"
            + "password=p;SUPPORTS_LOCKS=TRUE;driver_type=jcc/net;storage_type=jdbc");
        assertEquals("jdbc:db2://localhost:50001/SAMPLE", h.getConnectionString());
        assertEquals("u", h.getUserId());
        assertTrue(h.supportsTableLocks());
        try {
            // The same kind of handle without a password throws EssentialFieldMissingXcp.
            new StorageHandle("connection_str=jdbc:x;storage_type=jdbc;driver_type=d;userid=u");
            fail("a jdbc handle needs a password");
        } catch (EssentialFieldMissingXcp expected) {
        }
    }

    /** Only its bytes are stored; the image is made again from them. */
    @Test
    public void extImageIconSurvivesSerialization() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Width and height differ, 7 and 5, so a swapped size would fail the checks below.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(new ExtImageIcon(png.toByteArray()));
        ExtImageIcon icon = (ExtImageIcon) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // The stored bytes come back unchanged, and the image rebuilt from them has the original
        // size.
        assertArrayEquals(png.toByteArray(), icon.getBytes());
        assertEquals(7, icon.getIconWidth());
        assertEquals(5, icon.getIconHeight());
    }
}
