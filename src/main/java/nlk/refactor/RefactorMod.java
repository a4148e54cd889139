package nlk.refactor;

import core.base.Core;
import core.util.EventSynchronizer;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapViewerMod;
import nlk.cmap.CMapWnd;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;

/**
 * The map operations that other modules call on maps that they make or change: a new map, a map
 * shown in a window, a map saved. It works as the map windows' module does, without adding menus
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
     * Saves the map of the component under its name (save(cmc, name, 0, false)).
     */
    public boolean save(CMapComponent cmc)
    {
        return save(cmc, cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceName());
    }

    public boolean save(CMapComponent cmc, String name)
    {
        return save(cmc, name, 0, false);
    }

    /**
     * Saves the map of the component, named name, in the folder and on the server its resource
     * info holds (the root folder of this client's own server where it holds none), through the
     * resource manager.
     *
     * @param priority the priority of the handler of the reply
     * @param ask not used: the map goes where its resource info says, without a dialog
     * @return whether the map was saved
     */
    public boolean save(CMapComponent cmc, String name, int priority, boolean ask)
    {
        ConceptMap cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();
        ResourceInfo ri = cm.getResourceInfoRef();
        ri.setResourceName(name);
        ObjectId server = ri.getCachedServerId() != null ? ri.getCachedServerId()
            : PrivServer.getPrivServer().getServerId();
        ObjectId folder = ri.getCachedProjectId() != null ? ri.getCachedProjectId()
            : PrivServer.getPrivServer().getRootFolderId();
        try
        {
            EventSynchronizer es = new EventSynchronizer(_core, this);
            es.addEventToPost(new SaveResourceEvt(this, server, folder, ri, null, null, cm, null));
            es.addExpectedReplyEvent(new SaveResourceRepEvt());
            es.setNrExpectedReplies(1);
            es.go(0L, priority);
            SaveResourceRepEvt rep = (SaveResourceRepEvt)es.getReplyEvent();
            if (rep._exception != null)
                throw rep._exception;
            ri.cacheServerId(server);
            ri.cacheProjectId(folder);
            return true;
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
            return false;
        }
    }
}
