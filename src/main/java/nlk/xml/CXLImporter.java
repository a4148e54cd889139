/*
 * Parses CXL with SAX: a private Handler turns element starts into calls to startMap, addProperty
 * and the add... methods, and gathers the text of res-meta children into _meta until endMetadata
 * builds the ResourceInfo. Fields carry the state between callbacks: _current receives the
 * property elements, and _nodesById maps document ids to nodes so that connections and appearances
 * read later can find them, which needs nodes to come first, as CXLExporter writes them. After
 * parsing, readCXL attaches the ResourceInfo to the map. The add... methods throw
 * IllegalArgumentException on bad data, which ends the parse; the static getDecoded... methods
 * turn any failure into null.
 */
package nlk.xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import nlk.base.BaseStorableObject;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.ExtColor;
import nlk.base.ExtDate;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.exception.InvalidParameterXcp;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads CXL (see CXLExporter). readCXL parses the document and hands each
 * concept, linking phrase, connection and node appearance to the add...
 * methods, which build the map; a subclass that wants only some of the data
 * overrides them. getDecodedMap and getDecodedResourceInfo read a whole
 * document.
 */
public class CXLImporter
{
   /**
    * Protected so that subclasses overriding the add... methods can reach the stream, the map
    * being built and the node index.
    */
   protected InputStream _is;
   protected ConceptMap _map;
   protected GraphicalConceptMap _gcmap;
   protected ResourceInfo _resourceInfo;
   /** The nodes read so far, by their ids in the document. */
   protected Hashtable _nodesById = new Hashtable();

   /** The map or node the properties being read belong to. */
   private BaseStorableObject _current;
   /**
    * Non-null only between the start and end of res-meta; while set, each end tag stores the
    * collected text under its element name.
    */
   private Hashtable _meta;
   private Vector _keywords;
   /**
    * Cleared at every start tag, so at an end tag it holds the text since the last start tag, the
    * content of a leaf element.
    */
   private StringBuffer _text = new StringBuffer();

   /**
    * Only keeps the stream; nothing is read until readCXL.
    */
   public CXLImporter(InputStream is)
   {
      _is = is;
   }

   /**
    * The map of a CXL document, or null where it can't be read.
    */
   public static ConceptMap getDecodedMap(InputStream is)
   {
      // Null both for a read failure and for a document with no map element, such as a bare
      // res-meta document.
      CXLImporter importer = read(is);
      return importer == null ? null : importer._map;
   }

   /**
    * The metadata of a CXL or res-meta document, or null where it can't be read.
    */
   public static ResourceInfo getDecodedResourceInfo(InputStream is)
   {
      CXLImporter importer = read(is);
      return importer == null ? null : importer._resourceInfo;
   }

   /**
    * Any exception, including the IllegalArgumentExceptions of the add... methods, is printed and
    * turned into null.
    */
   private static CXLImporter read(InputStream is)
   {
      try
      {
         CXLImporter importer = new CXLImporter(is);
         importer.readCXL();
         return importer;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * External general and parameter entities and loading of external DTDs are turned off before
    * parsing; setFeature throws if the parser does not support a feature, and that propagates.
    */
   public void readCXL() throws Exception
   {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.newSAXParser().parse(_is, new Handler());
      // The metadata is attached only when both a map and a res-meta were read, in either order in
      // the document.
      if (_map != null && _resourceInfo != null)
         _map.setResourceInfoRef(_resourceInfo);
   }

   private class Handler extends DefaultHandler
   {
      /**
       * Elements are matched by qName only; all 22 appearance attributes are fetched for every
       * element, null where absent.
       */
      public void startElement(String uri, String localName, String qName, Attributes a)
      {
         _text.setLength(0);
         String[] app = new String[APPEARANCE.length];
         for (int i = 0; i < app.length; i++)
            app[i] = a.getValue(APPEARANCE[i]);
         if (qName.equals("res-meta"))
         {
            _meta = new Hashtable();
            _keywords = new Vector();
         }
         else if (qName.equals("map"))
            startMap(a.getValue("id"), a.getValue("width"), a.getValue("height"));
         else if (qName.equals("property"))
            addProperty(a.getValue("key"), a.getValue("value"), a.getValue("object"));
         else if (qName.equals("concept") || qName.equals("linking-phrase"))
         {
            // Cleared first so that if a subclass's addConcept or addLinkingPhrase never reaches
            // addNode, the following property elements are dropped instead of landing on the
            // previous node.
            _current = null;
            String[] s = { a.getValue("id"), a.getValue("creator"), a.getValue("created"),
                           a.getValue("modifier"), a.getValue("modified"), a.getValue("label") };
            if (qName.equals("concept"))
               addConcept(s[0], s[1], s[2], s[3], s[4], s[5]);
            else
               addLinkingPhrase(s[0], s[1], s[2], s[3], s[4], s[5]);
         }
         else if (qName.equals("connection"))
            addConnection(a.getValue("id"), a.getValue("type"), a.getValue("from-id"),
                          a.getValue("to-id"), a.getValue("label"));
         else if (qName.equals("concept-appearance"))
            addConceptAppearance(app[0], app[1], app[2], app[3], app[4], app[5], app[6], app[7],
               app[8], app[9], app[10], app[11], app[12], app[13], app[14], app[15], app[16],
               app[17], app[18], app[19], app[20], app[21]);
         else if (qName.equals("linking-phrase-appearance"))
            addLinkingPhraseAppearance(app[0], app[1], app[2], app[3], app[4], app[5], app[6], app[7],
               app[8], app[9], app[10], app[11], app[12], app[13], app[14], app[15], app[16],
               app[17], app[18], app[19], app[20], app[21]);
         else if (qName.equals("connection-appearance"))
            setConnectionAppearance(a);
      }

      public void characters(char[] ch, int start, int length)
      {
         _text.append(ch, start, length);
      }

      /**
       * A keyword end adds to the list rather than to _meta, so repeated keywords are all kept
       * while any other repeated child keeps its last text.
       */
      public void endElement(String uri, String localName, String qName)
      {
         if (qName.equals("res-meta"))
            endMetadata();
         else if (_meta != null && qName.equals("keyword"))
            _keywords.addElement(_text.toString());
         else if (_meta != null)
            _meta.put(qName, _text.toString());
      }
   }

   /** The attributes of a node appearance, in the order of the add...Appearance arguments. */
   private static final String[] APPEARANCE = { "id", "x", "y", "width", "height", "fill-color",
      "fill-gradient-color", "font", "font-size", "font-style", "label-color", "label-gradient-color",
      "second-label-gradient-color", "label-justification", "border-color", "border-gradient-color",
      "border-thickness", "second-border-gradient-color", "auto-size", "gradient-direction",
      "border-style", "label-hidden" };

   /**
    * A mime-type that MIMEType rejects leaves the type null; a created, modified or size value
    * that is not a whole number makes Long.parseLong throw, which ends the parse. E.g. created
    * "1000" becomes new ExtDate(1000).
    */
   private void endMetadata()
   {
      String mime = (String) _meta.get("mime-type");
      MIMEType mimeType = null;
      try
      {
         mimeType = new MIMEType(mime);
      }
      catch (InvalidParameterXcp xcp)
      {
      }
      _resourceInfo = new ResourceInfo((String) _meta.get("name"), (String) _meta.get("description"),
         (String) _meta.get("owner"), (String) _meta.get("creator"), mimeType);
      if (_meta.get("id") != null)
         _resourceInfo.setNewResourceId(new ObjectId((String) _meta.get("id")));
      _resourceInfo.setResourceAuthor((String) _meta.get("author"));
      if (_meta.get("created") != null)
         _resourceInfo.setTimeResourceAddedRef(new ExtDate(Long.parseLong((String) _meta.get("created"))));
      if (_meta.get("modified") != null)
         _resourceInfo.setTimeResourceModifiedRef(new ExtDate(Long.parseLong((String) _meta.get("modified"))));
      if (_meta.get("size") != null)
         _resourceInfo.setResourceSize(Long.parseLong((String) _meta.get("size")));
      for (int i = 0; i < _keywords.size(); i++)
         _resourceInfo.addKeyword((String) _keywords.elementAt(i));
      // Cleared so that text of elements outside res-meta is no longer collected.
      _meta = null;
   }

   /**
    * A negative width or height leaves the canvas default; the map becomes _current so property
    * elements directly under map go to it.
    */
   private void startMap(String id, String width, String height)
   {
      _map = new ConceptMap();
      if (id != null)
         _map.setIdToNewId(new ObjectId(id));
      _gcmap = new GraphicalConceptMap(_map);
      try
      {
         if (width != null && Integer.parseInt(width) >= 0)
            _gcmap.setCanvasWidth(Integer.parseInt(width));
         if (height != null && Integer.parseInt(height) >= 0)
            _gcmap.setCanvasHeight(Integer.parseInt(height));
      }
      catch (Exception cannotHappen)
      {
      }
      _current = _map;
   }

   /**
    * A value attribute wins over object. Otherwise the base64 object is deserialized with a filter
    * that accepts only classes under java and nlk and rejects the rest; a rejected class, bad
    * base64, or a null object makes it print a message and skip the property.
    */
   private void addProperty(String key, String value, String object)
   {
      if (_current == null)
         return;
      if (value != null)
         _current.put(key, value);
      else
      {
         try
         {
            ObjectInputStream in = new ObjectInputStream(
               new ByteArrayInputStream(Base64.getDecoder().decode(object)));
            in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.**;nlk.**;!*"));
            _current.put(key, in.readObject());
         }
         catch (Exception e)
         {
            System.out.println("CXLImporter: property " + key + " can't be read: " + e);
         }
      }
   }

   /**
    * A value as CXLExporter writes it: a color "r,g,b,a", an int or a string.
    */
   private static Object decode(String s)
   {
      // Inverse of CXLExporter.encode: e.g. "0,0,255,0" gives blue with alpha 255 and the
      // transparent flag set, while "0,0,255,128" gives blue with alpha 128. Then "-3" gives
      // Integer -3, and anything else, such as a font name, stays a String, so a string style made
      // only of digits comes back as an Integer.
      if (s.matches("\\d+,\\d+,\\d+,\\d+"))
      {
         String[] c = s.split(",");
         int alpha = Integer.parseInt(c[3]);
         ExtColor color = new ExtColor(Integer.parseInt(c[0]), Integer.parseInt(c[1]),
            Integer.parseInt(c[2]), alpha == 0 ? 255 : alpha);
         color.setTransparent(alpha == 0);
         return color;
      }
      if (s.matches("-?\\d+"))
         return new Integer(s);
      return s;
   }

   /**
    * The node gets its document id, joins the map and gets its rep in _gcmap, in that order; any
    * failure is rethrown naming the id. A duplicate id replaces the earlier entry in _nodesById,
    * so later lookups find the newer node.
    */
   private void addNode(Node n, GraphicalNode gn, String id)
   {
      try
      {
         n.setIdToNewId(new ObjectId(id));
         if (n instanceof Concept)
            _map.addConceptRef((Concept) n);
         else
            _map.addLinkingPhraseRef((LinkingPhrase) n);
         n.addGraphicalRepRef(_gcmap, gn);
      }
      catch (Exception e)
      {
         throw new IllegalArgumentException("node " + id + ": " + e);
      }
      _nodesById.put(id, n);
      _current = n;
   }

   /**
    * Builds the concept from its label only, with a GraphicalConcept as its rep in _gcmap.
    */
   public void addConcept(String id, String creator, String creationDate, String modifier,
      String modifiedDate, String label)
   {
      Concept c = new Concept(label);
      addNode(c, new GraphicalConcept(c), id);
   }

   public void addLinkingPhrase(String id, String creator, String creationDate, String modifier,
      String modifiedDate, String label)
   {
      LinkingPhrase lp = new LinkingPhrase(label);
      addNode(lp, new GraphicalLinkingPhrase(lp), id);
   }

   /**
    * Both end nodes must have been read already. The connection is registered as outgoing on from
    * and incoming on to, and its rep's end points are the nodes' reps in _gcmap.
    */
   public void addConnection(String id, String connectionType, String fromID, String toID, String label)
   {
      Node from = (Node) _nodesById.get(fromID);
      Node to = (Node) _nodesById.get(toID);
      if (from == null || to == null)
         throw new IllegalArgumentException("connection " + id + " joins a node that isn't in the map");
      try
      {
         Connection c = new Connection(from, to);
         c.setIdToNewId(new ObjectId(id));
         from.addOutgoingConnectionRef(c);
         to.addIncomingConnectionRef(c);
         GraphicalConnection gc = new GraphicalConnection(c);
         c.addGraphicalRepRef(_gcmap, gc);
         gc.setFirstGraphicalNodeRef((GraphicalNode) from.getGraphicalRepRef(_gcmap.getId()));
         gc.setSecondGraphicalNodeRef((GraphicalNode) to.getGraphicalRepRef(_gcmap.getId()));
         _map.addConnectionRef(c);
      }
      catch (Exception e)
      {
         throw new IllegalArgumentException("connection " + id + ": " + e);
      }
   }

   /**
    * Puts into the style sheet of ge (made where it has none) the styles whose
    * attributes are given, attributes[i] being that of styles[i].
    */
   private static void setStyles(GraphicalEntity ge, String[][] styles, String[] attributes)
   {
      // The prefix matches CXLExporter.addStyles for the same class, so keys round-trip. A style
      // sheet is created only once an attribute is present, so an entity with no style attributes
      // keeps none.
      String prefix = ge.getClass().getName().toLowerCase() + ".";
      for (int i = 0; i < styles.length; i++)
      {
         if (attributes[i] == null)
            continue;
         if (ge.getStyleSheet() == null)
            ge.setStyleSheet(new StyleSheet());
         ge.getStyleSheet().put(prefix + styles[i][1], decode(attributes[i]));
      }
   }

   /**
    * An unknown id is silently ignored, unlike an unknown connection id. x and y are parsed as
    * doubles and rounded, e.g. "10.6" gives 11 and "-10.5" gives -10; a missing x or y makes
    * parseDouble throw, rethrown as IllegalArgumentException.
    */
   private void setNodeAppearance(String id, String x, String y, String width, String height,
      String autoSize, String[] styles)
   {
      Node n = (Node) _nodesById.get(id);
      if (n == null)
         return;
      try
      {
         GraphicalNode gn = (GraphicalNode) n.getGraphicalRepRef(_gcmap.getId());
         gn.setX((int) Math.round(Double.parseDouble(x)));
         gn.setY((int) Math.round(Double.parseDouble(y)));
         setStyles(gn, CXLExporter.NODE_STYLES, styles);
         // Width and height become the class-prefixed "width" and "height" styles, the key
         // CXLExporter reads to decide auto-size, only when auto-size is "false"; a null value is
         // skipped by setStyles.
         if ("false".equals(autoSize))
            setStyles(gn, new String[][] { { "width", "width" }, { "height", "height" } },
                      new String[] { width, height });
      }
      catch (Exception e)
      {
         throw new IllegalArgumentException("appearance of " + id + ": " + e);
      }
   }

   /**
    * Passes on the eight values that NODE_STYLES names, in its order, so setStyles pairs each with
    * its style key.
    */
   public void addConceptAppearance(String id, String x, String y, String width, String height,
      String fillColor, String fillGradientColor, String font, String fontSize, String fontStyle,
      String labelColor, String labelGradientColor, String secondLabelGradientColor,
      String labelJustification, String borderColor, String borderGradientColor,
      String borderThickness, String secondBorderGradientColor, String autoSize,
      String gradientDirection, String borderStyle, String labelHidden)
   {
      setNodeAppearance(id, x, y, width, height, autoSize, new String[] { fillColor, font, fontSize,
         fontStyle, labelColor, labelJustification, borderColor, borderThickness });
   }

   /**
    * Same as addConceptAppearance; the style prefix differs because setStyles uses the class of
    * the linking phrase's rep.
    */
   public void addLinkingPhraseAppearance(String id, String x, String y, String width, String height,
      String fillColor, String fillGradientColor, String font, String fontSize, String fontStyle,
      String labelColor, String labelGradientColor, String secondLabelGradientColor,
      String labelJustification, String borderColor, String borderGradientColor,
      String borderThickness, String secondBorderGradientColor, String autoSize,
      String gradientDirection, String borderStyle, String labelHidden)
   {
      setNodeAppearance(id, x, y, width, height, autoSize, new String[] { fillColor, font, fontSize,
         fontStyle, labelColor, labelJustification, borderColor, borderThickness });
   }

   /**
    * The connection is found through the map by its id; a missing id, entity or rep throws and is
    * rethrown as IllegalArgumentException. Values are picked by the first column of
    * CONNECTION_STYLES so they line up with its style keys.
    */
   private void setConnectionAppearance(Attributes a)
   {
      try
      {
         Entity c = _map.getEntityRef(new ObjectId(a.getValue("id")));
         String[] values = new String[CXLExporter.CONNECTION_STYLES.length];
         for (int i = 0; i < values.length; i++)
            values[i] = a.getValue(CXLExporter.CONNECTION_STYLES[i][0]);
         setStyles(c.getGraphicalRepRef(_gcmap.getId()), CXLExporter.CONNECTION_STYLES, values);
      }
      catch (Exception e)
      {
         throw new IllegalArgumentException("connection appearance " + a.getValue("id") + ": " + e);
      }
   }
}
