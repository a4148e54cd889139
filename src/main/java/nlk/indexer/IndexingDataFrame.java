/*
 * A 500 by 400 window centred on the screen; callers fill its public title label and its text pane
 * after building it.
 */
package nlk.indexer;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
 * Shows what the index holds about a result.
 */
public class IndexingDataFrame extends JFrame
{
	public IndexingDataFrame()
	{
		super("Indexing data");
		getContentPane().add(titleLabel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(textPane), BorderLayout.CENTER);
		// The pane only displays text that code sets.
		textPane.setEditable(false);
		setSize(500, 400);
		setLocationRelativeTo(null);
	}

	public JLabel titleLabel = new JLabel();
	public JTextPane textPane = new JTextPane();
}
