package nlk.code.layout;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.ProcessRunner;
import nlk.xml.CXLExporter;
import nlk.xml.CXLImporter;

public class Layout {
	public LayoutSettings _settings;

	/*
	 * Create a layout instance with default settings.
	 */
	public Layout() {
		// start with default values
		_settings = new LayoutSettings();
	}

	public Layout(LayoutSettings ls) {
		_settings = ls;
	}

	/*
	 * Lay out the CXL text passed in as a hierarchy and return the
	 * resulting map as CXL.
	 */
	public String layout(String cxlText) {
		System.out.println(cxlText);
		ConceptMap cm = CXLImporter.getDecodedMap(new ByteArrayInputStream(cxlText.getBytes()));
		System.out.println("CMap title " + cm.getResourceInfoRef().getResourceName());
		System.out.println("  concepts " + cm.getNumConcepts());
		System.out.println("   phrases " + cm.getNumLinkingPhrases());
		// The text entry point always forces hierarchical mode, whatever the settings say.
		_settings.setMode("hier");
		// pass this off to layout that returns a ConceptMap
		return layout(cm);
	}

	/*
	 * Lay out the ConceptMap passed in and return it encoded as CXL.
	 * This method modifies the graphical positions of the nodes of the
	 * ConceptMap passed in. If the layout program does not finish in time,
	 * an error element is returned instead.
	 */
	public String layout(ConceptMap cm) {
		ConceptMap newCm = layoutToCM(cm);
		// layoutToCM returns either cm itself or null, so encoding cm includes the new positions.
		if (newCm != null)
			return CXLExporter.getEncodedMap(cm);
		else
			return "<error name=\"Could not complete in time.  Try again with a longer timeout\"/>";
	}
	
	public ConceptMap layoutToCM (ConceptMap cm) {
		String clusterLine = "";
		createDotFile("conceptMap.dot", cm);
		boolean autolayed = autolayout("conceptMap.dot", "autoLayout.dot");
		// The layout program failed or ran past _settings.timeout, so cm is left unchanged and
		// null is returned.
		if (! autolayed)
			return null;
		try {
			Hashtable pos;
			// Only neato output is y-flipped; other algorithms' positions are used as read.
			if (_settings.algorithm.equals("neato"))
				pos = getDotPositions("autoLayout.dot",true);
			else
				pos = getDotPositions("autoLayout.dot");
				
			String finished = createCxlFile("autoLayout.dot");
			Enumeration keys = pos.keys();
			while (keys.hasMoreElements()) {
				String idStr = (String)keys.nextElement();
				Point p = (Point)pos.get(idStr);
				// Keys are the ids that createDotFile wrote with getId().toString(), so they map
				// back to entities of cm. An id missing from the map ends the whole update through
				// ItemNotFoundXcp below.
				Enumeration reps = cm.getEntityRef(new ObjectId(idStr)).getGraphicalRepRefs();
				// Every graphical representation of the entity gets the new position.
				while (reps.hasMoreElements()) {
					GraphicalEntity ge = (GraphicalEntity)reps.nextElement();
					if (ge instanceof GraphicalNode) {
						GraphicalNode gn = (GraphicalNode)ge;
						// New positions are handled like any other attribute
						gn.setX(p.x);
						gn.setY(p.y);
					} else {
						System.out.println("Ge "+idStr+" is not a node.");
					}
				}
			}
		} catch (FileNotFoundException xc) {xc.printStackTrace();
		} catch (ItemNotFoundXcp ix) {ix.printStackTrace();
		} catch (InvalidParameterXcp ipx) {ipx.printStackTrace();
		}
		return cm;
	}
	
	private boolean autolayout (String dotfile,String posfile) {
		// The algorithm name is run as the executable. Both files use fixed names in the working
		// directory, so each call overwrites the previous call's files.
		ProcessRunner pr = new ProcessRunner(_settings.algorithm+" -o "+posfile+" "+dotfile,_settings.timeout);
		return pr.run();
	}

	// Replace newlines and tabs with spaces.
	private String getCleanLabel(Node node) {
		String label =  node.getLabel();
		// A raw newline or tab would otherwise end up inside the quoted label on the node's DOT
		// line.
		label = label.replace('\n',' ');
		label = label.replace('\t',' ');
		label = label.replace("\\", "\\\\");
		label = label.replace("\"", "\\\"");
		return label;
	}

	// Ask the toolkit for the screen resolution; fall back to 96 dpi if that fails.
	public double getScreenResolution() {
		double sr = 96.0;
		try {
			// In a headless environment the toolkit throws, and catching Throwable keeps the 96
			// dpi default.
			sr = Toolkit.getDefaultToolkit().getScreenResolution();
			System.out.println("Resolution is "+sr);
		} catch (Throwable t) {
			System.out.println("Error getting screen resolution");
		}
		return sr;
	}

	/*
	 * Write out a DOT file representing the main network of the
	 * ConceptMap passed in.  That includes Concepts, LinkingPhrases, and
	 * Connections.
	 */
	private void createDotFile (String outputFile, ConceptMap cm) {
		System.out.println("Dumping a DOT file of concept map " +
		        cm.getResourceInfoRef().getResourceName());
		Object dfw = null;
		FileWriter fw = null;
		double resolution = getScreenResolution();
		try {
			// Create a dot file
			File dotOutFile = new File(outputFile);
			System.out.println ("Output file is "+dotOutFile.getAbsolutePath()+
				" R: "+dotOutFile.canRead()+" W: "+dotOutFile.canWrite());
			fw = new FileWriter(dotOutFile.getAbsolutePath());
			fw.write("digraph \"Test Graph\" {\n");                           // header
			fw.write("edge [ style = \"linewidth(1)\" ];\n");                 // edge definition
			// graph definition
			fw.write("graph [\tsize = \"8.5,11\",\n");
			fw.write("ranksep = " + _settings.ranksep + ",\n");
			fw.write("center = " + _settings.center + ",\n");
			fw.write("rankdir = " + _settings.rankdir + ",\n");
			fw.write("mode = " + _settings.mode + ",\n");
			fw.write("model = " + _settings.model + ",\n");
			fw.write("orientation = " + _settings.orientation + ",\n");
			fw.write("overlap = " + _settings.overlap + ",\n");
			fw.write("splines = " + _settings.splines + ",\n");
			fw.write("fixedsize = true ];\n");
			// node definition
			fw.write("node [\tlabel = \"\\N\" ];\n");
			fw.write("node [    shape = box ];\n");

			DrawingContext dc = new DrawingContext();

			// Roots are concepts with no incoming connections.
			Vector roots = findRoots(cm);
			int nextSubgraph = 0;
			
			// Draw all the nodes first.
			//
			// Concepts
			boolean firstRoot;
			// All nodes are declared with their sizes before any edge refers to them.
			for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements();) {
				firstRoot = false;
				Concept lastC = (Concept)e.nextElement();
				if (roots.contains(lastC))
					firstRoot = true;
				writeNode (lastC,dc,resolution,fw,firstRoot);
			}
			// Linking Phrases
			for (Enumeration e = cm.getLinkingPhraseRefs(); e.hasMoreElements();) {
				Node lastLp = (Node)e.nextElement();
				writeNode (lastLp,dc,resolution,fw);
			}

			// Draw all the connections
			Connection lastLc;
			for (Enumeration e = cm.getConnectionRefs(); e.hasMoreElements();) {
				lastLc = (Connection)e.nextElement();
				Node firstNode = lastLc.getFirstNodeRef();
				Node secondNode = lastLc.getSecondNodeRef();
				// Connections touching the linking phrase "are" are reversed.
				if (((firstNode instanceof Concept) && (secondNode instanceof LinkingPhrase)
														&& secondNode.getLabel().equals("are"))
						|| ((firstNode instanceof LinkingPhrase) && (secondNode instanceof Concept)
																					&& firstNode.getLabel().equals("are"))) {
					fw.write("\"" + secondNode.getId().toString() + "\"" +
							" -> " + "\"" + firstNode.getId().toString() + "\"" +
							" ; \n");
				} else if ((firstNode instanceof LinkingPhrase) && (secondNode instanceof LinkingPhrase)) {
					fw.write("\"" + firstNode.getId().toString() + "\"" + " -> "
							 + "\"" + secondNode.getId().toString() + "\"" + "  "+"; \n");
				} else {
					fw.write("\"" + firstNode.getId().toString() + "\"" + " -> "
							 + "\"" + secondNode.getId().toString() + "\"" + " ; \n");
				}
			}

			fw.write("\n}");                                                          // closing

			fw.close();

		} catch (IOException e) {
			System.err.println("Error writing preamble to dot file " + e);
		} finally {
			if (fw != null) {
				try { fw.close(); } catch (IOException e) {}
			}
		}
	}
	
	private Vector findRoots(ConceptMap cxl) {
		Vector roots = new Vector();
		for (Enumeration e = cxl.getConceptRefs(); e.hasMoreElements();) {
			Concept lastC = (Concept)e.nextElement();
			if (! lastC.hasIncomingConnections())
				roots.add(lastC);
		}
		return roots;
	}

	private void writeNode (Node n, DrawingContext dc, double r, FileWriter fw)
	throws IOException {
		writeNode (n, dc, r, fw, false);
	}
	// first marks a root concept; it does not affect the output.
	private void writeNode (Node n, DrawingContext dc, double r, FileWriter fw, boolean first)
	throws IOException {
		double w = -1;
		double h = -1;
		for (Enumeration nodeReps = n.getGraphicalRepRefs(); nodeReps.hasMoreElements();) {
			GraphicalNode gLc = (GraphicalNode)nodeReps.nextElement();
			Rectangle rect = gLc.getBounds(dc);
			// Dot expects sizes in inches, so take the screen resolution into account.
			w = rect.getWidth()/r;
			h = rect.getHeight()/r;
		}
		fw.write("\"" + n.getId().toString() + "\" [label=\"" + getCleanLabel(n)
							 + "\", width=\"" + w + "\", height=\"" + h + "\"] ; \n");
	}

	/*
		Write out a DOT file built concept by concept: each Concept is
		written together with the nodes of its outgoing and incoming
		Connections and the Connections themselves.
	*/
	private void createDotFile2 (String outputFile, ConceptMap cm) {
		System.out.println("Dumping a DOT file of concept map " +
							cm.getResourceInfoRef().getResourceName());
		Object dfw = null;
		double resolution = getScreenResolution();
		try {
			// Create a dot file
			File dotOutFile = new File(outputFile);
			System.out.println ("Output file is "+dotOutFile.getAbsolutePath()+
								" R: "+dotOutFile.canRead()+" W: "+dotOutFile.canWrite());
			FileWriter fw = new FileWriter(dotOutFile.getAbsolutePath());
			fw.write("digraph \"Test Graph\" {\n");                           // header
			fw.write("edge [ style = \"linewidth(1)\" ];\n");                 // edge definition
			// graph definition
			fw.write("graph [\tsize = \"8.5,11\",\n");
			fw.write("center = " + _settings.center + ",\n");
			fw.write("rankdir = " + _settings.rankdir + ",\n");
			fw.write("mode = " + _settings.mode + ",\n");
			fw.write("model = " + _settings.model + ",\n");
			fw.write("orientation = " + _settings.orientation + ",\n");
			fw.write("overlap = " + _settings.overlap + ",\n");
			fw.write("splines = " + _settings.splines + ",\n");
			fw.write("pack = " + _settings.pack + ",\n");
			fw.write("pack = compress,\n");
			fw.write("fixedsize = true ];\n");
			// node definition
			fw.write("node [\tlabel = \"\\N\" ];\n");
			fw.write("node [    shape = box ];\n");

			// Draw all the connections.
			//
			// Send each of the entities in each Connection.
			// Nodes may be written more than once.
			double w;
			double h;
			Connection lastLc;
			Node n;
			DrawingContext dc = new DrawingContext();
			// w and h are reset only per concept. A neighbour with no graphical representation is
			// written with the previous node's size.
			for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements();) {
				// first, send out the Concept
				Concept c = (Concept)e.nextElement();
				w = -1;
				h = -1;
				for (Enumeration nodeReps = c.getGraphicalRepRefs(); nodeReps.hasMoreElements();) {
					GraphicalConcept gLc = (GraphicalConcept)nodeReps.nextElement();
					Rectangle rect = gLc.getBounds(dc);
					w = rect.getWidth()/resolution;
					h = rect.getHeight()/resolution;
				}
				// The same node can be written once as a concept and again as a neighbour.
				// Graphviz merges repeated node statements by id.
				fw.write("\"" + c.getId().toString() + "\" [label=\"" + getCleanLabel(c)
									 + "\", width=\"" + w + "\", height=\"" + h + "\"] ; \n");
				// loop through each outgoing connection
				for (Enumeration f = c.getOutgoingConnectionRefs(); f.hasMoreElements();) {
					lastLc = (Connection)f.nextElement();
					n = lastLc.getSecondNodeRef();
					// send out the second node
					for (Enumeration nodeReps = n.getGraphicalRepRefs(); nodeReps.hasMoreElements();) {
						GraphicalNode gLc1 = (GraphicalNode)nodeReps.nextElement();
						Rectangle rect = gLc1.getBounds(dc);
						w = rect.getWidth()/resolution;
						h = rect.getHeight()/resolution;
					}				
					fw.write("\"" + n.getId().toString() + "\" [label=\"" + getCleanLabel(n)
										 + "\", width=\"" + w + "\", height=\"" + h + "\"] ; \n");
					// now send out the connection itself
					fw.write("\"" + c.getId().toString() + "\" -> "
									 + "\"" + n.getId().toString() + "\" ; \n");
				}
				// loop through each incoming connection
				for (Enumeration f = c.getIncomingConnectionRefs(); f.hasMoreElements();) {
					lastLc = (Connection)f.nextElement();
					n = lastLc.getFirstNodeRef();
					// send out the first node
					for (Enumeration nodeReps = n.getGraphicalRepRefs(); nodeReps.hasMoreElements();) {
						GraphicalNode gLc1 = (GraphicalNode)nodeReps.nextElement();
						Rectangle rect = gLc1.getBounds(dc);
						w = rect.getWidth()/resolution;
						h = rect.getHeight()/resolution;
					}				
					fw.write("\"" + n.getId().toString() + "\" [label=\"" + getCleanLabel(n)
										 + "\", width=\"" + w + "\", height=\"" + h + "\"] ; \n");
					// now send out the connection itself
					fw.write("\"" + n.getId().toString() + "\" -> "
									 + "\"" + c.getId().toString() + "\" ; \n");
				}
			}

			fw.close();

		} catch (IOException e) {
			System.err.println("Error writing preamble to dot file " + e);
		}
	}


	/*
	 * Placeholder; not implemented yet.
	 */
	private String createCxlFile(String posFile) {
		return "to be implemented";
	}

	/*
	 * Find the locations of all the nodes in the DOT file written
	 * by the Graphviz layout program.
	 */
	private Hashtable getDotPositions(String posFile) throws FileNotFoundException {
		return getDotPositions(posFile, false);
	}
	
	/**
	 * Reads the layout program's output and returns node id to Point. A node entry is a line that
	 * starts with a quoted id and contains "label", which every node written by writeNode does.
	 * With reverse set, y values are flipped so that y grows downward.
	 */
	private Hashtable getDotPositions(String posFile, boolean reverse) throws FileNotFoundException {
		Hashtable nodePositions = new Hashtable();
		int maxX = -1, maxY = -1;
		BufferedReader br = new BufferedReader(new FileReader(posFile));
		String line = null;
		try {
			line = br.readLine().replace('\t',' ').trim();
			while (line != null) {
				// An entry may span several lines and ends with a semicolon.
				// Append the following lines until the end of the entry is found.
				while (! line.endsWith(";")) {
					String line2 = br.readLine();
					if (line2 != null)
						line += line2.replace('\t',' ').trim();
					else {
						// The file ended inside an entry. This sentinel ends with ";" so the
						// joining loop stops, and it does not start with a quote so it is never
						// parsed. The next readLine returns null and ends the outer loop.
						line = "endoffile;";
					}
				}
				if (line.startsWith("\"") && line.indexOf("label") > 0) {
					int endQuote = -1;
					String nodeId;
					String rest = line.substring(1);
					endQuote = rest.indexOf("\"");
					nodeId = rest.substring(0,endQuote);
					String attrs = rest.substring(endQuote+1);
					// The 5 skips the characters pos=" so that attrs starts at the x value.
					attrs = attrs.substring(attrs.indexOf("pos=\"")).substring(5);
					int stopPos = attrs.indexOf("\"");
					attrs = attrs.substring(0,stopPos);
					int separator = attrs.indexOf(",");
					String x = attrs.substring(0,separator);
					String y = attrs.substring(separator+1);
					// The pos value is two numbers separated by a comma, rounded to integers. For
					// example, pos="27,18.5" gives Point(27,19).
					int xpos = (int)Math.round(Double.parseDouble(x));
					int ypos = (int)Math.round(Double.parseDouble(y));
					if (xpos > maxX) maxX = xpos;
					if (ypos > maxY) maxY = ypos;
					nodePositions.put(nodeId, new Point(xpos,ypos));
				}
				line = br.readLine();
				if (line != null)
					line = line.replace('\t',' ').trim();
			}
		} catch (IOException e) {e.printStackTrace();
		} finally {
			try { br.close(); } catch (IOException e) {}
		}
		
		// neato uses Cartesian coordinates: y starts from bottom and increases going up
		// All of the nodes in the array are relative to the maximum y value
		// We need to subtract all of their y values from maxY
		if (reverse) {
			for (Enumeration e = nodePositions.keys(); e.hasMoreElements();) {
				String node = (String) e.nextElement();
				Point pos = (Point) nodePositions.get(node);
				// maxY is the largest y seen over all nodes. For example, with maxY 300 a node at
				// y 40 moves to 260, and the node at 300 moves to 0.
				pos.y = maxY - pos.y;
				nodePositions.put(node, pos);
			}
		}
		return nodePositions;
	}
}
