/*
 * Modal dialog that lets the user pick a resource or folder through a ResourceChooser, whose
 * variant the constructor picks from the selection mode. The dialog takes the chooser's list
 * viewer, navigator combo box and navigation buttons and lays them out in a GridBagLayout.
 * Listeners on the viewer selection and on the navigator model call isSelectionValid to enable or
 * disable OK. OK stores the selected entry, resolves its ResourceInfo on a worker and then hides
 * the dialog, while Cancel hides it at once. Because the dialog is modal, showDlg blocks until it
 * is hidden, and getSelectedItem then returns the resolved ResourceInfo.
 */
package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;

/**
 *  Modal dialog for choosing a resource or folder.
 */
public class OpenDialog extends CoreDialog
{
    // return states
    public final static int CANCEL_SELECTED = 0;

    /**
     * Returned by showDlg when OK was pressed; the resolved item may still be null if
     * resolveSelectedItem found no match.
     */
    public final static int OK_SELECTED = 1;

    /**
     * The public modes run from 1 to 6; 0 is taken by the private GIVEN_MIMETYPE_SELECTION_MODE,
     * which only the MIMEType constructors select.
     */
    public final static int RESOURCE_SELECTION_MODE = 1;

    public final static int FOLDER_SELECTION_MODE = 2;

    public final static int CMAP_SELECTION_MODE = 3;

    public final static int IMAGE_SELECTION_MODE = 4;

    public final static int STYLE_SELECTION_MODE = 5;

    public final static int SOUP_SELECTION_MODE = 6;

    /**
     * Creates a new resource chooser dialog. By default, only resources can be
     * selected. The views are shown to the user.
     *
     * @param folderFetcher
     */
    public OpenDialog(FolderFetcher folderFetcher)
    {
        // Defaults: resource mode, view buttons shown, no parent window and no folder filter, so
        // the full constructor also calls showMyView.
        this(folderFetcher, RESOURCE_SELECTION_MODE, true, null, null);
    }


    public OpenDialog(FolderFetcher folderFetcher, FolderEntry folderFilter)
    {
        this(folderFetcher, RESOURCE_SELECTION_MODE, true, null, folderFilter);
    }


    public OpenDialog(FolderFetcher folderFetcher, int selectionMode,
        CoreWnd parent)
    {
        this(folderFetcher, selectionMode, true, parent, null);
    }


    /*
     * <p>A selection dialog for resources of the given MIME type.
     */
    public OpenDialog(FolderFetcher folderFetcher, MIMEType mimetype,
        CoreWnd parent)
    {
        this(folderFetcher, mimetype, true, parent, null);
    }


    public OpenDialog(FolderFetcher folderFetcher, int selectionMode,
        CoreWnd parent, FolderEntry folderFilter)
    {
        this(folderFetcher, selectionMode, true, parent, folderFilter);
    }


    /*
     * <p>A selection dialog for resources of the given MIME type.
     */
    public OpenDialog(FolderFetcher folderFetcher, MIMEType mimetype,
        CoreWnd parent, FolderEntry folderFilter)
    {
        this(folderFetcher, mimetype, true, parent, folderFilter);
    }


    public OpenDialog(FolderFetcher folderFetcher, int selectionMode,
        boolean showViewBtns, CoreWnd parent)
    {
        this(folderFetcher, selectionMode, showViewBtns, parent, null);
    }


    /*
     * <p>A selection dialog for resources of the given MIME type.
     */
    public OpenDialog(FolderFetcher folderFetcher, MIMEType mimetype,
        boolean showViewBtns, CoreWnd parent)
    {
        // The MIMEType constructors route through private mode 0 and pass the type last; its major
        // type drives filtering and validity, and its full string drives the title.
        this(folderFetcher, GIVEN_MIMETYPE_SELECTION_MODE, showViewBtns,
            parent, null, mimetype);

    }


    public OpenDialog(FolderFetcher folderFetcher, int selectionMode,
        boolean showViewBtns, CoreWnd parent, FolderEntry folderFilter)
    {
        this(folderFetcher, selectionMode, showViewBtns, parent, folderFilter,
            null);
    }


    /*
     * <p>A selection dialog for resources of the given MIME type.
     */
    public OpenDialog(FolderFetcher folderFetcher, MIMEType mimetype,
        boolean showViewBtns, CoreWnd parent, FolderEntry folderFilter)
    {
        this(folderFetcher, GIVEN_MIMETYPE_SELECTION_MODE, showViewBtns,
            parent, folderFilter, mimetype);

    }


    /**
     * selectionMode must be one of the mode constants; any other value matches no case, leaves _rc
     * null and makes the _rc calls below throw NullPointerException. In mode 0, mimetype must be
     * non-null.
     */
    public OpenDialog(FolderFetcher folderFetcher, int selectionMode,
        boolean showViewBtns, CoreWnd parent, FolderEntry folderFilter,
        MIMEType mimetype)
    {
        super(parent);
        _folderFetcher = folderFetcher;
        _showViewButtons = showViewBtns;
        _selectionMode = selectionMode;
        _mimetype = mimetype;
        switch (_selectionMode)
        {
            case GIVEN_MIMETYPE_SELECTION_MODE:
                // Only the major type is passed to the chooser, so subtypes are never used for
                // filtering here or in the validity checks.
                _rc =
                    new ResourceChooser(folderFetcher, this, _mimetype
                        .getMajorType(), true, folderFilter);
                break;
            case RESOURCE_SELECTION_MODE:
                // Resource, folder and cmap modes all build the same unfiltered chooser; what each
                // accepts is decided only by isSelectionValid and resolveSelectedItem, so cmap
                // mode lists everything but enables OK only for "x-cmap".
                _rc = new ResourceChooser(folderFetcher, this, folderFilter);
                break;
            case FOLDER_SELECTION_MODE:
                _rc = new ResourceChooser(folderFetcher, this, folderFilter);
                break;
            case CMAP_SELECTION_MODE:
                _rc = new ResourceChooser(folderFetcher, this, folderFilter);
                break;
            case IMAGE_SELECTION_MODE:
                _rc =
                    new ResourceChooser(folderFetcher, this,
                        "image", true, folderFilter);
                break;
            case STYLE_SELECTION_MODE:
                _rc =
                    new ResourceChooser(folderFetcher, this,
                        "x-cmapstylesheet", true, folderFilter);
                break;
            case SOUP_SELECTION_MODE:
                _rc =
                    new ResourceChooser(folderFetcher, this,
                        "x-soup", true, folderFilter);
                break;
        }
        // The message bundle is static, loaded on the first construction and shared by every later
        // dialog.
        if (_i18N == null)
            _i18N =
                new I18N("nlk.util.resourceChoosers.encodings.OpenDialog");
        // Being modal is what makes show() in showDlg block until hide() is called.
        setModal(true);
        _hierarchyViewer = _rc.getViewerComponent();
        _hierarchyViewerPane = new JScrollPane(_hierarchyViewer);
        _hierarchyNav = _rc.getNavigatorComponent();
        // With no folder filter the chooser opens on its "my view"; with a filter, the chooser's
        // own starting point is kept.
        if (folderFilter == null)
            _rc.showMyView();
        _cancelBtn = new JButton(_i18N.getString("cancel"));
        _okBtn = new JButton(_i18N.getString("ok"));
        _okBtn.setEnabled(false);
        // Nothing else sets _selection, so closing the window without either button reports
        // CANCEL_SELECTED.
        _selection = CANCEL_SELECTED;
        _placesView = _rc.getPlacesViewBtn();
        _myView = _rc.getMyViewBtn();
        _parentDir = _rc.getParentDirBtn();

        // Each selection change in the viewer list recomputes whether OK may be pressed.
        _hierarchyViewer.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                _okBtn.setEnabled(isSelectionValid());
            }
        });

        // the navigator contents can change the validity of the selection
        _hierarchyNav.getModel().addListDataListener(new ListDataListener()
        {
            // In folder mode an empty list selection falls back to the navigator's entry, so
            // changes to the navigator model must revalidate too.
            public void contentsChanged(ListDataEvent e)
            {
                _okBtn.setEnabled(isSelectionValid());
            }


            public void intervalAdded(ListDataEvent e)
            {
                _okBtn.setEnabled(isSelectionValid());
            }


            public void intervalRemoved(ListDataEvent e)
            {
                _okBtn.setEnabled(isSelectionValid());
            }
        });

        _okBtn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                // resolve the selected path
                _lastSelectedEntry =
                    (ViewEntry) _hierarchyViewer.getSelectedValue();
                // _selection is set before resolution starts, so showDlg reports OK even if
                // resolveSelectedItem later returns null.
                _selection = OK_SELECTED;
                // resolve the resource off the event thread, then close
                SwingWorker sw = new SwingWorker()
                {
                    public Object construct()
                    {
                        // Resolution may make the chooser fetch resource info, which is why it
                        // runs in construct rather than on the event thread.
                        _selectedItem = resolveSelectedItem();
                        return null;
                    }


                    public void finished()
                    {
                        // Hiding only here, after the resolution, means show() in showDlg returns
                        // with _selectedItem already set.
                        hide();
                    }
                };
                sw.start();
            }
        });
        // Checks once at construction, since the viewer or navigator may already hold a valid
        // selection before any listener fires.
        _okBtn.setEnabled(isSelectionValid());

        _cancelBtn.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent ev)
            {
                _selection = CANCEL_SELECTED;
                // Cancel leaves _selectedItem untouched, so a reused dialog keeps returning the
                // item from an earlier OK.
                hide();
            }
        });

        // Layout runs last, after every component and listener it uses has been created.
        layoutNormal();

    }


    /**
         * @see ResourceChooser.go
         */
    public void go(ObjectId fetchFolderId, ObjectId outboxFolderId,
        ObjectId submissionFolderId)
    {
        // Forwards to the chooser; the dialog keeps no folder state of its own.
        _rc.go(fetchFolderId, outboxFolderId, submissionFolderId);
    }


    /**
         * @see ResourceChooser.setRootFolder
         */
    public void
        setRootFolder(
            ObjectId fetchFolderId,
            ObjectId outboxFolderId,
            ObjectId submissionFolderId)
    {
        // Forwards to the chooser unchanged.
        _rc.setRootFolder(fetchFolderId, outboxFolderId, submissionFolderId);
    }


    /**
    * Whether the selection is valid
    */
    private boolean isSelectionValid()
    {
        // A selected list entry is judged by mode; with no list selection only folder mode can
        // still be valid, through the navigator.
        ViewEntry entry = (ViewEntry) _hierarchyViewer.getSelectedValue();
        if (entry != null)
        {
            switch (_selectionMode)
            {
                case GIVEN_MIMETYPE_SELECTION_MODE :
                    // An entry with no ResourceInfo is rejected; otherwise major types must match,
                    // e.g. a "image/..." type against a given "image" type passes.
                    return (entry.getResourceInfo() != null && entry
                        .getResourceInfo().getResourceMIMETypeRef()
                        .getMajorType().equals(_mimetype.getMajorType()));
                case RESOURCE_SELECTION_MODE :
                    // Resource mode accepts any non-directory entry, even one whose ResourceInfo
                    // is not yet loaded.
                    return !entry.isDir();
                case FOLDER_SELECTION_MODE :
                    return entry.isDir();
                case CMAP_SELECTION_MODE :
                    return (entry.getResourceInfo() != null && entry
                        .getResourceInfo().getResourceMIMETypeRef()
                        .getMajorType().equals("x-cmap"));
                case IMAGE_SELECTION_MODE :
                    return (entry.getResourceInfo() != null && entry
                        .getResourceInfo().getResourceMIMETypeRef()
                        .getMajorType().equals("image"));
                case STYLE_SELECTION_MODE :
                    return (entry.getResourceInfo() != null && entry
                        .getResourceInfo().getResourceMIMETypeRef()
                        .getMajorType().equals("x-cmapstylesheet"));
                case SOUP_SELECTION_MODE :
                    return (entry.getResourceInfo() != null && entry
                        .getResourceInfo().getResourceMIMETypeRef()
                        .getMajorType().equals("x-soup"));
            }
        }
        else if (_selectionMode == FOLDER_SELECTION_MODE)
        {
            // Nothing is selected in the list, so the folder currently shown in the navigator
            // becomes the candidate: any ViewEntry, or a TopEntry whose type is 1, counts as
            // valid.
            int entryNum = _hierarchyNav.getSelectedIndex();
            if (entryNum >= 0)
            {
                FolderEntry fe = (FolderEntry) _hierarchyNav.getItemAt(entryNum);
                if (fe instanceof ViewEntry)
                    return true;
                else
                {
                    // check for the local entry
                    if (fe instanceof TopEntry
                        && ((TopEntry) fe).getType() == 1)
                        return true;
                }
            }
        }
        // Also reached when a list entry is selected but the mode matches no case.
        return false;
    }


    /**
     * Meaningful only after showDlg has returned OK_SELECTED; it holds the value computed by the
     * worker.
     */
    public ResourceInfo getSelectedItem()
    {
        return _selectedItem;
    }


    private ResourceInfo resolveSelectedItem()
    {
        // Uses the entry captured on the event thread in the OK handler instead of reading the
        // list from this worker thread.
        ViewEntry entry = _lastSelectedEntry;

        if (entry != null)
        {
            // make sure the entry is complete 
            _rc.getResourceInfo(entry, null);
            // The MIME checks below read getResourceInfo without a null test, so they depend on
            // the getResourceInfo call above having filled the entry. Each case mirrors
            // isSelectionValid, and a mismatch breaks out to return null.
            switch (_selectionMode)
            {
                case GIVEN_MIMETYPE_SELECTION_MODE :
                    if (entry
                        .getResourceInfo()
                        .getResourceMIMETypeRef()
                        .getMajorType()
                        .equals(_mimetype.getMajorType()))
                        return entry.getResourceInfo();
                    break;
                case RESOURCE_SELECTION_MODE :
                    if (!entry.isDir())
                        return entry.getResourceInfo();
                    break;
                case FOLDER_SELECTION_MODE :
                    if (entry.isDir())
                        return entry.getResourceInfo();
                    break;
                case CMAP_SELECTION_MODE :
                    if (entry
                        .getResourceInfo()
                        .getResourceMIMETypeRef()
                        .getMajorType()
                        .equals("x-cmap"))
                        return entry.getResourceInfo();
                    break;
                case IMAGE_SELECTION_MODE :
                    if (entry
                        .getResourceInfo()
                        .getResourceMIMETypeRef()
                        .getMajorType()
                        .equals("image"))
                        return entry.getResourceInfo();
                    break;
                case STYLE_SELECTION_MODE :
                    if (entry
                        .getResourceInfo()
                        .getResourceMIMETypeRef()
                        .getMajorType()
                        .equals("x-cmapstylesheet"))
                        return entry.getResourceInfo();
                    break;
                case SOUP_SELECTION_MODE :
                    if (entry
                        .getResourceInfo()
                        .getResourceMIMETypeRef()
                        .getMajorType()
                        .equals("x-soup"))
                        return entry.getResourceInfo();
                    break;
            }
        }
        else if (_selectionMode == FOLDER_SELECTION_MODE)
        {
            // Same fallback as in isSelectionValid: with no list selection in folder mode, the
            // navigator's selected folder is returned.
            FolderEntry fe = (FolderEntry) _hierarchyNav.getSelectedItem();
            if (fe instanceof ViewEntry)
            {
                // The entry is completed through the chooser before its info is read.
                _rc.getResourceInfo((ViewEntry) fe, null);
                return ((ViewEntry) fe).getResourceInfo();
            }
            else
            {
                // check for the local entry and "fetch" its info
                if (fe instanceof TopEntry
                    && ((TopEntry) fe).getType() == 1)
                {
                    // The local root info is cached per dialog, so it is fetched at most once
                    // after a success; on an exception the trace is printed, null is returned and
                    // the next OK tries again.
                    if (_localRootResourceInfo == null)
                    {
                        try
                        {
                            _localRootResourceInfo =
                                _folderFetcher.getLocalInfo();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    return _localRootResourceInfo;
                }
            }
        }
        return null;
    }


    /**
     * Blocks because the dialog is modal, then returns OK_SELECTED or CANCEL_SELECTED.
     */
    public int showDlg()
    {
        show();
        return _selection;
    }


    private void layoutNormal()
    {
        // initialize dialog title
        String title = "title";
        // The title comes from a bundle key chosen by mode; the literal "title" stays only if no
        // case matches.
        switch (_selectionMode)
        {
            case GIVEN_MIMETYPE_SELECTION_MODE :
                String[] args = new String[1];
                // The MIME mode title is a message with one argument, the user-friendly name built
                // from the full type string.
                args[0] = IconMapper.getUserFriendlyName(_mimetype.toString());
                title = _i18N.getString("titleMIMETypeMode", args);
                break;
            case RESOURCE_SELECTION_MODE :
                title = _i18N.getString("titleResourceMode");
                break;
            case FOLDER_SELECTION_MODE :
                title = _i18N.getString("titleFolderMode");
                break;
            case CMAP_SELECTION_MODE :
                title = _i18N.getString("titleCMapMode");
                break;
            case IMAGE_SELECTION_MODE :
                title = _i18N.getString("titleImageMode");
                break;
            case STYLE_SELECTION_MODE :
                title = _i18N.getString("titleStyleMode");
                break;
            case SOUP_SELECTION_MODE :
                title = _i18N.getString("titleSoupMode");
                break;
        }
        setTitle(title);

        // Row 0 holds the navigator (column 0) and the button panel (from column 1); row 1 holds
        // the list pane across two columns; OK and Cancel sit at row 100.
        GridBagLayout layout = new GridBagLayout();
        getContentPane().setLayout(layout);
        GridBagConstraints c = new GridBagConstraints();
        // Setting the minimum as well as the preferred size keeps GridBagLayout from shrinking the
        // combo box when space is short.
        _hierarchyNav.setPreferredSize(new Dimension(250, 24));
        _hierarchyNav.setMinimumSize(new Dimension(250, 24));
        c.insets = new Insets(13, 13, 5, 5);
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 0.0;
        c.weighty = 0.0;
        add(_hierarchyNav, c, 0, 0, 1, 1);

        JPanel btnPanel = new JPanel();
        // Zero margins with no border or filled content area make the navigation buttons show only
        // their content, without a button frame.
        _parentDir.setMargin(new Insets(0, 0, 0, 0));
        _myView.setMargin(new Insets(0, 0, 0, 0));
        _placesView.setMargin(new Insets(0, 0, 0, 0));
        _parentDir.setBorderPainted(false);
        _parentDir.setContentAreaFilled(false);
        _myView.setBorderPainted(false);
        _myView.setContentAreaFilled(false);
        _placesView.setBorderPainted(false);
        _placesView.setContentAreaFilled(false);
        btnPanel.add(_parentDir);
        // The parent-folder button is always added; the view buttons only when the constructor
        // asked for them.
        if (_showViewButtons)
        {
            btnPanel.add(_myView);
            btnPanel.add(_placesView);
        }
        // The constraints object is reused, so fill, anchor and zero weights carry over from the
        // navigator; only the insets change.
        c.insets = new Insets(11, 9, 5, 5);
        add(btnPanel, c, 1, 0, 3, 1);

        // This sets the list's starting size before pack; weights of 1.0 with BOTH fill make it
        // take all extra space on resize.
        _hierarchyViewerPane.setPreferredSize(new Dimension(350, 150));
        c.insets = new Insets(2, 13, 2, 13);
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1.0;
        c.weighty = 1.0;
        add(_hierarchyViewerPane, c, 0, 1, 2, 1);

        // OK and Cancel share a nested grid so they stay together, 5 pixels from the shared gap on
        // each side.
        JPanel southBox = new JPanel(new GridBagLayout());
        GridBagConstraints c1 = new GridBagConstraints();
        c1.insets = new Insets(0, 0, 0, 5);
        southBox.add(_okBtn, c1);
        c1.gridx = 1;
        c1.insets = new Insets(0, 5, 0, 0);
        southBox.add(_cancelBtn, c1);

        GridBagConstraints c2 = new GridBagConstraints();
        c2.anchor = GridBagConstraints.SOUTHEAST;
        c2.insets = new Insets(5, 5, 13, 13);
        // Row 100 keeps the buttons below anything a subclass adds in rows 2 to 99 through
        // layoutCustomComponents.
        add(southBox, c2, 0, 100, 2, 1);

        // Subclass components are added before pack so the packed size includes them.
        layoutCustomComponents();
        pack();
    }


    /**
     * Overriding this function allows subclasses of this dialog to
     * display any other custom components they wish to show, such as a "Default application"
     * sort of presence for their Resources
     */
    protected void layoutCustomComponents()
    {
    }


    /**
     * Gives callers direct access to the chooser beyond the go and setRootFolder forwards.
     */
    public ResourceChooser getResourceChooser()
    {
        return _rc;
    }


    /**
     * Writes the position and span into the given constraints object itself, so callers that reuse
     * one object get it overwritten on each call.
     */
    protected void add(
        Component comp,
        GridBagConstraints c,
        int gridX,
        int gridY,
        int gridW,
        int gridH)
    {
        c.gridx = gridX;
        c.gridy = gridY;
        c.gridwidth = gridW;
        c.gridheight = gridH;
        getContentPane().add(comp, c);
    }

    ///////////////////////////////////////////////////////////
    // STATIC members
    ///////////////////////////////////////////////////////////

    private static I18N _i18N = null;

    // selection mode for resources of the MIME type given to the constructor
    private final static int GIVEN_MIMETYPE_SELECTION_MODE = 0;

    ///////////////////////////////////////////////////////////
    // instance members
    ///////////////////////////////////////////////////////////
    private ResourceChooser _rc;

    /**
     * Protected, with _hierarchyViewer, so subclasses laying out custom components can read the
     * navigator and list.
     */
    protected JComboBox _hierarchyNav;

    protected JList _hierarchyViewer;

    private JScrollPane _hierarchyViewerPane;

    private JButton _myView;

    private JButton _placesView;

    private JButton _parentDir;

    private JButton _cancelBtn;

    private JButton _okBtn;

    private int _selectionMode;

    private MIMEType _mimetype;

    private boolean _showViewButtons;

    /**
     * Holds CANCEL_SELECTED or OK_SELECTED; read by showDlg after the modal show returns.
     */
    private int _selection;

    /**
     * Set on the event thread by the OK handler and read by the worker in resolveSelectedItem.
     */
    private ViewEntry _lastSelectedEntry;

    /**
     * Used only for the local root info fallback in folder mode.
     */
    protected FolderFetcher _folderFetcher;

    // A cache of the local resource info
    protected ResourceInfo _localRootResourceInfo;

    // the resolved selection
    private ResourceInfo _selectedItem = null;
}
