package nlk.code.dme;

import edu.cmu.tetrad.graph.Graph;

import java.util.List;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.cmapToGraph.CmapNodeInfo;
import nlk.cmapToGraph.CmapWrapper;
import nlk.refactor.RefactorMod;
import nlk.util.CMapComponent;

/**
 * Shows the graph an experiment of the analysis program gives as a new map: a concept for each
 * node, and for each edge a linking phrase "->" from its first node to its second.
 */
public class DisplayCommandGraph
{
    private Graph _graph;

    public DisplayCommandGraph(Graph graph)
    {
        _graph = graph;
    }

    /** @return the component of the new map's window */
    public CMapComponent show() throws Exception
    {
        edu.cyverix.ds.graph.Graph g = new edu.cyverix.ds.graph.Graph("Experiment results", 0);
        List nodes = _graph.getNodes();
        for (int i = 0; i < nodes.size(); i++)
            g.addVertex(i + 1, new CmapNodeInfo((String)nodes.get(i), null, 0, 0), (byte)0);
        List edges = _graph.getEdges();
        for (int i = 0; i < edges.size(); i++)
        {
            String[] edge = (String[])edges.get(i);
            int id = nodes.size() + i + 1;
            g.addVertex(id, new CmapNodeInfo("->", null, 0, 0), (byte)1);
            g.addEdge(nodes.indexOf(edge[0]) + 1, id, null);
            g.addEdge(id, nodes.indexOf(edge[1]) + 1, null);
        }
        ConceptMap cm = new CmapWrapper(g, RefactorMod.getRefactorMod()._core, RefactorMod.getRefactorMod()).getCmap();
        ResourceInfo ri = new ResourceInfo(cm, "Experiment results", "", " ", " ", new MIMEType("x-cmap", "x-storable"));
        return RefactorMod.getRefactorMod().showCMC(cm, ri).getCMapComponentInFocus();
    }
}
