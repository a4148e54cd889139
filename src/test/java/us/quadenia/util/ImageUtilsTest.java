/*
 * Runs ImageUtils.main on a folder with one JPEG and one text file. It then checks the size,
 * layout and colours of the PNG thumbnail written under Thumbs.
 */
package us.quadenia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageUtilsTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /** main makes a centred 100x100 PNG thumbnail of each image and passes over other files. */
    @Test
    public void mainMakesThumbnailsOfTheImagesInAFolder() throws Exception {
        File dir = _tmp.getRoot();
        // The image is red at 400x200, so its 2:1 shape shows up as bands in the square thumbnail.
        BufferedImage wide = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        Graphics g = wide.getGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 400, 200);
        ImageIO.write(wide, "jpg", new File(dir, "wide.jpg"));
        new FileWriter(new File(dir, "notes.txt")).append("no image").close();

        // The only argument is the folder whose images are to be thumbnailed.
        ImageUtils.main(new String[] { dir.getPath() });

        BufferedImage thumb = ImageIO.read(new File(dir, "Thumbs/wide.jpg_th.png"));
        // Scaling 400 to 100 divides by 4, so the height 200 becomes 50, centred from row 25 to
        // row 75. Row 10 is therefore white, and row 50 is red.
        assertEquals(100, thumb.getWidth());
        assertEquals(100, thumb.getHeight());
        // 100x50 in the middle, white above and below
        assertEquals(Color.white.getRGB(), thumb.getRGB(50, 10));
        // A tolerance of 20 allows for lossy JPEG colours.
        assertEquals(255, new Color(thumb.getRGB(50, 50)).getRed(), 20);
        assertEquals(0, new Color(thumb.getRGB(50, 50)).getGreen(), 20);
        // The text file gets no thumbnail.
        assertFalse(new File(dir, "Thumbs/notes.txt_th.png").exists());
    }
}
