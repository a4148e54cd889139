package nlk.code.layout;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.CoreInitCompletedEvt;
import core.event.MenuItemChosenEvt;

import java.util.Hashtable;

import nlk.base.StyleSheet;
import nlk.resio.CMapServerListener;
import nlk.util.CMapSettings;

/**
 *  This class is the Module for the layout cmapService.
 *  This module handles adding the 'do layout' menu items
 *  and loading the config parameters for LayoutOptions.xml
 *  */

public class ServiceMod implements Module {
    
    public static StyleSheet defaultStyleSheet = new StyleSheet();
    public CmapService layoutService;
    /** Service options keyed by menu name */
    public static Hashtable serviceOptions;

    
    public Core _core;
    
	/**
	 * Set by initialize. getLayoutMod returns it, so it is null before initialize and holds the
	 * last initialized instance after.
	 */
	public static ServiceMod _this;

    private Hashtable _listeners = new Hashtable();
    
    /**
     * One-time initialization of instance data of this instance of this module.
     * @param  core  handle to core.
     */
    public void initialize(Core core) throws Exception {
        
        try {
            _core = core;
        	_this = this;
        	
        	// Locations are tried in turn until one parses: a resource beside this class, then the
        	// working directory, then ../nlk/code/styles/, and last LayoutOptions.xml relative to
        	// the current directory.
        	ServiceParser ssp = new ServiceParser();
        	
        	/* Look for the options file next to this class. */
        	java.io.InputStream is = (serviceModClass == null ? 
        			(serviceModClass = loadClass("nlk.code.layout.ServiceMod")) 
        			: serviceModClass ).getResourceAsStream("LayoutOptions.xml");
        	
        	/** Check if file is in JAR location! */
            try {
            	// getResourceAsStream gives null when the resource is absent. Throwing here sends
            	// that case into the same fallback as a parse error.
            	if (is == null) {
                	throw new Exception("File not found");
                }
                layoutService = ssp.parse(is);
		    	System.out.println("LayoutOptions FOUND in JAR location!");
           } catch (Exception eee) { 
		    	System.out.println("LayoutOptions NOT FOUND in JAR location");           	

	    	/** Check if file is in Build Location */ 
		    	CMapSettings settings = (CMapSettings)_core.getAppSettings();
            	try {
	                String buildPath = settings.getWorkingDirectory() + java.io.File.separator + "LayoutOptions.xml";
			    	System.out.println("Trying " + buildPath);
			        layoutService = ssp.parse(buildPath);  
			    	System.out.println("LayoutOptions FOUND in Build location!" + buildPath);
	            } catch (Exception ee) {

			    	System.out.println("Styles file not in Build location:\n" + ee);
	            	/** Check if file is in Mac Bundle */
		        	try {
		                String buildPath = settings.getWorkingDirectory() + 
		                							java.io.File.separator;
		                layoutService = ssp.parse(buildPath);
				    	System.out.println("LayoutOptions FOUND in Mac Bundle location!!");
		            } catch (Exception eee2) {
				    	System.out.println("LayoutOptions not in Mac Bundle location:\n" + eee2);

		            	/** Check if file is in cvs */
		            	try {
			                String buildPath ="..";
				            buildPath += java.io.File.separator;
				            buildPath += "nlk";
				            buildPath += java.io.File.separator;
				            buildPath += "code";
				            buildPath += java.io.File.separator;
				            buildPath += "styles";
				            buildPath += java.io.File.separator;
				            buildPath += "LayoutOptions.xml";
				            
				            layoutService = ssp.parse(buildPath); 
					    	System.out.println("LayoutOptions FOUND in cvs location!!");
		
		            	} catch (Exception e322) {
					    	System.out.println("LayoutOptions not in cvs location");	            	 
		
			            /** Check if file is in binary location */
			                layoutService = ssp.parse("LayoutOptions.xml");
		                    System.out.println("LayoutOptions FOUND in binary location!!");
			            }  
		        	}
            	}         	
        	}	        	
        } catch (Exception ee) {
            // Reached when the last location also fails; the error is passed on to the caller.
            System.out.println("Could not load the layoutsettings file from jar location.");
            throw ee;
        }
        
        // Runs once a location has parsed, so the table exists before addMenus fills it.
        serviceOptions = new Hashtable();
    }
    
    /**
     * Get the service options registered for the given menu name.
     */
    public static ServiceOptions getServiceOptions(String menuSpec) {
    	System.out.println("Getting service options for " + menuSpec);
    	// Returns null when no menu with that name was added.
    	return (ServiceOptions)serviceOptions.get(menuSpec);
    }
    
           
    /**
     * Handler for CoreInitCompletedEvt that is dispatched by core after module initialization takes place.
     * @param  evt  event object.
     */
    public void handleCoreInitCompletedEvt(CoreInitCompletedEvt evt) throws Exception {
        System.out.println("++++++++++++++++++++Core inits have been completed in Layout Module++++++++++++++++++++++++++++++++");        
    }
    
    /* (non-Javadoc)
     * @see core.base.Module#getName()
     */
    public String getName() {
        return "Layout";
    }
    
    /* (non-Javadoc)
     * @see core.base.Module#getVersion()
     */
    public String getVersion() {
        return "Service Loader Module - Version 0.1.0";
    }
    
    /* (non-Javadoc)
     * @see core.base.Module#getDescription()
     */
    public String getDescription() {
        return "Services functions for cmaps.";
    }
    
    /* (non-Javadoc)
     * @see core.base.Module#registerDSTypes()
     */
    public void registerDSTypes() throws Exception {
        //registerDSTypes is called to add concept map types to the document manager
    }
    
    /* (non-Javadoc)
     * @see core.base.Module#registerPopupTypes()
     */
    public void registerPopupTypes() throws Exception {
        // registerPopupTypes is called to add popup menus to the user documents
    }
    
    /* (non-Javadoc)
     * @see core.base.Module#addMenus()
     */
    public void addMenus() throws Exception {
        //addMenus is called to add menus and submenus to the main menu bar
        
        java.util.Vector menus = layoutService.getMenus();
        int counter = 0;
        java.util.Enumeration e = menus.elements();
        while (e.hasMoreElements()) {
            Menu menu = (Menu)e.nextElement();
            MenuItemParams miLayoutCMap = new MenuItemParams(menu.getLabel(), 31100+counter++);
	        _core.addWndMenuItem(this, menu.getType(), menu.getMenuname(), miLayoutCMap);
		    System.out.println("Setting service options for " + menu.getMenuname());
			// Every menu gets its own ServiceOptions over the same parsed service. A repeated menu
			// name replaces the earlier entry.
			serviceOptions.put(menu.getMenuname(), new ServiceOptions(layoutService));
        }
    }
    
    /**
     * Registers each configured menu item with the handler class and
     * method named in the options file.
     */
    public void addEvtHandlers() throws Exception {
       
        //we register with the core that a 
        // layout command has occurred..this comes back to the 
        // this module when the menu item is chosen.
	    int DO_LAYOUT_EVT_ID = 17; 
	        
	    MenuItemChosenEvt e = new MenuItemChosenEvt();
		
	    java.util.Vector menus = layoutService.getMenus();
        java.util.Enumeration enumer = menus.elements();
        while (enumer.hasMoreElements()) {
            Menu menu = (Menu)enumer.nextElement();
		    // The handler class and method name come from the options file. newInstance needs an
		    // accessible no-argument constructor, and each menu gets a separate handler instance.
		    Class handlerClass = Class.forName(menu.getClassname());
			// All registrations share the one event object e and the same event id.
			_core.registerForWndMenuItemEvt(this,
                    menu.getType(),
                    menu.getMenuname(),
                    e,
                    handlerClass.newInstance(),
                    menu.getMethodname(),
                    DO_LAYOUT_EVT_ID);
        }
            }

    /* (non-Javadoc)
     * @see core.base.Module#addDSInstances()
     */
    public void addDSInstances() throws Exception {
        //addDSInstances is called to create instances of a dataSource and view for cmc
    }
    
    /* (non-Javadoc)
     * @see core.base.Module#getFromCore()
     */
    public void getFromCore() throws Exception {
        //registerDSTypes is called after all modules' registerDSTypes
        // and before addMenus() for all modules
    }
    
    /* (non-Javadoc)
     * @see core.base.Module#initCompleted()
     */
    public void initCompleted() {
        System.out.println("Done. \n<Layout Module> Hello. Init is completed.");
    }
    
    /* (non-Javadoc)
     * @see core.base.Module#okToTerminate()
     */
    public boolean okToTerminate() {
        return true;
    }
    
    /* (non-Javadoc)
     * @see core.base.Module#preliminaryCleanup()
     */
    public void preliminaryCleanup() throws Exception {
        
    }
    
    /* (non-Javadoc)
     * @see core.base.Module#finalCleanup()
     */
    public void finalCleanup() {
        
    }
    
    /* (non-Javadoc)
     * @see core.base.Module#getAuthorAddress()
     */
    public String getAuthorAddress() {
        return "module.author@mail.example";
    }
    
    public void addListener(CMapServerListener listener) {
        // Keyed by the listener itself, so adding the same listener twice keeps one entry.
        _listeners.put(listener, listener);
    }
    
    public static ServiceMod getLayoutMod() {
        return _this;
    }
    

	/**
	 * Filled by initialize on first use, so the lookup by name runs only once.
	 */
	static Class serviceModClass;
	
	static Class loadClass(String className)
	{
	   Class cls = null;
	
	   try
	   {
	      cls = Class.forName(className);
	   }
	   catch (ClassNotFoundException cnfe)
	   {
	      // A missing class is rethrown as an error, with the original exception as its cause.
	      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
	   }
	
	   return cls;
	}

}
