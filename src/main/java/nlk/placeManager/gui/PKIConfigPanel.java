package nlk.placeManager.gui;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

import nlk.util.CMapSettings;

import us.quadenia.net.ssl.PKIParams;

/**
 * The user's certificate for secure places: on Windows picked from the system's certificate
 * store (MSPKIConfigPanel), elsewhere given as files (GenericPKIConfigPanel).
 */
public class PKIConfigPanel extends JPanel
{
	private GenericPKIConfigPanel _generic;
	private MSPKIConfigPanel _ms;

	public PKIConfigPanel(CMapSettings cmapSettings, JFrame parent)
	{
		super(new BorderLayout());

		if (System.getProperty("os.name").startsWith("Windows"))
			add(_ms = new MSPKIConfigPanel(), BorderLayout.CENTER);
		else
			add(_generic = new GenericPKIConfigPanel(cmapSettings, parent), BorderLayout.CENTER);
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		if (_ms != null)
			_ms.setEnabled(enabled);
		else
			_generic.setEnabled(enabled);
	}

	public void setPKIParams(PKIParams params)
	{
		if (_ms != null)
			_ms.setPKIParams(params);
		else
			_generic.setPKIParams(params);
	}

	/**
	 * @throws Exception the certificate is missing or not valid; the message tells the user
	 */
	public PKIParams getPKIParams() throws Exception
	{
		return _ms != null ? _ms.getPKIParams() : _generic.getPKIParams();
	}
}
