package nlk.event.resourceManager;

import nlk.base.ResourceInfo;

/**
 * The reply to SaveResourceEvt: the stored resource's ResourceInfo.
 */
public class SaveResourceRepEvt extends ResourceRequestRepEvt
{
    public ResourceInfo _resourceInfo;

    public SaveResourceRepEvt()
    {
    }
}
