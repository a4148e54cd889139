package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Asks the Views window which folder is selected; the reply is GetSelectedViewNodeRepEvt.
 */
public class GetSelectedViewNodeEvt extends ModuleEvt
{
    public GetSelectedViewNodeEvt()
    {
    }

    public GetSelectedViewNodeEvt(Module module)
    {
        super(module);
    }
}
