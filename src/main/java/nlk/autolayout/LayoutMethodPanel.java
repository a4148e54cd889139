/*
 * Builds the part of the autolayout dialog that picks the layout method and spacing, and copies
 * those choices to and from AutolayoutParameters. Two radio buttons in one ButtonGroup choose
 * hierarchy or springs, the nested HierarchyPanel holds the hierarchy's check boxes, and two
 * spinners give the least spacing. setPanelFromParams fills the controls from the parameters, and
 * updateParamsFromPanel writes them back into the object it is given, which must not be null.
 */
package nlk.autolayout;

import edu.cyverix.ds.graph.AutolayoutParameters;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * How the layout places the nodes: in a hierarchy (with the options of _hmethodPanel) or as
 * springs, with the least room between two nodes across and down.
 */
public class LayoutMethodPanel extends JPanel
{
    public JRadioButton _hierarchical = new JRadioButton(AutolayoutDialog.intl("Hierarchical"), true);
    public JRadioButton _spring = new JRadioButton(AutolayoutDialog.intl("Spring"));
    public HierarchyPanel _hmethodPanel = new HierarchyPanel();
    /**
     * Integer spinners from 0 to 500 in steps of 4, starting at 32 across and 48 down. In a
     * top-down hierarchy, the across value separates nodes within a level and the down value
     * separates levels; left to right swaps them. Springs add the larger of the two to their
     * spring length.
     */
    public JSpinner _spacingX = new JSpinner(new SpinnerNumberModel(32, 0, 500, 4));
    public JSpinner _spacingY = new JSpinner(new SpinnerNumberModel(48, 0, 500, 4));

    /**
     * The options of a hierarchy: it grows from left to right, linking phrases lie on levels of
     * their own, the selected nodes are put on top.
     */
    public static class HierarchyPanel extends JPanel
    {
        public JCheckBox _horizontal = new JCheckBox(AutolayoutDialog.intl("Left to Right"));
        public JCheckBox _lpLayering = new JCheckBox(AutolayoutDialog.intl("Linking Phrases on Own Levels"), true);
        public JCheckBox _selOnTop = new JCheckBox(AutolayoutDialog.intl("Selected Nodes on Top"));

        public HierarchyPanel()
        {
            super(new GridLayout(3, 1));
            add(_horizontal);
            add(_lpLayering);
            add(_selOnTop);
        }
    }

    public LayoutMethodPanel()
    {
        super(new BorderLayout(0, 5));
        setBorder(BorderFactory.createTitledBorder(AutolayoutDialog.intl("Layout Method")));
        ButtonGroup group = new ButtonGroup();
        group.add(_hierarchical);
        group.add(_spring);
        JPanel methods = new JPanel(new GridLayout(1, 2)), spacing = new JPanel(new GridLayout(2, 2, 5, 2));
        methods.add(_hierarchical);
        methods.add(_spring);
        spacing.add(new JLabel(AutolayoutDialog.intl("Space Across")));
        spacing.add(_spacingX);
        spacing.add(new JLabel(AutolayoutDialog.intl("Space Down")));
        spacing.add(_spacingY);
        add(methods, BorderLayout.NORTH);
        add(_hmethodPanel, BorderLayout.CENTER);
        add(spacing, BorderLayout.SOUTH);
        // Choosing either method enables the direction and linking-phrase boxes only while
        // Hierarchical is selected; the selected-on-top box keeps its state.
        ActionListener methodChosen = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    _hmethodPanel._horizontal.setEnabled(_hierarchical.isSelected());
                    _hmethodPanel._lpLayering.setEnabled(_hierarchical.isSelected());
                }
            };
        _hierarchical.addActionListener(methodChosen);
        _spring.addActionListener(methodChosen);
    }

    public void setPanelFromParams(AutolayoutParameters params)
    {
        // setSelected fires no ActionEvent, so methodChosen does not run here and the hierarchy
        // boxes keep the enabled state they had.
        _hierarchical.setSelected(params._hierarchicalMethod);
        _spring.setSelected(!params._hierarchicalMethod);
        _hmethodPanel._horizontal.setSelected(params._horizHierarchy);
        _hmethodPanel._lpLayering.setSelected(params._lpLayering);
        _hmethodPanel._selOnTop.setSelected(params._selectedOnTop);
        _spacingX.setValue(new Integer(params._minSpacingX));
        _spacingY.setValue(new Integer(params._minSpacingY));
    }

    public AutolayoutParameters updateParamsFromPanel(AutolayoutParameters params)
    {
        params._hierarchicalMethod = _hierarchical.isSelected();
        params._horizHierarchy = _hmethodPanel._horizontal.isSelected();
        params._lpLayering = _hmethodPanel._lpLayering.isSelected();
        // Selected on top counts only while its box is both checked and enabled.
        params._selectedOnTop = _hmethodPanel._selOnTop.isSelected() && _hmethodPanel._selOnTop.isEnabled();
        // The casts hold because the spinner models were built from ints, so their values are
        // Integers.
        params._minSpacingX = ((Integer)_spacingX.getValue()).intValue();
        params._minSpacingY = ((Integer)_spacingY.getValue()).intValue();
        return params;
    }
}
