package nlk.event.resourceManager;

import java.util.Hashtable;

/**
 * The reply to RequestPasswordsViaEmailEvt: the accounts whose passwords were sent, as keys.
 */
public class RequestPasswordsViaEmailRepEvt extends ResourceRequestRepEvt
{
    public Hashtable _h = new Hashtable();

    public RequestPasswordsViaEmailRepEvt()
    {
    }
}
