package nlk.indexer.cbr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

import nlk.base.ObjectId;

/**
 * <P>A container class for a concept and all its associated <i>condensed</i> information
 */
public class ConceptEntry implements Serializable
{
	//--------------------------------------------------------------------------
	//
	//	Constructors
	//
	//--------------------------------------------------------------------------
	
	public ConceptEntry(	ObjectId conceptId, 
							String conceptLabel,
							ObjectId serverId, 
							ObjectId projectId, 
							ObjectId resourceId,
							HashSet outLinks,
							HashSet inLinks,
							HashSet resourceGroups ) {
		// The link and group sets are kept by reference, not copied.
		_conceptId = conceptId;
		_conceptLabel = conceptLabel;
		_serverId = serverId;
		_projectId = projectId;
		_resourceId = resourceId;
		_outLinks = outLinks;
		_inLinks = inLinks;
		_resourceGroups = resourceGroups;
	}
	
	
	//--------------------------------------------------------------------------
	//
	//	Methods
	//
	//--------------------------------------------------------------------------

	/**
	 *	<P>Writes the concept label to <i>conceptWriter</i>, and for each out-link its linking phrase to
	 *	<i>linkingPhraseWriter</i> and a triple of the form <tt>[concept] phrase [concept]</tt> to <i>triplesWriter</i>.
	 */
	public void dump(BufferedWriter conceptWriter, BufferedWriter linkingPhraseWriter, BufferedWriter triplesWriter) throws IOException
	{
		// Writes one line per concept. Each out-link adds one phrase line and one triple line, so
		// the phrase file may repeat phrases.
		conceptWriter.write(new StringBuffer().append(_conceptLabel).toString() + "\n");
		for (Iterator i = _outLinks.iterator(); i.hasNext(); ) {
			// Out-links must hold LinkAndConcept objects, or this cast throws ClassCastException.
			// None of the writers are flushed or closed here.
			LinkAndConcept lc = (LinkAndConcept)i.next();
			linkingPhraseWriter.write( new StringBuffer().append( lc.getLinkingPhraseLabel() ).append("\n").toString() );
			triplesWriter.write(
			new StringBuffer()
			.append("[")
			.append(_conceptLabel)
			.append("] ")
			.append(lc.getLinkingPhraseLabel())
			.append(" [")
			.append(lc.getConceptLabel())
			.append("]\n")
			.toString());
		}
	}




	//--------------------------------------------------------------------------
	//
	//	Getters and Setters
	//
	//--------------------------------------------------------------------------

	public ObjectId getConceptId() { return _conceptId; }

	public ObjectId getProjectId() { return _projectId; }
	
	public ObjectId getServerId() { return _serverId; }

	public ObjectId getResourceId() { return _resourceId; }

	public String getConceptLabel() { return _conceptLabel; }

	public HashSet getOutLinks() { return _outLinks; }
	
	public HashSet getInLinks() { return _inLinks; }
	
	public HashSet getResourceGroups() { return _resourceGroups; }
	
	
	//--------------------------------------------------------------------------
	//
	//	Static Methods
	//
	//--------------------------------------------------------------------------

	/**
	 * <P>Generate a set of keywords by extracting all terms from <i>text</i> which are not refered to in the stop-word file.
	 * All keywords are stored as (String) in a HashSet (as lower-case).  Keywords are alphabetic only, of length > 1.
	 *
	 * @param text The text from which the keywords are to be extracted.
	 * @return A HashSet of keyword terms (String)
	 */
	public static HashSet getKeywords( String text )
	{
		// The stop list is loaded on first use. After init, _stopwords is never null, even if
		// loading failed, so a missing file is not retried.
		if (null == _stopwords)
			init();
		
		HashSet words = new HashSet(10);
		
		// Apostrophes and hyphens split words: "don't" gives "don" and "t", and "t" is then
		// dropped by the length rule. The underscore is not a delimiter.
		StringTokenizer st = new StringTokenizer( text, " \\;,[]()<>{}-=?.\"!/\r\n'*:@\t+#%$^&~", false );	
		
		while (st.hasMoreElements()) {
			String word = (String)st.nextToken();
			if (isKeyword(word)) {
				// Lower-casing means each word is kept once regardless of case.
				words.add( word.toLowerCase() );
			}
		}
		return words;
	}

	/**
	 *	<P>Load the stopword stop file into the HashTable <i>_stopwords</i>, so that isKeyword may make o(1) stopword look-up.
	 */
	private static void init(){
		// The table is assigned before loading, so a missing or unreadable file leaves it empty
		// and every term passes the stop-word check.
		_stopwords = new Hashtable(100);

		// The file name is resolved relative to this class's package.
		URL stopwords = ConceptEntry.class.getResource(STOPWORDS);
		if (null == stopwords) {
			System.err.println("Missing stop list file '"+STOPWORDS+"'");
			return;
		}
		try {		
			InputStreamReader reader = new InputStreamReader(stopwords.openStream());
			BufferedReader f = new BufferedReader( reader );
			
			String word;
			while ( (word=f.readLine()) != null )
				_stopwords.put( word.trim(), "" );
			
			f.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 *	<P>A term is a keyword if it is longer than one character, not a stopword and contains no digits.
	 */
	private static boolean isKeyword( String str )
	{
		// StringTokenizer never returns empty tokens, so only length 1 needs rejecting here.
		if (1 == str.length())
			return false;

		if (_stopwords.containsKey(str.toLowerCase()))
			return false;
		
		if (!isAlphabetic(str))
			return false;
		
		return true;
	}

	
	private static boolean isAlphabetic(String str)
	{
		// Rejects digits only. Underscores and other letters pass, and an empty string returns
		// true.
		int l = str.length();
		for (int i=0; i<l; i++)
			if (Character.isDigit(str.charAt(i)))
				return false;
		return true;
	}

	//--------------------------------------------------------------------------
	//
	//	Protected Variables
	//
	//--------------------------------------------------------------------------
	
	protected String _conceptLabel;
	protected ObjectId _conceptId;
	protected ObjectId _serverId;
	protected ObjectId _projectId;
	protected ObjectId _resourceId;
	protected HashSet _outLinks;
	protected HashSet _inLinks;
	protected HashSet _resourceGroups;
	
	//--------------------------------------------------------------------------
	//
	//	Private Variables
	//
	//--------------------------------------------------------------------------	
	
	/**
	 * <P>The location of the stop word file.
	 */
	private static final String STOPWORDS = "stopwords.txt";
	
	/**
	 * <P>The set of stop-words, the object being a no-op and thus generally thrown away.
	 */
	private static Hashtable _stopwords;
	
}
