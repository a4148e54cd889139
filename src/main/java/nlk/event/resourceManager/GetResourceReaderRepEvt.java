/*
 * Carries the answered ResourceReader in a public field, while the inherited _exception holds any
 * failure.
 */
package nlk.event.resourceManager;

import nlk.base.ResourceReader;

/**
 * The reply to GetResourceReaderEvt.
 */
public class GetResourceReaderRepEvt extends ResourceRequestRepEvt
{
    public ResourceReader _resourceReader;

    public GetResourceReaderRepEvt()
    {
    }
}
