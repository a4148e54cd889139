package nlk.event.resourceManager;

/**
 * The reply to GetResourceEvt: the resource read, and its ResourceInfo.
 */
public class GetResourceRepEvt extends ResourceRequestRepEvt
{
    public Object _resource;
    public nlk.base.ResourceInfo _resourceInfo;

    public GetResourceRepEvt()
    {
    }
}
