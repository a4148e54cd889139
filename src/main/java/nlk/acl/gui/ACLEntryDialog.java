/*
 * Dialog that builds one access-list entry for a folder. The search button opens a
 * PrincipalSearchDialog, and the principal chosen there is shown in the PrincipalLabel; the check
 * boxes pick the permissions, and OK sends the principal and permissions to the FolderFetcher's
 * addAclEntry. _selection starts as CANCEL_SELECTED and becomes OK_SELECTED only when addAclEntry
 * returns without error, so showDlg reports whether the entry was saved. OK stays disabled until a
 * principal has been chosen.
 */
package nlk.acl.gui;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.exception.ImageNotFoundXcp;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.Principal;
import java.security.acl.Group;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.util.FolderFetcher;

/**
 * An entry of the access list of a folder: a user or group of the server's directory, found with
 * the PrincipalSearchDialog, and the permissions it gets on the folder.
 */
public class ACLEntryDialog extends CoreDialog
{
    /** The permissions of a folder. */
    public static final String[] PERMISSIONS = {"read", "annotate", "add_modify_delete_resources", "admin"};

    private static I18N _i18N = new I18N("nlk.acl.gui.encodings.ACLEntryDialog");

    protected ObjectId _serverId;
    protected ResourceInfo _folder;
    protected FolderFetcher _ff;
    protected PrincipalLabel _principalLabel = new PrincipalLabel();
    /**
     * One check box per entry of PERMISSIONS, at the same index; save relies on that pairing to
     * map the boxes to permission names.
     */
    protected JCheckBox[] _permissions = new JCheckBox[PERMISSIONS.length];
    protected JButton _searchBtn = new JButton(_i18N.getString("search"));
    protected JButton _okBtn = new JButton(_i18N.getString("ok"));
    protected int _selection = PrincipalSearchDialog.CANCEL_SELECTED;

    /**
     * A principal with its display name and the icon of a user or of a group.
     */
    public static class PrincipalLabel extends JLabel
    {
        /**
         * Either icon is null when its image can't be found, and the label then has no icon.
         */
        public ImageIcon _individualIcon = load("individual.gif"), _groupIcon = load("group.gif");

        protected Principal _principal;

        public PrincipalLabel()
        {
            super(_i18N.getString("noPrincipal"));
        }

        private static ImageIcon load(String name)
        {
            try
            {
                return ImageLoader.getImageAsImageIcon(ACLEntryDialog.class, name);
            }
            catch (ImageNotFoundXcp xcp)
            {
                xcp.printStackTrace();
                return null;
            }
        }

        public void setPrincipal(Principal p)
        {
            _principal = p;
            setText(PrincipalSearchDialog.getDisplayName(p));
            // Groups get the group icon; every other principal gets the individual one.
            setIcon(p instanceof Group ? _groupIcon : _individualIcon);
        }

        public Principal getPrincipal()
        {
            return _principal;
        }
    }

    public ACLEntryDialog(CoreWnd wnd, ObjectId serverId, ResourceInfo folder, FolderFetcher ff)
    {
        // The folder's name is appended to the title, so the error messages below, which use
        // getTitle, name the folder too.
        super(wnd, _i18N.getString("title") + ": " + folder.getResourceName(), true);
        _serverId = serverId;
        _folder = folder;
        _ff = ff;
        JPanel who = new JPanel(new BorderLayout(10, 0));
        who.setBorder(BorderFactory.createEmptyBorder(13, 13, 5, 13));
        who.add(_principalLabel, BorderLayout.CENTER);
        who.add(_searchBtn, BorderLayout.EAST);
        JPanel what = new JPanel(new GridLayout(0, 1));
        what.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 13, 5, 13),
            BorderFactory.createTitledBorder(_i18N.getString("permissions"))));
        for (int i = 0; i < PERMISSIONS.length; i++)
        {
            // Only the first permission, read, starts checked.
            _permissions[i] = new JCheckBox(_i18N.getString(PERMISSIONS[i]), i == 0);
            what.add(_permissions[i]);
        }
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton cancelBtn = new JButton(_i18N.getString("cancel"));
        buttons.add(_okBtn);
        buttons.add(cancelBtn);
        // Enabled by search once a principal is chosen, so save never runs without a principal.
        _okBtn.setEnabled(false);
        _searchBtn.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    search();
                }
            });
        _okBtn.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    save();
                }
            });
        cancelBtn.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Cancel hides the dialog and leaves _selection at CANCEL_SELECTED.
                    setVisible(false);
                }
            });
        getContentPane().add(who, BorderLayout.NORTH);
        getContentPane().add(what, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /**
     * @return PrincipalSearchDialog.OK_SELECTED once the entry is in the access list, else
     *         CANCEL_SELECTED
     */
    public int showDlg()
    {
        centerOnCoreWnd();
        setVisible(true);
        // Read after setVisible returns, so it reflects whatever save set while the dialog was
        // shown.
        return _selection;
    }

    /**
     * Lets the user find the principal of the entry in the directory.
     */
    protected void search()
    {
        try
        {
            PrincipalSearchDialog dlg = new PrincipalSearchDialog(_serverId, _ff, this);
            dlg.setLocationRelativeTo(this);
            // A cancelled search keeps the principal chosen earlier, if there is one.
            if (dlg.showDlg() == PrincipalSearchDialog.OK_SELECTED)
            {
                _principalLabel.setPrincipal(dlg.getSelection());
                _okBtn.setEnabled(true);
            }
            // Disposed on both outcomes; a ResioXcp thrown by the constructor skips this step and
            // is reported below.
            dlg.dispose();
        }
        catch (ResioXcp xcp)
        {
            CoreOptionPane.showMessage(this, getTitle(), ResioXcpHelper.getErrorMsg(xcp), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Puts the entry in the folder's access list.
     */
    protected void save()
    {
        // Permissions are collected in PERMISSIONS order; with no box checked, the vector is empty
        // and is still sent.
        Vector permissions = new Vector();
        for (int i = 0; i < PERMISSIONS.length; i++)
        {
            if (_permissions[i].isSelected())
                permissions.add(PERMISSIONS[i]);
        }
        try
        {
            // If addAclEntry throws, the dialog stays open with _selection unchanged, so the user
            // can try again or cancel.
            _ff.addAclEntry(_serverId, _folder.getResourceId(), _principalLabel.getPrincipal(), permissions);
            _selection = PrincipalSearchDialog.OK_SELECTED;
            setVisible(false);
        }
        catch (ResioXcp xcp)
        {
            CoreOptionPane.showMessage(this, getTitle(), ResioXcpHelper.getErrorMsg(xcp), JOptionPane.ERROR_MESSAGE);
        }
    }
}
