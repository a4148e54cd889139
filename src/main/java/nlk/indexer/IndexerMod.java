package nlk.indexer;

import core.base.Core;
import core.base.Module;
import core.util.I18N;

import nlk.resio.CMapServerListener;
import nlk.resio.PrivServer;

/**
 * The client's module of the index of "My Cmaps": the index itself is built and kept by the
 * IndexChangeService of the client's own server (nlk.resio.LocalServer); this module hands the
 * service's listener on to that server's storage engine, and holds the texts of the index's
 * panels.
 */
public class IndexerMod implements Module
{
	public IndexerMod()
	{
		_this = this;
	}

	public static IndexerMod getIndexerMod()
	{
		return _this;
	}

	/**
	 * Has the listener told of the changes to "My Cmaps".
	 */
	public void addListener(CMapServerListener listener)
	{
		PrivServer.getPrivServer().addListener(listener);
	}

	public void initialize(Core core) throws Exception
	{
		_i18n = new I18N("nlk.indexer.encodings.IndexerMod");
	}

	public void registerDSTypes() throws Exception
	{
	}

	public void registerPopupTypes() throws Exception
	{
	}

	public void addMenus() throws Exception
	{
	}

	public void addEvtHandlers() throws Exception
	{
	}

	public void addDSInstances() throws Exception
	{
	}

	public void getFromCore() throws Exception
	{
	}

	public void initCompleted()
	{
	}

	public boolean okToTerminate()
	{
		return true;
	}

	public void preliminaryCleanup() throws Exception
	{
	}

	public void finalCleanup()
	{
	}

	public String getName()
	{
		return "IndexerMod";
	}

	public String getVersion()
	{
		return "1.0";
	}

	public String getDescription()
	{
		return "The index of My Cmaps";
	}

	public String getAuthorAddress()
	{
		return "";
	}

	public static IndexerMod _this;

	public I18N _i18n;
}
