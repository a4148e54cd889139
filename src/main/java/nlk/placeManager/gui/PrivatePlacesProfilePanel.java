package nlk.placeManager.gui;

import core.base.CoreDialog;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.placeManager.PlaceInfo;
import nlk.placeManager.PlaceManagerMod;
import nlk.profile.ProfilePanel;

/**
 * Profile panel of the places the user added by their address: a new one is checked by the place
 * manager (PlaceValidator) before it is listed; OK hands the list to PlaceManagerMod, which adds
 * and removes the places that changed.
 */
public class PrivatePlacesProfilePanel extends ProfilePanel
{
	private static I18N _i18n = new I18N("nlk.placeManager.encodings.PlacesProfilePanel");

	private PlaceManagerMod _pmm;
	private PlacesTable _table;
	private CoreDialog _parentDlg;

	public PrivatePlacesProfilePanel(Module module)
	{
		_pmm = (PlaceManagerMod) module;
		_table = new PlacesTable(module, PlaceManagerMod.CMAPV3_SERVICE_TYPE,
			_i18n.getString("placeTblClm"));
		JScrollPane sp = new JScrollPane(_table);
		sp.setPreferredSize(new Dimension(PlacesTable.TABLE_WIDTH, PlacesTable.TABLE_HEIGHT));

		JButton addBtn = new JButton(_i18n.getString("addBtn"));
		addBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					doAdd();
				}
			});
		JButton removeBtn = new JButton(_i18n.getString("removeBtn"));
		removeBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					if (_table.getSelectedRow() >= 0)
						_table.deleteSelectedRow();
				}
			});

		JPanel btnPnl = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		btnPnl.add(addBtn);
		btnPnl.add(removeBtn);
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(13, 13, 5, 13);
		add(sp, gbc);
		gbc.weighty = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(0, 13, 5, 13);
		add(btnPnl, gbc);
	}

	/**
	 * Lists the places the user added.
	 */
	public void initializeValues(CoreDialog parentDlg)
	{
		_parentDlg = parentDlg;
		_table.clear();

		for (Enumeration e = _pmm.getPlaceInfoList().elements(); e.hasMoreElements(); )
			_table.addRow((PlaceInfo) e.nextElement());
	}

	public ModuleEvt okSelected(CoreDialog dialog) throws Exception
	{
		Vector places = new Vector();

		for (int i = 0; i < _table.getRowCount(); i++)
			places.add(_table.getRowValue(i));

		_pmm.updatePlaceInfoList(places);
		return null;
	}

	/**
	 * Asks for the address of a place (port 4447 and web port 80 to begin with) and lists it
	 * once it is checked.
	 */
	private void doAdd()
	{
		ServerDialog dlg = new ServerDialog(_parentDlg, _i18n.getString("addDlgTitle"));
		dlg.setPort(4447);
		dlg.setWebServerPort(80);

		if (dlg.showDialog() == ServerDialog.OK_OPTION)
		{
			final PlaceInfo pi = new PlaceInfo(PlaceManagerMod.CMAPV3_SERVICE_TYPE,
				dlg.getInetHostName(), dlg.getInetHostName(), dlg.getPort(),
				dlg.getWebServerPort(), "havent_tried", false, true);
			new PlaceValidator()
				{
					public void run()
					{
						checkPlace(_i18n.getString("checkPlaceTitle"), pi,
							PrivatePlacesProfilePanel.this);
					}

					public void acceptPlace(PlaceInfo checked)
					{
						_table.addRow(checked);
					}
				}.start();
		}

		dlg.dispose();
	}

	/**
	 * Checks a place on its own thread (run calls checkPlace) while a progress dialog shows. A
	 * place that answers in a connection mode that the secure mode allows and shares a scope with
	 * the user goes to acceptPlace, as the server describes itself, on the event thread; for any
	 * other the user is told why it is refused.
	 */
	public static abstract class PlaceValidator extends Thread
	{
		public void checkPlace(final String title, final PlaceInfo pi, final Component parent)
		{
			CoreProgressDialog progress = new CoreProgressDialog(title,
				_i18n.getString("checkingPlace", new String[] { pi.getInetHostName() }), "",
				CoreProgressDialog.BUSY, parent);
			progress.showDialog(1, true);
			PlaceManagerMod pmm = PlaceManagerMod.getPlaceManager();
			final int result = pmm.checkPlace(pi);
			final ServerInfo sinfo = pmm.getLastCheckedServerInfo();
			progress.dispose();
			SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						if (result == PlaceManagerMod.PLACE_IS_OK)
							acceptPlace(new PlaceInfo(sinfo, pi.isPrivate()));
						else
							CoreOptionPane.showMessageDialog(parent, _i18n.getString(
								result == PlaceManagerMod.PLACE_IS_UNREACHABLE ? "placeUnreachable"
								: result == PlaceManagerMod.INVALID_CONN_MODE ? "invalidConnMode"
								: "invalidScope", new String[] { pi.getInetHostName() }), title,
								JOptionPane.WARNING_MESSAGE);
					}
				});
		}

		/**
		 * Takes a place that passed the check.
		 */
		public abstract void acceptPlace(PlaceInfo pi);
	}
}
