package nlk.event.resourceManager;

import nlk.base.ResourceInfo;

/**
 * The reply to CreateFolderEvt: the new folder's ResourceInfo.
 */
public class CreateFolderRepEvt extends ResourceRequestRepEvt
{
    public ResourceInfo _resourceInfo;

    public CreateFolderRepEvt()
    {
    }
}
