/*
 * Exports a folder tree of resources into one OWL ontology and writes it to the given output
 * stream. startRecursion creates the progress dialog and starts RecurserThread. That thread builds
 * a namespace table from the folder's "<namespace>" keywords and creates the in-memory ontology
 * model. It then walks the folder table of contents depth-first, merging instance files into the
 * model and handing concept maps to CodeCmapParser. Failures go into a table keyed by resource
 * name, or by the output stream for a failed write; unless cancelled, the model is then written
 * and either the errors dialog or a success message is shown. cancel() sets a flag that is checked
 * between resources and interrupts the thread.
 */
package nlk.code.owlexport;

import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.code.owlimport.NameSpaceTable;
import nlk.util.GeneralUtils;

/**
 * FolderRecurser is responsible for recursing into folders, including those within other folders.
 */
public class CodeOntologyFolderRecurser extends AbstractFolderRecurser
    implements Cancelable {
  // ================================================================================
  // GUI constants:
  public static final int INSETX = 7;
  public static final int INSETY = 8;
  public static final Dimension BUTTON_SIZE = GeneralUtils.BUTTON_SIZE;

  // Data fields:
  protected ResourceInfo _folinfo = null;

  protected ExportSessionManager _session = null;
  protected FileOutputStream _fos = null;

  protected RecursionProgressDlg _rdlg = null;

  public RecurserThread _thread = null;

  protected boolean _dlgVis = false;
  private boolean _cancelled = false;
  private NameSpaceTable _nstable = null;
  private OntModel _om = null;
  private Hashtable _xcps = null;

  /**
   * Default serialization format; the constructor replaces it with its argument, which is passed
   * unchanged to the Jena model write.
   */
  String _ontologyFormat = "RDF/XML-ABBREV";

  // ================================================================================
  // Constructor:
  public CodeOntologyFolderRecurser(ExportSessionManager session,
                                    ResourceInfo folderResInfo,
                                    FileOutputStream fos,
                                    String ontologyFormat) {
    super();

    // Only the session and the folder are checked here; the stream and the format are stored as
    // given.
    if (session == null) {
      throw new IllegalArgumentException("Null parameter creating FolderRecurser object");
    }
    else if (folderResInfo == null) {
      throw new IllegalArgumentException("Null parameter creating FolderRecurser object");
    }

    _folinfo = folderResInfo;
    _session = session;
    _fos = fos;
    _dlgVis = false;
    _cancelled = false;

    // Filled while concept maps are visited (handed to each CodeCmapParser), and with the
    // resources that fail to load and a failed write, and read after recursion to decide whether
    // to show the export errors dialog.
    _xcps = new Hashtable();

    _ontologyFormat = ontologyFormat;
  }

  // ================================================================================
  // Instance methods:

  protected void returnedFromRecursion() {}

  public ResourceInfo getFolderResInfo() {
    return _folinfo;
  }

  public ExportSessionManager getExportSessionMgr() {
    return _session;
  }

  public synchronized void startRecursion(String dlgTitle) {
    msg(dlgTitle);

    // The inner thread instance is bound to this recurser, so it shares _om, _nstable, _xcps and
    // _cancelled with the recursion methods.
    _thread = this.new RecurserThread(this);
    // Set before the thread starts, because the thread's done() clears it; if the thread finishes
    // before the setVisible call below, that call passes false and the already disposed dialog
    // stays hidden.
    _dlgVis = true;

    _rdlg = new RecursionProgressDlg(_session.getFolderBrowserWnd(),
                                     this, dlgTitle, true, 0);

    _thread.start();

    if (_rdlg != null) {

      _rdlg.setVisible(_dlgVis);
    }
  }

  public void cancel() {
    msg("Recursion into folder was cancelled");
    // The recursion loop checks this flag before every entry and after every subfolder, and run()
    // checks it to skip writing the file and showing any result dialog.
    _cancelled = true;

    // The interrupt surfaces in the Thread.sleep(1) in visitResource, whose handler also sets the
    // cancel flag.
    _thread.interrupt();

    msg("\n\nFolder Recurser Thread has been interrupted!\n\n\n");
    done();
  }

  public void done() {
    _dlgVis = false;

    // Requires startRecursion to have created the dialog; done() may run twice, once from here and
    // once at the end of run().
    _rdlg.setVisible(false);
    _rdlg.dispose();
  }

  protected boolean wasCancelled() {
    return _cancelled;
  }

  public class RecurserThread extends Thread {
    CodeOntologyFolderRecurser _fr = null;

    // ================================================================================
    // Constructor:
    public RecurserThread(CodeOntologyFolderRecurser fr) {
      super();

      if (fr == null) {
        throw new IllegalArgumentException("Null parameter(s) creating Recurser Thread in Folder Recurser");
      }

      _fr = fr;
    }

    // =======================================================
    // Thread execution:

    public void run() {
      try {
        // The timing covers header parsing and model creation as well as the folder walk.
        long t1 = System.currentTimeMillis();

        // Before traversing folder, parse header info for some of this folder's
        // resources:
        parseHeaderInfo();

        // Create ontology model:
        _om =
            ModelFactory.createOntologyModel(OntModelSpec.OWL_MEM ,
                                             null);
        // Add namespaces to ontology model to tidy up:
        CodeCmapParser.addNameSpacesToModel(_om ,
                                            _nstable,
                                            false);

        msg("Starting folder recursion...");

        // Depth-first walk from the root folder; it fills _om and _xcps, so header parsing and
        // model creation above must come first.
        _fr.recurseIntoFolder (_fr.getFolderResInfo ());

        long t2 = System.currentTimeMillis();
        msg("Recursion into folder took " + ((t2 - t1) / 1000.0) + " secs");

        if (!_fr.wasCancelled()) {
          // Export ontology to OWL file:
          try {
            // The same model is written first to the export file and then to standard output.
            _om.write(_fos,
                      _ontologyFormat);
            _om.write(System.out,
                      _ontologyFormat);

            msg("============================");
            msg("Export to file successful!!! ");
            msg("============================");
            // The stream is closed only after both writes succeed; if a write fails, the failure
            // is recorded with the stream itself as its key.
            _fos.close();
            msgnoh("");
          }
          catch (Exception xcp) {
            msg("Exception exporting:"); xcp.printStackTrace ();
            addXcp(_fos, xcp);
          }
          catch (Error xcp) { msg("Error exporting:"); xcp.printStackTrace (); addXcp(_fos, xcp); }

          msg("Folder recurser finished executing");

          boolean fAllIsGood = true;

          // The progress dialog is hidden before the errors dialog or the success message box
          // appears.
          _rdlg.setVisible(false);

          if (_xcps.size() > 0) {
            msg("# Exceptions: " + _xcps.size());

            ExportErrorsDlg eed = new ExportErrorsDlg(_session.getFolderBrowserWnd(),
                                                      _xcps, null);
            // The panel has one row per recorded message. A table whose keys all hold empty
            // vectors therefore still counts as success, while for example two keys with one
            // message each give two rows and show the dialog.
            if (eed._eep.getNumListedExceptions() == 0) {
              fAllIsGood = true;
            }
            else {
              eed.setVisible(true);
              fAllIsGood = false;
            }
          }

          if (fAllIsGood) {
            String msg;

            msg = "Ontology Folder Export finished successfully!";

            msg(msg);

            if (_session != null && _session.getFolderBrowserWnd() != null) {
              // Shown only when the session and its browser window exist; otherwise success is
              // only logged.
              JOptionPane.showMessageDialog(_session.getFolderBrowserWnd().getDialogParentFrame(), msg,
                                            "Message", JOptionPane.INFORMATION_MESSAGE);
            }
          }
        }
      }

      catch (Exception xcp) { msg("Xcp recursing into folder:"); xcp.printStackTrace (); }

      // Always dismiss dialog:
      _fr.done ();

    } // run ()

    // =======================================================
    // Parse header information to get things like namespaces and imports:
    //
    private void parseHeaderInfo() {
      // Get header info from folder:
      Object keywords = _fr.getFolderResInfo().get("_keywords");

      // Create namespace table:
      _nstable = new NameSpaceTable();

      // If no keywords, bail:
      if (keywords == null) {
        // With no keywords the table stays empty but non-null, so visitResource and the namespace
        // setup can still use it.
        return;
      }

      msgnoh("\nParsing header info:");

      // Parse keywords to find "<namespace>" element:
      String nsstr = "";
      String prefix = "", nspace = "";
      int i;
      // Length of the tag prefix that is stripped from each matching keyword.
      int strl = ("<namespace>").length();
      ExtVector v = (ExtVector) keywords;
      for (Enumeration en = v.elements(); en.hasMoreElements(); ) {
        Object o = en.nextElement();

        if (!(o instanceof String)) {
          continue;
        }

        nsstr = (String) o;

        if (nsstr.startsWith("<namespace>")) {
          try {
            // The keyword is split at its first colon, so "<namespace>a:b:c" maps prefix "a" to
            // namespace "b:c". A keyword with no colon gives index -1, the substring call throws,
            // and that entry is skipped after the trace is printed.
            nsstr = nsstr.substring(strl);
            i = nsstr.indexOf(':');
            prefix = nsstr.substring(0, i);
            nspace = nsstr.substring(i + 1);
            _nstable.addMapping(prefix, nspace);
          }
          catch (Exception xcp) {
            xcp.printStackTrace ();
          }
        }

        else if (nsstr.startsWith("<import>")) {
          // Imports are not supported yet.
        }
      }
      _nstable.dump();

      msgnoh("\n");
    }
  } // class RecurserThread

  //
  // END: class RecurserThread
  // ================================================================================

  // ================================================================================
  // Recursion:
  //
  private void recurseIntoFolder(ResourceInfo folder) throws Exception {
    ObjectId sid = folder.getCachedServerId();
    ObjectId fid = folder.getResourceId();
    // The table of contents is fetched by the folder's cached server id and its resource id.
    Vector toc = _session.getFolderTOC(sid, fid, null);

    // A missing table of contents skips this folder; it is logged but not recorded in the error
    // table.
    if (toc == null) {
      msg("Null TOC for folder \"" + folder.getResourceName() + "\", fid= " + fid.toString());
      return;
    }

    int sz = toc.size();

    for (int i = 0; i < sz; i++) {
      if (_cancelled) {
        return;
      }

      ResourceInfo ri = (ResourceInfo) toc.elementAt(i);

      // Get MIME type in a flash:
      MIMEType mt = ri.getResourceMIMETypeRef();
      String rName = ri.getResourceName();
      String rStr  = new StringBuffer().append("\"").append(rName).append("\"").toString();

      // VISITATION:
      try {
        // Every entry is visited, folders included, before any recursion into it; a visit failure
        // is recorded under the resource name and the loop goes on.
        visitResource(ri);
      }
      catch (Exception xcp) {
        msg("Xcp visiting " + rStr);
        xcp.printStackTrace();
        addXcp(rName, xcp);
      }

      // RECURSION:
      if (mt.getMajorType().equals("x-nlk-project")) {
        if (!_cancelled) {
          try {
            recurseIntoFolder(ri);
          }
          catch (Exception xcp) {
            msg("Xcp recursing into folder " + rStr);
            xcp.printStackTrace();
          }

          // Stops the remaining siblings at once when the subtree ended because of a cancel.
          if (_cancelled) {
            return;
          }

          try {
            // Hook that does nothing in this class; it runs after each completed subfolder and
            // before the next sibling.
            returnedFromRecursion();
          }
          catch (Exception xcp) {
            msg("Xcp returning from recursion in folder " + rStr);
            xcp.printStackTrace();
          }
        }
      } // Recurse into folder
    } // for (i)
  }

  //
  // Recursion
  // ================================================================================

  // ================================================================================
  // This method is called for each resource in the folder structure that is
  // returned:
  protected void visitResource(ResourceInfo ri) {
    MIMEType mt = ri.getResourceMIMETypeRef();

    // Instance files are parsed into a separate model, and its statements are then merged into the
    // shared export model.
    if (mt.getMajorType().equals("x-inst")) { // Instances: add content directly to model
      System.out.println("Exporting Instance table file " + ri.getResourceName());

      String instStr = _session.loadInstFile(ri);

      // Create a model to load the instance file, with a Document Manager
      // that does not process imports.
      OntDocumentManager mgr = new OntDocumentManager();
      // Imports declared in the instance file are not followed, so only the file's own statements
      // are loaded.
      mgr.setProcessImports(false);
      mgr.setUseDeclaredPrefixes(true);

      // A copy of the OWL_MEM spec carries this document manager, so these settings stay on the
      // auxiliary model.
      OntModelSpec oms = new OntModelSpec(OntModelSpec.OWL_MEM);
      oms.setDocumentManager(mgr);

      OntModel aux = ModelFactory.createOntologyModel(oms ,
                                                      null);
      // The file text is turned into bytes with the platform default charset and parsed as
      // RDF/XML. Exceptions from this branch reach recurseIntoFolder, which records them under the
      // resource name.
      aux.read(new ByteArrayInputStream(instStr.getBytes()),
               "RDF/XML-ABBREV");
      _om.add(aux);
    } // Instance Table
    else if (mt.getMajorType().equals("x-cmap")) {
      msgnoh("Using nstable (size=" + _nstable.size() + ") from visitResource");

      try { // Unleash thread interrupted exception:

        ConceptMap cmap = _session.loadCMap(ri);
        // The parser receives the shared namespace table, model and error table.
        CodeCmapParser ccp = new CodeCmapParser(cmap,
                                                _nstable,
                                                _om,
                                                _xcps);
        int conCnt = 0;

        // Get all the concepts:
        for (Enumeration en = cmap.getConceptRefs(); en.hasMoreElements(); ) {
          Concept con = (Concept) en.nextElement();
          conCnt++;
        }

        msg("Visiting cmap: " + ri.getResourceName() + "  #concepts=" + conCnt);
        // The sleep gives cancel() a point where its interrupt is raised as InterruptedException.
        Thread.sleep(1); // Sleep for 1 millisecond for graceful interruption (if needed)
      }

      catch (InterruptedException xcp) {
        // This is from the method Thread.sleep (1). Must re-interrupt thread:
        Thread.currentThread().interrupt();

        // No need to print anything, since this is not a problem, just keep
        // unlocking threads...
        _cancelled = true;
      }

      catch (Exception xcp) {
        String cmName = ri.getResourceName();
        String msgg = "Exception loading/exploring cmap [" + cmName + "]:\n";
        msg(msgg); xcp.printStackTrace ();
        addXcp(cmName, xcp);
      }
      catch (Error xcp) {
        // Errors are recorded as well as exceptions, so they are listed in the export errors
        // dialog instead of ending the thread.
        String cmName = ri.getResourceName();
        String msgg = "Error loading/exploring cmap [" + cmName + "]:\n";
        msg(msgg); xcp.printStackTrace ();
        addXcp(cmName, xcp);
      }

    } // if cmap
  } // visitResource ()

  // Records a failure in the table of the export errors dialog, so the export is not reported
  // as successful:
  private void addXcp(Object key, Throwable xcp) {
    // Each key maps to a Vector of message strings; a second failure under the same key appends to
    // that vector.
    Vector v = (Vector) _xcps.get(key);
    if (v == null) _xcps.put(key, v = new Vector());
    v.add(xcp.toString());
  }

  // ================================================================================

  private static void msg(String str) {
    // Every line is prefixed with the class tag; msgnoh prints without a prefix.
    String str2  = new StringBuffer().append("CodeFolderRecurser: ").append(str).toString();
    msgnoh(str2);
  }

  private static void msgnoh(String str) {
    System.out.println(str);
  }

} // class CodeOntologyFolderRecurser
