package nlk.indexer;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The query parser of the searches, and its tool.
 */
public class CMQueryWildcardParserTest
{
	@Test
	public void mainPrintsTheQueryWithWildcards()
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try
		{
			CMQueryWildcardParser.main(new String[] { "cell cycle" });
		}
		finally
		{
			System.setOut(out);
		}
		assertEquals(true, printed.toString().endsWith("Query is: words:cell* words:*cycle*\n"));
	}

	/** Fields, phrases, groups, and the fields that never take wildcards. */
	@Test
	public void keepsFieldsPhrasesAndIds()
	{
		CMQueryWildcardParser p = new CMQueryWildcardParser();
		assertEquals("+title:*mitosis* +words:\"cell cycle\"",
			p.parse("+(title:(mitosis)) +\"cell cycle\"").toString());
		assertEquals("+(+parents:AB-1* +sid:SaX) -cmProp:x*",
			p.parse("+(parents:AB-1 AND sid:SaX)").toString());
	}

	/** The terms after a group nested in a group stay in the outer group. */
	@Test
	public void keepsTheTermsAfterANestedGroupInTheOuterGroup()
	{
		assertEquals("+((words:cat* words:dog*) words:fish*)",
			new CMQueryWildcardParser().parse("+((cat dog) fish)").toString());
	}
}
