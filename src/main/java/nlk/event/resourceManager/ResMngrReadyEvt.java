package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;

/**
 * Posted by the resource manager once every module is loaded and it answers requests.
 */
public class ResMngrReadyEvt extends ModuleEvt
{
    public ResMngrReadyEvt()
    {
    }

    public ResMngrReadyEvt(Module module)
    {
        super(module);
    }
}
