/*
 * Adds ontology export to two host windows and hands all of the export work to an
 * ExportSessionManager. initialize stores the Core and a static reference to this module, then
 * builds the session from both. addMenus and addEvtHandlers use _core, so they depend on
 * initialize having run first. addMenus puts one item per output format under File/Export in
 * FolderBrowserWnd and in CMapWnd, and adds an item to the FolderBrowserWnd popup. addEvtHandlers
 * routes menu choices, CMapWnd open and close, popup opening and view node selection to
 * synchronized handlers, each of which only logs and forwards the event to the session.
 */
package nlk.code.owlexport;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.event.WndClosedEvt;
import core.event.WndOpenedEvt;

import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.util.i18nWrapper;

/**
   Module for  exporting CODE Ontologies.
*/

public class OntologyExportMod
  implements Module
{

  /////////////////////////////////
  //
  // Constants
  //
  /////////////////////////////////

  protected static i18nWrapper _i18n = 
    new i18nWrapper("nlk.code.owlexport.encodings.OntologyExportMod");
  /**
   * Only the path segment of the FolderBrowserWnd submenu; the label users see comes from the i18n
   * key "export.ontology.into.format" in addMenus.
   */
  public static final String FBMTXT = "Export_Ontology_into";
  /**
   * Path segment of the CMapWnd submenu; its displayed label comes from the i18n key
   * "ontology.file.in.format".
   */
  public static final String CWMTXT = "Ontology_File";
  /**
   * Each format constant is both the label given to MenuItemParams and the last segment of the
   * item's menu path. addMenus and addEvtHandlers build identical path strings from these
   * constants, so a change here keeps both sides matched.
   */
  public static final String OWL_FORMAT_MENU = "OWL";
  public static final String N_TRIPLE_FORMAT_MENU = "N-TRIPLE";
  public static final String N3_PP_FORMAT_MENU = "N3-PP";
  public static final String N3_PLAIN_FORMAT_MENU = "N3-PLAIN";
  public static final String N3_TRIPLE_FORMAT_MENU = "N3-TRIPLE";
  public static final String TURTLE_FORMAT_MENU = "TURTLE";

  

  //start of the comment holding the cmap appearance data
  public static final String CMAP_APPEARANCE_COMMENT = "<!-- Cmap Appearance Data";
  
  //////////////////////////////////////////
  //
  //
  // Variables.
  //
  ///////////////////////////////////////////

  /**
     Core used within this module.
  */
  private Core _core = null;
  
  
  
  ///////////////////////////////////////
  //
  //  Getters/Setters.
  //
  //////////////////////////////////////////

  /**
     Gets the ExportSessionManager used by this module.
  */
  public ExportSessionManager getSession(){ return _session; }


  /**
   * Set in initialize; until then getModule returns null.
   */
  protected static OntologyExportMod _this = null;

 public Core getCore(){ return _core;}
  public static Module getModule(){ return _this; }
  

  ///////////////////////////////////////
  //
  // Module Interface.
  //
  //////////////////////////////////////////

  /** 
      Initializes this module.
      @param core  Core to work with.
  */
  public void initialize(Core core)
    throws Exception
  {
    // _core and _this must be set before the session is built, because the ExportSessionManager
    // constructor receives both.
    _core = core;
    _this = this; 
    // The session is created only here, so every handler below needs initialize to have run, or
    // _session is null.
    _session = new ExportSessionManager(_core, _this);
  }

  /**
     Not used.
  */
  public void   registerDSTypes()
    throws Exception
  {
  }

  /**
     Not used.
  */
  public void registerPopupTypes()
    throws Exception
  {
  }
  

  /**
     Adds the ontology export menus to the FolderBrowserWnd and CMapWnd
     menubars, under "File/Export/":<br>
     -"Export Ontology into" menu in the 
     "FolderBrowserWnd" at pos 1.<br>
     -"Ontology File in" menu in the 
     "CMapWnd" at pos 2.<br><br>
     Each of them gets one menu item per output format.
  */
  public void addMenus()
    throws Exception
  {
    MenuParams mp = null;
    MenuItemParams mip = null;
    // The parent "Export" menu, at position 8500, is created only for FolderBrowserWnd; the
    // CMapWnd submenu is added straight under "File/Export/".
    mp = new MenuParams("Export", 8500);
    
          
    _core.addWndMenu(this, "FolderBrowserWnd",
                     "File/Export/",
                     mp );
    // The displayed label is translated, but the path stays FBMTXT, so later item and handler
    // paths don't depend on the locale.
    mp = new MenuParams( _i18n.getString("export.ontology.into.format"), 1 );
    _core.addWndMenu(this, "FolderBrowserWnd", 
                     "File/Export/" + FBMTXT, 
                     mp );
    mp = new MenuParams( _i18n.getString("ontology.file.in.format"), 2 );
    _core.addWndMenu(this, "CMapWnd",
                     "File/Export/" + CWMTXT,
                     mp );
    // One MenuItemParams object is passed for both windows. The positions 1 to 6 across the six
    // formats set the item order in each submenu.
    mip = new MenuItemParams( OWL_FORMAT_MENU, 1 );
    _core.addWndMenuItem( this, "FolderBrowserWnd", 
                          "File/Export/" + FBMTXT + "/" + OWL_FORMAT_MENU, 
                          mip );
    _core.addWndMenuItem( this, "CMapWnd", 
                          "File/Export/" + CWMTXT + "/" + OWL_FORMAT_MENU, 
                          mip );
  
    // Same pattern as OWL: one params object for two windows, at position 2.
    mip = new MenuItemParams( N_TRIPLE_FORMAT_MENU, 2 );                                                                            
    _core.addWndMenuItem( this, "FolderBrowserWnd", 
                          "File/Export/" + FBMTXT + "/" + N_TRIPLE_FORMAT_MENU, 
                          mip );
    _core.addWndMenuItem( this, "CMapWnd", 
                          "File/Export/" + CWMTXT + "/" + N_TRIPLE_FORMAT_MENU, 
                          mip );

    mip = new MenuItemParams( N3_PP_FORMAT_MENU, 3 );                                                                            
    _core.addWndMenuItem( this, "FolderBrowserWnd", 
                          "File/Export/" + FBMTXT + "/" + N3_PP_FORMAT_MENU, 
                          mip );
    _core.addWndMenuItem( this, "CMapWnd", 
                          "File/Export/" + CWMTXT + "/" + N3_PP_FORMAT_MENU, 
                          mip );

    mip = new MenuItemParams( N3_PLAIN_FORMAT_MENU, 4 );                                                                            
    _core.addWndMenuItem( this, "FolderBrowserWnd", 
                          "File/Export/" + FBMTXT + "/" + N3_PLAIN_FORMAT_MENU, 
                          mip );
    _core.addWndMenuItem( this, "CMapWnd", 
                          "File/Export/" + CWMTXT + "/" + N3_PLAIN_FORMAT_MENU, 
                          mip );

    mip = new MenuItemParams( N3_TRIPLE_FORMAT_MENU, 5 );                                                                            
    _core.addWndMenuItem( this, "FolderBrowserWnd", 
                          "File/Export/" + FBMTXT + "/" + N3_TRIPLE_FORMAT_MENU, 
                          mip );
    _core.addWndMenuItem( this, "CMapWnd", 
                          "File/Export/" + CWMTXT + "/" + N3_TRIPLE_FORMAT_MENU, 
                          mip );  

  // TURTLE is the last item, at position 6 in both submenus.
  mip = new MenuItemParams( TURTLE_FORMAT_MENU, 6 );                                                                            
  _core.addWndMenuItem( this, "FolderBrowserWnd", 
                        "File/Export/" + FBMTXT + "/" + TURTLE_FORMAT_MENU, 
                        mip );
  _core.addWndMenuItem( this, "CMapWnd", 
                        "File/Export/" + CWMTXT + "/" + TURTLE_FORMAT_MENU, 
                        mip );

  }
  

  /**
     Registers for events; in particular, for:
     -CMapWnd opened and closed events;
     -MenuItemChosenEvt on the format items of the FolderBrowserWnd
     and CMapWnd export menus;
     -MenuItemChosenEvt and opening of the FolderBrowserWnd popup;
     -ViewNodeSelectedEvt;
     -ViewNodeDeselectedEvt.
  */
  public void addEvtHandlers()
    throws Exception
  {    
    // One priority, 17, is used for every registration in this method.
    int priority = 17;
    // Defaults used when the i18n value can't be read or parsed.
    int fbmpos = 21000;
    int cwmpos = 3500;
    int fbmposPopup = 1500;
    int fbmsposPopup = 2000;
    // Any failure, from lookup or from Integer.parseInt, is swallowed and the default stays. For
    // example, a value of "abc" leaves fbmpos at 21000.
    try{ fbmpos = Integer.parseInt(intl("fb_mitem_pos")); }
    catch(Exception e){} 
    try{ cwmpos = Integer.parseInt(intl("cw_mitem_pos")); }
    catch(Exception e){}
    // Both popup positions share one try. If fb_popup_mpos fails, fb_popup_spos is never read and
    // both keep their defaults. If only fb_popup_spos fails, fbmposPopup keeps its parsed value.
    try{ 
      fbmposPopup = Integer.parseInt(intl("fb_popup_mpos"));
      fbmsposPopup = Integer.parseInt(intl("fb_popup_spos"));
    }
    catch(Exception e){}
    // This single event instance is used only for the popup registration; the menubar
    // registrations each create their own.
    MenuItemChosenEvt mitemChosenEvt = new MenuItemChosenEvt();

    // ===========================
    // CMapWnd related
    // ===========================
    
    _core.registerForWndEvt
      (this, "CMapWnd", new WndOpenedEvt(),
       this, "CMapWndOpenedEvtHandler",
       priority);
    
    // Together with the opened handler, this lets the session track CMapWnd windows as they open
    // and close.
    _core.registerForWndEvt
      (this, "CMapWnd", new WndClosedEvt(),
       this, "CMapWndClosedEvtHandler",
       priority);

    //============================
    // FolderBrowserWnd related
    //============================    


    _core.registerForWndMenuItemEvt( this, "FolderBrowserWnd", 
                                     "File/Export/" + FBMTXT + "/" + OWL_FORMAT_MENU, 
                                     new MenuItemChosenEvt(), this, 
                                     "handleExportCodeOntology", priority );

    // All six FolderBrowserWnd format items go to the same handler. The handler does no per-format
    // dispatch itself; the session gets the whole event.
    _core.registerForWndMenuItemEvt( this, "FolderBrowserWnd", 
                                     "File/Export/" + FBMTXT + "/" + N_TRIPLE_FORMAT_MENU, 
                                     new MenuItemChosenEvt(), this, 
                                     "handleExportCodeOntology", priority );

    _core.registerForWndMenuItemEvt( this, "FolderBrowserWnd", 
                                     "File/Export/" + FBMTXT + "/" + N3_PP_FORMAT_MENU, 
                                     new MenuItemChosenEvt(), this, 
                                     "handleExportCodeOntology", priority );

    _core.registerForWndMenuItemEvt( this, "FolderBrowserWnd", 
                                     "File/Export/" + FBMTXT + "/" + N3_PLAIN_FORMAT_MENU, 
                                     new MenuItemChosenEvt(), this, 
                                     "handleExportCodeOntology", priority );

    _core.registerForWndMenuItemEvt( this, "FolderBrowserWnd", 
                                     "File/Export/" + FBMTXT + "/" + N3_TRIPLE_FORMAT_MENU, 
                                     new MenuItemChosenEvt(), this, 
                                     "handleExportCodeOntology", priority );
    // The path must match the one built in addMenus character for character, or this handler is
    // bound to no item.
    _core.registerForWndMenuItemEvt( this, "FolderBrowserWnd", 
                                     "File/Export/" + FBMTXT + "/" + TURTLE_FORMAT_MENU, 
                                     new MenuItemChosenEvt(), this, 
                                     "handleExportCodeOntology", priority );

    //voting disabled for this menu
   _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", 
                                             "File/Export/" + FBMTXT, false);

   //============================
   // CMapWnd related
   //============================    

      _core.registerForWndMenuItemEvt( this, "CMapWnd", 
                                     "File/Export/" + CWMTXT + "/" + OWL_FORMAT_MENU, 
                                     new MenuItemChosenEvt(), this, 
                                     "handleExportCodeCmap", priority );

    // The CMapWnd format items go to handleExportCodeCmap, which leads to a different session
    // method than the FolderBrowserWnd items.
    _core.registerForWndMenuItemEvt( this, "CMapWnd", 
                                     "File/Export/" + CWMTXT + "/" + N_TRIPLE_FORMAT_MENU, 
                                     new MenuItemChosenEvt(), this, 
                                     "handleExportCodeCmap", priority );

    _core.registerForWndMenuItemEvt( this, "CMapWnd", 
                                     "File/Export/" + CWMTXT + "/" + N3_PP_FORMAT_MENU, 
                                     new MenuItemChosenEvt(), this, 
                                     "handleExportCodeCmap", priority );

    _core.registerForWndMenuItemEvt( this, "CMapWnd", 
                                     "File/Export/" + CWMTXT + "/" + N3_PLAIN_FORMAT_MENU, 
                                     new MenuItemChosenEvt(), this, 
                                     "handleExportCodeCmap", priority );

    _core.registerForWndMenuItemEvt( this, "CMapWnd", 
                                     "File/Export/" + CWMTXT + "/" + N3_TRIPLE_FORMAT_MENU, 
                                     new MenuItemChosenEvt(), this, 
                                     "handleExportCodeCmap", priority );
    _core.registerForWndMenuItemEvt( this, "CMapWnd", 
                                     "File/Export/" + CWMTXT + "/" + TURTLE_FORMAT_MENU, 
                                     new MenuItemChosenEvt(), this, 
                                     "handleExportCodeCmap", priority );

    //voting disabled for this menu
   _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", 
                                             "File/Export/" + CWMTXT, false);

//=======================
   //folder browser popup related
//=======================
   MenuItemParams pmip = null;
   pmip = new MenuItemParams(_i18n.getString("Export_Ontology_into"),fbmposPopup);
   _core.addPopupMenuItem(this, "FolderBrowserWndPopup",
                          "Export_Ontology_into",
                          pmip);

   // A popup choice goes through FBWndPopupOntologyExportMenuItemEvtHandler and reaches the same
   // session method as the menubar items.
   _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                     "Export_Ontology_into",
                                     mitemChosenEvt, this, "FBWndPopupOntologyExportMenuItemEvtHandler",
                                     priority);

    // The popup item takes part in enable voting (true), while the two menubar submenus were set
    // to false.
    _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", 
                                               "Export_Ontology_into",true);

    // Each popup opening goes to session.update, so the session can refresh its state before the
    // item is shown.
    _core.registerForPopupEvt(this, "FolderBrowserWndPopup", new PopupOpeningEvt(),
                                       this, "handlePopupOpenEvt", priority );

    
    // =========================
    // View node selection related
    // =========================
    _core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), 
                               this, "ViewNodeSelectedEvtHandler",
                               priority);

    // Node selection events are registered at module level, not for one window, so selections from
    // any source reach the session.
    _core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), 
                               this, "ViewNodeDeselectedEvtHandler",
                               priority);
    
 
    
  }


  /**
     Not used.
  */
  public void addDSInstances()
    throws Exception
  {
  }

  /**
     Not used.
  */
  public void getFromCore()
    throws Exception
  {
  }
  
  /** 
      Not used.
  */
  public void initCompleted()
  { }
  


  /** 
      Returns 'OntologyExportMod'.
  */
  public String getName(){ return "OntologyExportMod"; }

  /** 
      Returns '1.0'.
  */
  public String getVersion(){ return "1.0"; }

  /** 
      Returns 'Exports CODE Ontologies and Cmaps into the selected ontology format; OWL, N-TRIPLE, N3-PP, N3-PLAIN, N3-TRIPLE or TURTLE'.
  */
  public String getDescription()
  { return "Exports CODE Ontologies and Cmaps into the selected ontology format; OWL, N-TRIPLE, N3-PP, N3-PLAIN, N3-TRIPLE or TURTLE"; }

  /** 
      Always ok to terminate, for now.
  */
  public boolean okToTerminate()
  { return true; } 

  /** 
      Not implemented.
  */
  public void preliminaryCleanup()
    throws Exception
    {} 
  
  /** 
      Not implemented.
  */
  public void finalCleanup(){} 

  /** 
      Returns the contact address of the module's author.
  */
  public String getAuthorAddress()
  { return "author@mail.example;"; }


  ////////////////////////////////////
  //
  // Event Handling
  //
  ///////////////////////////////////////

  /**
     Notifies the session that a CMapWnd has been opened.
  */
  public synchronized void CMapWndOpenedEvtHandler(WndOpenedEvt evt)
  {
    // Synchronized like the other state handlers, so window and selection updates reach the
    // session one at a time through this module.
    _session.CMapWindowOpened(evt);
  }

  /**
     Notifies the session that a CMapWnd has been closed.
  */
  public synchronized void CMapWndClosedEvtHandler(WndClosedEvt evt)
  {
    // Closing is sent to the session so it can drop what it holds for that window.
    _session.CMapWindowClosed(evt);
  }


  /**
   * Not synchronized, unlike the other handlers. It may throw, and the exception goes to the event
   * framework.
   */
  public void handleExportCodeOntology(MenuItemChosenEvt evt) throws Exception
  {
    msg("Running handleExportCodeOntology");
    // Uses the same session method as the popup handler, so menubar and popup exports follow one
    // path.
    _session.FBWndOntologyExportMenuItemHandler(evt);

  }


  public void handleExportCodeCmap(MenuItemChosenEvt evt)  
  {
    
    msg("Exporting cmap handler");
    // The session method gets the event, which identifies the chosen item and so the format.
    _session.CMapWndOntologyExportMenuItemHandler(evt);
  }

  public synchronized void ViewNodeSelectedEvtHandler(ViewNodeSelectedEvt evt)
  {
    msg("ViewNodeSelectedEvtHdlr");
    // Selection and deselection both call an overloaded session.update that picks its version by
    // the event's type.
    _session.update(evt);
  }
  
  public synchronized void ViewNodeDeselectedEvtHandler(ViewNodeDeselectedEvt evt)
  {
    msg("ViewNodeDeselectedEvtHdlr");
    _session.update(evt);
  }

  public synchronized void handlePopupOpenEvt(PopupOpeningEvt evt)
  {
   
    msg("handlePopupOpenEvt");
    // Popup opening uses a third update overload.
    _session.update(evt);
  }

  
  
 
 /** <p>Called when an ontology export menu item has been chosen from the
      FolderBrowserWnd.</p>
      */
  public synchronized void FBWndOntologyExportMenuItemEvtHandler(MenuItemChosenEvt evt)
  {
   
    msg("Running FBWndOntologyExportMenuItemEvtHandler");
    // Same session call as handleExportCodeOntology and the popup handler.
    _session.FBWndOntologyExportMenuItemHandler(evt);
  }



  /** <p>Called when an ontology export menu item has been
      chosen from the cmap window.</p>
      */
  public synchronized void CMapWndOntologyExportMenuItemEvtHandler(MenuItemChosenEvt evt)
  { 
  
    msg("Running CMapWndOntologyExportMenuItemEvtHandler");
    // Same session call as handleExportCodeCmap.
    _session.CMapWndOntologyExportMenuItemHandler(evt);
  }

  /**<p>Called when the export menu item of the FolderBrowserWnd popup
     has been chosen.</p>              
      */
  public synchronized void FBWndPopupOntologyExportMenuItemEvtHandler(MenuItemChosenEvt evt)
  {
    msg("Running FBWndOntologyExportMenuItemEvtHandler");
    // A popup choice goes down the same FolderBrowserWnd export path as the menubar items.
    _session.FBWndOntologyExportMenuItemHandler(evt);
  }



  
  ////////////////////////
  //
  // Session
  //
  ////////////////////////////

  //session that handles the export operations
  private ExportSessionManager _session;

  ///////////////////////////////////////
  //
  // Utility.
  //
  //////////////////////////////////////////
 
  public static String intl(String key){
    // addEvtHandlers relies on this call, or on the parse after it, throwing when a position key
    // can't be used.
    return _i18n.getstr(key);
  }
  
  
  protected static void msg(String s){
     // Log lines carry the module name so they can be told apart from other modules' output.
     System.out.println ("OntologyExportMod: "+ s);      
  }
  protected static void msgnoh(String s){
    // Prints the text without the module prefix.
    System.out.println (s);
  }

 

}//class
