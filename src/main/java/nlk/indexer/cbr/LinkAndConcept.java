package nlk.indexer.cbr;

import java.io.Serializable;

/**
 * A linking phrase and the concept it leads to, the out-link of a ConceptEntry.
 */
public class LinkAndConcept implements Serializable
{
	public LinkAndConcept(String linkingPhraseLabel, String conceptLabel)
	{
		_linkingPhraseLabel = linkingPhraseLabel;
		_conceptLabel = conceptLabel;
	}

	public String getLinkingPhraseLabel()
	{
		return _linkingPhraseLabel;
	}

	public String getConceptLabel()
	{
		return _conceptLabel;
	}

	private String _linkingPhraseLabel;
	private String _conceptLabel;

	private static final long serialVersionUID = 1L;
}
