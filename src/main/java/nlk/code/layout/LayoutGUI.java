package nlk.code.layout;

import att.grappa.Graph;
import att.grappa.GraphParserException;
import att.grappa.GrappaPanel;
import att.grappa.Parser;

import core.base.CoreWnd;
import core.event.MenuItemChosenEvt;
import core.util.CoreOptionPane;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.code.ClassViewGrappaAdapter;
import nlk.refactor.RefactorMod;
import nlk.util.CMapComponentWndInterface;
import nlk.xml.CXLImporter;

import org.apache.jorphan.gui.JLabeledChoice;
import org.apache.jorphan.gui.JLabeledTextField;

public class LayoutGUI
{
    /**
     * Created anew on each layout request in handleLayout. showDotFile reads its settings only
     * when runLayout is true.
     */
    Layout _layout;


	/**
     * Optionally runs the layout program on a dot file, then shows the
     * resulting graph in a frame.
     */
    private void showDotFile(String fileName, boolean runLayout) {
        System.out.println("You press InitItem: Displaying graph");
        String graphOutputFileName = null;

        // With no file name, the graph is read from tmp/rh.dot, resolved against the working
        // directory.
        if (fileName == null) {
            graphOutputFileName = (new File("tmp/rh.dot")).getAbsolutePath();
        } else {
            graphOutputFileName = (new File(fileName)).getAbsolutePath();
        }
       
        try {  
            // layout and create dot file 
		  	if (runLayout) {
		       // When a name is given, the output path is the input's own absolute path, so the
		       // laid-out graph replaces the input file. waitFor makes sure the program has
		       // finished writing before the parser opens that file.
		       Runtime.getRuntime().exec(_layout._settings.algorithm + " -o " + graphOutputFileName + " " + fileName).waitFor();
		    }
		
		    FileInputStream graphInput = new FileInputStream(graphOutputFileName);
		    Parser program = new Parser(graphInput);
		  
		    try
		    {
		        program.parse();
		    } catch (Exception ex)
		    {
		        System.err.println("Exception: " + ex.getMessage());
		        ex.printStackTrace(System.err);
		        // A parse failure abandons this view only.
		        return;
		    } finally
		    {
		        graphInput.close();
		    }
		  
		    Graph graph = program.getGraph();
		  
		    // Create the panel for the graph
		    GrappaPanel panel = new GrappaPanel(graph);
		    panel.addGrappaListener(new ClassViewGrappaAdapter());
		    // First construct the panel, then turn off scale-to-fit!
		    panel.setScaleToFit(false);
		  
		    graph.setEditable(true);
		  
		
		    System.out.println("The graph contains " + graph.countOfElements(7) + " elements.");
		    
		    JFrame frame = new JFrame();
		    
		    frame.setSize(500,500);
		    JScrollPane pane = new JScrollPane();
		    
		    frame.getContentPane().add(pane);
		    
		    pane.setViewportView(panel);
		    
		    frame.setVisible(true);
		    
		    graph.repaint();

        } catch (GraphParserException xe)
		{
		    System.out.println("Problem with the parser");
		} catch (Exception ioe)
		{
		    ioe.printStackTrace();
		}
		
        
    }
    
	/** 
	 * Does Auto layout for the selected concept map.
	 * Takes the concept map in focus in the window of the event, shows
	 * the user a dialog of options, then does layout, then imports the
	 * returned map and shows it as a new CMC.
	 * @param evt the dispatch event which signaled that the 'do layout' 
	 * has been invoked from the menu.
	 */
	public void handleLayout(MenuItemChosenEvt evt) {
		
		System.out.println("event " + evt );
		System.out.println("menucontainer " + evt.menuContainer );
		
		// Only windows that show concept maps get a layout; other menu containers are ignored. The
		// container is also cast to CoreWnd, so it must be both.
		if (evt.menuContainer instanceof CMapComponentWndInterface) {
			//-- the layout object which will actually do the layout.
			//-- We call the methods on this object.
			_layout = new Layout();
			
			//-- now we need to get the CMap from the handler event
			//-- first get the conceptmaprep for the cmc 
			ConceptMap cm = ((CMapComponentWndInterface)((CoreWnd)evt.menuContainer)).getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
			
			
			OptionDialog sod;
						  			
			sod = ServiceMod.getServiceOptions(evt.menuSpec).getOptionsDialog();

			sod.addListener(new OptionListener() {	
				
				// Keys are the field labels and values are the field texts. If two fields share a
				// label, only the text of the one found later is kept.
				public Object packageOptions(JPanel panel) {
					Hashtable layoutProps = new Hashtable();
					  	Vector choices = getMyComponents(panel, new 
					  				Class[] {JLabeledChoice.class, 
					  							JLabeledTextField.class});
					  	
					  	for (int i=0; i < choices.size(); i++) {
					  		if (choices.elementAt(i) instanceof JLabeledChoice) {
						  		JLabeledChoice choice = (JLabeledChoice)choices.elementAt(i);
						  		System.out.println("Choice: " + choice.getLabel() + " " + (String)choice.getText());
						  		layoutProps.put(choice.getLabel(), (String)choice.getText());
					  		} else if (choices.elementAt(i) instanceof JLabeledTextField) {
					  			JLabeledTextField field = (JLabeledTextField)choices.elementAt(i);
					  			System.out.println("Choice: " + field.getLabel() + " " + (String)field.getText());
					  			layoutProps.put(field.getLabel(), (String)field.getText());
					  		}
					  	}
					return layoutProps;
				}
			});
			sod.setTitle("Layout Options");
			sod.pack();
			sod.setVisible(true);
			// Null results mean nothing is laid out. Otherwise the first result is taken as the
			// label-to-text table built in packageOptions.
			Vector results = sod.getResults();
			Object result = null;
			if (results != null) {
				result = results.elementAt(0);
				_layout._settings = new LayoutSettings((Hashtable)result);
		
				
				String output = "";
				
				try { 
					 long start = System.currentTimeMillis();
					 // Any failure here is reported as a web service error, and the method returns
					 // without importing anything.
					 output = _layout.layout(cm);
					 long end = System.currentTimeMillis();
					 long duration = end - start;
					 System.out.println("*****Layout took " + duration + " msec.");
				} catch (Exception e) {
					System.out.println("Error running web service proxy " + e);
					e.printStackTrace();
					CoreOptionPane.showMessage("Error in Layout", "There was an error contacting the Autolayout Web Service", 1);
					return;
				}
				
				ConceptMap cmap = null;
				try {
					//-- this now returns a map
				    cmap = CXLImporter.getDecodedMap(new ByteArrayInputStream(output.getBytes("UTF-8")));
				    ResourceInfo oldInfo = cm.getResourceInfoRef();
				    // The new map keeps the old description, owner and MIME type. Its name gets "
				    // layout" appended, so "Trip" becomes "Trip layout", and its fourth field is
				    // the fixed value "AUTOLAYOUT".
				    String RN = oldInfo.getResourceName() + " layout";
				    String RD = oldInfo.getResourceDescription();
				    String RO = oldInfo.getResourceOwner();
				    String RS = "AUTOLAYOUT";
				    MIMEType RT = oldInfo.getResourceMIMETypeRef();
				   
				    RefactorMod.getRefactorMod().showCMC(cmap, 
				    			new ResourceInfo(RN, RD, RO, RS, RT));
				} catch (Exception e) {
					CoreOptionPane.showMessage("Error in Layout", "There was an error importing the map returned from autolayout", 1);
					return;
				}
			}
		}//-- end if this is a CMCWnd 
	}

	 /**
     * Return a vector of the child Components of a Container that are
     * instances of any of the given classes, or null if there are none.
     * @param container the container to look in.
     * @param cmpClasses the classes to look for.
     */
    public Vector getMyComponents(Container container, 
                                        Class[] cmpClasses) {
        // Stays null until the first match, so callers get null rather than an empty vector.
        Vector cmps = null;
        Component[] components = container.getComponents();
        if (components != null) {
            for (int i=0; i < components.length; i++) {
                // A matching component is not searched further. Only non-matching containers are
                // descended into, depth first, and results keep container order.
                boolean got = false;
                for (int j=0; j< cmpClasses.length; j++) {
                    // A component that matches more than one of the classes is added once per
                    // match.
                    if (cmpClasses[j].isInstance(components[i]))   {
                        if (cmps == null) {
                            cmps = new Vector();
                        }
                        cmps.add(components[i]);
                        got =true;
                    }
                }
                if (got == false) {
                    if (components[i] instanceof Container) {
                        Vector found = getMyComponents((Container)components[i],
                                                            cmpClasses);  
                        if (found != null) {
                            if (cmps == null) {
                                cmps = found;
                            } else {    
                                for (Enumeration e=found.elements();
                                                            e.hasMoreElements();) { 
                                    cmps.add(e.nextElement());
                                }
                            }
                        }
                    } 
                }
            }
        }
        return cmps;
    }
}
