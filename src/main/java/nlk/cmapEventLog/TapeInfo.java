package nlk.cmapEventLog;

import nlk.util.CMapComponent;

/**
 * Names a tape of the edits of the map shown in a CMapComponent: "" for the tape that records
 * the edits made in the component, another name (such as "canonical") for a tape whose
 * writers play edits onto it.
 */
public class TapeInfo
{
    public TapeInfo(String name, CMapComponent cmapComponent)
    {
        _name = name;
        _cmapComponent = cmapComponent;
    }

    public String getName()
    {
        return _name;
    }

    public CMapComponent getCMapComponent()
    {
        return _cmapComponent;
    }

    private String _name;
    private CMapComponent _cmapComponent;
}
