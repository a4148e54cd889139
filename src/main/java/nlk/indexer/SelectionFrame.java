/*
 * A modal dialog of check boxes, one per type key and one per field key, whose labels come from
 * the I18N. setBoxes ticks them from the search's current restrictions and the user edits them. OK
 * hides the dialog before calling each listener's itemChanged, after which a listener reads
 * getSelected; Cancel only hides it.
 */
package nlk.indexer;

import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Where the user chooses what the search finds: the kinds of resources and the fields of maps the
 * search is restricted to. OK tells the listeners (itemChanged).
 */
public class SelectionFrame extends JDialog
{
	public SelectionFrame(SearchWnd parent, I18N i18n)
	{
		super(parent, i18n.getString("SelectWhat"), true);
		JPanel types = new JPanel(new GridLayout(0, 1));
		JPanel fields = new JPanel(new GridLayout(0, 1));
		types.setBorder(BorderFactory.createTitledBorder(i18n.getString("Types")));
		fields.setBorder(BorderFactory.createTitledBorder(i18n.getString("Fields")));
		// Boxes 0 to TYPES.length-1 are types and the rest are fields: with 11 types and 8 fields
		// there are 19 boxes, and box 11 is the first field, sTitle.
		_boxes = new JCheckBox[TYPES.length + FIELDS.length];

		for (int i = 0; i < _boxes.length; i++)
		{
			String key = i < TYPES.length ? TYPES[i] : FIELDS[i - TYPES.length];
			_boxes[i] = new JCheckBox(i18n.getString(key));
			(i < TYPES.length ? types : fields).add(_boxes[i]);
		}

		JButton ok = new JButton(i18n.getString("OK"));
		JButton cancel = new JButton(i18n.getString("Cancel"));
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);

				for (int i = 0; i < _listeners.size(); i++)
					((SelectionFrameListener) _listeners.get(i)).itemChanged();
			}
		});
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Cancel does not untick what the user changed, so the boxes keep those ticks
				// until setBoxes runs again.
				setVisible(false);
			}
		});
		JPanel choices = new JPanel(new GridLayout(1, 2));
		choices.add(types);
		choices.add(fields);
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(choices, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(parent);
	}

	public void addListener(SelectionFrameListener listener)
	{
		_listeners.add(listener);
	}

	/**
	 * Ticks the boxes of the restrictions the search has now.
	 */
	public void setBoxes(Vector fieldRestrictions, Vector typeRestrictions)
	{
		// Matching is on the translated box text, not the key, so the restriction vectors must
		// hold labels from the same I18N; a label in either vector ticks the box whether it is a
		// type or a field.
		for (int i = 0; i < _boxes.length; i++)
			_boxes[i].setSelected(fieldRestrictions.contains(_boxes[i].getText())
				|| typeRestrictions.contains(_boxes[i].getText()));
	}

	/**
	 * The labels of the boxes ticked.
	 */
	public Vector getSelected()
	{
		Vector selected = new Vector();

		for (int i = 0; i < _boxes.length; i++)
		{
			if (_boxes[i].isSelected())
				selected.add(_boxes[i].getText());
		}

		return selected;
	}

	private static final String[] TYPES = { "sCMap", "sProject", "sImage", "sSound", "sMovie",
		"sText", "sKnowledgeModel", "sKnowledgeSoup", "sDT", "sMOM", "sProp" };

	private static final String[] FIELDS = { "sTitle", "sDescription", "sConcept", "sLinkingPhrase",
		"sKeyword", "sCreator", "sDisplayedComment", "sHiddenComment" };

	private JCheckBox[] _boxes;
	private Vector _listeners = new Vector();
}
