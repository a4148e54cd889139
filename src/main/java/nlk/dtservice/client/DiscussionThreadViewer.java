/*
 * Shows one discussion thread in a window: a list of message headers read through the
 * DiscussionThread proxy, the text of the selected message below it, and buttons that post a
 * message, read the list again or sign the user up for mail on each new message. Every button
 * reads the list again after its action, and every failure is reported in a dialog instead of
 * being thrown.
 */
package nlk.dtservice.client;

import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.dtservice.DiscussionThread;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.notifier.Notifier;

/**
 * A window on a discussion thread: the list of its messages, the one selected, and buttons to
 * post a message (with a file attached), to read the list again and to be mailed each new message.
 */
public class DiscussionThreadViewer extends JFrame
{
	private DiscussionThread _dt;

	private String _userId;

	/**
	 * Supplies the button captions and dialog prompts; the button names below are its keys.
	 */
	private I18N _i18n = new I18N("nlk.dtservice.client.encodings.DiscussionThreadViewer");

	private JList _headers = new JList();

	private JTextArea _message = new JTextArea();

	public DiscussionThreadViewer(DiscussionThread dt, String title, String userId)
	{
		super(title);
		_dt = dt;
		_userId = userId;
		_message.setEditable(false);
		_headers.addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					// Ignores selection events that are still adjusting and those with nothing
					// selected, so each choice fetches the message once.
					if (!e.getValueIsAdjusting() && _headers.getSelectedValue() != null)
						show((Header) _headers.getSelectedValue());
				}
			});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(button("post"));
		buttons.add(button("refresh"));
		buttons.add(button("notifyMe"));
		getContentPane().add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(_headers),
			new JScrollPane(_message)), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(500, 450);
		// The list is filled as soon as the window is built, before it is shown.
		refresh();
	}

	private JButton button(final String name)
	{
		JButton b = new JButton(_i18n.getString(name));
		// The name is both the caption's key and what the listener matches; "refresh" matches
		// neither branch and only reads the list again.
		b.setName(name);
		b.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						if (name.equals("post"))
							post();
						else if (name.equals("notifyMe"))
							notifyMe();
						// Runs after post and notifyMe too, so a newly posted message shows up at
						// once.
						refresh();
					}
					catch (Exception x)
					{
						error(x);
					}
				}
			});
		return b;
	}

	/**
	 * Reads the list of messages again.
	 */
	public void refresh()
	{
		try
		{
			Vector headers = _dt.getHeaders();
			Vector items = new Vector();
			for (int i = 0; i < headers.size(); i++)
				items.addElement(new Header((DTMessage) headers.elementAt(i)));
			_headers.setListData(items);
		}
		catch (Exception x)
		{
			error(x);
		}
	}

	private void show(Header header)
	{
		try
		{
			// Only the text is shown, so the attachment data is not fetched.
			DTMessage m = _dt.getMessage(header._message.getId(), Boolean.FALSE);
			_message.setText(m != null ? m.toString() : "");
		}
		catch (Exception x)
		{
			error(x);
		}
	}

	private void post() throws Exception
	{
		JTextField subject = new JTextField();
		JTextArea text = new JTextArea(8, 40);
		// Cancelling the first dialog returns without posting anything.
		if (JOptionPane.showConfirmDialog(this, new Object[] { _i18n.getString("subject"), subject,
			_i18n.getString("text"), new JScrollPane(text) }, _i18n.getString("post"),
			JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
			return;
		DTMessage message = new DTMessage(subject.getText(), _userId, text.getText());
		// Attaching is optional: declining, or cancelling the file chooser, posts the message
		// without an attachment.
		if (JOptionPane.showConfirmDialog(this, _i18n.getString("attachFile"), _i18n.getString("post"),
			JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
		{
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				File f = chooser.getSelectedFile();
				message.addAttachment(f.getName(), Files.readAllBytes(f.toPath()));
			}
		}
		_dt.postMessage(message);
	}

	private void notifyMe() throws Exception
	{
		String address = JOptionPane.showInputDialog(this, _i18n.getString("mailAddress"));
		if (address == null || address.length() == 0)
			return;
		// addUser must come first, since setUserEMailNotification fails for anyone who is not yet
		// a user of the thread; an empty or cancelled address has already returned before either
		// call.
		_dt.addUser(_userId, address);
		_dt.setUserEMailNotification(_userId, new Integer(Notifier.EACH_MESSAGE));
	}

	private void error(Exception x)
	{
		x.printStackTrace();
		JOptionPane.showMessageDialog(this, x.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Wraps a header so the list shows subject, author and date while keeping the DTMessage whose
	 * id fetches the full message.
	 */
	private static class Header
	{
		DTMessage _message;

		Header(DTMessage message)
		{
			_message = message;
		}

		public String toString()
		{
			return _message.getSubject() + " - " + _message.getAuthor() + " - " + _message.getDate();
		}
	}
}
