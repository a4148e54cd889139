package nlk.indexer;

import java.awt.CardLayout;

import javax.swing.JPanel;

/**
 * A panel that shows one of its components at a time, each added under a name.
 */
public class CardPanel extends JPanel
{
	public CardPanel()
	{
		super(new CardLayout());
	}

	public void showCard(String name)
	{
		((CardLayout) getLayout()).show(this, name);
	}
}
