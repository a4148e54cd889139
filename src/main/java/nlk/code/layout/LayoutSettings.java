package nlk.code.layout;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The settings of a graphviz layout (Layout): the program that lays out the map, how long it may
 * run (seconds, ProcessRunner) and the graph attributes written to its input.
 */
public class LayoutSettings {
	public String algorithm = "dot";
	public int timeout = 30;
	public String ranksep = "0.5";
	public String center = "true";
	public String rankdir = "TB";
	public String mode = "major";
	public String model = "shortpath";
	public String orientation = "portrait";
	public String overlap = "false";
	public String splines = "true";
	public String pack = "false";

	public LayoutSettings() {
	}

	/**
	 * Settings from option names to texts (OptionDialog); a name that is no setting is ignored.
	 */
	public LayoutSettings(Hashtable options) {
		for (Enumeration e = options.keys(); e.hasMoreElements();) {
			String name = (String)e.nextElement();
			String text = ((String)options.get(name)).trim();
			try {
				Field f = LayoutSettings.class.getField(name);
				f.set(this, f.getType() == int.class ? (Object)new Integer(text) : text);
			} catch (NoSuchFieldException x) {
				System.out.println("LayoutSettings: no setting " + name);
			} catch (Exception x) {
				System.out.println("LayoutSettings: bad value for " + name + ": " + text);
			}
		}
	}

	public void setAlgorithm(String algorithm) { this.algorithm = algorithm; }
	public void setMode(String mode) { this.mode = mode; }
	public void setModel(String model) { this.model = model; }
}
