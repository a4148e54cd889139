package nlk.refactor;

import core.base.Core;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapViewerMod;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;

/**
 * The map operations that other modules call on maps that they make or change: a new map, a map
 * shown in a window, a map saved (save(CMapComponent, String, int, boolean) of CMapViewerMod). It works as the map windows' module does, without adding menus
 * or handlers of its own.
 */
public class RefactorMod extends CMapViewerMod
{
    private static RefactorMod _this;

    public static RefactorMod getRefactorMod()
    {
        return _this;
    }

    public void initialize(Core core) throws Exception
    {
        super.initialize(core);
        _this = this;
    }

    public void addMenus()
    {
    }

    public void addEvtHandlers()
    {
    }

    public String getName()
    {
        return "RefactorMod";
    }

    /**
     * A new empty map of the MIME type in a window that shows.
     */
    public CMapComponent newCMap(MIMEType mt)
    {
        return newCMap(mt, null, true, true, _i18n.getString("Untitled"));
    }

    /**
     * A new empty map of the MIME type, named name.
     *
     * @param folderId the folder it is to be saved in, or null for the one chosen on saving
     * @param createWnd whether to show it in a window; else the component stands alone
     * @param setVisible whether to show that window now
     */
    public CMapComponent newCMap(MIMEType mt, ObjectId folderId, boolean createWnd, boolean setVisible,
                                 String name)
    {
        ConceptMap cm = newConceptMap(mt, name);
        cm.getResourceInfoRef().cacheProjectId(folderId);
        CMapComponent cmc = createWnd ? showMap(cm, setVisible).getCMapComponentInFocus() : newComponent(cm);
        return cmc;
    }

    /**
     * Shows the map, as the resource ri, in a new window.
     */
    public CMapWnd showCMC(ConceptMap cm, ResourceInfo ri)
    {
        cm.setResourceInfoRef(ri);
        return showMap(cm, true);
    }

    /**
     * Saves the map under its name, in its folder.
     */
    public boolean save(CMapComponent cmc)
    {
        return save(cmc, null, 0, false);
    }

    /**
     * Saves the map under the name, in its folder.
     */
    public boolean save(CMapComponent cmc, String name)
    {
        return save(cmc, name, 0, false);
    }
}
