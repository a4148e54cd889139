/*
 * Offers the three line shapes as radio buttons in one ButtonGroup and maps the selected one to
 * AutolayoutParameters._lineShape, which counts from 1 where the array counts from 0.
 */
package nlk.autolayout;

import edu.cyverix.ds.graph.AutolayoutParameters;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The shape of the lines of the layout: straight, with right angles or curved
 * (AutolayoutParameters._lineShape 1, 2, 3).
 */
public class LineShapePanel extends JPanel
{
    protected JRadioButton[] _shapes = {new JRadioButton(AutolayoutDialog.intl("Straight"), true),
                                        new JRadioButton(AutolayoutDialog.intl("Right Angles")),
                                        new JRadioButton(AutolayoutDialog.intl("Curved"))};

    /**
     * @param caller the caller whose map the lines are of
     */
    public LineShapePanel(ALDlgCaller caller)
    {
        super(new GridLayout(3, 1));
        setBorder(BorderFactory.createTitledBorder(AutolayoutDialog.intl("Line Shape")));
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < _shapes.length; i++)
        {
            group.add(_shapes[i]);
            add(_shapes[i]);
        }
    }

    public void setPanelFromParams(AutolayoutParameters params)
    {
        // _lineShape must be 1 to 3, or the index falls outside the array; for example, 2 selects
        // index 1, Right Angles.
        _shapes[params._lineShape - 1].setSelected(true);
    }

    public AutolayoutParameters updateParamsFromPanel(AutolayoutParameters params)
    {
        // The group keeps one button selected, starting with Straight, so this pass sets
        // _lineShape; if none were selected, it would keep its old value.
        for (int i = 0; i < _shapes.length; i++)
        {
            if (_shapes[i].isSelected())
                params._lineShape = i + 1;
        }
        return params;
    }
}
