package nlk.event.resourceViewerFactory;

import core.base.Module;

import nlk.base.ResourceReader;

/**
 * Asks to show the resource of a reader in a window.
 */
public class ShowResourceInWnd_ResReaderEvt extends ShowResourceInWndEvt
{
    public ResourceReader resReader;

    public ShowResourceInWnd_ResReaderEvt()
    {
    }

    public ShowResourceInWnd_ResReaderEvt(Module module)
    {
        super(module);
    }
}
