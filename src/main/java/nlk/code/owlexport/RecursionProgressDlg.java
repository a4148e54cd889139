package nlk.code.owlexport;

import core.base.CoreWnd;

import nlk.code.ProgressDlg;

/**
 * The progress dialog of a walk through a folder (CodeOntologyFolderRecurser): its title is also
 * its message; a max of 0 gives a bar that runs while the walk goes on.
 */
public class RecursionProgressDlg extends ProgressDlg {
	public RecursionProgressDlg(CoreWnd wnd, Cancelable cancelable, String title, boolean showCancelButton, int max) {
		super(wnd, cancelable, title, title, showCancelButton, max);
	}
}
