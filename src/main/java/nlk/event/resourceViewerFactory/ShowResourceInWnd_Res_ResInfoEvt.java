package nlk.event.resourceViewerFactory;

import core.base.Module;

import nlk.base.ResourceInfo;

/**
 * Asks to show a resource in memory, with its ResourceInfo, in a window.
 */
public class ShowResourceInWnd_Res_ResInfoEvt extends ShowResourceInWndEvt
{
    public Object resource;
    public ResourceInfo resInfo;

    public ShowResourceInWnd_Res_ResInfoEvt()
    {
    }

    public ShowResourceInWnd_Res_ResInfoEvt(Module module)
    {
        super(module);
    }
}
