package nlk.event.autolayout;

import core.base.Module;
import core.event.ModuleEvt;

import edu.cyverix.ds.graph.AutolayoutParameters;

import nlk.util.CMapComponent;

/**
 * Asks that the map of _cmapComp be laid out again after the parameters _params.
 */
public class AutolayoutReqEvt extends ModuleEvt
{
    public CMapComponent _cmapComp;

    public AutolayoutParameters _params;

    public AutolayoutReqEvt()
    {
    }

    public AutolayoutReqEvt(Module originatingModule, CMapComponent cmapComp,
                            AutolayoutParameters params)
    {
        super(originatingModule);
        _cmapComp = cmapComp;
        _params = params;
    }
}
