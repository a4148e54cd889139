package nlk.resourceViewers.textViewer;

import core.base.Core;
import core.base.Module;
import core.util.ProgressReporter;

import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import nlk.base.MIMEType;

/**
 * Shows a text: plain, or a web page (text/html), read from a URL or given.
 */
public class TextViewer
{
    public TextViewer(Module module, Core core)
    {
    }

    /**
     * Returns a scrolling view of the text at the URL.
     *
     * @param title not shown by the view itself
     */
    public JComponent getComponentWithDisplayedResource(URL url, MIMEType mimeType,
                                                        ProgressReporter pr, String title,
                                                        String viewHints)
        throws IOException
    {
        JEditorPane pane = new JEditorPane();
        pane.setContentType(contentType(mimeType));
        pane.setPage(url);
        return view(pane);
    }

    /**
     * Returns a scrolling view of a text.
     */
    public JComponent getComponentWithDisplayedResource(String text, MIMEType mimeType)
    {
        return view(new JEditorPane(contentType(mimeType), text));
    }

    private static String contentType(MIMEType mimeType)
    {
        return mimeType.getMinorType().equals("html") ? "text/html" : "text/plain";
    }

    private static JComponent view(JEditorPane pane)
    {
        pane.setEditable(false);
        return new JScrollPane(pane);
    }
}
