package nlk.exception.resio;

import edu.cyverix.exception.GenericXcp;

/**
 * Turns the exceptions that resource requests return into text for the user.
 */
public class ResioXcpHelper {
	/**
	 * The text of xcp: its code and information, or "" for null.
	 */
	public static String getErrorMsg(GenericXcp xcp) {
		return xcp == null ? "" : xcp.getErrMsg();
	}
}
