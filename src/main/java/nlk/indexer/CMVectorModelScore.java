package nlk.indexer;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;

/**
 * Returns a score that is comprised of a vector model relevance score and a
 * term distance score on a document.
 * 
 * To calculate the vector model relevance score, the +, -, AND, OR options are
 * discarded and the relevance score is the cosine of the angle between the
 * query vector and the document vector.
 * 
 * 
 */

public class CMVectorModelScore extends CMScore
{

	/**
	 * Constructor
	 */
	public CMVectorModelScore()
	{
		// A distance weight of 0 scores by vector similarity alone and skips the distance
		// computation.
		this(0.0F);
	}

	/**
	 * Constructor
	 */
	public CMVectorModelScore(float distp)
	{
		_distp = distp;
	}

	/**
	 * Returns the Document associated with this class instance.
	 * 
	 * @return the Document associated with this class instance
	 */
	public Document getDoc()
	{
		return _doc;
	}

	/**
	 * Sets the Document associated with this class instance.
	 * 
	 * @param doc
	 *            the Document to use
	 */
	public void setDoc(Document doc)
	{
		_doc = doc;
	}

	/**
	 * Score the current Document.
	 * 
	 * @param currentScore
	 *            the score passed to the basic document score if no vector
	 *            weights are stored
	 * @return a Float, the weighted sum of the vector similarity and the
	 *         distance score
	 */
	protected float score(float currentScore)
	{

		// get k, v pairs from current doc
		String propsNeeded = "vm-weights";
		// Documents without stored vm-weights are scored by CMDocScore instead.
		String allValues = getAllValues(propsNeeded);

		// if there is no stored vector score, then do the basic document score
		if (allValues == null)
		{
			CMDocScore d = new CMDocScore();
			d.setDoc(_doc);
			d.setQuery(_query);
			return d.score(currentScore);
		}

		double score = 0.0;
		int termCount = 0;
		if (allValues != null)
		{
			System.out.println("Map is: " + getAllValues("title"));

			// get the stored query vector
			Hashtable queryMap = parseWeights(allValues);

			// get the terms in the query
			String[] termsInQuery = parseQuery(_query);

			// weight the query terms with their relative importance in the
			// query, drop +, -, AND, OR operands
			float[] memberQuery = calculateQueryWeights(termsInQuery);

			// loop over all terms in the doc object (only the ones needed)
			Enumeration enumerator = queryMap.keys();
			while (enumerator.hasMoreElements())
			{
				String docWord = (String) enumerator.nextElement();
				termCount = 0;
				for (int i = 0; i < termsInQuery.length; i++)
				{
					String queryWord = termsInQuery[i];
					termCount++;
					// Substring match, so a query word "cell" also picks up the weight of a stored
					// "cells".
					if (docWord.indexOf(queryWord) >= 0)
					{
						score += memberQuery[i] * (Double) queryMap.get(docWord);
					}
				}
			}
			// termCount is non-zero only when the document has weights and the query has terms,
			// which avoids dividing by zero.
			if (termCount > 0)
			{
				score = score / Math.sqrt(_normd * termsInQuery.length);
			}
			else
				score = 0.0;
		}

		double distScore = 0.0;
		float docScore = 0.0F;
		if (_distp > 0.0)
			distScore = calculateDistanceScore();
		// Linear mix, e.g. distp 0.25, similarity 0.8, distance 0.4 gives 0.8*0.75 + 0.4*0.25 =
		// 0.7.
		docScore = (float) (score * (1.0F - _distp) + distScore * _distp);

		System.out.println("++++++++ SIM IS: " + score);
		System.out.println("++++++++ DISTANCE'S SCORE IS: " + distScore);
		System.out.println("======== DOC'S SCORE IS: " + docScore);

		return docScore;
	}

	/**
	 * Retrieve the value of field prop from a document
	 * 
	 * @param prop
	 *            the field name for document values
	 * @return the first value of the field, or null if there is none
	 */
	protected String getAllValues(String prop)
	{
		return _doc.get(prop);
	}

	/**
	 * Resets the Document, query String, and score
	 * 
	 * @param doc
	 *            the Document to use in the score
	 * @param query
	 *            the query to score with
	 */
	protected void reset(Document doc, String query)
	{
		_query = query;
		_score = -1.0f;
		// _normd is zeroed only here; parseWeights adds to it on each scoring pass.
		_normd = 0.0;

		setDoc(doc);
	}

	/**
	 * Calculate the distance score from the distances of terms and the query.
	 * 
	 * First, parse the distances between words.
	 * 
	 * Second, transform the query into a list of term-to-term combinations.
	 * 
	 * Third, calculate the score
	 * 
	 * 
	 */
	private double calculateDistanceScore()
	{
		double score = 0.0;
		Vector v = parseDistances();
		if (v != null)
		{
			String[] words = (String[]) ((String[]) v.get(0));
			float[][] dists = (float[][]) ((float[][]) v.get(1));

			Object[] queryPairs = transformQuery();
			if (queryPairs != null)
			{
				int count = queryPairs.length;
				for (int i = 0; i < queryPairs.length; i++)
				{
					String[] pair = (String[]) ((String[]) queryPairs[i]);
					// For each pair, keep the smallest distance between a stored word containing
					// the first term and a different stored word containing the second.
					float closest = Float.MAX_VALUE;
					for (int j = 0; j < words.length; j++)
					{
						if (words[j].indexOf(pair[0]) >= 0)
						{
							for (int k = 0; k < words.length; k++)
							{
								if (j != k && (words[k].indexOf(pair[1]) >= 0)
										&& (dists[j][k] < closest))
								{
									closest = dists[j][k];
								}
							}
						}
					}
					// A pair with no match keeps Float.MAX_VALUE and adds nothing; a distance of 3
					// adds 1/sqrt(4) = 0.5.
					if (closest < Integer.MAX_VALUE)
					{
						score += 1.0 / Math.sqrt(1 + (double) closest);
					}
				}
				// The average is taken over all pairs, so unmatched pairs lower the score.
				score = score / (double) count;
			}
		}
		return score;
	}

	/**
	 * Transforms a query, such as: cell cycle apoptosis into [cell, cycle]
	 * [cell, apoptosis] [cycle, apoptosis]
	 * 
	 */
	private Object[] transformQuery()
	{
		Vector paired = new Vector();
		String[] wordsRetrieved = parseQuery(_query);
		// A query with n words yields n(n-1)/2 pairs, and one word yields null.
		if (wordsRetrieved.length > 1)
		{
			for (int i = 0; i < wordsRetrieved.length; i++)
			{
				for (int j = i + 1; j < wordsRetrieved.length; j++)
				{
					paired.add(new String[] { wordsRetrieved[i],
							wordsRetrieved[j] });
				}
			}
			return paired.toArray();
		}
		return null;
	}

	/**
	 * Parse the query and clean each word
	 * 
	 */
	private String[] parseQuery(String queryStr)
	{
		String QUOTE = "\"";
		String OR = "or";
		String AND = "and";
		Vector words = new Vector();
		// Splits on spaces, parentheses, + and -, so "cell-cycle" yields cell and cycle, and
		// field:value words are dropped.
		String[] rawWords = queryStr.split("[ \\(\\)+-]");
		for (int i = 0; i < rawWords.length; i++)
		{
			String word = rawWords[i].trim();
			word = word.toLowerCase();
			if (word.length() == 0 || word.equals(OR) || word.equals(AND)
					|| word.indexOf(":") >= 0)
				continue;
			if (word.startsWith(QUOTE))
				word = word.substring(1, word.length());
			if (word.endsWith(QUOTE))
				word = word.substring(0, word.length() - 1);
			words.add(word);
		}
		return (String[]) words.toArray(new String[words.size()]);
	}

	/**
	 * Calculate the weight of each query term based upon whether it is in a
	 * phrase. This should percolate more results with the phrases than without
	 * 
	 * 
	 */
	private float[] calculateQueryWeights(String[] q)
	{
		String[][] phrases = parsePhrases();
		int total = q.length;
		float[] weights = new float[total];
		for (int i = 0; i < weights.length; i++)
		{
			for (int j = 0; j < phrases.length; j++)
			{
				for (int k = 0; k < phrases[j].length; k++)
				{
					if (phrases[j][k].indexOf(q[i]) >= 0)
					{
						// The weight is the size of the quoted or unquoted part containing the
						// term over all query terms, e.g. "cell cycle" apoptosis gives 2/3, 2/3,
						// 1/3.
						weights[i] = (float) phrases[j].length / (float) total;
					}
				}
			}
		}

		for (int i = 0; i < q.length; i++)
		{
			System.out.println("QUERY TERM: " + q[i] + ", weight = "
					+ weights[i]);
		}

		return weights;
	}

	/**
	 * Split the query at double quotes and parse the terms of each part
	 * 
	 * @return the cleaned terms of each non-empty part
	 */
	private String[][] parsePhrases()
	{
		Vector terms = new Vector();
		// Alternating parts are unquoted and quoted text; empty parts and parts with no terms are
		// dropped.
		String[] phrases = _query.split("\"");
		for (int i = 0; i < phrases.length; i++)
		{
			if (phrases[i].length() > 0)
			{
				System.out.println("adding " + phrases[i]);
				String[] data = parseQuery(phrases[i]);
				if (data.length > 0)
					terms.add(data);
			}
		}
		return ((String[][]) terms
				.toArray((String[][]) new String[0][0]));
	}

	/**
	 * 
	 * Parse String of word:weights into Hashtable of <word, <Double> weight>
	 * 
	 */
	private Hashtable parseWeights(String weightsStr)
	{
		Hashtable weights = new Hashtable();
		// Entries are word:weight separated by |, e.g. "cell:0.5|cycle:0.2".
		String[] words = weightsStr.split("\\|");
		for (int i = 0; i < words.length; i++)
		{
			String[] data = words[i].split(":");
			String term = data[0];
			int freq = 0;
			if (_indexSearcher != null)
			{
				try
				{
					freq = _indexSearcher.docFreq(new Term("words", term));
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			// The stored weight is scaled by the term's document frequency, with a minimum factor
			// of 1 when no searcher is set or the lookup fails.
			Double weight = new Double(
					(Double.parseDouble(data[1]) * Math.max(1, freq)));
			weights.put(data[0], weight);
			// Accumulates the squared norm used to divide the similarity in score.
			_normd += weight * weight; // normalize this
		}
		return weights;
	}

	/**
	 * Parse the distances from String to Vector of [String[], float[][]]
	 * 
	 */
	private Vector parseDistances()
	{
		Vector v = new Vector();
		String distsStr = getAllValues("distances");
		if (distsStr == null)
			return null;
		// The first row holds the comma-separated words; each later row holds one row of the
		// square distance matrix.
		String[] rows = distsStr.split("\\|");
		String[] cols = rows[0].split(",");
		int total = rows.length - 1;
		float[][] dists = new float[total][total];
		for (int i = 1; i < rows.length; i++)
		{
			String[] vals = rows[i].split(",");
			for (int j = 0; j < vals.length; j++)
			{
				dists[i - 1][j] = Float.parseFloat(vals[j]);
			}
		}
		v.add(cols);
		v.add(dists);
		return v;
	}

	private double _normd = 0.0;
	private Document _doc;
	private float _distp;
}
