package nlk.indexer;

import java.io.Serializable;

/**
 * Why a condition of a resource came about (who changed it and how), handed on with the
 * notifications of the rules it fires.
 */
public class RuleJustification implements Serializable
{
	public RuleJustification(String description)
	{
		_description = description;
	}

	public String toString()
	{
		return _description;
	}

	private String _description;

	private static final long serialVersionUID = 1L;
}
