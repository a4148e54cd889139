package nlk.util.nodeTextHandlers.MathML;

/**
 * The mark (mprescripts) after which the scripts of an mmultiscripts go before its base.
 */
public class MLPrescripts extends MLNone
{
    public String getMLTag()
    {
        return "mprescripts";
    }

    protected MLNone create()
    {
        return new MLPrescripts();
    }
}
