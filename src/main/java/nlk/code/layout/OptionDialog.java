package nlk.code.layout;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

import org.apache.jorphan.gui.JLabeledChoice;
import org.apache.jorphan.gui.JLabeledTextField;

/**
 * A modal dialog that asks for the options of a CmapService: a choice for each option that lists
 * its values, a text field for the others, each labelled with the option's name and set to its
 * default. On OK each listener packs the options; getResults then holds what they returned, in
 * the order they were added; on Cancel it is null.
 */
public class OptionDialog extends JDialog {
	private JPanel _options = new JPanel(new GridLayout(0, 1));
	private Vector _listeners = new Vector();
	private Vector _results = null;

	public OptionDialog(CmapService service) {
		setModal(true);
		for (Enumeration e = service.getOptions().elements(); e.hasMoreElements();) {
			Option option = (Option)e.nextElement();
			Vector values = option.getValues();
			if (values.size() > 0) {
				String[] items = new String[values.size()];
				for (int i = 0; i < items.length; i++)
					items[i] = ((Value)values.elementAt(i)).getValue();
				JLabeledChoice choice = new JLabeledChoice(option.getName(), items);
				choice.setText(option.getDefault());
				_options.add(choice);
			} else {
				JLabeledTextField field = new JLabeledTextField(option.getName(), 10);
				field.setText(option.getDefault());
				_options.add(field);
			}
		}
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_results = new Vector();
				for (int i = 0; i < _listeners.size(); i++)
					_results.addElement(((OptionListener)_listeners.elementAt(i)).packageOptions(_options));
				setVisible(false);
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_results = null;
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(_options, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	public void addListener(OptionListener listener) {
		_listeners.addElement(listener);
	}

	public Vector getResults() {
		return _results;
	}
}
