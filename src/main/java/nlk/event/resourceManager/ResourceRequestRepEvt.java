package nlk.event.resourceManager;

import core.event.ModuleEvt;

import nlk.exception.resio.ResioXcp;

/**
 * The base of the replies of the resource manager: the failure of the request, or null.
 */
public class ResourceRequestRepEvt extends ModuleEvt
{
    public ResioXcp _exception;

    public ResourceRequestRepEvt()
    {
    }
}
