package nlk.code.layout;

import javax.swing.JPanel;

/**
 * Told by an OptionDialog when the user accepts it: packs what the panel of options holds
 * into the result the listener's caller reads (OptionDialog.getResults).
 */
public interface OptionListener {
	public Object packageOptions(JPanel panel);
}
