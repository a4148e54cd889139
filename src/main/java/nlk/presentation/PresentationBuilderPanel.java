package nlk.presentation;

import core.exception.ImageNotFoundXcp;
import core.util.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;

/**
 * The presentation of a map window, in its side panel: the slides of the map in a tree, each
 * with the graphical entities it shows. "Add Slide" makes one of the selected entities (with the
 * connections among them and the nodes of the slides before), "Remove" takes the selected slide
 * away, "Present" shows the slides full screen in a PresentationFullScreenViewer, "Stop" ends a
 * presentation. While a
 * presentation runs, full screen or played in the map window, a slide shows what it and the
 * slides before it hold and hides the rest of the map; stopping shows the whole map again. The
 * slides are kept with the map (its GraphicalConceptMap's SLIDES_KEY), so a saved map keeps them.
 */
public class PresentationBuilderPanel extends JPanel
{
    /** The key of the Vector of Slides of a GraphicalConceptMap. */
    public static final String SLIDES_KEY = "_presentationSlides";

    public static final ImageIcon slideIcon = loadImageIcon("slide.gif"),
        previousIcon = loadImageIcon("previous.gif"), previousROIcon = loadImageIcon("previous-Rollover.gif"),
        stopIcon = loadImageIcon("stop.gif"), stopROIcon = loadImageIcon("stop-Rollover.gif"),
        nextIcon = loadImageIcon("next.gif"), nextROIcon = loadImageIcon("next-Rollover.gif");

    /** The slides: under its root, a node a Slide, under it a node a GraphicalEntity. */
    public SlidesTree slidesTree = new SlidesTree();

    /** The window of the map presented. */
    public CMapWnd _cwnd;

    protected PresentationMod _module;

    protected JCheckBox _scaleToWnd;

    /** The full screen viewer while it shows, or null. */
    protected PresentationFullScreenViewer _viewer;

    /** Whether the slides play in the map window. */
    protected boolean _playingInWnd;

    /**
     * The tree of the slides.
     */
    public static class SlidesTree extends JTree
    {
        public DefaultMutableTreeNode _rootNode = new DefaultMutableTreeNode();

        public SlidesTree()
        {
            setModel(new DefaultTreeModel(_rootNode));
            setRootVisible(false);
            setShowsRootHandles(true);
            setCellRenderer(new DefaultTreeCellRenderer()
                {
                    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                                                                  boolean expanded, boolean leaf, int row,
                                                                  boolean hasFocus)
                    {
                        Object o = ((DefaultMutableTreeNode)value).getUserObject();
                        if (o instanceof GraphicalNode)
                            value = ((GraphicalNode)o).getNodeLabel();
                        else if (o instanceof GraphicalConnection)
                            value = ((GraphicalConnection)o).getFirstGraphicalNodeRef().getNodeLabel() + " -> "
                                + ((GraphicalConnection)o).getSecondGraphicalNodeRef().getNodeLabel();
                        return super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                    }
                });
        }
    }

    public PresentationBuilderPanel(PresentationMod module, CMapWnd wnd)
    {
        super(new BorderLayout());
        _module = module;
        _cwnd = wnd;
        String[] names = {"Add Slide", "Remove", "Present", "Stop"};
        JPanel buttons = new JPanel(new GridLayout(0, 1));
        for (int i = 0; i < names.length; i++)
        {
            final int button = i;
            JButton b = new JButton(_module._i18n.getString(names[i]));
            b.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        if (button == 0)
                            addSlide();
                        else if (button == 1)
                            removeSlide();
                        else if (button == 2)
                            present();
                        else
                            selectStop();
                    }
                });
            buttons.add(b);
        }
        _scaleToWnd = new JCheckBox(_module._i18n.getString("Scale to Window"), true);
        buttons.add(_scaleToWnd);
        add(buttons, BorderLayout.NORTH);
        add(new JScrollPane(slidesTree), BorderLayout.CENTER);
        slidesTree.addTreeSelectionListener(new TreeSelectionListener()
            {
                public void valueChanged(TreeSelectionEvent e)
                {
                    showSlide();
                }
            });
        loadSlides();
    }

    /**
     * The image of the name beside this class (images/name), or an empty one.
     */
    public static ImageIcon loadImageIcon(String name)
    {
        try
        {
            return ImageLoader.getImageAsImageIcon(PresentationBuilderPanel.class, name);
        }
        catch (ImageNotFoundXcp xcp)
        {
            xcp.printStackTrace();
            return new ImageIcon();
        }
    }

    protected CMapComponent getCMapComponent()
    {
        return _cwnd.getCMapComponentInFocus();
    }

    /**
     * The slides of the map, kept with it.
     */
    public Vector getSlides()
    {
        GraphicalConceptMap gcm = getCMapComponent().getGraphicalConceptMapRef();
        Vector slides = (Vector)gcm.get(SLIDES_KEY);
        if (slides == null)
            gcm.put(SLIDES_KEY, slides = new Vector());
        return slides;
    }

    /**
     * Fills the tree with the slides of the map, leaving out the entities no longer in it.
     */
    public void loadSlides()
    {
        Vector inMap = new Vector();
        for (Enumeration e = getCMapComponent().getGraphicalEntities(); e.hasMoreElements(); )
            inMap.add(e.nextElement());
        slidesTree._rootNode.removeAllChildren();
        Vector slides = getSlides();
        for (int i = 0; i < slides.size(); i++)
        {
            Slide slide = (Slide)slides.elementAt(i);
            slide.getEntities().retainAll(inMap);
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(slide);
            for (int j = 0; j < slide.getEntities().size(); j++)
                node.add(new DefaultMutableTreeNode(slide.getEntities().elementAt(j)));
            slidesTree._rootNode.add(node);
        }
        ((DefaultTreeModel)slidesTree.getModel()).reload();
    }

    /**
     * Adds a slide of the selected entities, with the connections among them and the nodes of
     * the slides before.
     */
    public void addSlide()
    {
        CMapComponent cmc = getCMapComponent();
        Vector entities = new Vector(), shown = new Vector();
        for (Enumeration e = cmc.getSelectedGraphicalEntitys(); e.hasMoreElements(); )
            entities.add(e.nextElement());
        if (entities.isEmpty())
            return;
        Vector slides = getSlides();
        for (int i = 0; i < slides.size(); i++)
            shown.addAll(((Slide)slides.elementAt(i)).getEntities());
        shown.addAll(entities);
        for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements(); )
        {
            Object ge = e.nextElement();
            if (ge instanceof GraphicalConnection && !shown.contains(ge)
                && shown.contains(((GraphicalConnection)ge).getFirstGraphicalNodeRef())
                && shown.contains(((GraphicalConnection)ge).getSecondGraphicalNodeRef()))
                entities.add(ge);
        }
        slides.add(new Slide(_module._i18n.getString("Slide") + " " + (slides.size() + 1), entities));
        cmc.mapChanged();
        loadSlides();
    }

    /**
     * Removes the slide selected, or the one whose entity is selected.
     */
    public void removeSlide()
    {
        int slide = getSelectedSlide();
        if (slide < 0)
            return;
        getSlides().removeElementAt(slide);
        getCMapComponent().mapChanged();
        loadSlides();
    }

    /**
     * The index of the slide selected in the tree, or -1.
     */
    public int getSelectedSlide()
    {
        TreePath path = slidesTree.getSelectionPath();
        if (path == null || path.getPathCount() < 2)
            return -1;
        return slidesTree._rootNode.getIndex((DefaultMutableTreeNode)path.getPathComponent(1));
    }

    public boolean isScaleToWndChecked()
    {
        return _scaleToWnd.isSelected();
    }

    /**
     * Presents the slides full screen from the first one.
     */
    public void present()
    {
        loadSlides();
        if (slidesTree._rootNode.getChildCount() == 0)
            return;
        _playingInWnd = false;
        _viewer = new PresentationFullScreenViewer(_module, _cwnd);
        selectSlide(0);
        showSlide();
        _viewer.setBuilder(this);
        _viewer.setVisible(true);
    }

    protected void selectSlide(int index)
    {
        if (index >= 0 && index < slidesTree._rootNode.getChildCount())
            slidesTree.setSelectionPath(new TreePath(((DefaultMutableTreeNode)slidesTree._rootNode
                                                      .getChildAt(index)).getPath()));
    }

    public void selectNext()
    {
        selectSlide(getSelectedSlide() + 1);
    }

    public void selectPrev()
    {
        selectSlide(Math.max(0, getSelectedSlide() - 1));
    }

    /**
     * Ends the presentation: the viewer closes and the whole map shows again.
     */
    public void selectStop()
    {
        _playingInWnd = false;
        if (_viewer != null)
            _viewer.dispose();
        _viewer = null;
        showSlide();
    }

    /**
     * Goes on with the presentation in the map window instead of full screen.
     */
    public void selectInWindowsPlay()
    {
        if (_viewer != null)
            _viewer.dispose();
        _viewer = null;
        _playingInWnd = true;
        getCMapComponent().deselectAllGraphicalEntities();
        if (getSelectedSlide() < 0)
            selectSlide(0);
        showSlide();
        _cwnd.toFront();
    }

    /**
     * While a presentation runs, shows the entities of the slides up to the selected one and
     * hides the others; else shows them all.
     */
    protected void showSlide()
    {
        int slide = getSelectedSlide();
        boolean running = _viewer != null || _playingInWnd;
        Vector shown = new Vector();
        Vector slides = getSlides();
        for (int i = 0; i <= slide && i < slides.size(); i++)
            shown.addAll(((Slide)slides.elementAt(i)).getEntities());
        CMapComponent cmc = getCMapComponent();
        for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements(); )
        {
            GraphicalEntity ge = (GraphicalEntity)e.nextElement();
            ge.setVisible(!running || shown.contains(ge));
        }
        cmc.redrawMap();
        if (_viewer != null && _viewer.getCurrentBuilder() == this)
            _viewer.refresh();
    }
}
