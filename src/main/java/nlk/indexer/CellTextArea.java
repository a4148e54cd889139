/*
 * Draws one search result as a panel: the icon sits at the west, aligned to the top, and a
 * word-wrapping text area holding the CellTextDSD lines fills the rest; colours set on the panel
 * pass on to the text area.
 */
package nlk.indexer;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import nlk.util.GeneralUtils;

/**
 * The cell of a result in the result table: the result's icon beside the lines of its text.
 */
public class CellTextArea extends JPanel
{
	public CellTextArea(CellTextDSD text, Icon icon)
	{
		super(new BorderLayout(5, 0));
		_text = new JTextArea(text.toString());
		_text.setFont(GeneralUtils.FONT_TAHOMA_11);
		_text.setLineWrap(true);
		_text.setWrapStyleWord(true);
		_icon = new JLabel(icon);
		_icon.setVerticalAlignment(JLabel.TOP);
		add(_icon, BorderLayout.WEST);
		add(_text, BorderLayout.CENTER);
	}

	public String getText()
	{
		return _text.getText();
	}

	public void setForeground(Color color)
	{
		super.setForeground(color);

		// The JPanel constructor can set colours before _text is assigned, so this override must
		// allow for null.
		if (_text != null)
			_text.setForeground(color);
	}

	public void setBackground(Color color)
	{
		super.setBackground(color);

		if (_text != null)
			_text.setBackground(color);
	}

	private JTextArea _text;
	private JLabel _icon;
}
