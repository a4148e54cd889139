package nlk.soup.common;

import java.io.Serializable;

import nlk.base.ResourceInfo;

/**
 * The discussion thread of a published claim: its ResourceInfo, with its server and folder.
 */
public class SoupDTInfo implements Serializable
{
	static final long serialVersionUID = 1L;

	private ResourceInfo _dtResourceInfo;

	public SoupDTInfo(ResourceInfo dtResourceInfo)
	{
		_dtResourceInfo = dtResourceInfo;
	}

	public ResourceInfo getResourceInfo()
	{
		return _dtResourceInfo;
	}
}
