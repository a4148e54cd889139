package nlk.resourceViewers.externalViewer;

import core.base.Core;
import core.base.CoreWnd;
import core.util.ProgressReporter;

import edu.cyverix.exception.GenericXcp;

import java.awt.Desktop;
import java.io.File;
import java.net.URL;

import nlk.base.ResourceInfo;

/**
 * Shows a resource with the program of this machine that opens it: a web address in the browser,
 * a file in the application of its type.
 */
public class ExternalViewer
{
    public ExternalViewer(Core core)
    {
    }

    /**
     * Opens the URL outside the program.
     *
     * @return null: the resource shows in no window of the program
     * @throws GenericXcp if this machine has no program for it
     */
    public CoreWnd getWindowWithDisplayedResource(URL url, ResourceInfo resourceInfo,
                                                  ProgressReporter pr, String title,
                                                  String viewHints) throws GenericXcp
    {
        try
        {
            Desktop desktop = Desktop.getDesktop();
            if (url.getProtocol().equals("file"))
                desktop.open(new File(url.toURI()));
            else
                desktop.browse(url.toURI());
        }
        catch (Exception xcp)
        {
            throw new GenericXcp(xcp);
        }
        return null;
    }
}
