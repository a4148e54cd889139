package nlk.code.layout;

import java.util.Vector;

/**
 * A service of the client described by an options file (LayoutOptions.xml): the menu items that
 * start it and the options its dialog asks for. Built by ServiceParser.
 */
public class CmapService {
	private String _name = "";
	private Vector _menus = new Vector();
	private Vector _options = new Vector();

	public String getName() { return _name; }
	public void setName(String name) { _name = name; }

	public void addMenu(Menu menu) { _menus.addElement(menu); }
	public Vector getMenus() { return _menus; }

	public void addOption(Option option) { _options.addElement(option); }
	public Vector getOptions() { return _options; }
}
