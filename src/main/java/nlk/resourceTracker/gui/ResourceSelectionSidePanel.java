package nlk.resourceTracker.gui;

import core.util.I18N;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * The side of the ResourceTrackerWnd: which kinds of resources to track (all, or maps, images,
 * text and web pages, the others), the button that tracks them and the filter of the table of
 * tracked resources (all, linked to, not linked to, linking to others).
 */
public class ResourceSelectionSidePanel extends JPanel
{
    /** The MIME major types of the kinds, but the last, which is all the others. */
    private static final String[][] KINDS = {{"x-cmap"}, {"image"}, {"text"},
        {"x-nlk-alias", "x-cmapstylesheet", "x-soup", "x-unknown", "audio", "video", "application"}};

    private static final String[] KIND_NAMES = {"Cmaps", "Images", "Text and Web Pages", "Others"};

    private static I18N _i18N = new I18N("nlk.resourceTracker.encodings.ResourceSelectionSidePanel");

    protected JCheckBox _all = new JCheckBox(_i18N.getString("All Resources"), true);

    protected JCheckBox[] _kinds = new JCheckBox[KINDS.length];

    protected JButton _track = new JButton(_i18N.getString("Track"));

    protected JComboBox _filter = new JComboBox(new String[] {_i18N.getString("All"),
        _i18N.getString("Linked To"), _i18N.getString("Not Linked To"), _i18N.getString("Linking")});

    public ResourceSelectionSidePanel(final ResourceTrackerWnd wnd)
    {
        super(new GridLayout(0, 1, 0, 4));
        setBorder(BorderFactory.createTitledBorder(_i18N.getString("Resources")));
        add(_all);
        for (int i = 0; i < _kinds.length; i++)
        {
            _kinds[i] = new JCheckBox(_i18N.getString(KIND_NAMES[i]), true);
            _kinds[i].setEnabled(false);
            add(_kinds[i]);
        }
        add(_track);
        add(_filter);
        _all.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    for (int i = 0; i < _kinds.length; i++)
                        _kinds[i].setEnabled(!_all.isSelected());
                }
            });
        _track.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    wnd.loadTrackedEntryTableData(getSelectedTypes(), _all.isSelected());
                }
            });
        _filter.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    wnd.setTrackedEntryTableFilter(_filter.getSelectedIndex());
                }
            });
    }

    /**
     * The MIME major types of the kinds checked.
     */
    public Vector getSelectedTypes()
    {
        Vector types = new Vector();
        for (int i = 0; i < _kinds.length; i++)
        {
            for (int j = 0; _kinds[i].isSelected() && j < KINDS[i].length; j++)
                types.add(KINDS[i][j]);
        }
        return types;
    }
}
