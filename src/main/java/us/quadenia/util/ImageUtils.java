package us.quadenia.util;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.VMMControl;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.RenderedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ImageUtils {

    /**
     * Shared instance that lets the static getDimension methods create the inner
     * JustGetSizeConsumer, which needs an enclosing instance.
     */
    protected static ImageUtils _iu = new ImageUtils();
    /**
     * Fully transparent black, used as the background so padding stays see-through in gif and png
     * output.
     */
    public static final Color TransparentColor = new Color(0, 0, 0, 0);
    /**
     * Evaluated once at class load; it selects the scaling path in resize.
     */
    protected static final boolean IS_MACOS = System.getProperties().getProperty("os.name").toLowerCase().startsWith("mac");
    private static final boolean USE_OLD_SCALING = true;

    /**
     * Creates 100x100 thumbnails in the "Thumbs" directory next to the input images.
     */
    public static void main(String[] args) {
        System.out.println("ImageUtils Test: " + new File(".").getAbsolutePath());
        String destFile = null;

        ImageUtils iu = new ImageUtils();
        int reps = 1, rc;
        iu.setJPEGQuality(75.0f);
        double avg = 0, current;
        long startTime;
        File imageDir, imageFiles[];
        String outFormat = "png";

        // With no arguments nothing runs. args[0] is a directory, whose non-directory entries are
        // processed, or a single file. args[1] is an optional pass count; a non-number keeps 1.
        if (args.length > 0) {
            imageDir = new File(args[0]);
            if (imageDir.isDirectory()) {
                imageFiles = imageDir.listFiles();
            } else {
                imageFiles = new File[1];
                imageFiles[0] = imageDir;
            }
            if (args.length > 1) {
                try {
                    reps = Integer.parseInt(args[1].trim());
                } catch (NumberFormatException e) {
                    // Ignore Me
                }
            }

            for (int r = 0; r < reps; r++) {
                System.out.println("Pass " + r);
                startTime = System.currentTimeMillis();
                for (int i = 0; i < imageFiles.length; i++) {
                    if (imageFiles[i].isDirectory()) {
                        continue;
                    }
                    try {

                        // For example, photo.jpg becomes Thumbs/photo.jpg_th.png. saveImage
                        // creates the Thumbs directory.
                        destFile = imageFiles[i].getAbsoluteFile().getParentFile().getAbsolutePath() + File.separator + "Thumbs" + File.separator + imageFiles[i].getName() + "_th." + outFormat;
                        System.out.println("    Resizing to 100x100 in : " + destFile);

                        // The image is centered on a 100x100 canvas, with transparent padding when
                        // the source has alpha.
                        rc = iu.resize(imageFiles[i].getPath(), destFile, 100, 100, true, false, outFormat);
                        if (rc != 0) {
                            System.out.println("      ERROR rc = " + rc);
                        }

                    } catch (Throwable t) {
                        t.printStackTrace();
                        // Ignore Me
                    }
                }
                current = System.currentTimeMillis() - startTime;
                avg += current;
                // The average is taken over the passes run so far.
                System.out.println("Thumbnail creation time = " + current + "ms  - Avg = " + (avg / (r + 1)));
            }
        }
    }

    /**
     * this must range from 0.00 to 1.00
     */
    protected float _fJpegQuality = 0.75f;

    public void setJPEGQuality(float fJpegQuality) {
        // Takes a percentage and stores a fraction. For example, 75 becomes 0.75, -50 becomes 0.5,
        // 250 becomes 1, and 0 falls back to 0.75.
        _fJpegQuality = (fJpegQuality / 100f);
        if (_fJpegQuality < 0) { // negative numbers are accepted
            _fJpegQuality *= -1f;
        }
        if (_fJpegQuality > 1) {// check maximum
            _fJpegQuality = 1;
        }
        if (_fJpegQuality == 0) {
            _fJpegQuality = 0.75f; // a reasonable default
        }
    }

    public static void setVMMControls(File vmmFile, int vmmThreshold) {
        // A null directory or a threshold of zero or less leaves that setting unchanged. The
        // default flags are always set.
        if (vmmFile != null) {
            VMMControl.setDirectory(vmmFile);
        }
        if (vmmThreshold > 0) {
            VMMControl.setVMMThreshold(vmmThreshold);
        }
        Jimi.setDefaultFlags(10);
    }

    /**
     *
     * @param is
     * @return the Dimension of the image read from the stream, width and height are -1 if unknown
     *
     */
    public static Dimension getDimension(InputStream is) throws FileNotFoundException {
        if (null == is) {
            throw new IllegalArgumentException("is");
        }

        Dimension dRes = new Dimension(-1, -1);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            for (int n = is.read(buf); n != -1; n = is.read(buf)) {
                baos.write(buf, 0, n);
            }
        } catch (IOException ioe) {
            ; // Ignore Me
        }
        byte[] data = baos.toByteArray();

        ImageProducer ip = Jimi.getImageProducer(new ByteArrayInputStream(data), 17);

        // null is returned when an exception is thrown by 'getImage'
        if (null != ip) {
            JustGetSizeConsumer jgsc = _iu.new JustGetSizeConsumer();

            // Production may report back on another thread. The loop polls every 10 ms with no
            // time limit and returns only once the consumer reports dimensions or one of the final
            // statuses it accepts.
            ip.startProduction(jgsc);

            while (!jgsc.isFinished()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {// Ignore Me
                }
            }
            // This is still -1 by -1 if production ended with an error before setDimensions was
            // called.
            dRes = jgsc.dSize;
        }

        // The fallback decodes the whole image through ImageIO. If that also fails, the result
        // stays -1 by -1.
        if (dRes.width < 0) {
            BufferedImage img = loadImage(new ByteArrayInputStream(data));
            if (null != img) {
                dRes.width = img.getWidth();
                dRes.height = img.getHeight();
            }
        }

        return dRes;

    }

    /**
     *
     * @param strFile
     *
     * @return the Dimension of the image referred by filename, width and height are -1 if unknown
     *
     */
    public static Dimension getDimension(String strFile) throws FileNotFoundException {
        if (null == strFile) {
            throw new IllegalArgumentException("filename");
        }

        Dimension dRes = new Dimension(-1, -1);

        // A missing file throws rather than returning -1 by -1.
        if (!(new File(strFile)).exists()) {
            throw new FileNotFoundException(strFile);
        }

        ImageProducer ip = Jimi.getImageProducer(strFile, 17);

        // null is returned when an exception is thrown by 'getImage'
        if (null != ip) {
            JustGetSizeConsumer jgsc = _iu.new JustGetSizeConsumer();

            ip.startProduction(jgsc);

            while (!jgsc.isFinished()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    ; // Ignore Me
                }
            }
            dRes = jgsc.dSize;
        }

        if (dRes.width < 0) {
            BufferedImage img = loadImage(strFile);
            if (null != img) {
                dRes.width = img.getWidth();
                dRes.height = img.getHeight();
            }
        }

        return dRes;

    }

    public static BufferedImage loadImage(String strFile) throws FileNotFoundException {
        BufferedInputStream bis = null;
        File inFile = null;
        BufferedImage bismg = null;
        if (null == strFile) {
            throw new IllegalArgumentException("SrcFile");
        }
        inFile = new File(strFile);
        // A missing file throws FileNotFoundException, while a file that cannot be decoded yields
        // null.
        bis = new BufferedInputStream(new FileInputStream(inFile));
        bismg = loadImage(bis);
        try {
            bis.close();
        } catch (IOException ioe) {
            ; // Ignore Me
        }
        return bismg;
    }

    public static BufferedImage loadImage(InputStream is) {
        BufferedImage bismg = null;
        try {
            // Any failure, including an unrecognised format, yields null, so callers cannot tell
            // the causes apart.
            bismg = ImageIO.read(is);
        } catch (Throwable t) {
            // Ignore Me
        }
        return bismg;
    }

    public static BufferedImage loadImageJIMI(InputStream is) {

        BufferedImage bismg = null;
        Image img = null;

        try {
            img = Jimi.getImage(is);
            // MediaTracker needs a Component; the empty container serves only that purpose.
            MediaTracker mt = new MediaTracker(new Container()); // need a dummy for the waitForID
            mt.addImage(img, 0);
            try {
                // Waits for the full load so the width and height below are real values, not -1.
                // An interrupt is only printed and loading continues.
                mt.waitForID(0);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
            int width = img.getWidth(null);
            int height = img.getHeight(null);
            // TYPE_INT_RGB drops any alpha from the source.
            bismg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g2d = bismg.createGraphics();
            g2d.drawImage(img, 0, 0, null);
            g2d.dispose();
        } catch (Throwable t) {
            System.out.println("Exception loading image with JIMI: " + t.getMessage());
            bismg = null;
        }

        // Released even when the copy failed.
        if (null != img) {
            img.flush();
        }

        return bismg;
    }

    /**
     *
     * @param is
     * @param width
     * @param height
     * @return
     *
     */
    public static BufferedImage resize(InputStream is, int width, int height) {
        return resize(is, width, height, true);
    }

    /**
     *
     * @param is
     * @param width
     * @param height
     * @param keepAspectRatio
     * @return
     *
     */
    public static BufferedImage resize(InputStream is, int width, int height, boolean keepAspectRatio) {
        return resize(is, width, height, keepAspectRatio, true);
    }

    /**
     *
     * @param is
     * @param width
     * @param height
     * @param keepAspectRatio
     * @param fitInsideCanvas
     * @return
     *
     */
    public static BufferedImage resize(InputStream is, int width, int height, boolean keepAspectRatio, boolean fitInsideCanvas) {
        if (null == is) {
            throw new IllegalArgumentException("SrcFile");
        }

        BufferedImage bisrc = null, bisrcres = null;
        bisrc = loadImage(is);
        if (null == bisrc) {
            return null;
        }

        // The white background always produces an RGB result, even for sources with alpha.
        bisrcres = resize(bisrc, width, height, keepAspectRatio, fitInsideCanvas, Color.white);

        bisrc.flush();
        return bisrcres;
    }

    /**
     *
     * @param strFile
     * @param width
     * @param height
     * @return
     * @throws FileNotFoundException
     *
     */
    public static BufferedImage resize(String strFile, int width, int height) throws FileNotFoundException {
        return resize(strFile, width, height, true);
    }

    /**
     *
     * @param strFile
     * @param width
     * @param height
     * @param keepAspectRatio
     * @return
     * @throws FileNotFoundException
     *
     */
    public static BufferedImage resize(String strFile, int width, int height, boolean keepAspectRatio) throws FileNotFoundException {
        return resize(strFile, width, height, keepAspectRatio, true);
    }

    /**
     *
     * @param strFile
     * @param width
     * @param height
     * @param keepAspectRatio
     * @param fitInsideCanvas
     * @return
     * @throws FileNotFoundException
     *
     */
    public static BufferedImage resize(String strFile, int width, int height, boolean keepAspectRatio, boolean fitInsideCanvas) throws FileNotFoundException {
        if (null == strFile) {
            throw new IllegalArgumentException("SrcFile");
        }

        BufferedImage bisrc = null, bisrcres = null;
        bisrc = loadImage(strFile);
        if (null == bisrc) {
            return null;
        }

        bisrcres = resize(bisrc, width, height, keepAspectRatio, fitInsideCanvas, Color.white);

        bisrc.flush();
        return bisrcres;
    }

    /**
     *
     * @param bisrc
     * @param width
     * @param height
     * @return
     *
     */
    public static BufferedImage resize(BufferedImage bisrc, int width, int height) {
        return resize(bisrc, width, height, true, true, Color.white);
    }

    /**
     *
     * @param bisrc
     * @param width
     * @param height
     * @param keepAspectRatio
     * @return
     *
     */
    public static BufferedImage resize(BufferedImage bisrc, int width, int height, boolean keepAspectRatio) {
        return resize(bisrc, width, height, keepAspectRatio, true, Color.white);
    }

    /**
     *
     * @param bisrc
     * @param width
     * @param height
     * @param keepAspectRatio
     * @param fitInsideCanvas
     *          - when 'keepAspectRatio' is true and new image is smaller than it's canvas
     *          if 'fitInsideCanvas' is false, new image will be centered in the canvas
     *          if 'fitInsideCanvas' is true, new image's canvas will be equal to new image's size
     * @param backColor
     * @return
     *
     */
    public static BufferedImage resize(BufferedImage bisrc, int width, int height, boolean keepAspectRatio, boolean fitInsideCanvas, Color backColor) {
        return resize(bisrc, width, height, keepAspectRatio, fitInsideCanvas, false, false, backColor);
    }

    /**
     *
     * @param bisrc
     * @param width
     * @param height
     * @param keepAspectRatio
     * @param fitInsideCanvas
     *          - when 'keepAspectRatio' is true and new image is smaller than it's canvas
     *          if 'fitInsideCanvas' is false, new image will be centered in the canvas
     *          if 'fitInsideCanvas' is true, new image's canvas will be equal to new image's size
     * @param bFlipH - flip the image horizontally
     * @param bFlipV - flip the image vertically
     * @param backColor
     * @return
     *
     */
    public static BufferedImage resize(BufferedImage bisrc, int width, int height, boolean keepAspectRatio, boolean fitInsideCanvas, boolean bFlipH, boolean bFlipV, Color backColor) {

        BufferedImage bitmp = null;
        Graphics2D g2d;
        int[] dCoords, sCoords;
        int tmp, xOffset = 0, yOffset = 0;
        Image img = null;
        Dimension dSrc;
        double ratio, r2;

        if (null == bisrc) {
            throw new IllegalArgumentException("img");
        }
        // Only negative sizes are rejected here; zero sizes go on.
        if (width < 0 || height < 0) {
            return null;
        }
        dSrc = new Dimension((int) bisrc.getWidth(), (int) bisrc.getHeight());

        int iResWidth = width;
        int iResHeight = height;

        if (keepAspectRatio) {
            // The smaller of the two ratios wins. For example, a 400x200 source with a 100x100
            // target gives min(0.25, 0.5) = 0.25, so the image becomes 100x50. With
            // fitInsideCanvas the canvas is 100x50. Otherwise the canvas is 100x100 and the offset
            // is (0, 25).
            ratio = ((double) width / (double) dSrc.width);
            r2 = ((double) height / (double) dSrc.height);
            // always choose minimum ratio so the new image always fits inside
            if (r2 < ratio) {
                ratio = r2;
            }

            // Adding 0.5 before truncating rounds to nearest for the positive values used here;
            // 0.25 * 202 = 50.5 becomes 51.
            iResWidth = (int) (ratio * dSrc.width + 0.5); /* 0.5 for rounding */
            iResHeight = (int) (ratio * dSrc.height + 0.5); /* 0.5 for rounding */

            if (fitInsideCanvas) { /* when fitting canvas each new image might have a different canvas */
                width = iResWidth;
                height = iResHeight;
            } else { /* calculate offset where to start painting image inside a bigger canvas */
                xOffset = (width - iResWidth) / 2;
                yOffset = (height - iResHeight) / 2;
            }
        }

        // On Mac the helper is called with highQuality true, but it checks IS_MACOS itself and
        // then draws in a single bilinear step.
        if (!IS_MACOS) {
            try {
                img = bisrc.getScaledInstance(iResWidth, iResHeight, Image.SCALE_SMOOTH);
            } catch (Throwable t) {
                return null;
            }
        } else {
            img = getScaledInstance(bisrc, iResWidth, iResHeight, true);
        }
        if (null == img) {
            return null;
        }

        // use an RGB image, JPEG does not understand Alpha layer
        try {
            // ARGB is used only when the source has alpha and the background is not opaque. A
            // white background therefore flattens transparent pixels onto white.
            int imgType = BufferedImage.TYPE_INT_RGB;
            if (bisrc.getColorModel().getTransparency() != java.awt.Transparency.OPAQUE && backColor.getTransparency() != java.awt.Transparency.OPAQUE) {
                imgType = BufferedImage.TYPE_INT_ARGB;
            }
            bitmp = new BufferedImage(width, height, imgType);
        } catch (Throwable t) {
            return null;
        }

        g2d = bitmp.createGraphics();

        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        // The whole canvas is filled first, so the padding around a centered image gets backColor
        // as well.
        g2d.setColor(backColor);
        g2d.fillRect(0, 0, width, height);

        dCoords = new int[4];

        // The source rectangle covers the whole scaled image, so drawImage only places it and does
        // not scale it again.
        dCoords[0] = xOffset;
        dCoords[1] = yOffset;
        dCoords[2] = dCoords[0] + iResWidth;
        dCoords[3] = dCoords[1] + iResHeight;

        sCoords = new int[4];

        sCoords[0] = 0;
        sCoords[1] = 0;
        sCoords[2] = iResWidth;
        sCoords[3] = iResHeight;

        // Swapping the x corners makes drawImage mirror the image; for example, a destination of
        // 0..100 becomes 100..0. The vertical flip below works the same way.
        if (bFlipH) {
            tmp = dCoords[0];
            dCoords[0] = dCoords[2];
            dCoords[2] = tmp;
        }

        if (bFlipV) {
            tmp = dCoords[1];
            dCoords[1] = dCoords[3];
            dCoords[3] = tmp;
        }

        g2d.drawImage(img, dCoords[0], dCoords[1], dCoords[2], dCoords[3], sCoords[0], sCoords[1], sCoords[2], sCoords[3], null);
        g2d.dispose();
        return bitmp;
    }

    /**
     * used on Mac OS X instead of "getScaledInstance"; in high quality mode the image is
     * scaled down in several steps
     *
     * @param imgSrc
     * @param wResult
     * @param hResult
     * @param highQuality
     * @return
     */
    public static BufferedImage getScaledInstance(BufferedImage imgSrc, int wResult, int hResult, boolean highQuality) {
        int nNewType;
        // Intermediate images keep an alpha channel whenever the source has any transparency.
        if (imgSrc.getColorModel().getTransparency() == Transparency.OPAQUE) {
            nNewType = BufferedImage.TYPE_INT_RGB;
        } else {
            nNewType = BufferedImage.TYPE_INT_ARGB;
        }

        BufferedImage imgDst = imgSrc;
        int wIntermediary, hIntermediary;

        // Several steps are used only off Mac, with highQuality, and when shrinking in both
        // directions. Otherwise one draw goes straight to the target size.
        if (IS_MACOS || !highQuality || imgSrc.getWidth() <= wResult || imgSrc.getHeight() <= hResult) {
            wIntermediary = wResult;
            hIntermediary = hResult;
        } else {
            wIntermediary = imgSrc.getWidth();
            hIntermediary = imgSrc.getHeight();
        }

        do {
            if (highQuality && wIntermediary > wResult) {
                // The compound division truncates to int. For example, a width of 1000 with a
                // target of 100 steps through 571, 326, 186 and 106, then clamps to 100.
                wIntermediary /= 1.75;
                if (wIntermediary < wResult) {
                    wIntermediary = wResult;
                }
            }

            if (highQuality && hIntermediary > hResult) {
                hIntermediary /= 1.75;
                if (hIntermediary < hResult) {
                    hIntermediary = hResult;
                }
            }

            BufferedImage imgTmp;
            try {
                imgTmp = new BufferedImage(wIntermediary, hIntermediary, nNewType);
            } catch (Throwable t) {
                // A failed allocation, for example out of memory or a zero size, yields null
                // rather than an exception.
                return null;
            }
            Graphics2D g2d;
            g2d = imgTmp.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2d.drawImage(imgDst, 0, 0, wIntermediary, hIntermediary, null);
            g2d.dispose();
            imgDst = imgTmp;
        } while (wIntermediary != wResult || hIntermediary != hResult);

        return imgDst;
    }

    /**
     *
     * @param strSrcFile -
     *          input media file filename
     * @param strDestFile -
     *          output media file filename, written as JPEG
     * @param iWidth
     * @param iHeight
     * @return  0 : success<br>
     *          -1: IOError<br>
     *          -2: Other error (ex: out of memory)<br>
     *          -3 : Cannot create output file<br>
     *          -4 : unable to load input image<br>
     *          -5 : Unable to resize input image.<br>
     * @throws FileNotFoundException
     *
     */
    public int resize(String strSrcFile, String strDestFile, int iWidth, int iHeight) throws FileNotFoundException {
        return resize(strSrcFile, strDestFile, iWidth, iHeight, true, true, "jpg");
    }

    /**
     *
     * @param strSrcFile -
     *          input media file filename
     * @param strDestFile -
     *          output media file filename
     * @param iWidth
     * @param iHeight
     * @param strFormatName -
     *          output format name ex: jpg, gif, png
     * @return 0 : success<br>
     *          -1: IOError<br>
     *          -2: Other error (ex: out of memory)<br>
     *          -3 : Cannot create output file<br>
     *          -4 : unable to load input image<br>
     *          -5 : Unable to resize input image.<br>
     *
     * @throws FileNotFoundException
     *
     */
    public int resize(String strSrcFile, String strDestFile, int iWidth, int iHeight, String strFormatName) throws FileNotFoundException {
        return resize(strSrcFile, strDestFile, iWidth, iHeight, true, true, strFormatName);

    }

    /**
     *
     * @param strSrcFile - input media file filename
     * @param strDestFile - output media file filename, written as JPEG
     * @param iWidth
     * @param iHeight
     * @param bKeepAspectRatio
     * @return  0 : success<br>
     *          -1: IOError<br>
     *          -2: Other error (ex: out of memory)<br>
     *          -3 : Cannot create output file<br>
     *          -4 : unable to load input image<br>
     *          -5 : Unable to resize input image.<br>
     *
     *
     * @throws FileNotFoundException
     */
    public int resize(String strSrcFile, String strDestFile, int iWidth, int iHeight, boolean bKeepAspectRatio) throws FileNotFoundException {
        return resize(strSrcFile, strDestFile, iWidth, iHeight, bKeepAspectRatio, true, "jpg");

    }

    /**
     *
     * @param strSrcFile - input media file filename
     * @param strDestFile - output media file filename, written as JPEG
     * @param iWidth
     * @param iHeight
     * @param bKeepAspectRatio
     * @param fitInsideCanvas
     * @return  0 : success<br>
     *          -1: IOError<br>
     *          -2: Other error (ex: out of memory)<br>
     *          -3 : Cannot create output file<br>
     *          -4 : unable to load input image<br>
     *          -5 : Unable to resize input image.<br>
     * @throws FileNotFoundException
     *
     */
    public int resize(String strSrcFile, String strDestFile, int iWidth, int iHeight, boolean bKeepAspectRatio, boolean fitInsideCanvas) throws FileNotFoundException {
        return resize(strSrcFile, strDestFile, iWidth, iHeight, bKeepAspectRatio, fitInsideCanvas, "jpg");

    }

    /**
     *
     * @param strSrcFile - input media file filename
     * @param strDestFile - output media file filename
     * @param iWidth
     * @param iHeight
     * @param bKeepAspectRatio
     * @param fitInsideCanvas
     * @param strFormatName
     * @return
     * @throws FileNotFoundException
     *
     */
    public int resize(String strSrcFile, String strDestFile, int iWidth, int iHeight, boolean bKeepAspectRatio, boolean fitInsideCanvas, String strFormatName) throws FileNotFoundException {
        if (null == strSrcFile) {
            throw new IllegalArgumentException("SrcFile");
        }

        BufferedImage bisrc = null, bisrcres = null;
        bisrc = loadImage(strSrcFile);
        if (null == bisrc) {
            return -4;
        }

        Color backColor = Color.white;
        // A transparent background is used only for a source with alpha written as gif or png.
        // Every other format gets white, so no alpha is written.
        if (bisrc.getColorModel().getTransparency() != Transparency.OPAQUE && (strFormatName.equalsIgnoreCase("gif") || strFormatName.equalsIgnoreCase("png"))) {
            backColor = TransparentColor;
        }

        bisrcres = resize(bisrc, iWidth, iHeight, bKeepAspectRatio, fitInsideCanvas, backColor);
        // The source is released before saving to lower peak memory; only the scaled copy is still
        // needed.
        bisrc.flush();
        if (null == bisrcres) {
            return -5;
        }
        // Passes through the codes from saveImage: 0, -1, -2 or -3.
        int iRc = saveImage(strDestFile, bisrcres, strFormatName);
        bisrcres.flush();
        return iRc;

    }

    /**
     *
     * @param is
     * @param os
     * @param iWidth
     * @param iHeight
     * @return
     *
     */
    public int resize(InputStream is, OutputStream os, int iWidth, int iHeight) {
        return resize(is, os, iWidth, iHeight, true, true, "jpg");
    }

    /**
     *
     * @param is
     * @param os
     * @param iWidth
     * @param iHeight
     * @param strFormatName
     * @return
     *
     */
    public int resize(InputStream is, OutputStream os, int iWidth, int iHeight, String strFormatName) {
        return resize(is, os, iWidth, iHeight, true, true, strFormatName);
    }

    /**
     *
     * @param is
     * @param os
     * @param iWidth
     * @param iHeight
     * @param bKeepAspectRatio
     * @return
     *
     */
    public int resize(InputStream is, OutputStream os, int iWidth, int iHeight, boolean bKeepAspectRatio) {
        return resize(is, os, iWidth, iHeight, bKeepAspectRatio, true, "jpg");
    }

    /**
     *
     * @param is
     * @param os
     * @param iWidth
     * @param iHeight
     * @param bKeepAspectRatio
     * @param fitInsideCanvas
     * @return
     *
     */
    public int resize(InputStream is, OutputStream os, int iWidth, int iHeight, boolean bKeepAspectRatio, boolean fitInsideCanvas) {
        return resize(is, os, iWidth, iHeight, bKeepAspectRatio, fitInsideCanvas, "jpg");
    }

    /**
     *
     * @param is
     * @param os
     * @param iWidth
     * @param iHeight
     * @param bKeepAspectRatio
     * @param fitInsideCanvas
     * @param strFormatName
     * @return
     *
     */
    public int resize(InputStream is, OutputStream os, int iWidth, int iHeight, boolean bKeepAspectRatio, boolean fitInsideCanvas, String strFormatName) {
        if (null == is) {
            throw new IllegalArgumentException("SrcFile");
        }

        BufferedImage bisrc = null, bisrcres = null;
        bisrc = loadImage(is);
        if (null == bisrc) {
            return -4;
        }

        Color backColor = Color.white;
        if (bisrc.getColorModel().getTransparency() != Transparency.OPAQUE && (strFormatName.equalsIgnoreCase("gif") || strFormatName.equalsIgnoreCase("png"))) {
            backColor = TransparentColor;
        }

        bisrcres = resize(bisrc, iWidth, iHeight, bKeepAspectRatio, fitInsideCanvas, backColor);
        bisrc.flush();
        if (null == bisrcres) {
            return -5;
        }
        // The output stream is not closed here; the caller owns it.
        return saveImage(os, bisrcres, strFormatName);

    }

    /**
     *
     * @param strFile
     * @param img
     * @param strFormatName
     *          the format of the image to be written, "jpg" when null
     *
     * @return 0 : success<br>
     *         -1: IOError.<br>
     *         -2: Other error (ex: out of memory).<br>
     *         -3: Cannot create output file.<br>
     * @throws FileNotFoundException
     *
     */
    public int saveImage(String strFile, RenderedImage img, String strFormatName) throws FileNotFoundException {

        BufferedOutputStream bos = null;

        if (null == strFile) {
            throw new IllegalArgumentException("DestFile");
        }
        if (null == img) {
            throw new IllegalArgumentException("img");
        }
        if (null == strFormatName) {
            strFormatName = "jpg";
        }

        if (!ImageIO.getImageWritersByFormatName(strFormatName).hasNext()) {
            throw new IllegalArgumentException("format");
        }

        File destFile = new File(strFile);
        try {
            File destDir = destFile.getParentFile();
            if (null != destDir) {
                destDir.mkdirs();
            }
            // createNewFile returning false for an existing file is ignored, so existing files are
            // overwritten.
            destFile.createNewFile();
        } catch (IOException ie) {
            return -3;
        }

        // FileNotFoundException can still escape here, for example when the path is a directory.
        bos = new BufferedOutputStream(new FileOutputStream(strFile));
        int iRc = saveImage(bos, img, strFormatName);

        try {
            bos.close();
        } catch (IOException ioe) {
            ; // Ignore Me
        }

        return iRc;
    }

    /**
     *
     * @param os - The output stream
     * @param img - The image to be written
     * @param strFormatName - Format in which to write the file (ex: "JPG", "PNG"...)
     * @return
     *
     */
    public int saveImage(OutputStream os, RenderedImage img, String strFormatName) {
        return saveImage(os, img, strFormatName, _fJpegQuality);
    }

    /**
     *
     * @param os
     * @param img
     * @param strFormatName
     * @param fQuality -
     *          quality to be reached (range = 0 -> 1 ). 1 = highest
     * @return
     *
     */
    public static int saveImage(OutputStream os, RenderedImage img, String strFormatName, float fQuality) {

        ImageWriter iwr = null;
        ImageWriteParam iwp;
        ImageOutputStream ios = null;

        if (null == os) {
            throw new IllegalArgumentException("os");
        }
        if (null == img) {
            throw new IllegalArgumentException("img");
        }
        if (null == strFormatName) {
            strFormatName = "jpg";
        }

        // The first registered writer for the format is used. An unknown format throws instead of
        // returning an error code.
        Iterator<ImageWriter> iter = ImageIO.getImageWritersByFormatName(strFormatName);
        if (iter.hasNext()) {
            iwr = iter.next();
            try {
                ios = ImageIO.createImageOutputStream(os);
                iwr.setOutput(ios);

                iwp = iwr.getDefaultWriteParam();
                // Quality is applied only to the exact name "jpg" (case ignored); "jpeg" keeps the
                // writer's default.
                if (strFormatName.equalsIgnoreCase("jpg")) {
                    iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    iwp.setCompressionQuality(fQuality);
                }
                iwr.write(null, new IIOImage(img, null, null), iwp);
                // The flush pushes buffered bytes to os. os itself stays open for the caller.
                ios.flush();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                return -1;
            } catch (Throwable t) {
                t.printStackTrace();
                return -2;
            } finally {
                if (null != ios) {
                    try {
                        ios.close();
                    } catch (IOException ioe) {
                        ; // Ignore Me
                    }
                }
                iwr.dispose();
            }
        } else {
            throw new IllegalArgumentException("format");
        }
        return 0;
    }

    /**
     * An ImageConsumer that records only the image size; color and pixel data are ignored.
     */
    public class JustGetSizeConsumer implements ImageConsumer {

        public Dimension dSize;
        protected boolean bDimSet = false;

        public JustGetSizeConsumer() {
            super();
            dSize = new Dimension(-1, -1);
            bDimSet = false;
        }

        public boolean isFinished() {
            synchronized (dSize) {
                if (bDimSet) {
                    return true;
                }
                return false;
            }
        }

        /**
         * The wait ends only on IMAGEABORTED, IMAGEERROR, SINGLEFRAMEDONE or STATICIMAGEDONE. Any
         * other status leaves the flag as it is.
         */
        public void imageComplete(int status) {
            if (status == IMAGEABORTED || status == IMAGEERROR || status == SINGLEFRAMEDONE || status == STATICIMAGEDONE) {
                if (status == IMAGEABORTED) {
                    synchronized (dSize) {
                        bDimSet = true;
                    }
                } else if (status == IMAGEERROR) {
                    synchronized (dSize) {
                        bDimSet = true;
                    }
                } else if (status != IMAGEERROR && status != SINGLEFRAME) {
                    if (status == SINGLEFRAMEDONE) {
                        synchronized (dSize) {
                            bDimSet = true;
                        }
                    } else if (status != SINGLEPASS && status == STATICIMAGEDONE) {
                        synchronized (dSize) {
                            bDimSet = true;
                        }
                    }
                }
            }
        }

        public void setColorModel(ColorModel cm) {
        }

        /**
         * Width and height are written before the flag is set under the lock on dSize. A poller
         * that later takes the same lock and sees the flag is therefore guaranteed to see both
         * values.
         */
        public void setDimensions(int w, int h) {
            dSize.width = w;
            dSize.height = h;
            synchronized (dSize) {
                bDimSet = true;
            }
        }

        public void setHints(int hints) {
        }

        public void setPixels(int x, int y, int w, int h, ColorModel cm, byte data[], int offset, int scansize) {
        }

        public void setPixels(int x, int y, int w, int h, ColorModel cm, int[] data, int offset, int scansize) {
        }

        public void setProperties(Hashtable props) {
        }
    }
}
