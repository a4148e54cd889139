/*
 * Carries the answered ResourceInfo in a public field, while the inherited _exception holds any
 * failure.
 */
package nlk.event.resourceManager;

import nlk.base.ResourceInfo;

/**
 * The reply to GetResourceInfoEvt.
 */
public class GetResourceInfoRepEvt extends ResourceRequestRepEvt
{
    public ResourceInfo _resourceInfo;

    public GetResourceInfoRepEvt()
    {
    }
}
