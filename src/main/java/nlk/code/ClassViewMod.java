/*
 * A module that draws a class hierarchy from the "are" links of a concept map or an ontology. The
 * core calls initialize before addMenus, which reads menu labels from the I18N bundle that
 * initialize creates. addEvtHandlers sends the FolderBrowserWnd menu item to handleNewClassView
 * and the CMapWnd item to handleNewClassViewFromCmap. Both handlers collect linking phrases whose
 * label ends with "are", write them as DOT edges to classView.dot in the working directory, lay
 * the file out with the external dot program, parse the result with Grappa and show it in a new
 * JFrame. Each handler catches its own exceptions and only prints them.
 */
package nlk.code;

import att.grappa.Graph;
import att.grappa.GraphParserException;
import att.grappa.GrappaPanel;
import att.grappa.Parser;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.exception.ImageNotFoundXcp;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.ExtImageIcon;
import nlk.base.LinkingPhrase;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.code.owlexport.ExportSessionManager;
import nlk.code.owlexport.OntologyExportMod;
import nlk.code.owlimport.OWLImportMod;
import nlk.util.CMapComponent;

public class ClassViewMod implements Module {

    /**
     * Set by initialize; addMenus and addEvtHandlers use it to register with the host.
     */
    protected Core _core;
    protected Image _icon = null;
    
    private I18N _i18N;

    public void initialize(Core core) throws Exception {
        _i18N = new I18N("nlk.code.encodings.ClassViewMod");                         
        _core = core;        
    }
    
    /**
     * Returns null when the named image is not found under "icons", after printing a message.
     */
    private ExtImageIcon getExtImageIcon(String imageName){
		ExtImageIcon icon = null;
		byte[] imageBytes = null;		
		try {           
		    imageBytes = ImageLoader.getImageAsByteArray(this, imageName, "icons");
		    icon = new ExtImageIcon(imageBytes);
		} catch (ImageNotFoundXcp e) {
		    System.out.println( "The file was not found for the specified filename");			    
		}		
		return icon;
	}  

    public String getName() { return "ClassView Module"; }
    public String getVersion() { 
        String version = "$Revision: 1.1 $"; 	 
        // Strips the 11-character "$Revision: " prefix and the trailing " $": the 16-character
        // text gives positions 11 to 13, "1.1".
        return version.substring(11, version.length() - 2); 
    }
    public String getDescription() { 
        return "The Class View Module " +
            "generates a class hierarchy from an ontology";
    }
    public void initCompleted() { }
    public String getAuthorAddress() { return "author@classview.example"; }
  
    public boolean okToTerminate() { return true; }

    public void addMenus() throws Exception {        
        MenuItemParams mip =
                new MenuItemParams
                (_i18N.getString("NewClassView"),
                 31100);
        // The same label and number go into two windows under one menu path, and each window gets
        // its own handler in addEvtHandlers.
        _core.addWndMenuItem(this, "FolderBrowserWnd","File/NewClassView",mip);
        MenuItemParams mip2 =
                new MenuItemParams
                (_i18N.getString("NewClassView"),
                 31100);
        _core.addWndMenuItem(this, "CMapWnd","File/NewClassView",mip2);       
    }
    public void addEvtHandlers() throws Exception {     
        int phase = 17;
        int phase2 = 17;
        int phase3 = 17;        
        MenuItemChosenEvt evt = new MenuItemChosenEvt();
        // Handlers are named by method-name strings; they match the public methods
        // handleNewClassView and handleNewClassViewFromCmap below.
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/NewClassView",
                                        evt, this, "handleNewClassView", phase3);        
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/NewClassView",
                evt, this, "handleNewClassViewFromCmap", phase3);
        
    }  

    public void registerDSTypes() throws Exception { }
    public void registerPopupTypes() throws Exception { }
    public void getFromCore() throws Exception { }
    public void preliminaryCleanup() throws Exception { }
    public void finalCleanup() { }
    public void addDSInstances() throws Exception { }
    
    private Vector getInclusionFromMap(MenuItemChosenEvt evt){
    	// Assumes the event came from a CMapWnd menu, which is the only window wired to this path,
    	// and reads the map in focus.
    	CMapWnd cmapWnd = ((CMapWnd)(evt.menuContainer));
    	return getInclusionFromMap(cmapWnd.getCMapComponentInFocus()
    	            .getGraphicalConceptMapRef().getConceptMapRef());
    }

    /**
     * Keeps phrases whose label ends with "are", matched case-sensitively: "are" and "which are"
     * match, "Are" does not. The order is the order of the map's enumeration.
     */
    private Vector getInclusionFromMap(ConceptMap cm){
    	Vector linkingPhrases = new Vector();
    	for(Enumeration linkingPhraseList = cm.getLinkingPhraseRefs();
                linkingPhraseList.hasMoreElements();) {
    		LinkingPhrase linkingPhrase = (LinkingPhrase)linkingPhraseList.nextElement();
    		if(linkingPhrase.getLabel().endsWith("are") == true){
    			linkingPhrases.add(linkingPhrase);
    		}
    	} 
    	System.out.println("There are " + linkingPhrases.size() + " subclass relationships in the map.");
    	return linkingPhrases;
    }
    
    /**
     * Unlike handleNewClassView, this one takes its links from the map open in the window the menu
     * was chosen in.
     */
    public void handleNewClassViewFromCmap(MenuItemChosenEvt evt){
    	System.out.println("In ClassViewMod::handleNewClassView");
        try {
        	String fileName = "classView.dot";
        	createDotFile(fileName, getInclusionFromMap(evt));
        	showDotFile(fileName);
        }
        catch(Exception e){
        	 System.out.println("Exception in ClassViewMod::handleNewClassView " + e);
             e.printStackTrace();
        }
    }
    
    /**
     * Takes its links from the resource selected for ontology export; with nothing usable
     * selected, the file holds only the preamble and postamble.
     */
    public void handleNewClassView(MenuItemChosenEvt evt){
    	System.out.println("In ClassViewMod::handleNewClassView");
        try {
        	String fileName = "classView.dot";
        	createDotFile(fileName, getInclusionFromOntology());
        	showDotFile(fileName);
        }
        catch(Exception e){
        	 System.out.println("Exception in ClassViewMod::handleNewClassView " + e);
             e.printStackTrace();
        }
    }
    
    private void showDotFile(String fileName) {
    	System.out.println("You press InitItem: Displaying graph");
        String outputFileName;
        
        // The -o path is the absolute form of the input name, so for a non-null name dot writes
        // its laid-out output to the same file it reads.
        if(fileName == null){
        	outputFileName = new File("tmp/rh.dot").getAbsolutePath();
        }else{
        	outputFileName = new File(fileName).getAbsolutePath();
        }
        
        try {
            // lay out the graph with dot, writing the result next to the input
            String[] dotCmd = { "dot", "-o", outputFileName, String.valueOf(fileName) };
            Process dotProc = Runtime.getRuntime().exec( dotCmd );
            // Waiting for dot to exit makes sure the output file is complete before Grappa opens
            // it.
            dotProc.waitFor();

            Parser program;
            FileInputStream dotInput = new FileInputStream(outputFileName);
            program = new Parser( dotInput );
            try {
                program.parse();
            }
            catch (Exception e){
                System.err.println( "Exception: "+e.getMessage() );
                e.printStackTrace( System.err );
                return;
            }
            finally {
                // Closes the input whether or not parsing succeeded, including on the early
                // return.
                dotInput.close();
            }
            
            Graph graph = program.getGraph();
            GrappaPanel panel = new GrappaPanel( graph );
            
    	    panel.addGrappaListener(new ClassViewGrappaAdapter() );
            panel.setScaleToFit(false);
            graph.setEditable( true );
            
            // count nodes, edges and subgraphs
            int numElts = graph.countOfElements(7);
            System.out.println("The graph contains " + numElts + " elements.");
            
            // panel must be embedded into a window or applet
            JFrame frame = new javax.swing.JFrame();
            JScrollPane sp = new JScrollPane();
            frame.getContentPane().add(sp);
            sp.setViewportView(panel);
            frame.pack();
            frame.setVisible(true);
            graph.repaint();
        }  catch (GraphParserException pe){
        	System.out.println("Problem with the parser");
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
    }      
    
    private void createDotFile(String dotFileName, Vector linkingPhrases) {
        System.out.println("Dumping a DOT file of the Hierarchy");
        FileWriter output = null;

        try {
        	File outfile = new File(dotFileName);
        	System.out.println("Output file is " + outfile.getAbsolutePath() + 
        			" R: " + outfile.canRead() + " W: " + outfile.canWrite());
            output = new FileWriter(outfile.getAbsolutePath());

            // Dump out the preamble.
            output.write("digraph \"Test Graph\" {\n");
            output.write("edge [ style = \"linewidth(1)\" ];\n");
            output.write("graph [	size = \"8.5,11\",\n");
            output.write("center = true,\n");
            // BT ranks from bottom to top, so each edge's tail is drawn below its head.
            output.write("rankdir = BT,\n");
            output.write("orientation = landscape ];\n");
            output.write("node [	label = \"\\N\" ];\n");
            output.write("node [    shape = box ];\n");
            
            // dump out an edge from each source concept to each target concept of the linking phrases.
            
            for(Enumeration e = linkingPhrases.elements();e.hasMoreElements();) {
             	LinkingPhrase linkingPhrase = (LinkingPhrase)e.nextElement();
             	linkingPhrase.getLabel();
             	
             	// Writes one edge for every pairing of an incoming source with an outgoing target.
             	// For example, 2 incoming and 3 outgoing connections give 6 edges, and repeated
             	// pairs are written again.
             	for(Enumeration incomingConns = linkingPhrase.getIncomingConnectionRefs();
	                     incomingConns.hasMoreElements();) {
             		Connection incomingConn = (Connection)incomingConns.nextElement();
             		for(Enumeration outgoingConns = linkingPhrase.getOutgoingConnectionRefs();
               			     outgoingConns.hasMoreElements();) {
             			Connection outgoingConn = (Connection)outgoingConns.nextElement();
             			// Labels are quoted and escaped, so spaces or quotes in concept names do
             			// not break the DOT syntax.
             			output.write("\"" + escapeDot(incomingConn.getFirstNodeRef().getLabel()) + "\"" +
      				               " -> " + 
      				             "\"" + escapeDot(outgoingConn.getSecondNodeRef().getLabel()) + "\"" + " ; \n");	
             		}            		
             	}
              }                
         // Dump out the postamble.
         output.write("}\n");
         // close also runs in finally if a write fails, and the IOException is passed on.
         output.close();
        }
        catch(IOException ioe1) {
            System.err.println("Error writing preamble to dot file " + ioe1);
            throw new RuntimeException(ioe1);
        }
        finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ioe2) {
                }
            }
        }
    }

    /**
     * Backslashes are doubled first, so the backslashes added for quotes and newlines are not
     * doubled again. For example, a"b becomes a\"b, and a line break becomes the two characters
     * \n.
     */
    private static String escapeDot(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    /**
     * The subclass relations of the map or ontology resource selected in the Views window, whose
     * selection the ontology export follows; an ontology is read into the map that its import
     * makes. A folder, or nothing, selected gives none.
     */
    private Vector getInclusionFromOntology() throws Exception {
    	ExportSessionManager session = ((OntologyExportMod)OntologyExportMod.getModule()).getSession();
    	ResourceInfo ri = session.getSelectedResInfo();
    	if (ri == null || session.selectionIsFolder())
    		return new Vector();
    	// A concept map resource, recognised by the major MIME type "x-cmap", is read directly
    	// without going through the OWL import.
    	if (ri.getResourceMIMETypeRef().getMajorType().equals("x-cmap"))
    		return getInclusionFromMap(session.loadCMap(ri));
    	// The ontology text is written to a temporary .owl file, removed when the JVM exits,
    	// because the import takes a URI. The writer is closed before the import reads the file.
    	File ontology = File.createTempFile("classView", ".owl");
    	ontology.deleteOnExit();
    	FileWriter output = new FileWriter(ontology);
    	try {
    		output.write(session.loadInstFile(ri));
    	} finally {
    		output.close();
    	}
    	Vector imported = OWLImportMod.getOWLImportMod().createOntologyCmap(ontology.toURI().toString(), false);
    	// Only the first component returned by the import is used as the map to scan.
    	return getInclusionFromMap(((CMapComponent)imported.elementAt(0)).getGraphicalConceptMapRef().getConceptMapRef());
    }
}
