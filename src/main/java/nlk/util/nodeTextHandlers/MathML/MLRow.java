package nlk.util.nodeTextHandlers.MathML;

import java.util.StringTokenizer;

/**
 * A row of items (mrow); the whole of a MathML text is one too.
 */
public class MLRow extends MLBasicRow
{
    public String getMLTag()
    {
        return "mrow";
    }

    public AbstractMLItem parse(String MLTag, StringTokenizer st, AbstractMLItem parent)
    {
        return new MLRow().parseInto(st, parent);
    }
}
