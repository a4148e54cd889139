/*
 * Turns a ConceptMap and its ResourceInfo into CXL text by driving a SAX ContentHandler whose
 * XMLSerializer writes into a StringWriter. getEncodedMap writes the metadata and the map's
 * properties, then the model lists of concepts, linking phrases and connections; while writing
 * them it collects each entity's graphical representation in the selected GraphicalConceptMap, so
 * the appearance lists that follow come out in the same order. A single AttributesImpl is handed
 * to every writer and cleared before each element, so no writer may rely on what it held before a
 * call. NODE_STYLES and CONNECTION_STYLES are shared with CXLImporter, which maps the same
 * attribute names back to the same style keys.
 */
package nlk.xml;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.BaseStorableObject;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.ExtColor;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes maps and resource metadata as CXL, the XML form of a cmap, which
 * CXLImporter reads back:
 * <pre>
 * &lt;cmap&gt;
 *   &lt;res-meta&gt;&lt;id/&gt;&lt;name/&gt;&lt;description/&gt;&lt;owner/&gt;&lt;creator/&gt;&lt;author/&gt;&lt;mime-type/&gt;
 *     &lt;created/&gt;&lt;modified/&gt;&lt;size/&gt;&lt;keyword/&gt;...&lt;/res-meta&gt;
 *   &lt;map id width height&gt;
 *     &lt;property key value|object/&gt;...
 *     &lt;concept-list&gt;&lt;concept id label&gt;&lt;property/&gt;...&lt;/concept&gt;...&lt;/concept-list&gt;
 *     &lt;linking-phrase-list&gt;&lt;linking-phrase id label/&gt;...&lt;/linking-phrase-list&gt;
 *     &lt;connection-list&gt;&lt;connection id from-id to-id/&gt;...&lt;/connection-list&gt;
 *     &lt;concept-appearance-list&gt;&lt;concept-appearance id x y width height fill-color font
 *       font-size font-style label-color label-justification border-color border-thickness
 *       auto-size/&gt;...&lt;/concept-appearance-list&gt;
 *     &lt;linking-phrase-appearance-list&gt;...&lt;/linking-phrase-appearance-list&gt;
 *     &lt;connection-appearance-list&gt;&lt;connection-appearance id line-color line-thickness
 *       line-style direction/&gt;...&lt;/connection-appearance-list&gt;
 *   &lt;/map&gt;
 * &lt;/cmap&gt;
 * </pre>
 * Ids are those of the objects; x and y are the centers of the nodes; colors
 * are "red,green,blue,alpha", alpha 0 for a transparent color. A property is
 * an attribute of the map or of a node: a string value, or any other
 * serializable value as the base64 of its serialized form (object).
 */
public class CXLExporter
{
   /** The styles of a node class, by the names of their attributes. */
   static final String[][] NODE_STYLES = {
      { "fill-color", "background.color" }, { "font", "text.font.name" },
      { "font-size", "text.font.size" }, { "font-style", "text.font.style" },
      { "label-color", "text.color" }, { "label-justification", "text.horizontal_alignment" },
      { "border-color", "line.color" }, { "border-thickness", "line.thickness" } };
   /** The styles of a connection, by the names of their attributes. */
   static final String[][] CONNECTION_STYLES = {
      { "line-color", "line.color" }, { "line-thickness", "line.thickness" },
      { "line-style", "line.style" }, { "direction", "direction" } };

   /**
    * The CXL document of cmap: its metadata (where it has a ResourceInfo) and the
    * map as it looks in its selected GraphicalConceptMap.
    */
   public static String getEncodedMap(ConceptMap cmap)
   {
      // Any failure, SAX or other, is rethrown as an IllegalStateException carrying only the
      // cause's text.
      try
      {
         StringWriter out = new StringWriter();
         // This handler and attrs are shared by all the writers below, each of which clears attrs
         // before use.
         ContentHandler h = newHandler(out);
         AttributesImpl attrs = new AttributesImpl();
         // Can be null when no graphical rep is selected; then width and height are left out,
         // graphicalRep returns null for every entity and the three appearance lists are written
         // empty.
         GraphicalConceptMap gcmap = (GraphicalConceptMap) cmap.getSelectedGraphicalRepRef();
         h.startDocument();
         h.startElement("", "cmap", "", attrs);
         // The res-meta element appears only when the map has a ResourceInfo; otherwise cmap holds
         // just the map element.
         if (cmap.getResourceInfoRef() != null)
            writeMetadata(h, attrs, cmap.getResourceInfoRef());
         // Cleared because writeMetadata leaves its last attributes in attrs.
         attrs.clear();
         attrs.addAttribute("", "id", "", "CDATA", cmap.getId().toString());
         if (gcmap != null)
         {
            attrs.addAttribute("", "width", "", "CDATA", String.valueOf(gcmap.getCanvasWidth()));
            attrs.addAttribute("", "height", "", "CDATA", String.valueOf(gcmap.getCanvasHeight()));
         }
         h.startElement("", "map", "", attrs);
         // Properties come right after the map start tag because CXLImporter's startMap makes the
         // map the target of the property elements that follow it.
         writeProperties(h, attrs, cmap);
         Vector concepts = new Vector();
         Vector linkingPhrases = new Vector();
         // writeConnectionList finds its output Vector under the key "GCons"; gcons is filled
         // through that entry.
         Hashtable oddMappers = new Hashtable();
         Vector gcons = new Vector();
         oddMappers.put("GCons", gcons);
         // concepts and linkingPhrases are filled as a side effect, so the appearance lists can
         // only be written after these calls, and the node lists must precede the connection list
         // because the importer resolves from-id and to-id against nodes already read.
         writeNodeList(h, attrs, "concept", gcmap, cmap.getConceptRefs(), oddMappers, concepts);
         writeNodeList(h, attrs, "linking-phrase", gcmap, cmap.getLinkingPhraseRefs(), oddMappers, linkingPhrases);
         writeConnectionList(h, attrs, gcmap, cmap.getConnectionRefs(), oddMappers);
         writeGraphicalNodeList(h, attrs, "concept", concepts.elements(), oddMappers);
         writeGraphicalNodeList(h, attrs, "linking-phrase", linkingPhrases.elements(), oddMappers);
         // Connection appearances follow the order of the connection list.
         writeGraphicalConnectionList(h, attrs, gcons.elements());
         h.endElement("", "map", "");
         h.endElement("", "cmap", "");
         h.endDocument();
         // Read only after endDocument, when the document is complete.
         return out.toString();
      }
      catch (Exception e)
      {
         throw new IllegalStateException("can't encode the map: " + e);
      }
   }

   /**
    * The metadata of a resource as a res-meta document; an empty one for null (a file that the
    * project holds no ResourceInfo for).
    */
   public static String doEncodeMetadata(ResourceInfo ri)
   {
      // The root element here is res-meta itself, with no cmap around it; for null ri the result
      // is an empty res-meta element.
      try
      {
         StringWriter out = new StringWriter();
         ContentHandler h = newHandler(out);
         h.startDocument();
         writeMetadata(h, new AttributesImpl(), ri);
         h.endDocument();
         return out.toString();
      }
      catch (Exception e)
      {
         throw new IllegalStateException("can't encode the metadata: " + e);
      }
   }

   /**
    * Indenting is on with one space per level; the declaration names UTF-8, although the text is
    * returned as a String that the caller encodes.
    */
   private static ContentHandler newHandler(StringWriter out) throws IOException
   {
      OutputFormat format = new OutputFormat("XML", "UTF-8", true);
      format.setIndenting(true);
      format.setIndent(1);
      return new XMLSerializer(out, format).asContentHandler();
   }

   /**
    * Writes one element whose content is value.toString(), e.g. a Long 1024 becomes the text
    * "1024"; a null value writes nothing, which is how optional metadata fields drop out.
    */
   private static void writeText(ContentHandler h, AttributesImpl attrs, String name, Object value)
      throws SAXException
   {
      if (value == null)
         return;
      String s = value.toString();
      attrs.clear();
      h.startElement("", name, "", attrs);
      h.characters(s.toCharArray(), 0, s.length());
      h.endElement("", name, "");
   }

   /**
    * Dates are written as their getTime() millisecond counts, which CXLImporter parses back with
    * Long.parseLong into an ExtDate; size is always written, even when 0.
    */
   static void writeMetadata(ContentHandler h, AttributesImpl attrs, ResourceInfo ri) throws SAXException
   {
      attrs.clear();
      h.startElement("", "res-meta", "", attrs);
      if (ri == null)
      {
         h.endElement("", "res-meta", "");
         return;
      }
      writeText(h, attrs, "id", ri.getResourceId());
      writeText(h, attrs, "name", ri.getResourceName());
      writeText(h, attrs, "description", ri.getResourceDescription());
      writeText(h, attrs, "owner", ri.getResourceOwner());
      writeText(h, attrs, "creator", ri.getResourceCreator());
      writeText(h, attrs, "author", ri.getResourceAuthor());
      // Written via toString of the MIME type; the importer rebuilds it with new MIMEType(String).
      writeText(h, attrs, "mime-type", ri.getResourceMIMETypeRef());
      if (ri.getTimeResourceAddedRef() != null)
         writeText(h, attrs, "created", new Long(ri.getTimeResourceAddedRef().getTime()));
      if (ri.getTimeResourceModifiedRef() != null)
         writeText(h, attrs, "modified", new Long(ri.getTimeResourceModifiedRef().getTime()));
      writeText(h, attrs, "size", new Long(ri.getResourceSize()));
      // One keyword element per keyword, in enumeration order; the importer collects them in that
      // order.
      for (Enumeration e = ri.getKeywords(); e.hasMoreElements();)
         writeText(h, attrs, "keyword", e.nextElement());
      h.endElement("", "res-meta", "");
   }

   /**
    * Writes the attributes of o that are strings or serializable.
    */
   static void writeProperties(ContentHandler h, AttributesImpl attrs, BaseStorableObject o)
      throws SAXException
   {
      // Each attribute becomes one property element; a value that is neither a String nor
      // Serializable, or whose serialization throws, is skipped without a trace.
      for (Enumeration e = o.getKeys(); e.hasMoreElements();)
      {
         String key = (String) e.nextElement();
         Object value = o.get(key);
         attrs.clear();
         attrs.addAttribute("", "key", "", "CDATA", key);
         // String is tested first because a String is also Serializable; this keeps plain strings
         // as readable text in value rather than base64 in object.
         if (value instanceof String)
            attrs.addAttribute("", "value", "", "CDATA", (String) value);
         else if (value instanceof Serializable)
         {
            try
            {
               ByteArrayOutputStream bytes = new ByteArrayOutputStream();
               ObjectOutputStream out = new ObjectOutputStream(bytes);
               // Java serialization of the whole object graph; the importer reads it back through
               // an ObjectInputStream with a class filter.
               out.writeObject(value);
               out.close();
               attrs.addAttribute("", "object", "", "CDATA",
                  Base64.getEncoder().encodeToString(bytes.toByteArray()));
            }
            catch (IOException notSerializable)
            {
               // A NotSerializableException from a nested field is an IOException, so such a
               // property is dropped rather than failing the whole map.
               continue;
            }
         }
         else
            continue;
         // A property is an empty element that carries everything in its attributes.
         h.startElement("", "property", "", attrs);
         h.endElement("", "property", "");
      }
   }

   /**
    * Writes a "type-list" of the nodes with their attributes, and adds their
    * graphical nodes in gcmap to graphicalNodes.
    */
   public static void writeNodeList(ContentHandler h, AttributesImpl attrs, String type,
      GraphicalConceptMap gcmap, Enumeration nodes, Hashtable oddMappers, Vector graphicalNodes)
      throws SAXException
   {
      // Element names come from type, e.g. "concept" gives concept-list and concept. Properties
      // are nested inside each node element so the importer attaches them to that node, and
      // graphicalNodes receives reps in node order.
      attrs.clear();
      h.startElement("", type + "-list", "", attrs);
      while (nodes.hasMoreElements())
      {
         Node n = (Node) nodes.nextElement();
         attrs.clear();
         attrs.addAttribute("", "id", "", "CDATA", n.getId().toString());
         attrs.addAttribute("", "label", "", "CDATA", n.getLabel());
         h.startElement("", type, "", attrs);
         writeProperties(h, attrs, n);
         h.endElement("", type, "");
         // A node with no rep in gcmap still appears in the model list but gets no appearance
         // entry.
         GraphicalEntity gn = graphicalRep(n, gcmap);
         if (gn != null)
            graphicalNodes.addElement(gn);
      }
      h.endElement("", type + "-list", "");
   }

   /**
    * Returns null when gcmap is null and also when the cast to Entity or the lookup throws, so a
    * missing rep never stops the export.
    */
   private static GraphicalEntity graphicalRep(BaseStorableObject o, GraphicalConceptMap gcmap)
   {
      try
      {
         return gcmap == null ? null : ((nlk.base.Entity) o).getGraphicalRepRef(gcmap.getId());
      }
      catch (Exception notInThisMap)
      {
         return null;
      }
   }

   /**
    * Writes the connection-list, and adds the graphical connections in gcmap to
    * the Vector "GCons" of oddMappers.
    */
   public static void writeConnectionList(ContentHandler h, AttributesImpl attrs,
      GraphicalConceptMap gcmap, Enumeration connections, Hashtable oddMappers) throws SAXException
   {
      // from-id and to-id are the ids of the end nodes, which the importer looks up among the
      // nodes it has already built.
      attrs.clear();
      h.startElement("", "connection-list", "", attrs);
      // If oddMappers has no "GCons" Vector, connections are still written but their reps are not
      // collected.
      Vector gcons = (Vector) oddMappers.get("GCons");
      while (connections.hasMoreElements())
      {
         Connection c = (Connection) connections.nextElement();
         attrs.clear();
         attrs.addAttribute("", "id", "", "CDATA", c.getId().toString());
         attrs.addAttribute("", "from-id", "", "CDATA", c.getFirstNodeRef().getId().toString());
         attrs.addAttribute("", "to-id", "", "CDATA", c.getSecondNodeRef().getId().toString());
         h.startElement("", "connection", "", attrs);
         h.endElement("", "connection", "");
         GraphicalEntity gc = graphicalRep(c, gcmap);
         if (gc != null && gcons != null)
            gcons.addElement(gc);
      }
      h.endElement("", "connection-list", "");
   }

   /**
    * Non-colors are written by toString, e.g. Integer 2 gives "2". A Color gives "r,g,b,a"; a
    * transparent ExtColor writes alpha 0, e.g. transparent white "255,255,255,0", and
    * CXLImporter.decode turns alpha 0 back into alpha 255 with the transparent flag set.
    */
   private static String encode(Object value)
   {
      if (!(value instanceof Color))
         return value.toString();
      Color c = (Color) value;
      boolean transparent = value instanceof ExtColor && ((ExtColor) value).isTransparent();
      return c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "," + (transparent ? 0 : c.getAlpha());
   }

   /**
    * Adds to attrs the styles of ge that its style sheet (or its parents) set.
    */
   private static void addStyles(AttributesImpl attrs, GraphicalEntity ge, String[][] styles)
   {
      // Style keys are prefixed by the runtime class name in lower case, e.g. class
      // nlk.base.GraphicalConcept gives "nlk.base.graphicalconcept.", so key
      // "nlk.base.graphicalconcept.background.color"; CXLImporter.setStyles builds the same
      // prefix.
      String prefix = ge.getClass().getName().toLowerCase() + ".";
      StyleSheet ss = ge.getStyleSheet();
      for (int i = 0; i < styles.length; i++)
      {
         // Only a style some sheet in the chain actually holds yields an attribute; the others are
         // left out, and the importer skips missing attributes.
         StyleSheet holder = ss == null ? null : ss.getStyleSheetContainingKey(prefix + styles[i][1]);
         if (holder != null)
            attrs.addAttribute("", styles[i][0], "", "CDATA", encode(holder.get(prefix + styles[i][1])));
      }
   }

   /**
    * Writes the "type-appearance-list" of the graphical nodes: where they are,
    * how big, and the styles they set.
    */
   public static void writeGraphicalNodeList(ContentHandler h, AttributesImpl attrs, String type,
      Enumeration graphicalNodes, Hashtable oddMappers) throws SAXException
   {
      // One fresh DrawingContext serves both the bounds measurement and the width style lookup for
      // every node.
      DrawingContext context = new DrawingContext();
      attrs.clear();
      h.startElement("", type + "-appearance-list", "", attrs);
      while (graphicalNodes.hasMoreElements())
      {
         GraphicalNode gn = (GraphicalNode) graphicalNodes.nextElement();
         // x and y come from the node itself, width and height from its drawn bounds in this
         // context.
         Rectangle bounds = gn.getBounds(context);
         attrs.clear();
         attrs.addAttribute("", "id", "", "CDATA", gn.getNodeRef().getId().toString());
         attrs.addAttribute("", "x", "", "CDATA", String.valueOf(gn.getX()));
         attrs.addAttribute("", "y", "", "CDATA", String.valueOf(gn.getY()));
         attrs.addAttribute("", "width", "", "CDATA", String.valueOf(bounds.width));
         attrs.addAttribute("", "height", "", "CDATA", String.valueOf(bounds.height));
         // The node counts as fixed-size only when its width style is a positive Integer, e.g. 120
         // gives auto-size "false", while no width or 0 gives "true"; the importer keeps width and
         // height as styles only for "false".
         Object width = context.get(gn.getClass().getName().toLowerCase() + ".width", gn.getStyleSheet());
         boolean fixed = width instanceof Integer && ((Integer) width).intValue() > 0;
         attrs.addAttribute("", "auto-size", "", "CDATA", String.valueOf(!fixed));
         addStyles(attrs, gn, NODE_STYLES);
         h.startElement("", type + "-appearance", "", attrs);
         h.endElement("", type + "-appearance", "");
      }
      h.endElement("", type + "-appearance-list", "");
   }

   /**
    * The id written is the model connection's id, which the importer resolves with getEntityRef to
    * reach the rep.
    */
   private static void writeGraphicalConnectionList(ContentHandler h, AttributesImpl attrs,
      Enumeration graphicalConnections) throws SAXException
   {
      attrs.clear();
      h.startElement("", "connection-appearance-list", "", attrs);
      while (graphicalConnections.hasMoreElements())
      {
         GraphicalConnection gc = (GraphicalConnection) graphicalConnections.nextElement();
         attrs.clear();
         attrs.addAttribute("", "id", "", "CDATA", gc.getConnectionRef().getId().toString());
         addStyles(attrs, gc, CONNECTION_STYLES);
         h.startElement("", "connection-appearance", "", attrs);
         h.endElement("", "connection-appearance", "");
      }
      h.endElement("", "connection-appearance-list", "");
   }
}
