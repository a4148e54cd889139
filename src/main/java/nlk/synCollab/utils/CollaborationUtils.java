package nlk.synCollab.utils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.media.CaptureDeviceManager;
import javax.media.format.AudioFormat;

/**
 * What the clients and the service of the collaboration share: the version handshake, the
 * collaborative tools a service offers, the capture devices and the 16-bit samples of audio.
 * <P>
 * A client opens its connection with the line "CollaborationProtocolVersion &lt;version&gt;",
 * followed by "LockHolder &lt;request id&gt;" when it answers a collaboration request. The
 * service answers "CollaborationProtocolVersionCompatible &lt;version used&gt;" followed by its
 * tools, or "ClientVersionNewer", "ClientVersionOlder" or "ClientVersionIncompatible" when the
 * major versions differ or the line can't be read.
 */
public class CollaborationUtils
{
    public static final double PROTOCOL_VERSION = 4.0;

    public static final String HELLO = "CollaborationProtocolVersion";

    public static final String COMPATIBLE = "CollaborationProtocolVersionCompatible";

    public static boolean isCompatible(String versionResponse)
    {
        return versionResponse != null && versionResponse.startsWith(COMPATIBLE);
    }

    /**
     * The service's answer to a client's first line, given the tools the service offers.
     */
    public static String getVersionResponseMessage(String hello, Hashtable capabilities)
    {
        double version;
        try
        {
            StringTokenizer st = new StringTokenizer(hello);
            if (!st.nextToken().equals(HELLO))
                return "ClientVersionIncompatible";
            version = Double.parseDouble(st.nextToken());
        }
        catch (Exception e)
        {
            return "ClientVersionIncompatible";
        }
        if ((int) version > (int) PROTOCOL_VERSION)
            return "ClientVersionNewer";
        if ((int) version < (int) PROTOCOL_VERSION)
            return "ClientVersionOlder";
        StringBuffer response = new StringBuffer(COMPATIBLE).append(' ')
            .append(Math.min(version, PROTOCOL_VERSION));
        for (Enumeration e = capabilities.elements(); e.hasMoreElements(); )
            response.append(' ').append(e.nextElement());
        return response.toString();
    }

    /**
     * The version both sides use, from a compatible answer.
     */
    public static double getVersionNumberFromResponse(String versionResponse)
    {
        StringTokenizer st = new StringTokenizer(versionResponse);
        st.nextToken();
        return Double.parseDouble(st.nextToken());
    }

    /**
     * The collaborative tools a service can offer, each under its own name: "audio".
     */
    public static Hashtable getCollaborativeCapabilities()
    {
        Hashtable capabilities = new Hashtable();
        capabilities.put("audio", "audio");
        return capabilities;
    }

    /**
     * Has the media library look for the sound capture devices of this machine, as its
     * registry tool does, and returns the devices that capture linear audio.
     */
    public static Vector detectCaptureDevices()
    {
        try
        {
            Class.forName("JavaSoundAuto").newInstance();
        }
        catch (Throwable t)
        {
            System.out.println("CollaborationUtils::detectCaptureDevices: " + t);
        }
        return CaptureDeviceManager.getDeviceList(new AudioFormat(AudioFormat.LINEAR));
    }

    /**
     * The 16-bit sample of two bytes, the high byte first.
     */
    public static short byteArrayToShort(byte[] bytes)
    {
        return (short) ((bytes[0] << 8) | (bytes[1] & 0xff));
    }

    /**
     * The two bytes of a 16-bit sample, the high byte first.
     */
    public static byte[] shortToByteArray(short value)
    {
        return new byte[] { (byte) (value >> 8), (byte) value };
    }
}
