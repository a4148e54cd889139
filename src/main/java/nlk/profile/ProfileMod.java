/*
 * Gathers the preference pages that other modules post as AddProfilePanelEvt and shows them as
 * tabs of a modal dialog opened from a menu item of the FolderBrowserWnd window.
 * handleAddProfilePanelEvt keeps each event in _pages, at its requested position or at the end,
 * and posts a reply whether or not the page was kept. createDialog works on a copy of that list,
 * so each page fills in its values when the dialog opens. OK then calls okSelected on the pages in
 * order and stops at the first failure.
 */
package nlk.profile;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.profile.AddProfilePanelRepEvt;

/**
 * The preferences: modules add their pages with AddProfilePanelEvt; "Edit/Preferences" of the
 * Views window shows them, one tab a page, and OK applies every page.
 */
public class ProfileMod implements Module
{
	public static final String PREFERENCES_ITEM = "Edit/Preferences";

	private Core _core;
	private I18N _i18N = new I18N("nlk.profile.encodings.ProfileMod");

	/** The AddProfilePanelEvts of the pages, in the order the pages show. */
	private Vector _pages = new Vector();

	public void initialize(Core core) throws Exception
	{
		_core = core;
	}

	public void registerDSTypes() throws Exception
	{
	}

	public void registerPopupTypes() throws Exception
	{
	}

	public void addMenus() throws Exception
	{
		_core.addWndMenuItem(this, "FolderBrowserWnd", PREFERENCES_ITEM,
			new MenuItemParams(_i18N.getString("preferences"), 900));
	}

	public void addEvtHandlers() throws Exception
	{
		// The handler methods are named here as strings, so these strings must keep matching the
		// method names below.
		_core.registerForModuleEvt(this, new AddProfilePanelEvt(), this,
			"handleAddProfilePanelEvt", 18);
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", PREFERENCES_ITEM,
			new MenuItemChosenEvt(), this, "handlePreferences", 18);
	}

	public void addDSInstances() throws Exception
	{
	}

	public void getFromCore() throws Exception
	{
	}

	public void initCompleted()
	{
	}

	public boolean okToTerminate()
	{
		return true;
	}

	public void preliminaryCleanup() throws Exception
	{
	}

	public void finalCleanup()
	{
	}

	public String getName()
	{
		return "Profile";
	}

	public String getVersion()
	{
		return "1.0";
	}

	public String getDescription()
	{
		return "The preferences, made of the pages that modules add.";
	}

	public String getAuthorAddress()
	{
		return "module.author@mail.example";
	}

	/**
	 * Keeps the page and answers with AddProfilePanelRepEvt.
	 */
	public void handleAddProfilePanelEvt(AddProfilePanelEvt evt) throws Exception
	{
		AddProfilePanelRepEvt repEvt = new AddProfilePanelRepEvt(this);

		synchronized (_pages)
		{
			// A null panel is not kept; the reply carries the exception instead. Otherwise, with 3
			// pages kept, position 1 puts the page before the second one, while position 3 or -1
			// appends it.
			if (evt._panel == null)
				repEvt._xcp = new NullPointerException("panel");
			else if (evt._position >= 0 && evt._position < _pages.size())
				_pages.insertElementAt(evt, evt._position);
			else
				_pages.addElement(evt);
		}

		// Posted after the lock is released, on every path that reaches here, so a sender always
		// gets its answer.
		_core.postModuleEvt(repEvt);
	}

	public void handlePreferences(MenuItemChosenEvt evt)
	{
		// The dialog is modal, so setVisible returns only after the dialog is closed.
		createDialog((CoreWnd) evt.menuContainer).setVisible(true);
	}

	/**
	 * The preferences dialog, modal, with the pages showing the values in force.
	 */
	public CoreDialog createDialog(CoreWnd parent)
	{
		final CoreDialog dlg = new CoreDialog(parent, _i18N.getString("preferencesTitle"), true);
		final JTabbedPane tabs = new JTabbedPane();
		// A shallow copy, so OK applies exactly the pages shown even if pages are added while the
		// dialog is open.
		final Vector pages = (Vector) _pages.clone();

		for (int i = 0; i < pages.size(); i++)
		{
			AddProfilePanelEvt page = (AddProfilePanelEvt) pages.elementAt(i);
			JPanel tab = new JPanel(new GridBagLayout());
			GridBagConstraints constraints = page._constraints;

			// A page without constraints fills its whole tab from the top-left and grows in both
			// directions.
			if (constraints == null)
				constraints = new GridBagConstraints(0, 0, 1, 1, 1, 1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
					new java.awt.Insets(0, 0, 0, 0), 0, 0);

			tab.add(page._panel, constraints);
			tabs.addTab(page._title, tab);
			// Runs on every opening, after the panel is in its tab, so each page shows the values
			// in force and not earlier unsaved edits.
			page._panel.initializeValues(dlg);
		}

		JButton okBtn = new JButton(_i18N.getString("ok"));
		okBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The dialog closes only if every page applied; Cancel closes it without
					// calling any page.
					if (applyPages(dlg, pages))
						dlg.dispose();
				}
			});

		JButton cancelBtn = new JButton(_i18N.getString("cancel"));
		cancelBtn.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					dlg.dispose();
				}
			});

		JPanel btnPnl = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnPnl.add(okBtn);
		btnPnl.add(cancelBtn);
		dlg.getContentPane().add(tabs, BorderLayout.CENTER);
		dlg.getContentPane().add(btnPnl, BorderLayout.SOUTH);
		dlg.pack();
		dlg.setLocationRelativeTo(parent);

		return dlg;
	}

	/**
	 * Applies every page and posts the events they return. A page that fails shows its message
	 * and the dialog stays open.
	 *
	 * @return true if every page was applied
	 */
	private boolean applyPages(CoreDialog dlg, Vector pages)
	{
		for (int i = 0; i < pages.size(); i++)
		{
			try
			{
				// Pages before a failing one have already been applied and their events posted;
				// pages after it are not tried.
				ModuleEvt evt = ((AddProfilePanelEvt) pages.elementAt(i))._panel.okSelected(dlg);

				if (evt != null)
					_core.postModuleEvt(evt);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				CoreOptionPane.showMessageDialog(dlg, e.getMessage(),
					_i18N.getString("preferencesTitle"), JOptionPane.WARNING_MESSAGE);
				// Returning false keeps the dialog open so the user can correct the failing page.
				return false;
			}
		}

		// With no pages, this is reached at once and OK simply closes the dialog.
		return true;
	}
}
