package nlk.indexer;

import java.util.Stack;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.PhraseQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.WildcardQuery;

/**
 * Builds a Lucene query from a user query string, turning plain terms into wildcard queries unless
 * the field or the settings forbid it.
 */
public class CMQueryWildcardParser extends CMQueryParser
{
	private Logger logger = Logger.getLogger(CMQuery.class);

	private boolean _allowWildcards;
	private boolean _allowShortWildcards;
	private int _minWildcardLength;
	/**
	 * Most leaf clauses a wildcarded query may have before it is rebuilt without wildcards.
	 */
	private static final int MAXCLAUSES = 10;

	/**
	 * Field names are matched exactly and case-sensitively.
	 */
	private static final String[] _noWildFields = { "addtime", "alias",
			"audio", "cmap", "created", "discussionThread", "html", "iAddTime",
			"image", "modified", "mom", "movie", "msword", "ontologyType",
			"pdf", "pid", "plain", "project", "resourceNotUsed",
			"resourceUsed", "rid", "sid", "soup", "sourceOntology",
			"specializedTemplate", "styleSheet", "styleSheetGroup", "template",
			"text", "unknown", "url", "usesResource", "xml" };

	public CMQueryWildcardParser()
	{
		// By default, wildcards are allowed, short terms are padded, and terms longer than 4
		// characters get wildcards on both sides.
		this(true, true, 4);
	}

	public CMQueryWildcardParser(boolean allowWildcards,
			boolean allowShortWildcardsWithPadding, int minWildcardLength)
	{
		_allowWildcards = allowWildcards;
		_allowShortWildcards = allowShortWildcardsWithPadding;
		_minWildcardLength = minWildcardLength;
	}
	public Query parse(String query)
	{
		return parse(query, _allowWildcards, _allowShortWildcards,
				_minWildcardLength);
	}

	public void setAllowWildcards(boolean wild)
	{
		_allowWildcards = wild;
	}

	public boolean getAllowWildcards()
	{
		return _allowWildcards;
	}

	public void setAllowShortWildcards(boolean shortWilds)
	{
		_allowShortWildcards = shortWilds;
	}

	public boolean getAllowShortWildcards()
	{
		return _allowShortWildcards;
	}

	public void setMinWildcardLength(int minLength)
	{
		_minWildcardLength = minLength;
	}

	public int getMinWildcardLength()
	{
		return _minWildcardLength;
	}

	/**
	 * The method accepts a normal boolean query and parses it into a
	 * BooleanQuery. Each term in the query becomes a clause in the query. A
	 * clause uses either wildcards or the plain word. If a quoted term
	 * contains spaces then the term becomes a PhraseQuery.
	 * 
	 * The query can be any of the following query forms:
	 * 
	 * term1 "A phrase" field1:term2 +term5 -term6 +field2:"hello there vato"
	 * (term1 term2 term4) (field2:"hello vato" term5) +(term1 term2)
	 * 
	 * A query of the form +("phrase") without spaces is returned as parsed
	 * by the Lucene QueryParser.
	 * 
	 * Wildcards are not used if they are not allowed or if the field is one of:
	 * addtime, alias, audio, cmap, created,
	 * discussionThread, html, iAddTime, image, modified, mom, movie, msword,
	 * ontologyType, pdf, pid, plain, project, resourceNotUsed, resourceUsed,
	 * rid, sid, soup, sourceOntology, specializedTemplate, styleSheet,
	 * styleSheetGroup, template, text, unknown, url, usesResource, xml
	 * 
	 * If the wildcarded query has more than MAXCLAUSES leaf clauses, it is
	 * parsed again without wildcards.
	 * 
	 * @param queryString -
	 *            the query to parse
	 * @return - a query, or null if parsing failed
	 *  
	 */
	private Query parse(String queryString, boolean allowWildcards,
			boolean allowShortWildcardsWithPadding, int minWildcardLength)
	{
		// Any exception during parsing is logged and turned into a null result.
		try
		{
			System.out.println("\n\nSearching with string " + queryString);
			boolean wholeQuotedPhrase = false;
			// A query such as +("cell") has no space, so it is kept exactly as the Lucene
			// QueryParser parsed it.
			if (queryString.startsWith("+(\"") && queryString.endsWith("\")")
					&& queryString.indexOf(" ") < 0)
				wholeQuotedPhrase = true;

			CMapAnalyzer analyzer = new CMapAnalyzer();
			Query query = new QueryParser("words", analyzer)
					.parse(queryString);

			// Passing a field name that no term uses makes toString print every term with its
			// field prefix, e.g. words:cell, which the token loop below splits at the colon.
			StringBuffer buf = new StringBuffer(query.toString("conceptsXXX"));

			// When no clause targets words or cmProp, a prohibited cmProp:x clause is appended
			// before re-tokenizing.
			if (buf.indexOf("words:") < 0 && buf.indexOf("cmProp:") < 0)
			{
				buf = buf.append(" -cmProp:x");
			}
			// strip any backslashes out
			int backslash = buf.indexOf("\\");
			while (backslash > 0)
			{
				buf.deleteCharAt(backslash);
				backslash = buf.indexOf("\\");
			}
			// convert the string buffer to string
			String cleanedQueryString = buf.toString();

			Stack bqStack = new Stack();
			Stack permStack = new Stack();

			boolean isGrouped = false;
			boolean inQuotes = false;

			boolean isReq = false;
			boolean isPro = false;

			Query q;
			if (!wholeQuotedPhrase)
			{
				q = new BooleanQuery();
				// Delimiters are returned as tokens so that parentheses, spaces and quotes drive
				// the state machine.
				StringTokenizer tok = new StringTokenizer(cleanedQueryString,
						"() \"", true);

				String value = "";
				String propName = "";
				boolean isReqField = false;
				boolean isProField = false;

				boolean addCompoundQuery = false;
				while (tok.hasMoreTokens())
				{
					String token = tok.nextToken();
					if (token.equals("("))
					{
						// Each group saves the +/- state that preceded its opening parenthesis, so
						// the group is added with that occurrence when it closes.
						isGrouped = true;
						bqStack.push(new BooleanQuery());
						permStack.push(new PermissionPair(isReq, isPro));
						isReq = false;
						isPro = false;
						addCompoundQuery = false;
					}
					else if (token.equals(")"))
					{
						// A closed group is attached to its enclosing group if there is one,
						// otherwise to the top-level query.
						BooleanQuery bq = (BooleanQuery) bqStack.pop();
						BooleanClause.Occur p = getBooleanOccur((PermissionPair) permStack
								.pop());
						if (bqStack.empty())
						{
							((BooleanQuery) q).add(bq, p);
						}
						else
						{
							BooleanQuery bq2 = (BooleanQuery) bqStack.pop();
							bq2.add(bq, p);
							bqStack.push(bq2);
						}
						addCompoundQuery = false;
						isReq = false;
						isPro = false;
						isGrouped = !bqStack.empty();
					}
					else if (token.equals("\"") || inQuotes)
					{
						// if it is a double-quote, toggle the quotation mode
						if (token.equals("\""))
						{
							if (inQuotes) // changing to not in quotation mode
							{
								inQuotes = false;
								addCompoundQuery = true;
							}
							else
							{
								inQuotes = true;
								addCompoundQuery = false;
							}
						}
						// Inside quotes every token, including spaces and the quote characters,
						// accumulates into value, e.g. "cell cycle" with its quotes.
						value += token;
					}
					else if (token.equals(" "))
					{
						addCompoundQuery = false;
					}
					else if (token.equals("+"))
					{
						isReq = true;
						isPro = false;
						addCompoundQuery = false;
					}
					else if (token.equals("-"))
					{
						isReq = false;
						isPro = true;
						addCompoundQuery = false;
					}
					else
					{
						// A token is split at its first colon: "title:cell" gives field title,
						// "title:" gives an empty value, and no colon means the words field.
						int loc = token.indexOf(":");
						if (loc >= 0 && loc < token.length() - 1)
						{
							propName = token.substring(0, loc);
							value = token.substring(loc + 1);
						}
						else if (loc == (token.length() - 1))
						{
							propName = token.substring(0, loc);
							value = "";
						}
						else
						{
							propName = "words";
							value = token;
						}

						// A leading + or - on the field name sets MUST or MUST_NOT for this term.
						if (propName.charAt(0) == '+')
						{
							isReqField = true;
							isProField = false;
							propName = propName.substring(1, propName.length());
						}
						else if (propName.charAt(0) == '-')
						{
							isReqField = false;
							isProField = true;
							propName = propName.substring(1, propName.length());
						}
						else
						{
							isReqField = false;
							isProField = false;
						}
						addCompoundQuery = true;
					}

					// A clause is built only once a term or a closing quote is complete and its
					// value is not empty.
					if (addCompoundQuery && !value.equals("") && !inQuotes)
					{
						Query qCompound;
						// A quoted value with a space becomes a PhraseQuery over its words;
						// without a space it becomes a single exact term.
						if (value.charAt(0) == '"' || quotedString(queryString, value))
						{
							if (value.indexOf(" ") > 0)
							{
								qCompound = new PhraseQuery();
								StringTokenizer toki = new StringTokenizer(
										value, " \"", false);
								while (toki.hasMoreTokens())
								{
									String tempTerm = toki.nextToken();
									((PhraseQuery) qCompound).add(new Term(
											propName, tempTerm));
								}
							}
							else
							{
								qCompound = new TermQuery(new Term(propName,
										value));
							}
						}
						else
						{
							// A bare term has field words, so its + or - prefix is still on the
							// value and is stripped here.
							if (value.startsWith("+") == true)
							{
								value = value.substring(1);
								isReqField = true;
								isProField = false;
							}
							else if (value.startsWith("-") == true)
							{
								value = value.substring(1);
								isReqField = false;
								isProField = true;
							}

							// do not use wildcards for these fields and add
							// term directly
							if (!allowWildcards || noWildCard(propName))
							{
								qCompound = new TermQuery(new Term(propName,
										value));
							}
							else if (value.indexOf("*") > 0
									|| value.indexOf("?") > 0)
							{
								// A * or ? after the first character keeps the user's own wildcard
								// pattern unchanged.
								qCompound = new WildcardQuery(new Term(
										propName, value));
							}
							else
							{
								// longer terms get wildcards on both sides,
								// shorter ones only a trailing one if allowed
								if (value.length() > minWildcardLength)
									qCompound = new WildcardQuery(new Term(
											propName, '*' + value + '*'));
								else
								{
									// With minWildcardLength 4, "cell" becomes "cell*" here, or an
									// exact term when padding is off, while "mitosis" became
									// "*mitosis*" above.
									if (allowShortWildcardsWithPadding)
										qCompound = new WildcardQuery(new Term(
												propName,
												new StringBuffer()
														.append(value)
														.append("*")
														.toString()));
									else
										qCompound = new TermQuery(new Term(
												propName, value));
								}
							}
						}
						// Inside a group the clause goes into the innermost open group, otherwise
						// into the top-level query.
						if (isGrouped && !bqStack.empty())
						{
							BooleanQuery bq2 = (BooleanQuery) bqStack.pop();
							bq2.add(qCompound, getBooleanOccur(isReqField,
									isProField));
							bqStack.push(bq2);
						}
						else
							((BooleanQuery) q).add(qCompound, getBooleanOccur(
									isReqField, isProField));
					}
				}
			}
			else
			{
				q = query; // assume the query did a basic parse
			}
			// adjust the query if the allowed number of clauses is exceeded
			if (allowWildcards && containsWildcards(q))
			{
				int count = countClauses(q);
				// The retry disables wildcards, so it cannot recurse again.
				if (count > MAXCLAUSES)
				{
					q = null;
					// if still too many clauses allow no wildcards
					return parse(queryString, false, false, 4);
				}
			}
			return q;
		}
		catch (Exception e)
		{
			logger.error("CMQuery had an error", e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns true if wildcards must not be used for the given field.
	 * 
	 */

	private boolean noWildCard(String prefix)
	{
		// Exact match against the fields that never get wildcards.
		for (int i = 0; i < _noWildFields.length; i++)
		{
			if (prefix.equals(_noWildFields[i]))
				return true;
		}
		return false;
	}

	/**
	 * Return the number of leaf clauses in a query
	 * 
	 * @param q
	 *            the Lucene query to examine
	 * @return the number of leaf queries in this query
	 */
	private int countClauses(Query q)
	{
		// Any non-boolean query, including a whole PhraseQuery, counts as one leaf.
		if (q instanceof BooleanQuery)
		{
			BooleanClause[] clauses = ((BooleanQuery) q).getClauses();
			int clausecount = 0;
			for (int i = 0; i < clauses.length; i++)
			{
				clausecount += countClauses(clauses[i].getQuery());
			}
			return clausecount;
		}
		logger.info("query is of type " + (q.getClass()) + " " + q.toString());
		return 1;
	}

	/*
	 * Recurse through a boolean clause to find a wildcard. Return false if no
	 * wildcards are present
	 */
	private boolean containsWildcards(Query q)
	{

		// True if any leaf at any depth is a WildcardQuery.
		if (q instanceof BooleanQuery)
		{
			BooleanClause[] clauses = ((BooleanQuery) q).getClauses();
			boolean foundWildcard = false;
			for (int i = 0; i < clauses.length; i++)
			{
				BooleanClause clause = clauses[i];
				foundWildcard = (foundWildcard || containsWildcards(clause
						.getQuery()));
			}
			return foundWildcard;
		}
		return (q instanceof WildcardQuery);
	}

	private BooleanClause.Occur getBooleanOccur(PermissionPair p)
	{
		return getBooleanOccur(p.getReq(), p.getPro());
	}

	private BooleanClause.Occur getBooleanOccur(boolean r, boolean p)
	{
		BooleanClause.Occur b;
		// + gives MUST, - gives MUST_NOT, and neither gives SHOULD.
		if (r && !p)
			b = BooleanClause.Occur.MUST;
		else if (!r && p)
			b = BooleanClause.Occur.MUST_NOT;
		else
			b = BooleanClause.Occur.SHOULD;
		return b;
	}

	/**
	 * Returns true if the term appears enclosed in double quotes (possibly
	 * padded with spaces) in the query string
	 */
	private static boolean quotedString(String s, String value)
	{
		// Matching ignores case; the loop walks out from each occurrence over spaces only, so
		// "cell" matches in "\" cell \"" but not in "\"my cell\"".
		s = s.toLowerCase();
		String word = value.toLowerCase();
		int loc = s.indexOf(word);
		while (true)
		{
			// An occurrence at index 0 cannot have a quote before it, so the search stops.
			if (loc <= 0)
				break;
			boolean in = true;
			int beg = loc - 1;
			int end = loc + value.length();
			if (beg < 0 || end > s.length())
				return false;
			if (in)
			{
				while (in && beg >= 0 && s.charAt(beg) != '"')
				{
					if (s.charAt(beg) == ' ')
						beg--;
					else
						in = false;
				}
			}
			if (in)
			{
				while (in && end < s.length() && s.charAt(end) != '"')
				{
					if (s.charAt(end) == ' ')
						end++;
					else
						in = false;
				}
			}

			if (in && beg >= 0 && end < s.length() && s.charAt(beg) == '"'
					&& s.charAt(end) == '"')
				return true;
			// The search resumes after the current occurrence.
			s = s.substring(end);
			loc = s.indexOf(word);
		}
		return false;
	}
	public static void main(String[] args)
	{
		Query q = new CMQueryWildcardParser().parse(args[0]);
		System.out.println("Query is: " + q.toString());
	}
}
