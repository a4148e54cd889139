package nlk.mom;

import edu.cyverix.ds.graph.Graph;

import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.GraphicalResourceLink;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.cmap.CMapWnd;
import nlk.cmapToGraph.CmapNodeInfo;
import nlk.cmapToGraph.CmapWrapper;
import nlk.refactor.RefactorMod;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;

/**
 * Maps of maps: the map that gives the maps of a folder of this client's own server (as an
 * ontology imported into separate maps leaves them), a concept each, joined to the folder's
 * concept, each with a link that opens its map. The map is saved in the folder, as "Map of
 * maps", and shown.
 */
public class MomMod
{
    public static final String MOM_NAME = "Map of maps";

    private static MomMod _this = new MomMod();

    public static MomMod getMomMod()
    {
        return _this;
    }

    /**
     * Makes, saves and shows in the window the map of the maps of the folder.
     */
    public void createMom(ObjectId folderId, CMapWnd wnd) throws Exception
    {
        PrivServer ps = PrivServer.getPrivServer();
        Vector toc = ps.getFolderTOC(folderId);
        Graph g = new Graph(MOM_NAME, 0);
        g.addVertex(1, new CmapNodeInfo(ps.getResourceInfo(folderId).getResourceName(), null, 120, 40), (byte)0);
        g.addVertex(2, new CmapNodeInfo("has maps", null, 120, 120), (byte)1);
        g.addEdge(1, 2, null);
        Vector maps = new Vector();
        for (int i = 0; i < toc.size(); i++)
        {
            ResourceInfo ri = (ResourceInfo)toc.elementAt(i);
            if (!ri.getResourceMIMETypeRef().getMajorType().equals("x-cmap") || ri.getResourceName().equals(MOM_NAME))
                continue;
            int id = maps.size() + 3;
            g.addVertex(id, new CmapNodeInfo(ri.getResourceName(), null, 120 + 180 * maps.size(), 200), (byte)0);
            g.addEdge(2, id, null);
            maps.addElement(ri);
        }
        RefactorMod rm = RefactorMod.getRefactorMod();
        CmapWrapper cw = new CmapWrapper(g, rm._core, rm);
        ConceptMap cm = cw.getCmap();
        for (int i = 0; i < maps.size(); i++)
        {
            ResourceInfo ri = (ResourceInfo)maps.elementAt(i);
            ResourceLink link = new ResourceLink(new ResourceReference(ps.getServerId(), folderId, ri.getResourceId()),
                ri.getResourceName(), ri.getResourceDescription(), ri.getResourceName(),
                ri.getResourceMIMETypeRef(), new Vector());
            Vector links = new Vector();
            links.addElement(new GraphicalResourceLink(link));
            cw.getNodeForVertex(g.getVertex(i + 3)).put(CMapComponent.RESOURCE_LINKS, links);
        }
        ResourceInfo ri = new ResourceInfo(cm, MOM_NAME, "The maps of the folder", " ", " ",
                                           new MIMEType("x-cmap", "x-storable"));
        ri.cacheServerId(ps.getServerId());
        ri.cacheProjectId(folderId);
        cm.setResourceInfoRef(ri);
        CMapComponent cmc = rm.newComponent(cm);
        rm.save(cmc);
        wnd.setResourceInfo(ri);
        wnd.setCMapComponent(cmc);
        wnd.init(false);
        wnd.setVisible(true);
    }
}
