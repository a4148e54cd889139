package nlk.findTool;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.GraphicalNode;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.util.CMapComponent;

/**
 * Finds text in the maps: findAll selects the nodes of a map whose labels hold a word of a query
 * and brings the first of them into view, through the events of the map's component.
 */
public class FindToolMod
{
    private static FindToolMod _this = new FindToolMod();

    public static FindToolMod getFindToolMod()
    {
        return _this;
    }

    /**
     * Selects the nodes of the component's map whose labels hold one of the words of the query,
     * whatever their case, and centers the view on the first one.
     *
     * @return the nodes found
     */
    public Vector findAll(CMapComponent cmc, String query)
    {
        Vector found = new Vector();
        Vector words = new Vector();
        for (StringTokenizer st = new StringTokenizer(query.toLowerCase(), " \t\n\"*?"); st.hasMoreTokens(); )
            words.add(st.nextToken());
        for (Enumeration e = cmc.getGraphicalEntities(); e.hasMoreElements(); )
        {
            Object ge = e.nextElement();
            if (!(ge instanceof GraphicalNode))
                continue;
            String label = ((GraphicalNode)ge).getNodeLabel().toLowerCase();
            for (int i = 0; i < words.size() && !found.contains(ge); i++)
            {
                if (label.indexOf((String)words.elementAt(i)) >= 0)
                    found.add(ge);
            }
        }
        CMapSelectVectorOfEntitiesEvt select = new CMapSelectVectorOfEntitiesEvt();
        select._vEntities = found;
        cmc.post(select);
        if (!found.isEmpty())
        {
            Rectangle r = ((GraphicalNode)found.firstElement()).getBounds(cmc.getDrawingContext());
            cmc.post(new CMapCenterViewPortEvt(null, cmc, (int)r.getCenterX(), (int)r.getCenterY()));
        }
        return found;
    }
}
