package nlk.code;

/**
 * A task that a progress dialog (ProgressDlg) can cancel.
 */
public interface Cancelable {
	public void cancel();
}
