package nlk.autolayout;

import edu.cyverix.ds.graph.AutolayoutParameters;

import java.awt.GridLayout;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * What the layout moves: the whole map, or only the selected nodes.
 */
public class LayoutSelOnlyPanel extends JPanel
{
    public JRadioButton _allCmap = new JRadioButton(AutolayoutDialog.intl("Whole Cmap"), true);
    public JRadioButton _selOnly = new JRadioButton(AutolayoutDialog.intl("Selected Nodes Only"));

    public LayoutSelOnlyPanel()
    {
        super(new GridLayout(2, 1));
        ButtonGroup group = new ButtonGroup();
        group.add(_allCmap);
        group.add(_selOnly);
        add(_allCmap);
        add(_selOnly);
    }

    public void setPanelFromParams(AutolayoutParameters params)
    {
        _selOnly.setSelected(params._selectionOnly);
        _allCmap.setSelected(!params._selectionOnly);
    }

    /**
     * @param params the parameters to fill in, or null for new ones
     */
    public AutolayoutParameters updateParamsFromPanel(AutolayoutParameters params)
    {
        if (params == null)
            params = new AutolayoutParameters();
        params._selectionOnly = _selOnly.isSelected();
        return params;
    }
}
