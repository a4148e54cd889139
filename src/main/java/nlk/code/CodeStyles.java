/*
 * Holds the visual styles for graph nodes and connections, as one cached StyleSheet per kind of
 * element. init reads a styles text file from the class path, or failing that from the working
 * directory or a relative source folder, and each recognised line replaces the cached sheet for
 * its kind. A getter whose sheet was never loaded builds a hard-coded default and caches it. Every
 * getter then hands out a fresh copy, so callers can change their copy without touching the cache.
 * NodeStyle and ConnStyle parse the text of one line into typed values, and the
 * setConceptStyleValues and setConnectionStyleValues pairs write those values under fixed keys.
 */
package nlk.code;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;

import nlk.base.ExtColor;
import nlk.base.ExtInsets;
import nlk.base.StyleSheet;
import nlk.util.CMapSettings;

public class CodeStyles {

	/**
	 * Each field caches one kind of sheet and stays null until init parses a matching line or the
	 * matching getter builds its default. The internal-label, bi-directional, to-from and
	 * no-arrows sheets have no line type in the parser, so they only ever hold their defaults.
	 */
	private static StyleSheet _classNodeStyles = null;
	private static StyleSheet _individualNodeStyles = null;
	private static StyleSheet _literalNodeStyles = null;
    private static StyleSheet _errLiteralNodeStyles = null;
	private static StyleSheet _rootNodeStyles = null;
	private static StyleSheet _propertyNodeStyles = null;
	private static StyleSheet _internalNodeLabelStyles = null;
	private static StyleSheet _classConnectionsStyles = null;
	private static StyleSheet _classDefConnectionsStyles = null;
	private static StyleSheet _classHierarchyConnectionsStyles = null;
	private static StyleSheet _domainRangeConnectionsStyles = null;
	private static StyleSheet _equivalenceConnectionStyles = null;
	private static StyleSheet _propertyConnectionsStyles = null;
	private static StyleSheet _otherConnectionsStyles = null;
	private static StyleSheet _biDirectionalConnectionsStyles = null;
	private static StyleSheet _toFromConnectionsStyles = null;
	private static StyleSheet _noArrowsConnectionsStyles = null;

	/**
	 * Tries each location in turn and stops at the first one that reads without throwing. A null
	 * resource stream makes the InputStreamReader constructor throw, which moves the search on to
	 * the next location. Sheets read here replace any default a getter already cached, because
	 * every parsed line assigns a new StyleSheet to its field.
	 */
	static void init() {
	    msgnoh("\n\nReading CODE styles");
	    InputStream is = null;
	    String path;
	    try {
	        is = CodeStyles.class.getResourceAsStream("styles/codestyles.txt");
	        try {
	            readCODEStyles (is);
	            msg ("CODE Styles FOUND in JAR location!");
	        } catch (Exception ex) {
	            msg ("CODE Styles NOT FOUND in JAR location");
	            // The settings are fetched only after the class path lookup fails, so the working
	            // directory is never consulted when the resource is found.
	            CMapSettings settings = (CMapSettings) CodeMod._mod._core.getAppSettings();
                // Try out the location of build for the styles file
	            try {
	                path =settings.getWorkingDirectory()+File.separator;
	                msg("Trying "+path);
	                readCODEStyles (path);
	                msg ("CODE Styles FOUND in Build location!"+path);
	            } catch (Exception ex2) {
	                msg ("Styles file not in Build location:\n" + ex2);
	                // Try the Mac bundle location
                    try {
                        path = settings.getWorkingDirectory()+File.separator;
                        readCODEStyles (path);
                        msg ("CODE Styles FOUND in Mac Bundle location!!");
                    } catch (Exception ex3) {
                        msg ("CODE Styles not in Mac Bundle location:\n" + ex3);
                        // Try also the location used by CVS.
                        path=".."+File.separator+"nlk"+File.separator+"code"+File.separator+"styles"+File.separator;
                        readCODEStyles (path);
                        msg ("CODE Styles FOUND in cvs location!!");
                    }
	            }
            }
	    } catch (Exception e) {
	        msg ("Coudn't find styles file:\n" + e);
	        e.printStackTrace();
	    }
	    msgnoh("\n\n");
    }

    private static void readCODEStyles(InputStream is) throws Exception {
	    readCODEStyles(new BufferedReader(new InputStreamReader(is)));
    }

    /**
     * The path must already end with a separator, because the file name is appended directly to
     * it.
     */
    private static void readCODEStyles(String path) throws Exception {
	    File f = new File(path+"codestyles.txt");
        readCODEStyles(new BufferedReader(new FileReader(f)));
    }

    /**
     * Reads lines until end of input. Blank lines and lines starting with // are skipped. Any
     * other line is split at its first space into a lower-cased type word and the untouched style
     * text after it. A failure on one line is logged and the loop moves on, so one bad line never
     * stops the lines after it. If a type appears twice, the later line wins.
     */
    private static void readCODEStyles(BufferedReader br) throws Exception {
		String r, rt, rtlc;
		while ((r = br.readLine()) != null) {
			rt = r.trim();
			if (rt.equals ("")) continue;
			rtlc = rt.toLowerCase();
			if (rtlc.startsWith("//")) continue;
			try {
				// Only a space counts as the separator. A line with no space makes indexOf return
				// -1, substring(0, -1) then throws, and the line is logged as unparseable.
				int i = rtlc.indexOf(" ");
				String typeTok = rtlc.substring(0, i);
				// The style text is taken from the original line rather than the lower-cased copy,
				// so font names keep their case.
				String styleTok = rt.substring(i).trim();
				if (typeTok.equals("classnode")) {
					// The style object is parsed before the field is replaced, so a line that
					// fails to parse leaves the previous sheet in place.
					NodeStyle nstyle = new NodeStyle(styleTok);
					_classNodeStyles = new StyleSheet();
					setConceptStyleValues (_classNodeStyles, nstyle);
				} else if (typeTok.equals("individualnode")) {
					NodeStyle nstyle = new NodeStyle(styleTok);
					_individualNodeStyles = new StyleSheet();
					setConceptStyleValues (_individualNodeStyles, nstyle);
				} else if (typeTok.equals("literalnode")) {
					NodeStyle nstyle = new NodeStyle(styleTok);
					_literalNodeStyles = new StyleSheet();
					setConceptStyleValues (_literalNodeStyles, nstyle);
				} else if (typeTok.equals("errliteralnode")) {
                    NodeStyle nstyle = new NodeStyle(styleTok);
                    _errLiteralNodeStyles = new StyleSheet();
                    setConceptStyleValues (_errLiteralNodeStyles, nstyle);
                } else if (typeTok.equals("rootnode")) {
					NodeStyle nstyle = new NodeStyle(styleTok);
					_rootNodeStyles = new StyleSheet();
					setConceptStyleValues (_rootNodeStyles, nstyle);
				} else if (typeTok.equals("propertynode")) {
					NodeStyle nstyle = new NodeStyle(styleTok);
					_propertyNodeStyles = new StyleSheet();
					setConceptStyleValues (_propertyNodeStyles, nstyle);
				} else if (typeTok.equals("classconnection")) {
					ConnStyle cstyle = new ConnStyle(styleTok);
					_classConnectionsStyles = new StyleSheet();
					setConnectionStyleValues (_classConnectionsStyles, cstyle);
				} else if (typeTok.equals("classdefconnection")) {
					ConnStyle cstyle = new ConnStyle(styleTok);
					_classDefConnectionsStyles = new StyleSheet();
					setConnectionStyleValues (_classDefConnectionsStyles, cstyle);
				} else if (typeTok.equals("equivalentconnection")) {
					ConnStyle cstyle = new ConnStyle(styleTok);
					_equivalenceConnectionStyles = new StyleSheet();
					setConnectionStyleValues (_equivalenceConnectionStyles, cstyle);
				} else if (typeTok.equals("classhierarchyconnection")) {
					ConnStyle cstyle = new ConnStyle(styleTok);
					_classHierarchyConnectionsStyles = new StyleSheet();
					setConnectionStyleValues (_classHierarchyConnectionsStyles, cstyle);
				} else if (typeTok.equals("domainrangeconnection")) {
					ConnStyle cstyle = new ConnStyle(styleTok);
					_domainRangeConnectionsStyles = new StyleSheet();
					setConnectionStyleValues (_domainRangeConnectionsStyles, cstyle);
				} else if (typeTok.equals("propertyconnection")) {
					ConnStyle cstyle = new ConnStyle(styleTok);
					_propertyConnectionsStyles = new StyleSheet();
					setConnectionStyleValues (_propertyConnectionsStyles, cstyle);
				} else if (typeTok.equals("otherconnection")) {
					ConnStyle cstyle = new ConnStyle(styleTok);
					_otherConnectionsStyles = new StyleSheet();
					setConnectionStyleValues (_otherConnectionsStyles, cstyle);
				} else {
					msgnoh("Not yet processed style:\n" + rt);
				}
			} catch (Exception ex) {
				msg("Couldn't parse style from:\n" + rt + "\n" + ex.getMessage());
				ex.printStackTrace();
			}
		}
		br.close();
	}

	/**
	 * Maps a node type name to its sheet. Matching is exact and case-sensitive, so "class" is
	 * rejected while "Class" is accepted. "Class", "AnyOfClass", "things which" and "OneOfClass"
	 * all share the class node sheet. Any other name throws, and a null name fails on the first
	 * equals call.
	 */
	public static StyleSheet getNodeStyles(String ct) throws Exception {
		if (ct.equals("Class")) {
			return CodeStyles.getClassNodeStyles();
		} else if (ct.equals("individual")) {
				return CodeStyles.getIndividualNodeStyles();
		} else if (ct.equals("literal")) {
			return CodeStyles.getLiteralNodeStyles();
		} else if (ct.equals("AnyOfClass")) {
			return CodeStyles.getClassNodeStyles();
		} else if (ct.equals("things which")) {
            return CodeStyles.getClassNodeStyles();
        } else if (ct.equals("OneOfClass")) {
            return CodeStyles.getClassNodeStyles();
        } else {
			throw new Exception ("Invalid node type");
		}
	}

	/**
	 * The default arguments are, in order: font name, size, font style, insets, background colour,
	 * border colour, border thickness, border type and border shape. This default differs from the
	 * individual node default only in its last value, 2 instead of 1.
	 */
	public static StyleSheet getClassNodeStyles() {
		if (_classNodeStyles == null) {
			CodeStyles.NodeStyle nstyle = null;
			nstyle = new  CodeStyles.NodeStyle (
				"Verdana",
				new Integer(12),
				new Integer(Font.PLAIN),
				new ExtInsets(4, 4, 4, 4),
				new ExtColor(233, 243, 245),
				new ExtColor(Color.black),
				new Integer(1),
				new Integer(2),
				new Integer(2));
			_classNodeStyles = new StyleSheet();
			setConceptStyleValues (_classNodeStyles, nstyle);
		}
		// A copy is returned so that a caller editing its sheet cannot change what later callers
		// receive.
		return copyStyleSheet(_classNodeStyles);
	}

	public static StyleSheet getIndividualNodeStyles() {
		if (_individualNodeStyles == null) {
            CodeStyles.NodeStyle nstyle = null;
			nstyle = new  CodeStyles.NodeStyle (
				"Verdana",
				new Integer(12),
				new Integer(Font.PLAIN),
				new ExtInsets(4, 4, 4, 4),
				new ExtColor(233, 243, 245),
				new ExtColor(Color.black),
				new Integer(1),
				new Integer(2),
				new Integer(1));
			_individualNodeStyles = new StyleSheet();
            setConceptStyleValues (_individualNodeStyles, nstyle);
		}
		return copyStyleSheet(_individualNodeStyles);
	}

	public static StyleSheet getLiteralNodeStyles() {
		if (_literalNodeStyles == null) {
            CodeStyles.NodeStyle nstyle = null;
			nstyle = new  CodeStyles.NodeStyle (
				"Verdana",
				new Integer(12),
				new Integer(Font.PLAIN),
				new ExtInsets(4, 4, 4, 4),
				new ExtColor("1255"),
				new ExtColor("1255"),
				new Integer(1),
				new Integer(1),
				new Integer(1));
			_literalNodeStyles = new StyleSheet();
            setConceptStyleValues (_literalNodeStyles, nstyle);
		}
		return copyStyleSheet(_literalNodeStyles);
	}

    public static StyleSheet getErrLiteralNodeStyles() {
        if (_errLiteralNodeStyles == null) {
            CodeStyles.NodeStyle nstyle = null;
            nstyle = new  CodeStyles.NodeStyle (
                "Verdana",
                new Integer(12),
                new Integer(Font.PLAIN),
                new ExtInsets(4, 4, 4, 4),
                new ExtColor("1255"),
                new ExtColor("1255"),
                new Integer(1),
                new Integer(1),
                new Integer(1));
            _errLiteralNodeStyles = new StyleSheet();
            setConceptStyleValues (_errLiteralNodeStyles, nstyle);
        }
        return copyStyleSheet(_errLiteralNodeStyles);
    }

	/**
	 * The root default is the only node default that uses a bold font and a border thickness of 3.
	 */
	public static StyleSheet getRootNodeStyles() {
		if (_rootNodeStyles == null) {
            CodeStyles.NodeStyle nstyle = null;
			nstyle = new  CodeStyles.NodeStyle (
				"Verdana",
				new Integer(12),
				new Integer(Font.BOLD),
				new ExtInsets(4, 4, 4, 4),
				new ExtColor(255, 204, 204),
				new ExtColor(Color.black),
				new Integer(3),
				new Integer(2),
				new Integer(1));
			_rootNodeStyles = new StyleSheet();
            setConceptStyleValues (_rootNodeStyles, nstyle);
		}
        return copyStyleSheet(_rootNodeStyles);
	}

	/**
	 * The property default uses narrower insets of 1 on each side and a red border colour.
	 */
	public static StyleSheet getPropertyNodeStyles() {
		if (_propertyNodeStyles == null) {
            CodeStyles.NodeStyle nstyle = null;
			nstyle = new  CodeStyles.NodeStyle (
				"Verdana",
				new Integer(12),
				new Integer(Font.PLAIN),
				new ExtInsets(1, 1, 1, 1),
				new ExtColor("1255"),
				new ExtColor(Color.red),
				new Integer(1),
				new Integer(1),
				new Integer(1));
			_propertyNodeStyles = new StyleSheet();
            setConceptStyleValues (_propertyNodeStyles, nstyle);
		}
		return copyStyleSheet(_propertyNodeStyles);
	}

	/**
	 * Builds its sheet key by key instead of going through setConceptStyleValues, because it sets
	 * keys that helper never writes: shadow, width, height, text colour and the alignment and
	 * drawing modes. Its background is black with the transparent flag set.
	 */
	public static StyleSheet getInternalNodeLabelStyles() {
		if (_internalNodeLabelStyles == null) {
			_internalNodeLabelStyles = new StyleSheet();
			ExtColor exc = new ExtColor(0, 0, 0);
			exc.setTransparent(true);
			_internalNodeLabelStyles.put ("nlk.base.graphicalconcept.background.color", exc);
			_internalNodeLabelStyles.put ("nlk.base.graphicalconcept.border.has.shadow", new Boolean(false));
			_internalNodeLabelStyles.put ("nlk.base.graphicalconcept.line.type", new Integer(1));
			_internalNodeLabelStyles.put ("nlk.base.graphicalconcept.width", new Integer(-1));
			_internalNodeLabelStyles.put ("nlk.base.graphicalconcept.height", new Integer(-1));
			_internalNodeLabelStyles.put ("nlk.base.graphicalconcept.insets", new ExtInsets(4, 4, 4, 4));
			_internalNodeLabelStyles.put ("nlk.base.graphicalconcept.text.color", new ExtColor(Color.black));
			_internalNodeLabelStyles.put ("nlk.base.graphicalconcept.text.font.name", "Verdana");
			_internalNodeLabelStyles.put ("nlk.base.graphicalconcept.text.font.size", new Integer(12));
			_internalNodeLabelStyles.put ("nlk.base.graphicalconcept.text.font.style", new Integer(Font.PLAIN));
			_internalNodeLabelStyles.put ("nlk.base.graphicalconcept.text.horizontal_alignment", new Integer(1));
			_internalNodeLabelStyles.put ("nlk.base.graphicalconcept.text.vertical_alignment", new Integer(1));
			 _internalNodeLabelStyles.put ("nlk.base.graphicalconcept.text.drawing_mode", new Integer(1));
		}
		return copyStyleSheet(_internalNodeLabelStyles);
	}

	/**
	 * The connection default arguments are, in order: line colour, direction, line style,
	 * thickness and type. The bi-directional, to-from and no-arrows defaults differ only in
	 * direction, which is 3, 5 and 4 respectively.
	 */
	public static StyleSheet getBiDirectionalConnectionsStyles() {
		if (_biDirectionalConnectionsStyles == null) {
			_biDirectionalConnectionsStyles = new StyleSheet();
			setConnectionStyleValues (_biDirectionalConnectionsStyles,
				new ExtColor(Color.black),
				new Integer(3),
				new Integer(1),
				new Integer(1),
				new Integer(2));
		}
		return copyStyleSheet(_biDirectionalConnectionsStyles);
	}

	public static StyleSheet getToFromConnectionsStyles() {
		if (_toFromConnectionsStyles == null) {
			_toFromConnectionsStyles = new StyleSheet();
			setConnectionStyleValues (_toFromConnectionsStyles,
				new ExtColor(Color.black),
				new Integer(5),
				new Integer(1),
				new Integer(1),
				new Integer(2));
		}
		return copyStyleSheet(_toFromConnectionsStyles);
	}

	public static StyleSheet getNoArrowsConnectionsStyles() {
		if (_noArrowsConnectionsStyles == null) {
			_noArrowsConnectionsStyles = new StyleSheet();
			setConnectionStyleValues (_noArrowsConnectionsStyles,
				new ExtColor(Color.black),
				new Integer(4),
				new Integer(1),
				new Integer(1),
				new Integer(2));
		}
		return copyStyleSheet(_noArrowsConnectionsStyles);
	}

	public static StyleSheet getClassConnectionsStyles() {
		if (_classConnectionsStyles == null) {
			_classConnectionsStyles = new StyleSheet();
			setConnectionStyleValues (_classConnectionsStyles,
				new ExtColor(Color.black),
				new Integer(5),
				new Integer(1),
				new Integer(1),
				new Integer(2));
		}
		return copyStyleSheet(_classConnectionsStyles);
	}

	/**
	 * Same direction as the class connection default, but uses line style 3 and thickness 3
	 * instead of 1 and 1.
	 */
	public static StyleSheet getClassDefConnectionStyles() {
		if (_classDefConnectionsStyles == null) {
			_classDefConnectionsStyles = new StyleSheet();
			setConnectionStyleValues (_classDefConnectionsStyles,
                new ExtColor(Color.black),
				new Integer(5),
				new Integer(3),
				new Integer(3),
				new Integer(2));
		}
		return copyStyleSheet(_classDefConnectionsStyles);
	}

	/**
	 * Identical to the class-definition connection default except for its red line colour.
	 */
	public static StyleSheet getEquivalenceConnectionStyles() {
		if (_equivalenceConnectionStyles == null) {
			_equivalenceConnectionStyles = new StyleSheet();
			setConnectionStyleValues (_equivalenceConnectionStyles,
				new ExtColor(Color.red),
				new Integer(5),
				new Integer(3),
				new Integer(3),
				new Integer(2));
		}
		return copyStyleSheet(_equivalenceConnectionStyles);
	}

	public static StyleSheet getPropertyConnectionsStyles() {
		if (_propertyConnectionsStyles == null) {
			_propertyConnectionsStyles = new StyleSheet();
			setConnectionStyleValues (_propertyConnectionsStyles,
				new ExtColor(Color.black),
				new Integer(5),
				new Integer(1),
				new Integer(1),
				new Integer(2));
		}
		return copyStyleSheet(_propertyConnectionsStyles);
	}

	/**
	 * Uses a dark grey line colour of (70, 70, 70) instead of black.
	 */
	public static StyleSheet getOtherConnectionsStyles() {
		if (_otherConnectionsStyles == null) {
			_otherConnectionsStyles = new StyleSheet();
			setConnectionStyleValues (_otherConnectionsStyles,
				new ExtColor(70, 70, 70),
				new Integer(5),
				new Integer(1),
				new Integer(1),
				new Integer(2));
		}
		return copyStyleSheet(_otherConnectionsStyles);
	}

	/**
	 * The only connection default with thickness 2 and type 4.
	 */
	public static StyleSheet getDomainRangeConnectionsStyles() {
		if (_domainRangeConnectionsStyles == null) {
			_domainRangeConnectionsStyles = new StyleSheet();
			setConnectionStyleValues (_domainRangeConnectionsStyles,
				new ExtColor(Color.black),
				new Integer(5),
				new Integer(1),
				new Integer(2),
				new Integer(4));
		}
		return copyStyleSheet(_domainRangeConnectionsStyles);
	}

	public static StyleSheet getClassHierarchyConnectionsStyles() {
		if (_classHierarchyConnectionsStyles == null) {
			_classHierarchyConnectionsStyles = new StyleSheet();
			setConnectionStyleValues (_classHierarchyConnectionsStyles,
                new ExtColor(Color.black),
				new Integer(5),
				new Integer(1),
				new Integer(1),
				new Integer(2));
		}
		return copyStyleSheet(_classHierarchyConnectionsStyles);
	}

	/**
	 * Unpacks a parsed NodeStyle into the nine-value overload. The null checks cover only the two
	 * objects, so null fields inside the NodeStyle are written through as they are.
	 */
	private static void setConceptStyleValues(StyleSheet astylesheet, NodeStyle anodestyle) {
		if (astylesheet == null) {
			throw new IllegalArgumentException("Null StyleSheet");
		} else if (anodestyle == null) {
			throw new IllegalArgumentException("Null NodeStyle");
		} else {
			setConceptStyleValues (astylesheet,
				anodestyle._fontName,
				anodestyle._fontSize,
				anodestyle._fontStyle,
				anodestyle._insets,
				anodestyle._bkgColor,
				anodestyle._bdrColor,
				anodestyle._bdrThick,
				anodestyle._bdrType,
				anodestyle._bdrShape);
		}
	}

	/**
	 * Writes the nine values under graphicalconcept keys. The border colour and thickness are
	 * stored under the line.color and line.thickness keys, and the border type under line.type.
	 */
	private static void setConceptStyleValues(StyleSheet astylesheet,
		String afontname, Integer afontsize, Integer afontstyle,
		ExtInsets aninsets, ExtColor abkg, ExtColor abdr,
		Integer abdrthick, Integer abdrtype, Integer abdrshape) {
		if (astylesheet == null) {
			throw new IllegalArgumentException("Null stylesheet");
		} else {
			astylesheet.put ("nlk.base.graphicalconcept.text.font.name", afontname);
			astylesheet.put ("nlk.base.graphicalconcept.text.font.size",  afontsize);
			astylesheet.put ("nlk.base.graphicalconcept.text.font.style",  afontstyle);
			astylesheet.put ("nlk.base.graphicalconcept.insets",  aninsets);
			astylesheet.put ("nlk.base.graphicalconcept.background.color",  abkg);
			astylesheet.put ("nlk.base.graphicalconcept.line.color",  abdr);
			astylesheet.put ("nlk.base.graphicalconcept.line.thickness",  abdrthick);
			astylesheet.put ("nlk.base.graphicalconcept.line.type",  abdrtype);
			astylesheet.put ("nlk.base.graphicalconcept.border.shape",  abdrshape);
		}
	}

	/**
	 * Unpacks a ConnStyle in the same field order that the ConnStyle(String) constructor parses.
	 */
	private static void setConnectionStyleValues (StyleSheet astylesheet, ConnStyle acnstyle) {
		if (astylesheet == null) {
			throw new IllegalArgumentException("Null StyleSheet");
		} else if (acnstyle == null) {
			throw new IllegalArgumentException("Null ConnStyle");
		} else {
			setConnectionStyleValues (astylesheet,
				acnstyle._lineColor,
				acnstyle._lineDir,
				acnstyle._lineStyle,
				acnstyle._lineThick,
				acnstyle._lineType);
		}
	}

	/**
	 * Writes five values under graphicalconnection keys. The keys are distinct from the
	 * graphicalconcept keys used for nodes, so node and connection settings never collide in a
	 * sheet.
	 */
	private static void setConnectionStyleValues (StyleSheet astylesheet,
		ExtColor alinecolor,
		Integer alinedir,
		Integer alinestyle,
		Integer alinethick,
		Integer alinetype) {
		if (astylesheet == null) {
			throw new IllegalArgumentException("Null stylesheet");
		} else {
			astylesheet.put ("nlk.base.graphicalconnection.line.color", alinecolor);
			astylesheet.put ("nlk.base.graphicalconnection.direction", alinedir);
			astylesheet.put ("nlk.base.graphicalconnection.line.style", alinestyle);
			astylesheet.put ("nlk.base.graphicalconnection.line.thickness",  alinethick);
			astylesheet.put ("nlk.base.graphicalconnection.line.type",  alinetype);
		}
	}

	/**
	 * Copies by walking getAllKeys and putting each looked-up value into a new sheet. The value
	 * objects are put as fetched; this method does not clone them.
	 */
	private static StyleSheet copyStyleSheet(StyleSheet oldss) {
		StyleSheet newss = new StyleSheet();
		Enumeration ek = oldss.getAllKeys();
		while (ek.hasMoreElements()) {
			String thekey = (String) ek.nextElement();
			newss.put (thekey, oldss.get(thekey));
		}
		return newss;
	}

	/**
	 * Prints one line per key returned by getKeys, tab-separated from its value's toString text,
	 * for debugging.
	 */
	public static void dumpStyleSheet (StyleSheet ss, String headerInfo) {
		msgnoh ("Style Sheet: " + headerInfo);
		Enumeration ek = ss.getKeys();
		while (ek.hasMoreElements()) {
			String k = (String) ek.nextElement();
			Object o = ss.get(k);
			msgnoh ("   " + k + ":\t" + o.toString());
		}
	}

	/**
	 * Adds a "CodeStyle: " prefix to the message; msgnoh below prints its text unchanged.
	 */
	private static void msg (String str) { System.out.println("CodeStyle: " + str); }
	private static void msgnoh (String str) { System.out.println(str); }

	/**
	 * Holds one parsed node style line until it is written into a sheet. The fields are
	 * package-private so that setConceptStyleValues can read them directly.
	 */
	public static class NodeStyle {
		String _fontName = null;
		Integer _fontSize = null;
		Integer _fontStyle = null;
		ExtInsets _insets = null;
		ExtColor _bkgColor = null;
		ExtColor _bdrColor = null;
		Integer _bdrThick = null;
		Integer _bdrType = null;
		Integer _bdrShape = null;

		public NodeStyle(String afontname, Integer afontsize, Integer afontstyle,
			ExtInsets ainsets, ExtColor abkg, ExtColor abdr, 
			Integer abdrthick, Integer abdrtype, Integer abdrshape) {
			_fontName = afontname;
			_fontSize = afontsize;
			_fontStyle = afontstyle;
			_insets = ainsets;
			_bkgColor = abkg;
			_bdrColor = abdr;
			_bdrThick = abdrthick;
			_bdrType = abdrtype;
			_bdrShape = abdrshape;
		}

		/**
		 * Expects 18 whitespace-separated tokens: font name, size and style, four inset numbers,
		 * background red, green, blue and transparent flag, border red, green, blue and
		 * transparent flag, then border thickness, type and shape. For example, "Verdana 12 0 4 4
		 * 4 4 233 243 245 false 0 0 0 false 1 2 2" reproduces the class node default, since
		 * Font.PLAIN is 0. A font name containing spaces shifts every later token. Too few tokens
		 * throw NoSuchElementException, a non-number throws NumberFormatException, and tokens
		 * beyond the eighteenth are ignored.
		 */
		public NodeStyle(String str) {
			if (str == null) {
				throw new IllegalArgumentException("Null str");
			} else {
				StringTokenizer st = new StringTokenizer(str);
				_fontName = st.nextToken();
				_fontSize = new Integer(st.nextToken());
				_fontStyle = new Integer(st.nextToken());

				int ntl, ntt, ntr, ntb;
				ntl = (Integer.parseInt(st.nextToken()));
				ntt = (Integer.parseInt(st.nextToken()));
				ntr = (Integer.parseInt(st.nextToken()));
				ntb = (Integer.parseInt(st.nextToken()));
				_insets = new ExtInsets (ntl, ntt, ntr, ntb);

				int r, g, b;
				boolean trsp;
				r = (Integer.parseInt(st.nextToken()));
				g = (Integer.parseInt(st.nextToken()));
				b = (Integer.parseInt(st.nextToken()));
				// A transparent flag is true only for the word "true" in any letter case; anything
				// else means opaque.
				trsp = st.nextToken().toLowerCase().equals("true");
				_bkgColor = new ExtColor(r, g, b);
				_bkgColor.setTransparent(trsp);
				r = (Integer.parseInt(st.nextToken()));
				g = (Integer.parseInt(st.nextToken()));
				b = (Integer.parseInt(st.nextToken()));
				trsp = st.nextToken().toLowerCase().equals("true");
				_bdrColor = new ExtColor(r, g, b);
				_bdrColor.setTransparent(trsp);

				_bdrThick = new Integer(st.nextToken());
				_bdrType = new Integer(st.nextToken());
				_bdrShape = new Integer(st.nextToken());
			}
		}

		/**
		 * Lists the values in parsing order, separated by semicolons, with the three font values
		 * grouped at the front.
		 */
		public String toString() {
			return 
				"('" + _fontName + ", " + _fontSize + ", " + _fontStyle + "); " +
				_insets + "; " + 
				_bkgColor + "; " +
				_bdrColor + "; " +
				_bdrThick + "; " +
				_bdrType + "; " +
				_bdrShape;
		}
	}

	/**
	 * Holds one parsed connection style line. The fields are package-private so that
	 * setConnectionStyleValues can read them directly.
	 */
	public static class ConnStyle {
		ExtColor _lineColor = null;
		Integer _lineDir = null;
		Integer _lineStyle = null;
		Integer _lineThick = null;
		Integer _lineType = null;

		public ConnStyle (ExtColor alinecolor, Integer alinedir,
			Integer alinestyle, Integer alinethick, Integer alinetype) {
			_lineColor = alinecolor;
			_lineDir = alinedir;
			_lineStyle = alinestyle;
			_lineThick = alinethick;
			_lineType = alinetype;
		}

		/**
		 * Expects 8 tokens: red, green, blue, transparent flag, direction, line style, thickness
		 * and type. For example, "0 0 0 false 5 3 3 2" matches the class-definition connection
		 * default. Missing or non-numeric tokens throw in the same way as in NodeStyle, and the
		 * caller logs the failure for that line.
		 */
		public ConnStyle(String str) {
			if (str == null) {
				throw new IllegalArgumentException("Null str");
			} else {
				StringTokenizer st = new StringTokenizer(str);
				int r, g, b;
				boolean trsp;
				r = (Integer.parseInt(st.nextToken()));
				g = (Integer.parseInt(st.nextToken()));
				b = (Integer.parseInt(st.nextToken()));
				trsp = st.nextToken().toLowerCase().equals("true");
				_lineColor = new ExtColor(r, g, b);
				_lineColor.setTransparent(trsp);

				_lineDir = new Integer(st.nextToken());
				_lineStyle = new Integer(st.nextToken());
				_lineThick = new Integer(st.nextToken());
				_lineType = new Integer(st.nextToken());
			}
		}

		public String toString() {
			return 
				_lineColor + "; " +
				_lineDir + "; " +
				_lineStyle + "; " + 
				_lineThick + "; " +
				_lineType;
		}
	}

} // CodeStyles
