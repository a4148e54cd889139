package nlk.soup.utils;

import core.base.Core;
import core.base.Module;

import edu.cyverix.exception.GenericXcp;

import java.util.Vector;

import javax.swing.JOptionPane;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.client.DiscussionThreadViewer;
import nlk.dtservice.client.ServiceProxyCreator;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.utils.Utils;
import nlk.resio.RequestHandler;
import nlk.soup.common.SoupDTInfo;
import nlk.soup.common.SoupLocationInfo;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

/**
 * What the soup service and its clients share, and the discussion threads of the claims, which
 * live in the soup's folder.
 */
public class SoupUtils
{
	/**
	 * The form in which texts of claims are compared: lower case, with single blanks between
	 * words.
	 */
	public static String toCanonicalForm(String text)
	{
		return text.trim().replaceAll("\\s+", " ").toLowerCase();
	}

	/**
	 * Makes a discussion thread of the title in the soup's folder; where the folder holds one of
	 * that title, that one is the claim's.
	 */
	public static SoupDTInfo createNewDiscussionThread(String title, SoupLocationInfo soupLocationInfo,
		Module module, Core core) throws GenericXcp
	{
		String user = getUserId(soupLocationInfo.getServerId());
		ResourceInfo ri = Utils.newDTResourceInfo(title, user);
		ri.cacheServerId(soupLocationInfo.getServerId());
		ri.cacheProjectId(soupLocationInfo.getSoupFolderId());
		try
		{
			getDiscussionThread(ri, module, core).create(new DTProperties(title, "", user));
		}
		catch (GenericXcp x)
		{
			if (x.getCode() != 3 || x.getInformation() == null)
				throw x;
			ri.setNewResourceId(new ObjectId(x.getInformation()));
		}
		return new SoupDTInfo(ri);
	}

	/**
	 * Opens a window on the thread.
	 *
	 * @param isNew whether the thread was just made
	 */
	public static void displayDiscussionThread(SoupDTInfo dtInfo, Module module, Core core, boolean isNew)
	{
		ResourceInfo ri = dtInfo.getResourceInfo();
		try
		{
			new DiscussionThreadViewer(getDiscussionThread(ri, module, core), ri.getResourceName(),
				getUserId(ri.getCachedServerId())).setVisible(true);
		}
		catch (Exception x)
		{
			x.printStackTrace();
			JOptionPane.showMessageDialog(null, x.toString(), ri.getResourceName(), JOptionPane.ERROR_MESSAGE);
		}
	}

	public static void removeDiscussionThread(SoupDTInfo dtInfo, Module module, Core core) throws GenericXcp
	{
		getDiscussionThread(dtInfo.getResourceInfo(), module, core).remove();
	}

	private static DiscussionThread getDiscussionThread(ResourceInfo ri, Module module, Core core)
		throws GenericXcp
	{
		try
		{
			return ServiceProxyCreator.createProxy(null, null, ri, getUserId(ri.getCachedServerId()),
				null, module, core, false);
		}
		catch (Exception x)
		{
			throw new GenericXcp(x);
		}
	}

	/**
	 * The user's account (UserInfo, kept in the settings), or where the user gave none, the
	 * account the client uses on the server.
	 */
	public static String getUserId(ObjectId serverId)
	{
		UserInfo user = UserInfo.getUserInfo(CMapSettings.getCMapSettings());
		if (user != null)
			return user.getAccount();
		return (String) ((Vector) RequestHandler.getAccountsList(serverId).firstElement()).firstElement();
	}
}
