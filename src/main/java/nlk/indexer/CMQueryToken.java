package nlk.indexer;

/**
 * Names one running query, so that it can be cancelled (ISRHClient.cancelSearch). Each token is
 * equal only to itself.
 */
public class CMQueryToken
{
	public CMQueryToken()
	{
	}
}
