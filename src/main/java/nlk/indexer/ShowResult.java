/*
 * Opens a chosen search result on its own thread while a progress dialog is shown, dispatching on
 * the result's subtype. Resource results go to openCMap, web results go to an ExternalViewer as
 * text/html, and CBR results do nothing. openCMap normalizes the server id, then requests a
 * ResourceReader through an EventSynchronizer that blocks until the reply arrives. Project-type
 * resources are handed to the folder browser; anything else goes to the viewer factory, which may
 * then run a find over the shown component. Failures are printed and turn into a null return.
 */
package nlk.indexer;

import core.base.Core;
import core.base.Module;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;

import edu.cyverix.exception.GenericXcp;

import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.cmap.CMapWnd;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.findTool.FindToolMod;
import nlk.resio.PrivServer;
import nlk.resourceViewers.externalViewer.ExternalViewer;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;

public class ShowResult
{

  public ShowResult(Core core, Module module) {
    _core = core;
    _module = module;
  }

  protected void openResult(SearchResult sr) {
    // A null findText means nothing is searched once the result is open.
    openResult(sr, null);
  }

  public void openResult(final SearchResult sr, final String findText) {

    // Runs off the caller's thread because openCMap blocks with no timeout while waiting for
    // replies. The dialog is disposed once the handler returns.
    Thread t = new Thread ("Indexer-ShowResult") {
      public void run() {

        CoreProgressDialog progressReporter =
            new CoreProgressDialog("Opening Result",
                                   "Opening " + sr.getName() + " ...", "",
                                   1,
                                    false,
                                   0, 0, "Cancel", true);

        progressReporter.showDialog(1, true);
        // Results of any other SearchResult subtype just show and then close the dialog.
        if (sr instanceof ResourceSearchResult) {
          openRResult( (ResourceSearchResult) sr, progressReporter, findText);
        }
        else if (sr instanceof WebSearchResult) {
          openWResult( (WebSearchResult) sr, progressReporter);
        }
        else if (sr instanceof CBRSearchResult) {
          openCResult( (CBRSearchResult) sr, progressReporter);
        }
        progressReporter.dispose();
      }
    };
    t.start();
  }

  protected void openRResult(ResourceSearchResult rsr, CoreProgressDialog progressReporter, String findText) {
    openCMap(rsr.getSid(), rsr.getPid(), rsr.getRid(), progressReporter, findText);
  }

  protected void openWResult(WebSearchResult wsr, CoreProgressDialog progressReporter) {
    ExternalViewer externalViewer = new ExternalViewer(_core);
    try {
          // Wraps the URL in a fixed ResourceInfo of MIME type text/html; bad URLs and viewer
          // errors are only printed.
          externalViewer.getWindowWithDisplayedResource(new URL(wsr.getUrl()),
                                                        new ResourceInfo("web page",
          "web page", "you", "web search", new MIMEType("text", "html")),
                                                        progressReporter,
                                                        "Web Result", null);
    }
    catch (MalformedURLException mue) {
      System.out.println("Caught a malformed url exeception displaying search result " + mue);
    }
    catch (GenericXcp gxp) {
      System.out.println("Caught a generic exeception displaying search result " + gxp);
    }
  }

  /**
   * Empty, so CBR results open nothing and the dialog closes at once.
   */
  protected void openCResult(CBRSearchResult csr, CoreProgressDialog progressReporter) {
  }

  public CMapWnd openCMap(ResourceInfo ri, CoreProgressDialog progressReporter, String findText) {
    // Converts the cached server and project ids and the resource id to strings and delegates to
    // the string overload.
    return openCMap(ri.getCachedServerId().toString(), ri.getCachedProjectId().toString(),
                    ri.getResourceId().toString(), progressReporter, findText);
  }

  public CMapWnd openCMap(String _sid, String _pid, String _rid, CoreProgressDialog progressReporter, String findText) {
    ResourceWndShownEvt wndShownEvt = null;
    try {
      System.out.println("           Opening "+_sid+", "+_pid+", "+_rid);
      // Replaces the second character of S- or C-prefixed ids with a colon; for example, "S-abc"
      // becomes "S:abc". Other ids pass through unchanged. An id shorter than two characters
      // throws and ends in the outer catch with a null result.
      if (_sid.startsWith("S")) {
        _sid = "S:"+_sid.substring(2);
      } else if (_sid.startsWith("C")) {
        _sid = "C:"+_sid.substring(2);
      }
      System.out.println("Changed to Opening "+_sid+", "+_pid+", "+_rid);
      // first find out what server, proj, and resource to open

      ObjectId sid, pid, rid;
      sid = new ObjectId(_sid);
      pid = new ObjectId(_pid);
      rid = new ObjectId(_rid);

      // get server ID from this priv server
      ObjectId serverId = PrivServer.getPrivServer().getServerId();
      // Only C-prefixed ids are replaced by this PrivServer's own id when they differ; S-prefixed
      // ids are kept as given.
      if  ( _sid.startsWith("C") && !sid.equals(serverId )) {
        //the ids for some entity don't match, may be front end ids
        System.out.println("Server ID requested is "+sid.toString()+" and this id is "+serverId.toString()+" resetting it. Probably means index needs to be rebuilt.");
        sid = serverId;
      }

      // next get the resource reader through the resource manager

      // declare the resource reader
      ResourceReader reader = null;

      GetResourceReaderEvt grre = new GetResourceReaderEvt(_module,
          sid, pid, rid, "guest", "guest", progressReporter);
      // Posts the request and blocks this thread until exactly one GetResourceReaderRepEvt
      // arrives.
      EventSynchronizer grrsync = new EventSynchronizer(_core, _module);
      grrsync.addEventToPost(grre);
      grrsync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
      grrsync.setNrExpectedReplies(1);
      grrsync.setTimeout( -1); // forever
      grrsync.go(0, 17);
      // wait for reply

      GetResourceReaderRepEvt grrre = (GetResourceReaderRepEvt) grrsync.
                                      getReplyEvent();

      // A missing reader returns null. The error dialog and code are shown only when the reply
      // carries an exception; otherwise the failure is silent.
      if (grrre._resourceReader != null) {
        reader = grrre._resourceReader;
      }
      else {
        // something went wrong... open error dialog

        if (grrre._exception != null) {
          JOptionPane.showMessageDialog(null, "Error accessing resource");
          grrre._exception.printStackTrace();
          System.out.println("code: " + grrre._exception.getCode());
        }
        return null;

      }

      //check if it's a folder
      String mtype = reader.getResourceInfo().getResourceMIMETypeRef().getMajorType();
      // A major type of x-nlk-project is treated as a folder. That branch never sets wndShownEvt,
      // so the method returns null after the folder browser opens.
      if (mtype.equals("x-nlk-project")) {
        try {
          // ask folder browser to open
          NewFolderBrowserWndEvt openfolder = new NewFolderBrowserWndEvt (_module, sid, pid, rid);

          EventSynchronizer ofsync = new EventSynchronizer (_core, _module);
          ofsync.addEventToPost(openfolder);
          ofsync.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
          ofsync.setNrExpectedReplies(1);
          ofsync.setTimeout( -1); // forever
          ofsync.go(0, 17);
            // wait for reply

          NewFolderBrowserWndRepEvt nrrn =
              (NewFolderBrowserWndRepEvt) ofsync.getReplyEvent();
          // An exception carried by the reply is rethrown into the catch below, which prints it
          // and returns null.
          if (nrrn._xcp != null) { throw nrrn._xcp; }
        }
        catch (Exception e) {
          System.out.println("stack trace #1 in CMIndexSearch::openCMap opening a folder");
          e.printStackTrace();
          return null;
        }

      } else {
        try {
          // we want to open the resource in the appropriate viewer/editor window
          ShowResourceInWnd_ResReaderEvt srhiwrrre = new ShowResourceInWnd_ResReaderEvt (_module);
          srhiwrrre.resReader = reader;
          // Passes the hint string "FolderBrowser" to the viewer factory along with the reader and
          // the progress dialog.
          srhiwrrre.viewHints = "FolderBrowser";
          srhiwrrre.progressReporter = progressReporter;

          EventSynchronizer srhiwrsync = new EventSynchronizer (_core, _module);
          srhiwrsync.addEventToPost(srhiwrrre);
          srhiwrsync.addExpectedReplyEvent(new ResourceWndShownEvt());
          srhiwrsync.setNrExpectedReplies(1);
          srhiwrsync.setTimeout( -1); // forever
          srhiwrsync.go(0, 17);
            // wait for reply

          wndShownEvt = (ResourceWndShownEvt) srhiwrsync.getReplyEvent();
          
          //attempt to highlight & scroll to word, if passed:
          if(wndShownEvt.resWnd instanceof CMapComponentWndInterface & findText!=null){
            Thread.sleep(3000); // give the window time to come up
            // Reached only when the shown window implements CMapComponentWndInterface and findText
            // is non-null. findAll then runs on the component in focus after the fixed wait.
            CMapComponentWndInterface cmi = (CMapComponentWndInterface)(wndShownEvt.resWnd);
            CMapComponent cmc = cmi.getCMapComponentInFocus();
            
            //send findText to findtool mod
            FindToolMod ftmod = FindToolMod.getFindToolMod();
            ftmod.findAll(cmc, findText);
          }
        }
        catch (Exception e) {
          System.out.println("stack trace #1 in CMIndexSearch::openCMap");
          e.printStackTrace();
          return null;
        }
      }

      // a folder opens no resource window
      return wndShownEvt == null ? null : (CMapWnd) wndShownEvt.resWnd;

    }
    catch (Exception e) {
      // Also catches failures from id parsing and from the final cast when the shown window is not
      // a CMapWnd; in every such case the method returns null.
      System.out.println("stack trace #2 in CMIndexSearch::openResource");
      e.printStackTrace();
    }
    return null;
  }
  /**
   * Set once by the constructor and used for every event posted by openCMap.
   */
  Core _core = null;
  Module _module = null;
}
