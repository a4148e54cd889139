package nlk.util.nodeTextHandlers.MathML;

import java.util.StringTokenizer;

/**
 * A cell of a table row (mtd): a row of items.
 */
public class MLMtd extends MLBasicRow
{
    public String getMLTag()
    {
        return "mtd";
    }

    public AbstractMLItem parse(String MLTag, StringTokenizer st, AbstractMLItem parent)
    {
        return new MLMtd().parseInto(st, parent);
    }
}
