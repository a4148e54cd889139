/*
 * Adds a name space side panel to each concept-map window and answers the "Show Parents" and "Show
 * Instances" concept popup items from it. When a side panel is created, addComponentToSidePanel
 * builds a NameSpaceSidePanel for the focused map component, adds it under a side panel button and
 * stores it in the map's transient data under "nssp". handleShow later reads that stored panel and
 * asks it for the superclasses or instances of the selected concept's COMMENT_DISPLAY term. It
 * converts each result to a qname with changeURLtoQname and shows the set in a suggestion box at
 * the node. initialize must run first, since the other setup calls use _core.
 */
package nlk.code.nssp;

import com.hp.hpl.jena.rdf.model.Resource;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import nlk.base.ConceptMap;
import nlk.base.ExtHashtable;
import nlk.base.GraphicalConcept;
import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.code.CodeMod;
import nlk.code.LPSuggesterModHelper;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelEvt;
import nlk.exception.DuplicateElementXcp;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;

/**
 * This class creates a new side panel that displays the name space of classes using a CmapSidePanel
 * object.
 */

public class NameSpaceSidePanelMod implements Module{
    
    
	/**
	 * Main panel of the most recently created NameSpaceSidePanel; each new window overwrites it.
	 */
	JPanel _NSPanel = null;
	/**
	 * Set in initialize and returned by getNSSPM; null until initialize has run.
	 */
	private static NameSpaceSidePanelMod _this;
    /**
     * Key of the side panel button; addComponentToSidePanel also uses it to test whether a side
     * panel already holds this panel.
     */
    public static String BUTTON_TYPE = "NameSpaceSidePanel";
    
    
    private Core _core;
    
    /**
     * Maps each CMapWnd to the panel added to its side panel; written only after the button was
     * added successfully.
     */
    private Hashtable _panelsControlTable = new Hashtable();
    
    
    /**
     * Last panel created, returned by getNSSP; handleShow does not use it but reads the per-map
     * copy from transient data instead.
     */
    private NameSpaceSidePanel _nssp;
    
    
    public void initialize(Core core)
            throws Exception {
        _core = core;
        _this = this;
    }
    
    public void addEvtHandlers()
            throws Exception {
    	
    	int CMAPWndPopupPriority = 18;
    	int nodePopupPriority = 17;
    	
    	
        MenuItemChosenEvt me = new MenuItemChosenEvt();
        
        // Both items go to handleShow, which tells them apart by evt.menuSpec, so these labels
        // must match the ones in addMenus and handleShow.
        _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Show Parents", me, this, "handleShow", CMAPWndPopupPriority);
        _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Show Instances", me, this, "handleShow", CMAPWndPopupPriority);
        
        // Every side panel event arrives here, but handleCMapSidePanelEvt acts only on creation
        // events.
        _core.registerForModuleEvt(this, new CMapSidePanelEvt(), this, "handleCMapSidePanelEvt", CMAPWndPopupPriority);
    }
    
    
    public void addMenus()
            throws Exception {
        
        MenuItemParams mip4 = new MenuItemParams("Show Parents", 18200, null);
        // The item label must equal the one registered in addEvtHandlers for the click to reach
        // handleShow.
        _core.addPopupMenuItem(this, "CMapWndConceptPopup", "Show Parents", mip4);

        MenuItemParams mip5 = new MenuItemParams("Show Instances", 18201, null);
        _core.addPopupMenuItem(this, "CMapWndConceptPopup", "Show Instances", mip5);
    }
    
    public String getName() {
        return "Name Space Side Panel";
    }
    
    
    public String getVersion() {
        return "1.0";
    }
    
    public String getDescription() {
        return "Name Space Side Panel";
    }
    
    
    public String getAuthorAddress() {
        return "author@mail.example";
    }
    
    public boolean okToTerminate() {
        return true;
    }
    
    
    public void registerDSTypes()
            throws Exception {
    }
    
    public void registerPopupTypes()
            throws Exception {
    }
    
    public void addDSInstances()
            throws Exception {
    }
    
    public void getFromCore()
            throws Exception {
    }
    
    public void initCompleted() {
    }
    
    
    
    public void preliminaryCleanup()
            throws Exception {
    }
    
    
    public void finalCleanup() {
    }
    
    
    
    
    
    /**
     * Any CMapSidePanelEvt other than a creation event is ignored.
     */
    public void handleCMapSidePanelEvt(CMapSidePanelEvt evt) {
        if(evt instanceof CMapSidePanelCreatedEvt) {  
            handleCMapSidePanelCreated((CMapSidePanelCreatedEvt)evt);
        }
    }
    
    public void handleCMapSidePanelCreated(CMapSidePanelCreatedEvt evt) {
        
        addComponentToSidePanel(evt.getOwnerCMapWnd());
        
    }
    
    
    
    public static NameSpaceSidePanelMod getNSSPM() {
        return _this;
    }
    
    public NameSpaceSidePanel getNSSP() {
    	return _nssp;
    }
    
    /**
     * Builds the panel only when the window's side panel has no button of BUTTON_TYPE yet, so a
     * repeated creation event does not add a second one.
     */
    private void addComponentToSidePanel(CMapWnd wnd) {
        
        CMapComponent cMapComponent = wnd.getCMapComponentInFocus();
        ConceptMap map = cMapComponent.getGraphicalConceptMapRef().getConceptMapRef();
        
        CMapSidePanel sidePanel = wnd.getSidePanel();
        
        if(sidePanel.getSidePanelButton(BUTTON_TYPE) == null) {
            _nssp = new NameSpaceSidePanel(cMapComponent);
            _nssp.init();               
            _NSPanel = _nssp.getMainPanel();	                            
            _NSPanel.addComponentListener(new NameSpaceComponentListener());
            _NSPanel.setMinimumSize(new Dimension(460, 293));
            _NSPanel.setPreferredSize(new Dimension(460, 293));
            _nssp.setSplitPane(0.9);
            
            // keep the side panel in the map's transient data
            map.putTrans("nssp", _nssp);
            try{
                // The icon is loaded relative to CodeMod._mod's class, and the same image is used
                // for all three button states.
                ImageIcon ii = new ImageIcon(CodeMod._mod.getClass().getResource("images/icons/NameSpaceSP.gif"));
                sidePanel.addSidePanelButton(ii, ii, ii, "This Semantic Space", BUTTON_TYPE, _NSPanel, this, 4900);
                _panelsControlTable.put(wnd, _NSPanel);
            }catch(DuplicateElementXcp dee){}
        }
    }
    
    
    
    /**
     * Gets the map component from a popup or a map window and returns silently for any other menu
     * container; only the first selected entity is looked at.
     */
    public void handleShow(MenuItemChosenEvt evt){
        
        Object comp = null;
        Object comp2 = null;
        
        CMapComponent cma = null;
        if(evt.menuContainer instanceof CorePopup) {
            CorePopup cpop = (CorePopup)evt.menuContainer;
            cma = (CMapComponent) cpop.getPopupComponent();
            comp2 = cpop.getComponentsWindow();
        } else if(evt.menuContainer instanceof CMapComponentWndInterface) {            
            cma = ((CMapComponentWndInterface)(CoreWnd)evt.menuContainer).getCMapComponentInFocus();
        } else {  
            return;
        }
        
        
        ConceptMap currentMap = cma.getGraphicalConceptMapRef().getConceptMapRef();
        // Null if no side panel was ever created for this map, since only addComponentToSidePanel
        // stores it.
        NameSpaceSidePanel nssp = (NameSpaceSidePanel)currentMap.getTrans("nssp");
        
        Enumeration gelist = cma.getSelectedGraphicalEntitys();
        
        
        // Assumes at least one entity is selected and that the first one is a GraphicalConcept.
        GraphicalConcept gc = (GraphicalConcept) gelist.nextElement();
        String conceptTermString = (String) gc.getConceptRef().get("COMMENT_DISPLAY");

        
        HashSet rels = new HashSet();
        
        
        // An absent or empty term leaves rels empty, so no box is shown.
        if (conceptTermString != null && !conceptTermString.equals("")) {
        	
        	Resource rs;
        	Set folders;
        	
        	// Any menuSpec other than "Show Parents" is treated as a request for instances.
        	if (evt.menuSpec.equals("Show Parents")){
         		folders = nssp.getSuperClasses(conceptTermString);
        	}
        	else{
        		folders = nssp.getInstances(conceptTermString);
        	}
            
            
            if (folders != null && folders.size() > 0) {
                Iterator it = folders.iterator();
                
                while (it.hasNext()) {
                    rs = null;
                    Object nextNound = it.next();
                    // Results may be single resources or sets of resources; for a set, only the
                    // first element its iterator returns is used.
                    if(nextNound instanceof HashSet){
                        rs = (Resource)((HashSet)nextNound).iterator().next();
                    }
                    else if(nextNound instanceof Resource){
                        rs = (Resource)nextNound;
                    }
                    
                    
                    if(rs != null){
                    	// For example, with the reverse namespace table mapping "a/b/pets#" to
                    	// "pets", the resource "a/b/pets#Dog" is added as "pets:Dog".
                    	String qname = changeURLtoQname(currentMap , rs.toString());
                    	
                        rels.add(qname);
                        System.out.println("Adding "+qname ); 
                    }
                }
                
            }
            else{
        		// An empty or null result still opens the box, showing one placeholder line.
        		if (evt.menuSpec.equals("Show Parents")){
        			
        			rels.add("No parents defined");
        			
                }
        		else{
                    rels.add("No instances defined");
                }
            }
            
        }
        
        
        if (rels != null && rels.size() > 0) {
        
    	     Vector v = new Vector(rels);
    	     Collections.reverse(v);
        	
    	     // The helper receives the HashSet itself, so entries appear in set iteration order.
    	     LPSuggesterModHelper helper = new LPSuggesterModHelper(_core, this, rels);
            helper.setType("individual");
            helper.setCmapComp(cma);
            helper.setCurrentSelectedGNode(gc);
                
            
            // A start-text-edit event with a fresh action id, aimed at the selected concept gc,
            // tells the helper where to place the box.
            CMapStartTextEditNodeEvt stee = new CMapStartTextEditNodeEvt();
            stee._actionId = new ObjectId();
            stee._cmapComp = cma;
            stee._ge = gc;
                
            helper.showBoxAtNode(stee);
        }
        
        
    }
    
    /**
     * Converts a URL to a qname using the map's reverse namespace table.
     * @param  map         the concept map holding the namespace tables
     * @param  urlString   the URL to convert
     * @return the qname, or the URL unchanged if no prefix is known for it
     */
    
    public String changeURLtoQname(ConceptMap map, String urlString){
    	String qname, namespaceQname;
    	ExtHashtable hashann, reverseNamespace;

    	hashann = (ExtHashtable) map.get("<namespace>");
    	reverseNamespace = (ExtHashtable) map.get("<reversenamespace>");

    	int numberSign, lastSlash;
    	String modelName;

    	// Example "a/b/pets#Dog": numberSign is 8 and lastSlash is 3, giving modelName "pets",
    	// namespaceQname "a/b/pets#" and qname "Dog".
    	numberSign = urlString.indexOf("#");
    	// Searches backward from the '#', so a slash after it is ignored; with no '#', both values
    	// are -1 and the URL is returned unchanged, as it also is when either one sits at index 0.
    	lastSlash = urlString.lastIndexOf("/", numberSign);

    	if ((numberSign > 0) && (lastSlash > 0)) {
    		modelName = urlString.substring(lastSlash+1, numberSign);
    		namespaceQname = urlString.substring(0, numberSign+1);
    		qname = urlString.substring(numberSign+1);
    	}
    	else{
    		return urlString;
    	}

    	// Assumes the map holds a table under "<reversenamespace>"; keys are namespace URLs ending
    	// in '#'.
    	String nameN = (String) reverseNamespace.get(namespaceQname);

    	if (nameN != null) {
    		// An empty prefix marks the default namespace, so only the bare local name is
    		// returned.
    		if (nameN.equals("")){
    			qname = qname;
    		}
    		else{ 
    			qname =  nameN + ":" + qname;
    		}
    	}
    	else{
    		return urlString;
    	}

    	return qname;
    }

    
    /**
     * Attached to every main panel built here; all four callbacks are empty, so it changes nothing
     * when the panel is resized, moved, shown or hidden.
     */
    class NameSpaceComponentListener implements ComponentListener {
        
        /** Invoked when the component's size changes. */
        public void componentResized(ComponentEvent e) {
        }
        /** Invoked when the component's position changes. */
        public void componentMoved(ComponentEvent e) {
        }
        /** Invoked when the component is shown. */
        public void componentShown(ComponentEvent e) {
        }
        /** Invoked when the component has been made invisible. */
        public void componentHidden(ComponentEvent e) {
        }
    }
    
    
    
 
}
