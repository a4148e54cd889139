/*
 * Puts the IdMap's JTree in the centre of a white panel; getTree gives callers the tree itself.
 */
package nlk.indexer;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JPanel;
import javax.swing.JTree;

/**
 * Shows an IdMap as a tree, its groups open.
 */
public class IdMapPanel extends JPanel
{
	public IdMapPanel(IdMap map)
	{
		super(new BorderLayout());
		_tree = new JTree(map);

		// getRowCount is read on each pass, so rows that appear as each group opens are reached
		// too; leaf rows stay as they are.
		for (int row = 0; row < _tree.getRowCount(); row++)
			_tree.expandRow(row);

		setBackground(Color.white);
		add(_tree, BorderLayout.CENTER);
	}

	public JTree getTree()
	{
		return _tree;
	}

	private JTree _tree;
}
