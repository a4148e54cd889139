package nlk.styleSheets;

import core.base.Core;
import core.base.CoreDialog;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.I18N;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import nlk.base.ExtColor;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.StyleSheet;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapDeselectEntityEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapSelectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.exception.InvalidParameterXcp;
import nlk.util.CMapComponent;

/**
 * The styles of the map windows. The item "Format/Styles" of a map window opens its style palette
 * (_stylePalette): it shows the style of the first selected entity of the window's map (font,
 * colours, border) and gives a change to all the selected entities. The label "Style" of the
 * palette drags the style of the selection out as a TransferableSS; dropped on an entity of
 * another map (CMapDroppedObjectEvt), the entity takes it, and dropped on the background, the
 * selected entities take it.
 */
public class StyleSheetMod implements Module
{
    /** The suffixes of the style keys the palette changes. */
    public static final String FONT_SIZE = "text.font.size", FONT_STYLE = "text.font.style",
        TEXT_COLOR = "text.color", BACKGROUND_COLOR = "background.color", LINE_COLOR = "line.color",
        LINE_THICKNESS = "line.thickness", BORDER_SHAPE = "border.shape", HAS_SHADOW = "border.has.shadow";

    private static final Integer[] FONT_SIZES = {new Integer(8), new Integer(10), new Integer(12),
        new Integer(14), new Integer(18), new Integer(24), new Integer(36)};

    private static final Integer[] THICKNESSES = {new Integer(0), new Integer(1), new Integer(2),
        new Integer(3), new Integer(5)};

    /** The colours of the colour grids, by row, as RRGGBB. */
    private static final String[][] COLORS = {{"000000", "808080", "ffffff", "ff0000"},
                                              {"ffc800", "ffff00", "00a000", "0000ff"}};

    private static final int PRIORITY = 18;

    protected Core _core;

    protected I18N _i18n = new I18N("nlk.styleSheets.encodings.StyleSheetMod");

    /** The style palette of a map window, or null. */
    protected CoreDialog _stylePalette;

    /** The panel of the palette. */
    protected StylesPanel _panel;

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
        String wnd = CMapWnd.getStaticWndType();
        _core.addWndMenu(this, wnd, "Format", new MenuParams(_i18n.getString("Format"), 300, KeyEvent.VK_O));
        _core.addWndMenuItem(this, wnd, "Format/Styles", new MenuItemParams(_i18n.getString("Styles"), 100));
    }

    public void addEvtHandlers() throws Exception
    {
        _core.registerForWndMenuItemEvt(this, CMapWnd.getStaticWndType(), "Format/Styles",
                                        new MenuItemChosenEvt(), this, "handleShowStyles", PRIORITY);
        CMapEvt[] selection = {new CMapSelectEntityEvt(), new CMapDeselectEntityEvt(),
            new CMapSelectAllEntitiesEvt(), new CMapDeselectAllEntitiesEvt(),
            new CMapSelectVectorOfEntitiesEvt()};
        for (int i = 0; i < selection.length; i++)
            _core.registerForModuleEvt(this, selection[i], this, "handleSelectionChanged", PRIORITY);
        // before the map window's own handling of drops
        _core.registerForModuleEvt(this, new CMapDroppedObjectEvt(), this, "handleCMapDroppedObjectEvt",
                                   PRIORITY - 2);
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
        if (_stylePalette != null)
            _stylePalette.dispose();
    }

    public String getName()
    {
        return "StyleSheetMod";
    }

    public String getVersion()
    {
        return "1.0";
    }

    public String getDescription()
    {
        return "Shows and changes the styles of the entities of concept maps";
    }

    public String getAuthorAddress()
    {
        return "";
    }

    //
    // Handlers
    //

    /**
     * Opens the style palette of the window the item was chosen in, beside it.
     */
    public void handleShowStyles(MenuItemChosenEvt evt)
    {
        CMapWnd wnd = (CMapWnd)evt.menuContainer;
        if (_stylePalette != null && _stylePalette.getParentWnd() != wnd)
        {
            _stylePalette.dispose();
            _stylePalette = null;
        }
        if (_stylePalette == null)
        {
            _stylePalette = new CoreDialog(wnd, _i18n.getString("Styles"));
            _panel = new StylesPanel(wnd.getCMapComponentInFocus());
            _stylePalette.getContentPane().add(_panel);
            _stylePalette.pack();
            _stylePalette.setLocation(wnd.getX() + wnd.getWidth(), wnd.getY());
        }
        _panel.showSelection();
        _stylePalette.setVisible(true);
    }

    /**
     * Shows the style of the new selection in the palette of its map.
     */
    public void handleSelectionChanged(CMapEvt evt)
    {
        if (_panel != null && _panel._cmc == evt._cmapComp)
            _panel.showSelection();
    }

    /**
     * Gives the styles of a dropped TransferableSS to the entity they were dropped on, or to the
     * selected entities where they were dropped on the background.
     */
    public void handleCMapDroppedObjectEvt(CMapDroppedObjectEvt evt) throws Exception
    {
        Transferable t = evt._dtde.getTransferable();
        if (evt._bWasHandledAlready || !t.isDataFlavorSupported(TransferableSS.TSS_FLAVOR))
            return;
        evt._bWasHandledAlready = true;
        CMapComponent cmc = evt._cmc;
        GraphicalEntity at = cmc.getEntityAt(cmc.ComponentToMap(evt._dtde.getLocation()));
        Vector targets = selection(cmc);
        if (!(at instanceof GraphicalConceptMap))
        {
            targets.clear();
            targets.add(at);
        }
        Vector styles = (Vector)t.getTransferData(TransferableSS.TSS_FLAVOR);
        for (int i = 0; i < targets.size(); i++)
        {
            GraphicalEntity ge = (GraphicalEntity)targets.elementAt(i);
            String[] keys = ge.getStyleSheetKeys();
            for (int k = 0; k < keys.length; k++)
            {
                String suffix = keys[k].substring(ge.getClass().getName().length() + 1);
                for (int s = 0; s < styles.size(); s++)
                {
                    StyleSheet ss = (StyleSheet)styles.elementAt(s);
                    for (Enumeration e = ss.getAllKeys(); e.hasMoreElements(); )
                    {
                        String key = (String)e.nextElement();
                        if (key.endsWith("." + suffix))
                            ownStyleSheet(cmc, ge).put(keys[k], ss.get(key));
                    }
                }
            }
        }
        cmc.mapChanged();
    }

    //
    // Styles of entities
    //

    /**
     * The selected entities of the map, in the order they were selected.
     */
    public static Vector selection(CMapComponent cmc)
    {
        Vector v = new Vector();
        for (Enumeration e = cmc.getSelectedGraphicalEntitys(); e.hasMoreElements(); )
            v.add(e.nextElement());
        return v;
    }

    /**
     * The style key of the entity that ends with the suffix, as
     * "nlk.base.graphicalconcept.text.color" for "text.color", or null if it has none.
     */
    public static String styleKey(GraphicalEntity ge, String suffix)
    {
        String[] keys = ge.getStyleSheetKeys();
        for (int i = 0; i < keys.length; i++)
        {
            if (keys[i].endsWith("." + suffix))
                return keys[i];
        }
        return null;
    }

    /**
     * The value of the entity's style under the suffix, as it is drawn in the map, or null.
     */
    public static Object getStyle(CMapComponent cmc, GraphicalEntity ge, String suffix)
    {
        String key = styleKey(ge, suffix);
        return key == null ? null : cmc.getDrawingContext().get(key, ge.getStyleSheet());
    }

    /**
     * The entity's own style sheet, made first where it has none or shares a named one, which
     * it then inherits from.
     */
    static StyleSheet ownStyleSheet(CMapComponent cmc, GraphicalEntity ge)
    {
        StyleSheet ss = ge.getStyleSheet();
        if (ss == null || ss.getName() != null)
        {
            StyleSheet own = new StyleSheet();
            own.setParent(ss != null ? ss : cmc.getGraphicalConceptMapRef().getStyleSheet());
            ss = own;
        }
        ge.setStyleSheet(ss);
        return ss;
    }

    /**
     * Gives the entities that have a style under the suffix that value, and draws the map again.
     */
    public static void setStyle(CMapComponent cmc, Vector entities, String suffix, Object value)
    {
        for (int i = 0; i < entities.size(); i++)
        {
            GraphicalEntity ge = (GraphicalEntity)entities.elementAt(i);
            String key = styleKey(ge, suffix);
            if (key != null)
                ownStyleSheet(cmc, ge).put(key, value);
        }
        cmc.mapChanged();
    }

    /**
     * The styles that a drag of the selection carries: a sheet of the first selected entity's
     * styles as it is drawn; empty where nothing is selected.
     */
    public static Vector getSelectionStyles(CMapComponent cmc)
    {
        Vector styles = new Vector();
        Vector sel = selection(cmc);
        if (sel.isEmpty())
            return styles;
        GraphicalEntity ge = (GraphicalEntity)sel.firstElement();
        StyleSheet ss = new StyleSheet();
        String[] keys = ge.getStyleSheetKeys();
        for (int i = 0; i < keys.length; i++)
        {
            Object value = cmc.getDrawingContext().get(keys[i], ge.getStyleSheet());
            if (value != null)
                ss.put(keys[i], value);
        }
        styles.add(ss);
        return styles;
    }

    /**
     * A square of the colour, for the colour buttons.
     */
    static ImageIcon swatch(Object color)
    {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics g = img.getGraphics();
        g.setColor(color instanceof Color ? (Color)color : Color.white);
        g.fillRect(1, 1, 14, 14);
        g.setColor(Color.gray);
        g.drawRect(0, 0, 15, 15);
        g.dispose();
        return new ImageIcon(img);
    }

    /**
     * The palette's panel: the font, colours and border of the selected entities of its map, and
     * the label that drags their style out.
     */
    protected class StylesPanel extends StylePanel
    {
        /** The map the palette works on. */
        protected CMapComponent _cmc;

        protected JComboBox _fontSize = new JComboBox(FONT_SIZES), _thickness = new JComboBox(THICKNESSES),
            _shape = new JComboBox(new String[] {_i18n.getString("Rectangle"),
                                                 _i18n.getString("Rounded Rectangle"), _i18n.getString("Oval")});

        protected JButton _bold = new JButton("B"), _italic = new JButton("I"),
            _shadow = new JButton(_i18n.getString("Shadow"));

        /** The colour buttons, by the suffix of their style. */
        protected PopupButton[] _colors = new PopupButton[3];

        protected String[] _colorSuffixes = {TEXT_COLOR, BACKGROUND_COLOR, LINE_COLOR};

        protected JLabel _drag = new JLabel(_i18n.getString("Style"));

        public StylesPanel(CMapComponent cmc)
        {
            super(StyleSheetMod.this);
            _cmc = cmc;
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            MyCenteredBox font = new MyCenteredBox();
            font.add(_fontSize);
            fixUpButton(_bold, _i18n.getString("Bold"));
            fixUpButton(_italic, _i18n.getString("Italic"));
            font.add(_bold);
            font.add(_italic);
            _fontSize.addActionListener(_actionListener);

            MyCenteredBox colors = new MyCenteredBox();
            BufferedImage grid = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
            Graphics g = grid.getGraphics();
            for (int row = 0; row < COLORS.length; row++)
                for (int col = 0; col < COLORS[row].length; col++)
                {
                    g.setColor(new Color(Integer.parseInt(COLORS[row][col], 16)));
                    g.fillRect(col * 16, row * 16, 16, 16);
                }
            g.dispose();
            for (int i = 0; i < _colors.length; i++)
            {
                ImageGridButton choices = new ImageGridButton(new ImageIcon(grid), _colorSuffixes[i], COLORS);
                choices.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            if (!bIgnoreChanges)
                                commitStyleChange(e.getActionCommand(), SELECT);
                        }
                    });
                _colors[i] = new PopupButton(swatch(null), choices);
                _colors[i].setToolTipText(_i18n.getString(_colorSuffixes[i]));
                colors.add(_colors[i]);
                colors.add(createStaticHorizontalSpace(4));
            }

            MyCenteredBox border = new MyCenteredBox();
            border.add(_shape);
            border.add(_thickness);
            fixUpButton(_shadow, _i18n.getString("Shadow"));
            border.add(_shadow);
            _shape.addActionListener(_actionListener);
            _thickness.addActionListener(_actionListener);

            DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(_drag, DnDConstants.ACTION_COPY,
                new DragGestureListener()
                {
                    public void dragGestureRecognized(DragGestureEvent dge)
                    {
                        try
                        {
                            dge.startDrag(DragSource.DefaultCopyDrop,
                                          new TransferableSS(getSelectionStyles(_cmc)));
                        }
                        catch (InvalidParameterXcp nothingSelected)
                        {
                        }
                    }
                });
            _drag.setToolTipText(_i18n.getString("Drag the style onto another map"));

            JComponent[] parts = {font, colors, border};
            String[] titles = {"Font", "Colors", "Border"};
            for (int i = 0; i < parts.length; i++)
            {
                ToolPanel tp = new ToolPanel(_i18n.getString(titles[i]), parts[i]);
                add(tp);
                tp.actionPerformed(null);
            }
            MyCenteredBox drag = new MyCenteredBox();
            drag.add(_drag);
            add(drag);
        }

        /**
         * Shows the style of the first selected entity; the controls are off where nothing is
         * selected.
         */
        public void showSelection()
        {
            Vector sel = selection(_cmc);
            JComponent[] controls = {_fontSize, _bold, _italic, _shape, _thickness, _shadow,
                                     _colors[0], _colors[1], _colors[2], _drag};
            bIgnoreChanges = true;
            for (int i = 0; i < controls.length; i++)
            {
                if (sel.isEmpty())
                    setCompDisabled(controls[i]);
                else
                    controls[i].setEnabled(true);
            }
            if (!sel.isEmpty())
            {
                GraphicalEntity ge = (GraphicalEntity)sel.firstElement();
                _fontSize.setSelectedItem(getStyle(_cmc, ge, FONT_SIZE));
                Object style = getStyle(_cmc, ge, FONT_STYLE);
                int fontStyle = style instanceof Integer ? ((Integer)style).intValue() : Font.PLAIN;
                _bold.setSelected((fontStyle & Font.BOLD) != 0);
                _italic.setSelected((fontStyle & Font.ITALIC) != 0);
                Object shape = getStyle(_cmc, ge, BORDER_SHAPE);
                _shape.setSelectedIndex(shape instanceof Integer ? ((Integer)shape).intValue() - 1 : 1);
                _thickness.setSelectedItem(getStyle(_cmc, ge, LINE_THICKNESS));
                _shadow.setSelected(Boolean.TRUE.equals(getStyle(_cmc, ge, HAS_SHADOW)));
                for (int i = 0; i < _colors.length; i++)
                    _colors[i].setIcon(swatch(getStyle(_cmc, ge, _colorSuffixes[i])));
            }
            updateToggleBtn(_bold);
            updateToggleBtn(_italic);
            updateToggleBtn(_shadow);
            bIgnoreChanges = false;
        }

        /**
         * Gives the selected entities the style of the control, or of the colour command
         * ("background.color:ff0000") chosen in a colour grid.
         */
        public void commitStyleChange(Object cmpt, int what)
        {
            Vector sel = selection(_cmc);
            if (cmpt instanceof String)
            {
                String command = (String)cmpt;
                int colon = command.indexOf(':');
                setStyle(_cmc, sel, command.substring(0, colon),
                         new ExtColor(new Color(Integer.parseInt(command.substring(colon + 1), 16))));
            }
            else if (cmpt == _fontSize || cmpt == _thickness)
                setStyle(_cmc, sel, cmpt == _fontSize ? FONT_SIZE : LINE_THICKNESS,
                         ((JComboBox)cmpt).getSelectedItem());
            else if (cmpt == _shape)
                setStyle(_cmc, sel, BORDER_SHAPE, new Integer(_shape.getSelectedIndex() + 1));
            else if (cmpt == _bold || cmpt == _italic || cmpt == _shadow)
            {
                JButton b = (JButton)cmpt;
                b.setSelected(!b.isSelected());
                if (b == _shadow)
                    setStyle(_cmc, sel, HAS_SHADOW, Boolean.valueOf(b.isSelected()));
                else
                    setStyle(_cmc, sel, FONT_STYLE, new Integer((_bold.isSelected() ? Font.BOLD : 0)
                                                               | (_italic.isSelected() ? Font.ITALIC : 0)));
            }
            showSelection();
        }
    }
}
