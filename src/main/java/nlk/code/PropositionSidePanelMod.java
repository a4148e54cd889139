/*
 * Adds a "Matching Propositions" button to the side panel of each concept map window. initialize
 * stores the Core, and addEvtHandlers uses it to register handleCMapSidePanelEvt for side-panel
 * events, so initialize must run first. When a panel-created event arrives, a PropSidePanel is
 * added behind a button of type BUTTON_TYPE, unless the panel already has such a button, and is
 * recorded per window. Hooks such as addMenus and the cleanup methods are empty.
 */
package nlk.code;

import core.base.Core;
import core.base.Module;

import java.util.Hashtable;

import javax.swing.ImageIcon;

import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelEvt;
import nlk.exception.DuplicateElementXcp;
import nlk.indexer.PropSidePanel;

public class PropositionSidePanelMod implements Module

 {

  public void initialize (Core core) throws Exception

   {

    // keep a local copy of the Core object

    _core = core;

   }


  /**
   * Uses _core, so it fails if called before initialize.
   */
  public void addEvtHandlers() throws Exception
   {
    // this module listens to CMapSidePanelEvt.
    _core.registerForModuleEvt( this, new CMapSidePanelEvt(), this, "handleCMapSidePanelEvt", 18);
   }

  /**
   * Used both to test for an existing button and as the type of the new one.
   */
  public static String BUTTON_TYPE = "PropositionSidePanel";

  public void addMenus() throws Exception
   {
   }
  

  public String getName() { return "propositionSidePanelMod"; }

  public String getVersion() { return "1.0"; }

  public String getDescription() { return "propositionSidePanelMod"; }

  public String getAuthorAddress() { return "author@mail.example"; }
  
  /**
   * Never holds up shutdown.
   */
  public boolean okToTerminate() { return true; }
  
  public void registerDSTypes() throws Exception {  }

  public void registerPopupTypes() throws Exception {  }

  public void addDSInstances() throws Exception {  }

  public void getFromCore() throws Exception {  }

  public void initCompleted() {  }
  
  public void preliminaryCleanup() throws Exception {}
  
  public void finalCleanup() {}

	
  /**
   * Any other CMapSidePanelEvt subtype is dropped without action.
   */
  public void handleCMapSidePanelEvt( CMapSidePanelEvt evt)
   {
    // handle only CMapSidePanelCreated event;
    // other CMapSidePanelEvent are not handled by this module
    if( evt instanceof CMapSidePanelCreatedEvt)
     handleCMapSidePanelCreated( (CMapSidePanelCreatedEvt)evt);
   }
  
  
  public void handleCMapSidePanelCreated( CMapSidePanelCreatedEvt evt)
   {
    addComponentToSidePanel( evt.getOwnerCMapWnd());
   }
  

  private Core _core;
  /**
   * The check below keeps a second button from being added when the same window sends another
   * creation event.
   */
  private void addComponentToSidePanel( CMapWnd cMapWnd)
   {
    CMapSidePanel sidePanel = cMapWnd.getSidePanel();
    // add the PropSidePanel as a sidePanel button
    if( sidePanel.getSidePanelButton( BUTTON_TYPE) == null) {
    
    	PropSidePanel propSidePanel = new PropSidePanel( _core, this);

        // The class is looked up once and kept in the static field; getResource then resolves the
        // relative icon path against this class's package.
        Class c = cachedPanelModClass == null ? (cachedPanelModClass = classForName( "nlk.code.PropositionSidePanelMod")) :
            cachedPanelModClass;
        
        // If the panel reports a duplicate, the exception is ignored and the table below is not
        // updated.
        try{
         sidePanel.addSidePanelButton( 
                         // addSidePanelButton expects 3 icons, on for each button state; we use the same icon for all states
                         new ImageIcon( c.getResource( "images/icons/searchSP.gif")),
                               new ImageIcon( c.getResource( "images/icons/searchSP.gif")),
        				       new ImageIcon( c.getResource( "images/icons/searchSP.gif")),

                         "Matching Propositions",    // button title                                           
                         BUTTON_TYPE,                // button type
                         propSidePanel, // component to show
                         this,                       // we must be the owner

                         4500); // index
        
        // Reached only after a successful add, so each entry pairs a window with the panel
        // actually shown in it.
        _panelsControlTable.put( cMapWnd, propSidePanel );
      }
      catch( DuplicateElementXcp xcp)
        {;} // ignore
    }
   }
  /**
   * Caches the panel module class.
   */
  static Class cachedPanelModClass;

  /**
   * Keyed by CMapWnd; entries are added here and never removed by the code shown.
   */
  private Hashtable _panelsControlTable = new Hashtable();

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps the
   * cause, so callers need no throws clause.
   */
  static Class classForName(String name) {
      try {
          return Class.forName(name);
      }
      catch (ClassNotFoundException ex) {
          throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
      }
    }

 }
