package nlk.indexer;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.resio.PrivServer;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.StopFilter;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;

import us.quadenia.util.Base64Encoder;

/**
 * A job that indexes one resource of the root folder (CMIndex.writeIndex): the resource's
 * information, and what it holds (the concepts and linking phrases of a map, the text of a text
 * file). With the setting index.propositions, each proposition of a map is a document of its own
 * too (cmProp:x, field1 to field3). It runs the notification handler, if any, once done.
 * <P>
 * Fields: rid, pid (the folder), sid (the server, ':' written 'a'), parents (every folder above),
 * the type of the resource as "&lt;type&gt;:x" (cmap, project, image, audio, movie, text, soup,
 * pdf, msword, alias, unknown), title, desc, keyword, creator, concepts, links, words (all the
 * text); stored only: mimeType, realMimeType, server, folderPath, author, thumbnail (base64),
 * readStatus ("public", or "hidden" when not everyone may read the folder).
 */
public class DocumentBuilder implements Runnable
{
	/** The index the documents go to; set by CMIndex.init. */
	public static String _indexFileName = null;

	/** Words left out of the field "words"; set by CMIndex.init. */
	public static String[] _stopWords = new String[0];

	/**
	 * @param readContent whether to index what the resource holds, or only its information
	 * @param withPropositions whether to index the propositions of a map (with index.propositions)
	 */
	public DocumentBuilder(String rid, boolean readContent, boolean withPropositions)
	{
		_rid = rid;
		_readContent = readContent;
		_withPropositions = withPropositions;
	}

	/**
	 * @param notificationHandler run once the resource is indexed
	 */
	public DocumentBuilder(String rid, Runnable notificationHandler)
	{
		this(rid, true, true);
		_notificationHandler = notificationHandler;
	}

	public DocumentBuilder(String rid)
	{
		this(rid, true, true);
	}

	public void run()
	{
		try
		{
			PrivServer ps = PrivServer.getPrivServer();
			ObjectId rid = new ObjectId(_rid);
			Vector path = ps.getResourceInfoPathToResource(ps.getRootFolderId(), rid);
			ResourceInfo ri = (ResourceInfo) path.lastElement();
			Vector docs = new Vector();
			Document doc = newDocument(ps, path);
			StringBuffer text = new StringBuffer();
			String type = typeField(ri.getResourceMIMETypeRef());
			doc.add(new Field(type, "x", Field.Store.NO, Field.Index.UN_TOKENIZED));
			addText(doc, "title", ri.getResourceName(), text);
			addText(doc, "desc", ri.getResourceDescription(), text);
			addText(doc, "creator", ri.getResourceCreator(), text);
			addStored(doc, "author", ri.getResourceAuthor());
			addStored(doc, "mimeType", ri.getResourceMIMETypeRef().toString());
			Object target = ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
			addStored(doc, "realMimeType", target != null ? target.toString() : null);

			for (Enumeration e = ri.getKeywords(); e != null && e.hasMoreElements(); )
				addText(doc, "keyword", (String) e.nextElement(), text);

			if (ri.getThumbnail() != null)
				addStored(doc, "thumbnail", base64(ri.getThumbnail()));

			if (_readContent && (type.equals("cmap") || type.equals("text")))
				addContent(ps, path, doc, text, docs);

			addWords(doc, text.toString());
			docs.insertElementAt(doc, 0);
			CMIndex.writeIndex(docs);
		}
		catch (Exception e)
		{
			logger.error("Can't index " + _rid + " into " + _indexFileName, e);
		}

		if (_notificationHandler != null)
			_notificationHandler.run();
	}

	/**
	 * Indexes what the resource holds: the concepts and linking phrases of a map, the text of a
	 * text file. A resource that can't be read is indexed without it.
	 */
	private void addContent(PrivServer ps, Vector path, Document doc, StringBuffer text, Vector docs)
	{
		try
		{
			Object content = ps.getResourceReader(new ObjectId(doc.get("pid")),
				new ObjectId(doc.get("rid"))).readResource();

			if (content instanceof ConceptMap)
			{
				ConceptMap map = (ConceptMap) content;

				for (Enumeration e = map.getConceptRefs(); e.hasMoreElements(); )
					addText(doc, "concepts", ((Concept) e.nextElement()).getLabel(), text);

				for (Enumeration e = map.getLinkingPhraseRefs(); e.hasMoreElements(); )
				{
					LinkingPhrase lp = (LinkingPhrase) e.nextElement();
					addText(doc, "links", lp.getLabel(), text);

					if (_withPropositions && CMIndex._indexProps)
						addPropositions(ps, path, lp, docs);
				}
			}
			else if (content instanceof byte[] && doc.get("mimeType").startsWith("text"))
				text.append(new String((byte[]) content).replaceAll("<[^>]*>", " ")).append(' ');
		}
		catch (Exception e)
		{
			logger.warn("Can't read " + _rid + " to index what it holds: " + e);
		}
	}

	/**
	 * A document with the ids and the place of the last resource of the path (from the root
	 * folder down).
	 */
	private static Document newDocument(PrivServer ps, Vector path)
	{
		Document doc = new Document();
		ResourceInfo ri = (ResourceInfo) path.lastElement();
		ResourceInfo folder = (ResourceInfo) path.get(Math.max(0, path.size() - 2));
		StringBuffer folderPath = new StringBuffer();
		doc.add(new Field("rid", ri.getResourceId().toString(), Field.Store.YES, Field.Index.UN_TOKENIZED));
		doc.add(new Field("pid", folder.getResourceId().toString(), Field.Store.YES, Field.Index.UN_TOKENIZED));
		doc.add(new Field("sid", ps.getServerIdStr().replace(':', 'a'), Field.Store.YES, Field.Index.UN_TOKENIZED));

		for (int i = 0; i < path.size() - 1; i++)
		{
			ResourceInfo parent = (ResourceInfo) path.get(i);
			doc.add(new Field("parents", parent.getResourceId().toString(), Field.Store.YES, Field.Index.UN_TOKENIZED));

			if (i > 0)
				folderPath.append('/').append(parent.getResourceName());
		}

		addStored(doc, "server", ps.getServerName());
		addStored(doc, "folderPath", folderPath.append('/').toString());
		doc.add(new Field("readStatus", CMIndex.masterAcl == null
			|| CMIndex.masterAcl.everyoneCanRead(folder.getResourceId()) ? "public" : "hidden",
			Field.Store.YES, Field.Index.UN_TOKENIZED));

		return doc;
	}

	/**
	 * A document for each proposition of the linking phrase: a concept that leads to it, the
	 * phrase, a concept it leads to.
	 */
	private static void addPropositions(PrivServer ps, Vector path, LinkingPhrase lp, Vector docs)
		throws java.io.IOException
	{
		for (Enumeration in = lp.getIncomingConnectionRefs(); in.hasMoreElements(); )
		{
			Node from = ((Connection) in.nextElement()).getFirstNodeRef();

			for (Enumeration out = lp.getOutgoingConnectionRefs(); out.hasMoreElements(); )
			{
				Node to = ((Connection) out.nextElement()).getSecondNodeRef();
				Document doc = newDocument(ps, path);
				StringBuffer text = new StringBuffer();
				ResourceInfo map = (ResourceInfo) path.lastElement();
				doc.add(new Field("cmProp", "x", Field.Store.YES, Field.Index.UN_TOKENIZED));
				addText(doc, "title", map.getResourceName(), new StringBuffer());
				addStored(doc, "mimeType", map.getResourceMIMETypeRef().toString());
				addStored(doc, "field1", from.getLabel());
				addStored(doc, "field2", lp.getLabel());
				addStored(doc, "field3", to.getLabel());
				addText(doc, "proposition", from.getLabel() + " " + lp.getLabel() + " " + to.getLabel(), text);
				addWords(doc, text.toString());
				docs.add(doc);
			}
		}
	}

	private static void addText(Document doc, String field, String value, StringBuffer text)
	{
		if (value != null && value.length() > 0)
		{
			doc.add(new Field(field, value, Field.Store.YES, Field.Index.TOKENIZED));
			text.append(value).append(' ');
		}
	}

	private static void addStored(Document doc, String field, String value)
	{
		if (value != null)
			doc.add(new Field(field, value, Field.Store.YES, Field.Index.NO));
	}

	/**
	 * The field "words": the words of the text without the stop words.
	 */
	private static void addWords(Document doc, String text) throws java.io.IOException
	{
		StringBuffer words = new StringBuffer();
		TokenStream ts = new StopFilter(
			new CMapAnalyzer().tokenStream("words", new StringReader(text)), _stopWords);

		for (Token t = ts.next(); t != null; t = ts.next())
			words.append(t.term()).append(' ');

		doc.add(new Field("words", words.toString(), Field.Store.NO, Field.Index.TOKENIZED));
	}

	/**
	 * The field that marks a resource of this type.
	 */
	static String typeField(MIMEType mt)
	{
		String major = mt.getMajorType();
		String minor = mt.getMinorType();

		if (major.equals("x-cmap"))
			return "cmap";
		if (major.equals("x-nlk-project"))
			return "project";
		if (major.equals("x-nlk-alias"))
			return "alias";
		if (major.equals("x-soup"))
			return "soup";
		if (major.equals("x-tpl"))
			return "template";
		if (major.equals("image") || major.equals("audio") || major.equals("text"))
			return major;
		if (major.equals("video"))
			return "movie";
		if (minor.equals("pdf") || minor.equals("msword"))
			return minor;

		return "unknown";
	}

	private static String base64(byte[] data) throws java.io.IOException
	{
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		new Base64Encoder(new java.io.ByteArrayInputStream(data), out).process();

		return out.toString();
	}

	private static final Logger logger = Logger.getLogger(DocumentBuilder.class);

	private String _rid;
	private boolean _readContent;
	private boolean _withPropositions;
	private Runnable _notificationHandler = null;
}
