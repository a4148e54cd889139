package nlk.resourceViewers;

import core.base.Core;
import core.base.CoreWnd;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import nlk.base.ResourceInfo;

/**
 * A window of the resource viewer factory that shows a resource other than a map: a text, a web
 * page or an image.
 */
public class ResourceViewerWnd extends CoreWnd implements ResourceWnd
{
    private static final String WND_TYPE = "ResourceViewerWnd";

    private ResourceInfo _resourceInfo;

    public ResourceViewerWnd(Core core, ResourceInfo resourceInfo, JComponent view)
    {
        super(core);
        getContentPane().add(view, BorderLayout.CENTER);
        setSize(500, 600);
        setResourceInfo(resourceInfo);
        init(false);
    }

    public static String getStaticWndType()
    {
        return WND_TYPE;
    }

    public String getContainerType()
    {
        return WND_TYPE;
    }

    public ResourceInfo getResourceInfo()
    {
        return _resourceInfo;
    }

    public void setResourceInfo(ResourceInfo resourceInfo)
    {
        _resourceInfo = resourceInfo;
        setTitle(resourceInfo.getResourceName());
    }
}
