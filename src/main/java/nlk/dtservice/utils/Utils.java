package nlk.dtservice.utils;

import nlk.base.MIMEType;
import nlk.base.ResourceInfo;

/**
 * What the discussion thread service and its clients share.
 */
public class Utils
{
	/** The MIME type of a discussion thread resource. */
	public static final MIMEType DT_MIMETYPE = new MIMEType("x-nlk-dt", "x-storable");

	/**
	 * The ResourceInfo of a new discussion thread.
	 */
	public static ResourceInfo newDTResourceInfo(String title, String userId)
	{
		return new ResourceInfo(title, "", userId, userId, DT_MIMETYPE);
	}
}
