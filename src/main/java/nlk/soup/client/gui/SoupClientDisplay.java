/*
 * Shows a soup in one window: the map's own claims on the left, the soup's claims on the right,
 * each list with its buttons below it, and a status line at the bottom. The constructor registers
 * with the handler and fills both lists from the tables that registration returns; the public
 * methods update the lists and the status afterwards. Each button passes its action name to
 * perform, which reads the current selections and forwards the action to the handler. A GenericXcp
 * from the handler ends in an error dialog.
 */
package nlk.soup.client.gui;

import core.util.I18N;

import edu.cyverix.exception.GenericXcp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nlk.base.ExtHashtable;
import nlk.cmap.CMapWnd;
import nlk.soup.client.SoupClientHandler;
import nlk.soup.common.PublishedSoupClaim;
import nlk.soup.common.UserSoupClaim;

/**
 * A window on a map's soup: the map's claims, which the user publishes, unpublishes and deletes,
 * and the soup's claims (as its filter shows them), whose discussion threads the user opens or
 * starts.
 */
public class SoupClientDisplay extends JFrame
{
	private SoupClientHandler _handler;

	private CMapWnd _cmapWnd;

	private I18N _i18n = new I18N("nlk.soup.client.gui.encodings.SoupClientDisplay");

	private JList _userClaims = new JList();

	private JList _publishedClaims = new JList();

	private JLabel _status = new JLabel();

	/**
	 * Each user claim is stored as both key and value, so a claim added twice shows once; only the
	 * keys feed the list.
	 */
	private Hashtable _userClaimTable = new Hashtable();

	public SoupClientDisplay(SoupClientHandler handler, CMapWnd cmapWnd)
	{
		// The title is the soup's name, so the handler must already hold a soup client with its
		// soup info.
		super(handler.getSoupClient().getSoupInfo().getSoupName());
		_handler = handler;
		_cmapWnd = cmapWnd;
		JPanel lists = new JPanel(new GridLayout(1, 2));
		lists.add(titled(_userClaims, "myClaims", new String[] { "publish", "unpublish", "delete" }));
		lists.add(titled(_publishedClaims, "soupClaims", new String[] { "discussion", "refresh", "disconnect" }));
		getContentPane().add(lists, BorderLayout.CENTER);
		getContentPane().add(_status, BorderLayout.SOUTH);
		// Registration returns the initial user claims under USER_SOUP_CLAIMS and the soup's
		// claims under PUBLISHED_SOUP_CLAIMS; the casts below rely on those types.
		Hashtable loadInfo = handler.registerSoupClientDisplay(this);
		refreshUserSoupClaims((Hashtable) loadInfo.get(SoupClientHandler.USER_SOUP_CLAIMS));
		refreshPublishedSoupClaims((ExtHashtable) loadInfo.get(SoupClientHandler.PUBLISHED_SOUP_CLAIMS));
		if (handler.getSoupClient().isConnectedToSoup())
			handleConnectToSoup();
		else
			handleDisconnectedFromSoup();
		setSize(600, 400);
	}

	private JPanel titled(JList list, String title, String[] actions)
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel(_i18n.getString(title)), BorderLayout.NORTH);
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout());
		for (int i = 0; i < actions.length; i++)
			buttons.add(button(actions[i]));
		panel.add(buttons, BorderLayout.SOUTH);
		return panel;
	}

	private JButton button(final String action)
	{
		JButton b = new JButton(_i18n.getString(action));
		// The name keeps the untranslated action key, while the text is localized.
		b.setName(action);
		b.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					try
					{
						// The action key given here is the string perform compares against, so
						// each key must match one of its branches.
						perform(action);
					}
					catch (GenericXcp x)
					{
						x.printStackTrace();
						JOptionPane.showMessageDialog(SoupClientDisplay.this, x.getErrMsg(), getTitle(),
							JOptionPane.ERROR_MESSAGE);
					}
				}
			});
		return b;
	}

	private void perform(String action) throws GenericXcp
	{
		UserSoupClaim mine = (UserSoupClaim) _userClaims.getSelectedValue();
		PublishedSoupClaim soups = (PublishedSoupClaim) _publishedClaims.getSelectedValue();
		// Publish, unpublish, delete and discussion do nothing without a selection in their list;
		// refresh and disconnect ignore the selections.
		if (action.equals("publish") && mine != null)
			_handler.publishClaim(mine);
		else if (action.equals("unpublish") && mine != null)
			_handler.unpublishClaim(mine);
		else if (action.equals("delete") && mine != null)
			_handler.deleteClaim(mine);
		else if (action.equals("discussion") && soups != null)
		{
			// A claim that has a thread opens it; otherwise a new thread is started for the claim
			// and tied to this window's map.
			if (soups.getSoupDTInfo() != null)
				_handler.displayDiscussionThread(soups.getSoupDTInfo());
			else
				_handler.addDiscussionThread(soups, _cmapWnd);
		}
		else if (action.equals("refresh"))
			_handler.refreshSoupClaims();
		else if (action.equals("disconnect"))
		{
			_handler.disconnectFromSoup(true);
			// The client is disconnected first and then removed from the module for this map.
			_handler.getModule().removeSoupClient(_cmapWnd, null, _handler);
		}
		// Repainting after every action lets a changed published state show even when no list data
		// was replaced.
		_userClaims.repaint();
	}

	public void addUserSoupClaim(UserSoupClaim claim)
	{
		_userClaimTable.put(claim, claim);
		showUserClaims();
	}

	public void removeUserSoupClaim(UserSoupClaim claim)
	{
		_userClaimTable.remove(claim);
		showUserClaims();
	}

	public void refreshUserSoupClaims(Hashtable claims)
	{
		// A new table replaces the old one, so claims missing from the given table drop out of the
		// list.
		_userClaimTable = new Hashtable();
		for (java.util.Enumeration e = claims.elements(); e.hasMoreElements(); )
		{
			Object claim = e.nextElement();
			_userClaimTable.put(claim, claim);
		}
		showUserClaims();
	}

	private void showUserClaims()
	{
		Object[] claims = _userClaimTable.keySet().toArray();
		Arrays.sort(claims, new Comparator()
			{
				public int compare(Object a, Object b)
				{
					// Orders claims by ascending sequence number; for example, 3 and 7 give -4, so
					// the claim numbered 3 is listed first.
					return ((UserSoupClaim) a).getSequenceNumber() - ((UserSoupClaim) b).getSequenceNumber();
				}
			});
		_userClaims.setListData(claims);
	}

	/**
	 * The published state of the claims changed.
	 */
	public void repaintUserSoupClaims()
	{
		_userClaims.repaint();
	}

	public void refreshPublishedSoupClaims(ExtHashtable claims)
	{
		// The soup's claims are listed in the table's value order, unsorted.
		_publishedClaims.setListData(claims.values().toArray());
	}

	public void handleConnectToSoup()
	{
		_status.setText(_i18n.getString("connected"));
	}

	public void handleDisconnectedFromSoup()
	{
		_status.setText(_i18n.getString("disconnected"));
	}

	public void changeAnonymousParticipationPermission(boolean allowAnonymousUserParticipation)
	{
		// The status line shows one message at a time, so this replaces the connected or
		// disconnected message.
		_status.setText(_i18n.getString(allowAnonymousUserParticipation ? "anonymousAllowed" : "anonymousRefused"));
	}
}
