/*
 * Runs an ontology import as a background task with a progress dialog. doTask reads a model from a
 * URL or a file, then, unless the task was cancelled, has the mod build a concept map from it and
 * keeps whatever it returns for getResult. Any exception is caught and printed, and is shown in a
 * dialog only when the window flag is set, leaving result null.
 */
package nlk.code.owlimport;

import core.base.CoreWnd;

import java.io.File;

import javax.swing.JOptionPane;

import nlk.code.MonitoredTask;

/**
 * Task that reads an ontology from a URL or file and creates a concept map from it.
 */
public class OntologyCreator extends MonitoredTask
{
    OWLImportMod mod;
    String url;
    File f;
    Object result = null;
    /**
     * Defaults to true; only the four-argument URL constructor assigns it, and doTask uses it both
     * to allow the error dialog and as an argument to createOntologyCmap2.
     */
    boolean _showWindow = true;

	public OntologyCreator(String url, CoreWnd parent, OWLImportMod mod)
	{
		this(parent, "Ontology Import", "Reading ontology from " + url, true, 0, 0, mod);
		this.url = url;
	}

    public OntologyCreator(String url, CoreWnd parent, OWLImportMod mod, boolean show)
    {
        this(parent, "Ontology Import", "Reading ontology from " + url, true, 0, 0, mod, show);
        _showWindow=show;
        this.url = url;
    }

	public OntologyCreator(File f, CoreWnd parent, OWLImportMod mod)
	{
		this(parent, "Ontology Import", "Reading " + f.getAbsolutePath(), true, 0, 0, mod);
		this.f = f;
	}

	public OntologyCreator(CoreWnd parent, String taskTitle, String message, boolean showProgressDlg,
		int minProgress, int maxProgress, OWLImportMod mod)
	{
		super(parent, taskTitle, message, showProgressDlg, minProgress, maxProgress);
		this.mod = mod;
	}

    public OntologyCreator(CoreWnd parent, String taskTitle, String message, boolean showProgressDlg,
            int minProgress, int maxProgress, OWLImportMod mod, boolean show)
    {
        super(parent, taskTitle, message, showProgressDlg, minProgress, maxProgress, show);
        this.mod = mod;
    }
	
	public void doTask()
	{
		msg("Entering doTask()");
		long startTime = System.currentTimeMillis();
		OWLImportMod.Models model = null;
		try
		{
			// The File constructor leaves url null, so this test picks the file branch for it.
			if (url != null)
			{
				model = OWLImportMod.readModel(url, this);
			}
			else
			{
				model = OWLImportMod.readModel(f, this);
			}
            // If the task was cancelled while reading, no map is created and result stays null.
            if (!isCancelled())
            {
                result = mod.createOntologyCmap2(startTime, model, this, _showWindow, url, f);
            }
		}
		catch (Exception ex)
		{
            if(_showWindow)
                JOptionPane.showMessageDialog(getProgressDlg(), ex.getMessage(), "Ontology Import Exception", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}

		msg("Finished doTask()");
	}

	public Object getResult()
	{
		return result;
	}

	protected void msg(String msg)
	{
		System.out.println("OntologyCreator: " + msg);
	}
}
