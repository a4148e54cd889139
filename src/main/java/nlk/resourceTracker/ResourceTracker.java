package nlk.resourceTracker;

import core.base.Core;
import core.util.CoreProgressDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.GraphicalResourceLink;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.resourceManager.ResourceManagerMod;
import nlk.resourceTracker.data.ResourceLinkEntry;
import nlk.resourceTracker.data.TrackedEntry;
import nlk.util.CMapComponent;

/**
 * Tracks the resources of a folder (the knowledge model, KM) and of the folders in it: each
 * becomes a TrackedEntry with the resource links of its map (out) and those of the other maps of
 * the folder to it (in).
 */
public class ResourceTracker
{
    private ResourceInfo _km;
    private ResourceManagerMod _rm;
    private boolean _cancelled;

    /**
     * @param km the folder tracked, with its cached server id
     */
    public ResourceTracker(ResourceInfo km, Core core) throws Exception
    {
        _km = km;
        _rm = (ResourceManagerMod)core.getModule(ResourceManagerMod.class.getName());
    }

    public ResourceInfo getKMResourceInfo()
    {
        return _km;
    }

    public Vector getAllResources(CoreProgressDialog pd)
    {
        return getResources(null, pd);
    }

    /**
     * The tracked resources whose MIME major type (as "x-cmap", "image") the list holds, with
     * their links; the progress shows in the dialog, whose cancel ends the tracking with what was
     * found so far.
     *
     * @param resourceTypes the major types, or null for all
     */
    public Vector getResources(List resourceTypes, CoreProgressDialog pd)
    {
        _cancelled = false;
        if (pd != null)
        {
            pd.addCancelActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        _cancelled = true;
                    }
                });
            pd.showDialog(1, true);
        }
        Vector all = new Vector();
        ObjectId sid = _km.getCachedServerId();
        try
        {
            collect(sid, _km.getResourceId(), _km.getResourceName(), all);
        }
        catch (Exception xcp)
        {
            xcp.printStackTrace();
        }
        Hashtable byId = new Hashtable();
        for (int i = 0; i < all.size(); i++)
        {
            TrackedEntry te = (TrackedEntry)all.elementAt(i);
            byId.put(te.getResourceInfo().getResourceId(), te);
        }
        for (int i = 0; i < all.size() && !_cancelled; i++)
        {
            TrackedEntry te = (TrackedEntry)all.elementAt(i);
            ResourceInfo ri = te.getResourceInfo();
            if (pd != null)
            {
                pd.updateLowerMessage(ri.getResourceName());
                pd.updatePercentageCompleted(100 * i / all.size());
            }
            if (!ri.getResourceMIMETypeRef().getMajorType().equals("x-cmap"))
                continue;
            try
            {
                addLinks(te, (ConceptMap)_rm.getResourceReader(sid, ri.getResourceId()).readResource(), byId);
            }
            catch (Exception xcp)
            {
                xcp.printStackTrace();
            }
        }
        Vector tracked = new Vector();
        for (int i = 0; i < all.size(); i++)
        {
            TrackedEntry te = (TrackedEntry)all.elementAt(i);
            if (resourceTypes == null
                || resourceTypes.contains(te.getResourceInfo().getResourceMIMETypeRef().getMajorType()))
                tracked.add(te);
        }
        return tracked;
    }

    /**
     * Adds the resources of the folder and of the folders in it.
     */
    private void collect(ObjectId sid, ObjectId folderId, String location, Vector all) throws Exception
    {
        Vector toc = _rm.getFolderTOC(sid, folderId);
        for (int i = 0; i < toc.size() && !_cancelled; i++)
        {
            ResourceInfo ri = (ResourceInfo)toc.elementAt(i);
            if (ri.getResourceMIMETypeRef().equals(ResourceManagerMod.FOLDER_MIME_TYPE))
                collect(sid, ri.getResourceId(), location + "/" + ri.getResourceName(), all);
            else
                all.add(new TrackedEntry(ri, location));
        }
    }

    /**
     * Lists the resource links of the map as out links of its entry, and as in links of the
     * tracked resources they lead to.
     */
    private void addLinks(TrackedEntry te, ConceptMap cm, Hashtable byId)
    {
        ResourceInfo ri = te.getResourceInfo();
        ResourceReference toMap = new ResourceReference(ri.getCachedServerId(), ri.getCachedProjectId(),
                                                        ri.getResourceId());
        Enumeration[] nodes = {cm.getConceptRefs(), cm.getLinkingPhraseRefs()};
        for (int n = 0; n < nodes.length; n++)
        {
            while (nodes[n].hasMoreElements())
            {
                Node node = (Node)nodes[n].nextElement();
                Vector links = (Vector)node.get(CMapComponent.RESOURCE_LINKS);
                for (int i = 0; links != null && i < links.size(); i++)
                {
                    ResourceLink link = ((GraphicalResourceLink)links.elementAt(i)).getResourceLinkRef();
                    ResourceReference ref = link.getResourceReferenceRef();
                    te.getOutLinkVector().add(new ResourceLinkEntry(ResourceLinkEntry.OUT, ref,
                        link.getResourceName(), link.getCachedResourceMIMEType(), node.getLabel()));
                    TrackedEntry to = (TrackedEntry)byId.get(ref.getResourceId());
                    if (to != null)
                        to.getInLinkVector().add(new ResourceLinkEntry(ResourceLinkEntry.IN, toMap,
                            ri.getResourceName(), ri.getResourceMIMETypeRef(), node.getLabel()));
                }
            }
        }
    }
}
