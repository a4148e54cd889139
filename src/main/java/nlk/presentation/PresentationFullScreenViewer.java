package nlk.presentation;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.ScreenInfo;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import nlk.base.ConceptMap;
import nlk.base.ExtColor;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.util.CMapComponent;
import nlk.util.SimpleCMapComp;
import nlk.util.SimpleCMapEvent;
import nlk.util.SimpleCMapEventListener;

/**
 * Class that shows the full screen viewer.
 */
public class PresentationFullScreenViewer extends CoreDialog implements KeyListener
{


  //================================= IVs ==================================

  //Icons
  protected final static ImageIcon _icon = PresentationBuilderPanel.loadImageIcon( "slide.gif" );

  protected final static ImageIcon _iconRoll = PresentationBuilderPanel.loadImageIcon( "slideSelectedBig-Rollover.gif" );

  protected final static ImageIcon _iconSelected = PresentationBuilderPanel.loadImageIcon( "slideSelectedBig-Selected.gif" );

  protected final static ImageIcon _windowsIcon = PresentationBuilderPanel.loadImageIcon( "windows.gif" );
  /**
  * Builder panel that is displaying the tree.
  */
  protected PresentationBuilderPanel _builder = null;

  protected PresentationFullScreenViewer _this = this;
  /** The module to which this FullScreenViewer belongs to*/
  protected PresentationMod _module = null;

  protected JLabel _levelName;

  /** Keyboard event character that toggles the tool pane */
 protected final char ACTION_CHAR = '/';

  protected boolean bToolPaneVisible = true;

  protected Color cBackgroundColor = Color.white;

  protected Dimension _toolBarSize;

  protected Dimension _mapSize;

  protected GridBagLayout _layout;

  protected JScrollPane _scrollPane = null;

  protected CMapComponent _component;

  protected ConceptMap creatorCmap;
  protected SimpleCMapComp _simpleComponent;
  /**
   *  The main panel of this dialog.
   */
  protected JPanel _mainPanel;
  /**
   *  The Pane at the bottom for the toolbar.
   */
  protected JPanel _toolPanel;

  /**Panel that contains the slides buttons.*/
  protected JPanel _slideToolPanel;

  protected JPanel _controlToolPanel;

  protected JPanel _toolPanelCont;

  protected JPanel _toolPane;

  protected JButton _next;
  protected JButton _prev;
  protected JButton _stop;

  protected JButton _inWindows;


   protected JLabel _jlHeader = null;
   protected JLabel _jlFooter = null;

   protected ScreenInfo _screenInfo;

   protected JPanel _levelButtonPanel;

  /** Listener that manages the event raised by clicking on a
    * GraphicalResourcelink from the SimpleCMapComp
    */
   protected class MySimpleCMapEventListener implements SimpleCMapEventListener {
      // ============== Simple CMap Event Listener API =========

      public void graphicalEntityClicked(SimpleCMapEvent evt) {
         // Only resource links react to a click; clicks on any other entity are ignored.
         if (evt.getGraphicalEntity() instanceof GraphicalResourceLink) {
            ResourceLink resLink = ((GraphicalResourceLink) evt.getGraphicalEntity()).getResourceLinkRef();
            ResourceReference resRef = resLink.getResourceReferenceRef();
            System.out.println("Need to show the Resource " + resLink.getResourceName());
            System.out.println("              rid = "+resRef.getResourceId());
            System.out.println("              fid = "+resRef.getProjectId());
            System.out.println("              sid = "+resRef.getServerId());
            nlk.base.GraphicalConceptMap gCmapRef = evt.getSimpleCMapComp().getGraphicalConceptMap();
            // The resource opens with the server and project ids cached on the map shown in the
            // clicked component, in the builder's window.
            _module.openResource(resLink, gCmapRef.getConceptMapRef().getResourceInfoRef().getCachedServerId(), gCmapRef.getConceptMapRef().getResourceInfoRef().getCachedProjectId(), _builder._cwnd);
        }
      }

      // ===== end Simple CMap Event Listener API =========

      /** Used to store the Server Id - for the cmap to which this dialog is
        * attached:
        */
      public ObjectId _svrId = null;

      /** Used to store the Project Id - for the cmap to which this dialog is
        * attached:
        */
      public ObjectId _prjId = null;

      public CoreWnd _wnd = null;

    }//MySimpleCMapEventListener

  //================================= PUBLIC API ===============================
  //------------------------------------------------------------------ Contructor

  /**
   *  Contructor of this class.
   *  @param mod (PresentationMod) The reference to the module that created the dialog.
   *  @param wnd (CoreWnd) The reference to the window that spawn the Dialog (the
   *         one that is showing the full screen viewer.
   */
  public PresentationFullScreenViewer(PresentationMod mod, CoreWnd wnd) {
        // Non-modal, so the builder window stays usable while the viewer is up. setUndecorated has
        // to run before the dialog is first shown, because AWT rejects it once the dialog is
        // displayable.
        super(wnd, false);
        setUndecorated(true);

        _builder = null;
        _module = mod;
        init();
    }//Constructor

  //------------------------------------------------------------------ init()

  public void init()
  {

    // The viewer covers whichever screen contains the parent window's top-left corner. On several
    // monitors it opens where the parent is, not always on the primary screen.
    _screenInfo = SysUtils.getScreenContaining( _parent.getLocation() );

    //Set the location to fill the entire screen
    this.setLocation( _screenInfo.rBnds.x,  _screenInfo.rBnds.y);
    this.setSize( _screenInfo.dSize );

    addKeyListener( this );

    getContentPane().setLayout( new BorderLayout() );

    // The toolbar is a fixed 42 pixels high and the map gets the remaining height. On a 1920x1080
    // screen that is 1920x42 for the toolbar and 1920x1038 for the map.
    _toolBarSize = new Dimension(_screenInfo.dSize.width, 42);
    _mapSize = new Dimension( _screenInfo.dSize.width, _screenInfo.dSize.height - _toolBarSize.height );

    //Main panel that hold all the elements below
    _mainPanel = new JPanel(new BorderLayout());
    _mainPanel.addKeyListener( this );

    //Panel that contains the tool bars and the tool bar.
    _toolPanel = new JPanel(new BorderLayout());
    getContentPane().add(_mainPanel, BorderLayout.CENTER);
    getContentPane().add(_toolPanel, BorderLayout.SOUTH);

    setupTools();

    // Runs once, when the dialog is first opened. refresh() reads _builder, so setBuilder must be
    // called before the dialog is shown.
    PresentationFullScreenViewer.this.addWindowListener(new WindowAdapter() {
        public void windowOpened(WindowEvent e)
        {
            // Gives keyboard focus to a component that carries this key listener, so arrow and
            // other keys work straight away.
            _toolPanel.requestFocus();
            refresh();
        }
    });

  }//init

  //------------------------------------------------------------------ setupTools

  protected void setupTools() {
    // create the tool bar and add it to the toolPanel
    Dimension dim = new Dimension(80, 10);
    // The controls on the right get about 195 pixels, and the slide button panel may take the
    // rest. For a 1920-pixel screen that is 1920 - 195 = 1725 pixels.
    Dimension dPreferred = new Dimension(195, _toolBarSize.height);
    Dimension dMaximum = new Dimension(_toolBarSize.width - dPreferred.width, _toolBarSize.height);

    _toolPanel.setOpaque(true);
    _toolPanel.setSize(_toolBarSize);
    _toolPanel.setMaximumSize(_toolBarSize);
    _toolPanel.setMinimumSize(_toolBarSize);
    _toolPanel.setPreferredSize(_toolBarSize);
    _toolPanel.setLayout(new BorderLayout());
    _toolPanel.addKeyListener( this );

    //Actual Global Toolbar
    Box box = Box.createHorizontalBox();
    box.addKeyListener( this );

    //Separator
    JPanel sep = new JPanel();
    sep.setBackground(new Color(185, 219, 250));
    // A 2-pixel line across the top of the toolbar. The 3000-pixel width is only a size hint,
    // because the NORTH area of BorderLayout stretches it to the panel width.
    Dimension dSep = new Dimension(3000, 2);
    sep.setSize(dSep);
    sep.setMaximumSize(dSep);
    sep.setMinimumSize(dSep);
    sep.setPreferredSize(dSep);
    _toolPanel.add(sep, BorderLayout.NORTH);

    //Add the toolbar
    _toolPanel.add(box, BorderLayout.CENTER);

    //Add the Slide name
    _levelName = new JLabel();
    _levelName.setSize(dim);
    _levelName.setMaximumSize(dim);
    _levelName.setPreferredSize(dim);
    _levelName.setMinimumSize(dim);
    _levelName.setOpaque(false);
    _levelName.addKeyListener( this );
    _levelName.setHorizontalAlignment(SwingConstants.CENTER);
    _levelName.setVerticalAlignment(SwingConstants.CENTER);
    box.add(Box.createHorizontalStrut(5));
    box.add(_levelName);
    box.add(Box.createHorizontalStrut(5));

     //Panel that will contain the slide buttons.
   _slideToolPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    _slideToolPanel.setMaximumSize(dMaximum);
    _slideToolPanel.setOpaque(false);
    _slideToolPanel.setBackground(Color.green);
    _slideToolPanel.addKeyListener( this );
    box.add(_slideToolPanel);
    box.add(Box.createHorizontalGlue());

    _inWindows = new JButton(_windowsIcon);
    // Buttons never take focus, so focus stays on the panels that hold this key listener and
    // keyboard navigation keeps working after a click.
    _inWindows.setFocusable( false );
    _inWindows.setBorder(null);
    _inWindows.setMargin(new Insets(0, 0, 0, 0));
    _inWindows.addKeyListener( this );
      _inWindows.addActionListener(new ActionListener() {
          public void actionPerformed( ActionEvent e ) {
          // Like the other buttons, this delegates to the builder, so it needs setBuilder to have
          // run first.
          _builder.selectInWindowsPlay();
         }
    });
    box.add(_inWindows);
    box.add(Box.createHorizontalStrut(5));

    _prev = new JButton(PresentationBuilderPanel.previousIcon);
    _prev.setFocusable( false );
    _prev.setRolloverIcon(PresentationBuilderPanel.previousROIcon);
    _prev.setBorder(null);
    _prev.setMargin(new Insets(0, 0, 0, 0));
    _prev.setToolTipText(_module._i18n.getString("previousButtonToolTip"));
    _prev.addKeyListener( this );
    _prev.addActionListener(new ActionListener() {
        public void actionPerformed( ActionEvent e ) {
            _builder.selectPrev();
        }
    });
    box.add(_prev);
    box.add(Box.createHorizontalStrut(5));

    _stop = new JButton(PresentationBuilderPanel.stopIcon);
    _stop.setFocusable( false );

    _stop.setRolloverIcon(PresentationBuilderPanel.stopROIcon);
    _stop.setBorder(null);
    _stop.setMargin(new Insets(0, 0, 0, 0));
    _stop.setToolTipText(_module._i18n.getString("stopButtonToolTip"));
    _stop.addKeyListener( this );
    _stop.addActionListener(new ActionListener() {
        public void actionPerformed( ActionEvent e ) {
            _builder.selectStop();
        }
    });
    box.add(_stop);
    box.add(Box.createHorizontalStrut(5));

    _next = new JButton(PresentationBuilderPanel.nextIcon);
    _next.setFocusable( false );
    _next.setRolloverIcon(PresentationBuilderPanel.nextROIcon);
    _next.setBorder(null);
    _next.setMargin(new Insets( 0, 0, 0, 0));
    _next.setToolTipText(_module._i18n.getString("nextButtonToolTip"));
    _next.addKeyListener( this );
    _next.addActionListener(new ActionListener()
    {
        public void actionPerformed( ActionEvent e )
        {
            _builder.selectNext();
        }
    });
    box.add(_next);
    box.add(Box.createHorizontalStrut(5));
  }//setupTools

  //------------------------------------------------------------------ getBuilderPanel

  /**
   * Gets the builder panel currently set in this viewer.
   */
  public PresentationBuilderPanel getCurrentBuilder()
  {
      return _builder;
  }

   //------------------------------------------------------------------ setBuilder
  public void setBuilder( PresentationBuilderPanel builder )
  {
    // _builder must be set before createSlideButtons, which returns early while it is null.
    _builder = builder;

    //Collect the graphical entities shown by all the slides
    Vector st = new Vector(11);
    // Each child of the root is a slide node, and each child of a slide holds a GraphicalEntity.
    // An entity shown on several slides is added only once.
    Enumeration enumSlides = _builder.slidesTree._rootNode.children();
    DefaultMutableTreeNode slideNode = null;
    DefaultMutableTreeNode entityNode = null;
    GraphicalEntity ge = null;
    while( enumSlides.hasMoreElements() )
    {
        //Process the slide nodes
        slideNode = (DefaultMutableTreeNode)enumSlides.nextElement();

        Enumeration enumEntities = slideNode.children();
        while( enumEntities.hasMoreElements() )
        {
            //Process the entities of the slide
            entityNode = (DefaultMutableTreeNode)enumEntities.nextElement();
            ge = (GraphicalEntity)entityNode.getUserObject();
            if( !st.contains( ge ) )
                st.add(ge);
        }
    }

    //Now that we know how many slides do we have, create the slide buttons
    createSlideButtons();

    // The map shown is the one in focus in the builder's window, not a copy.
    CMapComponent cmapCreatorCmap = builder._cwnd.getCMapComponentInFocus();
    GraphicalConceptMap graphicalConceptMap = cmapCreatorCmap.getGraphicalConceptMapRef();


      try
      {

       // Set the zoom factor to the default value (100%) so the bounds
       // computed below are not affected by the current zoom.
       graphicalConceptMap.setZoomFactor(1.0F);

      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }

    /**
     * Removal process:
     * There is only one header, so it must be null if not being used
     * There is only one footer, so it must be null if not being used
     * There is only one _simpleComponent, so it also must be null if not being
     * used.  The _simpleComponent is added to the _scrollPane or the _mainPanel,
     * so either the _simpleComponent or the _scrollPane is removed.
     * _simpleComponent is created fresh and so it is being set to
     * NULL here.
     */
    if( _jlHeader != null )
    {
        // Everything from a previous setBuilder call is removed before the new component is added,
        // so repeated calls never stack panels.
        _mainPanel.remove( _jlHeader );
        _jlHeader = null;
    }
    if( _jlFooter != null )
    {
        _mainPanel.remove( _jlFooter );
        _jlFooter = null;
    }
    //There will never be more than one scrollPane or simpleComponent
    if( _scrollPane != null )
    {
        _mainPanel.remove( _scrollPane );
        _scrollPane = null;
    } else
    {   //Without a scroll pane the component was added directly to the main panel.
        if( _simpleComponent != null )
            _mainPanel.remove( _simpleComponent );
    }
    //_simpleComponent is created fresh below, so clean up and null the old one here.
    if( _simpleComponent != null )
    {
        // The old component is cleaned up before being dropped, so its computed data does not
        // outlive it.
        _simpleComponent.cleanUpComputedData();
        _simpleComponent = null;
    }

    _simpleComponent = new SimpleCMapComp( graphicalConceptMap );
    _simpleComponent.centerMapOnComponent( true );
    _simpleComponent.setFocusable( true );

          _simpleComponent.setBrowsable( true, this._module._core, this._module );

          //Use the key listener to traverse the slides
          _simpleComponent.addKeyListener( this );

    // The scale-to-window flag must agree with the check further down. Scaled maps go straight
    // into the main panel and leave _scrollPane null, which is how the next call knows where to
    // remove the component from.
    _simpleComponent.scaleMapToComponent( builder.isScaleToWndChecked() );

    //Set the limit bounding box.
    Rectangle2D linksTotalBound =
    graphicalConceptMap.getAllPossibleBounds2D( _simpleComponent.getDrawingContext(), st );

    _simpleComponent.setUsableMapBounds( linksTotalBound );


    // Handles clicks on resource links in the shown map
    MySimpleCMapEventListener listener = new MySimpleCMapEventListener();
    listener._svrId =
    cmapCreatorCmap.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getCachedServerId();
    listener._prjId =
    cmapCreatorCmap.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getCachedProjectId();

  _simpleComponent.addSimpleCMapEventListener( listener );

    // The colour may be absent or transparent; either case falls back to white below.
    ExtColor cmapColor =
    (ExtColor)cmapCreatorCmap.getDrawingContext().get("nlk.base.graphicalconceptmap.background.color",
                                                      graphicalConceptMap.getStyleSheet());
    //Add the title or footer if needed
    String headerText = graphicalConceptMap.getConceptMapRef().getHeaderText();
    // Blank or whitespace-only text adds no header label. The footer below follows the same rule.
    if( headerText != null && headerText.trim().length() > 0 )
    {
        _jlHeader = new JLabel( headerText );
        _jlHeader.setFont( GraphicalConceptMap._defaultHeaderFont);
        _jlHeader.setHorizontalAlignment( SwingConstants.CENTER );
        _jlHeader.setBorder( BorderFactory.createEmptyBorder(5,5,5,5) );
        _mainPanel.add( _jlHeader, BorderLayout.NORTH );
    }
    String footerText = graphicalConceptMap.getConceptMapRef().getFooterText();
    if( footerText != null && footerText.trim().length() > 0 )
    {
        _jlFooter = new JLabel( footerText );
        _jlFooter.setFont( GraphicalConceptMap._defaultHeaderFont);
        _jlFooter.setHorizontalAlignment( SwingConstants.CENTER );
        _jlFooter.setBorder( BorderFactory.createEmptyBorder(5,5,5,5) );
        _mainPanel.add( _jlFooter, BorderLayout.SOUTH );
    }

    if (cmapColor != null && !cmapColor.isTransparent())


    {
        // This runs after the header and footer labels exist, so they receive the map colour as
        // well.
        setBackgroundColors( cmapColor );
    }
    else
    {
        setBackgroundColors( Color.white );
    }



    if( builder.isScaleToWndChecked() )
        _mainPanel.add(_simpleComponent, BorderLayout.CENTER);
    else
    {
        _scrollPane = new JScrollPane( _simpleComponent );
        _scrollPane.setBorder( null );
        _scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        _scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        _mainPanel.add(_scrollPane, BorderLayout.CENTER);

    }

    refresh();
  }//setBuilder

  //------------------------------------------------------------------ createSlideButtons

  protected void createSlideButtons()
  {
      // The panel is emptied first, so calling this again never duplicates buttons. With no
      // builder it is simply left empty.
      _slideToolPanel.removeAll();

      if( _builder == null )
          return;

      Enumeration enumSlides = _builder.slidesTree._rootNode.children();
      DefaultMutableTreeNode slideNode = null;
      // Buttons are numbered from 1, in the order of the slide nodes in the tree.
      int iSlideNum = 1;
      while( enumSlides.hasMoreElements() )
      {
          //Process the slides
          slideNode = (DefaultMutableTreeNode)enumSlides.nextElement();
          //Create the button for this slide
          Slide slide = ((Slide)slideNode.getUserObject());
          SlideButton sb =
          new SlideButton( _icon, _iconRoll, _iconSelected,
                              slide.getName(), slideNode,
                              iSlideNum++);

          //Avoid this button to get the focus
          sb.setFocusable( false );
         _slideToolPanel.add(sb);
     }


      // Marks the toolbar for a new layout now that its buttons have changed.
      _toolPanel.invalidate();
  }//createSlideButtons

  ////////////////inner class: toFrontOnSwingThread ////////////////////
  public class toFrontOnSwingThread implements Runnable {
    public void run() {
      // This calls super.toFront() directly. Calling the overridden toFront() here would schedule
      // another call each time and never stop.
      toFrontProtected();
    }
  }
  //////////////// end inner class: toFrontOnSwingThread ////////////////////

  //------------------------------------------------------------------ (helper method) toFrontProtected

  /**
   * Helper method for use by the threading code.
   */
  protected void toFrontProtected() {
    super.toFront();
  }//toFrontProtected

  //------------------------------------------------------------------ toFront

  /**
   * Over ridden in order to bring the FullScreenViewer to front again
   * on the Swing thread.
   */
  public void toFront() {
    super.toFront();
    // The dialog is raised now and again after the events already queued on the Swing thread. That
    // keeps it on top if those events bring another window forward.
    SwingUtilities.invokeLater(new toFrontOnSwingThread());
  }//toFront

  //------------------------------------------------------------------ refresh()

  /**
   * Refresh the FullScreenViewer in response to changes in the builder panel.
   */
  public void refresh()
  {
    if ( _simpleComponent != null )
    {
        _simpleComponent.redrawMap();
    }
     //Select the slide
     TreePath path = _builder.slidesTree.getSelectionPath();
     DefaultMutableTreeNode node = null;
     if (path != null)
     {
         node = (DefaultMutableTreeNode)path.getLastPathComponent();
     }
       //Update the slides buttons state
       Component comps[] = _slideToolPanel.getComponents();
       for (int i = 0; i < comps.length; ++i)
       {
           if (comps[i] instanceof SlideButton)
           {
               // Slides are matched by node identity. With no selection, node is null, so no
               // button matches and all are deselected, while the name label keeps its last text.
               if (((SlideButton)comps[i])._slideNode == node)
               {
                   ((SlideButton)comps[i]).setSelected(true);
                   if (node != null)
                   {
                       _levelName.setText(((Slide)node.getUserObject()).getName());
                   }
               }
               else
               {
                  ((SlideButton)comps[i]).setSelected(false);
               }
           }
       }

    invalidate();
  }//refresh

    /**
     * Convenience method for all other objects to set the background color
     * appropriately to the children.
     */
    protected void setBackgroundColors( Color cColor )
    {
        cBackgroundColor = cColor;
       _slideToolPanel.setBackground( cBackgroundColor );
       _toolPanel.setBackground( cBackgroundColor );
       _mainPanel.setBackground( cBackgroundColor );

       getContentPane().setBackground( cBackgroundColor );

       //Update the slides buttons state
       Component comps[] = _slideToolPanel.getComponents();
       for (int i = 0; i < comps.length; ++i)
       {
           if (comps[i] instanceof SlideButton)
           {
               // SlideButton overrides setBackground to pass the colour on to its number label.
               comps[i].setBackground( cBackgroundColor );
           }
       }//for comps

       if( _jlHeader != null )
       {
           _jlHeader.setBackground( cColor );
       }

       if( _jlFooter != null )
       {
           _jlFooter.setBackground( cColor );
       }
    }//setBackgroundColor

    /** Gets and set the visibility of the Tool pane
     */
    protected void setToolPaneVisible( boolean visible )
    {
        // The flag is kept separately from the panel's visibility and is what isToolPaneShowing
        // reports.
        bToolPaneVisible = visible;
        _toolPanel.setVisible( visible );

        _toolPanel.repaint();
    }//setToolPaneVisible

    protected boolean isToolPaneShowing()
    {
        return bToolPaneVisible;
    }//isToolPaneShowing

  //=============== Implementation of key listener events ===================
   //------------------------------------------------------------------ keyHandler
     public void keyTyped(KeyEvent ke)
     {
     }//keyTyped

     //------------------------------------------------------------------- keyPressed
     public void keyPressed(KeyEvent ke)
     {
         // Branches are tried in order and only the first match acts, so Escape takes precedence
         // over everything else.
         int keycode = ke.getKeyCode();
         char keychar = ke.getKeyChar();

         // ESC => stop
         if ( (keycode == KeyEvent.VK_ESCAPE) || (keychar == KeyEvent.VK_ESCAPE)) {
             _builder.selectStop();
             System.out.println("key is ESCAPE");
         }
         // LEFT ARROW or UP ARROW or Backspace => previous slide
         else if(
                 (keycode == KeyEvent.VK_LEFT ||
                 keycode == KeyEvent.VK_UP) ||
                 (keychar == KeyEvent.VK_LEFT) || keychar == KeyEvent.VK_UP ||
                 keycode == KeyEvent.VK_BACK_SPACE ||
                 keychar == KeyEvent.VK_BACK_SPACE) {
             _builder.selectPrev();
         }
         // RIGHT ARROW or DOWN ARROW or space => next slide
         else if(
                 (keycode == KeyEvent.VK_RIGHT ||
                 keycode == KeyEvent.VK_DOWN ||
                 keycode == KeyEvent.VK_SPACE)||
                 (keychar == KeyEvent.VK_RIGHT) ||
                 (keychar == KeyEvent.VK_DOWN) ||
                 (keychar == KeyEvent.VK_SPACE)
                 ) {
             _builder.selectNext();
         }
         // PageUp / PageDown
         else if(keycode == KeyEvent.VK_PAGE_UP ||
                 (keychar == KeyEvent.VK_PAGE_UP)) {
             _builder.selectPrev();
         }
         else if(keycode == KeyEvent.VK_PAGE_DOWN ||
                 (keychar == KeyEvent.VK_PAGE_DOWN)) {
             _builder.selectNext();
         }
         // T key => play in windows
         else if (keycode == KeyEvent.VK_T  ||
                (keychar == KeyEvent.VK_T)) {
             _builder.selectInWindowsPlay();


          }
         // slash => hide/show the tool pane
         else if (ke.getKeyChar() == ACTION_CHAR ||
                  ke.getKeyCode() == KeyEvent.VK_SLASH) {
                  if( isToolPaneShowing() )
                  {
                    setToolPaneVisible( false );
                    // With the tool pane hidden, focus moves to the dialog itself, which also
                    // listens for keys, so the slash key can bring the pane back.
                    this.requestFocus();
                  }
                  else
                  {
                      setToolPaneVisible( true );
                      _toolPanel.requestFocus();
                  }



         }
         // do not recognize key, display message
         else {
            System.out.println("no matches for the key event.");
         }
     }//keyPressed

     //------------------------------------------------------------------- keyReleased
     public void keyReleased(KeyEvent ke)
     {
     }//keyReleased

  //=============== end implementation of key listener events =================

    public boolean isFocusTraversable()
    {
        // Lets the undecorated dialog take keyboard focus so its key listener receives events.
        return true;
    }//isFocusTraversable

  //------------------------------------------------------------------ dispose

  /**
   * Dispose of the FullScreenViewer.
   */
  public void dispose() {
    super.dispose();
  } //dispose

  //------------------------------------------------------------------ class SlideButton

  /**
   * Class for a slide button of the toolbar.
   */
  public class SlideButton extends JPanel {

    /**
     * Slide button constructor.
     */
    public SlideButton( ImageIcon normalIcon,
                        ImageIcon rolloverIcon,
                        ImageIcon selectedIcon,
                        String title,
                        DefaultMutableTreeNode slideNode,
                        int iSlideNum )
    {
        super( new BorderLayout() );

        _normalIcon = normalIcon;
        _rolloverIcon = rolloverIcon;
        _selectedIcon = selectedIcon;
        _title = title;
       _slideNode = slideNode;

       _slideNum = iSlideNum;

        setupButton();
    }//SlideButton

    protected void setupButton()
    {
        setToolTipText( _title );

        _iconLabel = new JLabel( _normalIcon );
        add( _iconLabel, BorderLayout.CENTER );
        setOpaque( true );

        // _jlSlideNum is created by its field initializer, which has run by the time the
        // constructor body calls setupButton.
        _jlSlideNum.setText( _slideNum + "" );
        _jlSlideNum.setHorizontalAlignment( SwingConstants.CENTER );
        _jlSlideNum.setHorizontalTextPosition( SwingConstants.CENTER );
        _jlSlideNum.setVerticalTextPosition( SwingConstants.CENTER );
        _jlSlideNum.setBackground( cBackgroundColor );
        add( _jlSlideNum, BorderLayout.SOUTH );

        _selectedBorder = new LineBorder( Color.white );
        // The empty border has the same insets as the line border. Swapping one for the other on
        // hover or selection therefore never shifts the layout.
        _emptyBorder = new EmptyBorder( _selectedBorder.getBorderInsets( this ) );
        setBorder( _emptyBorder );

        // The size is taken from the rollover icon plus one pixel, with the number label's height
        // added. For example, a 32x24 icon and a 16-pixel label give 33x41.
        Dimension d = new Dimension( _rolloverIcon.getIconWidth() + 1,
                                     _rolloverIcon.getIconHeight() + 1 +
                                     _jlSlideNum.getPreferredSize().height );
        setSize( d );
        setMaximumSize( d );
        setMinimumSize( d );
        setPreferredSize( d );

        this.addMouseListener( new MouseAdapter()
        {
          public void mouseEntered( MouseEvent evt )
          {
              // Hover effects apply only to unselected buttons, so the selected look is never
              // replaced by rollover.
              if( !_isSelected )
              {
                _iconLabel.setIcon( _rolloverIcon );
                SlideButton.this.setBorder( _selectedBorder );
              }

          }//mouseEntered

          public void mouseExited( MouseEvent evt )
          {
            if( !_isSelected )
            {
                _iconLabel.setIcon( _normalIcon );
                SlideButton.this.setBorder( _emptyBorder );
            }
          }//mouseExited

          public void mousePressed( MouseEvent evt )
          {
              // Only the tree selection changes here; this button's look is updated through
              // setSelected, which refresh calls.
              _builder.slidesTree.setSelectionPath( new TreePath( _slideNode.getPath() ) );
          }//mousePressed
        });
    }//setupButton

    public void setSelected( boolean bSelected )
    {
        // Nothing changes when the state is already the requested one, so icons and borders are
        // not reset needlessly.
        if( bSelected == _isSelected )
            return;

        _isSelected = bSelected;

        if( _isSelected )
        {
            _iconLabel.setIcon( _selectedIcon );
            setBorder( _selectedBorder );
        }
        else
        {
            _iconLabel.setIcon( _normalIcon );
            setBorder( _emptyBorder );
        }
    }//setSelected

    public JLabel _iconLabel;
    public JLabel _jlSlideNum = new JLabel();
    public Border _selectedBorder;
    public Border _emptyBorder;
    public boolean _isSelected = false;

    /**
     * The icons.
     */
    protected ImageIcon _normalIcon;

    protected ImageIcon _rolloverIcon;

    protected ImageIcon _selectedIcon ;
    /** Title of the slide */
    protected String _title;

    /** Node that represents the slide (slide is the user object of this node) */
    protected DefaultMutableTreeNode _slideNode = null;
    protected int _slideNum;

    public void setBackground( Color c )
    {
        super.setBackground( c );
        // The JPanel constructor can call setBackground before this class's field initializers
        // run, so _jlSlideNum may still be null at that point.
        if( _jlSlideNum != null )
        {
            _jlSlideNum.setBackground( c );
        }
    }//setBackground
  }//class SlideButton






}//class PresentationFullScreenViewer
