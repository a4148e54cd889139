package nlk.code.layout;

/**
 * A menu item of a CmapService: its label, the type of window whose menu holds it, its path in
 * that menu, and the class and method that handle it.
 */
public class Menu {
	private String _label;
	private String _type;
	private String _menuname;
	private String _classname;
	private String _methodname;

	public String getLabel() { return _label; }
	public void setLabel(String label) { _label = label; }
	public String getType() { return _type; }
	public void setType(String type) { _type = type; }
	public String getMenuname() { return _menuname; }
	public void setMenuname(String menuname) { _menuname = menuname; }
	public String getClassname() { return _classname; }
	public void setClassname(String classname) { _classname = classname; }
	public String getMethodname() { return _methodname; }
	public void setMethodname(String methodname) { _methodname = methodname; }
}
