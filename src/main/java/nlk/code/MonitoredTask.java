/*
 * Runs a subclass's doTask on its own thread while a progress dialog may appear for it. The
 * constructor builds the dialog and starts the task thread. run first starts a daemon thread,
 * which waits dlgDelay milliseconds and then, on the event thread, shows the dialog only if the
 * task is neither done nor cancelled and showing is enabled. When doTask returns or throws, done
 * is set and the dialog is hidden and released. Cancelling only sets a flag, which doTask has to
 * poll through isCancelled.
 */
package nlk.code;

import core.base.CoreWnd;

import java.awt.EventQueue;

/**
 * MonitoredTask implements a thread that displays a progress dialog while it
 * works.
 */
public abstract class MonitoredTask implements Runnable, Cancelable {

   protected CoreWnd parentWnd;

   String dlgTitle, dlgLabel;

   boolean cancelButton;

   int maxProgress, dlgDelay;

   ProgressDlg progDlg;

   Thread taskThread, dlgThread;

   /**
    * Both flags are volatile because the task thread, the delay thread and the event thread all
    * read them.
    */
   volatile boolean cancelled = false;

   volatile boolean done = false;

   boolean showDialog = true;

   public MonitoredTask(CoreWnd parent, String title, String label, boolean cancel, int max, int delay) {
      this(parent, title, label, cancel, max, delay, true);
   }
   
   public MonitoredTask(CoreWnd parent, String title, String label, boolean cancel, int max, int delay, boolean showDialog) {
      msg("Entering Constructor");
      parentWnd = parent;
      dlgTitle = title;
      dlgLabel = label;
      cancelButton = cancel;
      maxProgress = max;
      dlgDelay = delay;
      this.showDialog = showDialog;

      progDlg = new ProgressDlg(parentWnd, this, dlgTitle, dlgLabel,
            cancelButton, maxProgress);

      taskThread = new Thread(this);  
      msg("Ending Constructor, about to start taskThread");
      
      // doTask starts from here, with no further call needed.
      taskThread.start();
   }

   final public void run() {
      dlgThread = new Thread( new Runnable() {
         public void run() {
            try {
               if (dlgDelay > 0)
                  Thread.sleep(dlgDelay);
               // Read after the delay; if the task has already finished, progDlg has been cleared
               // and nothing is shown.
               final ProgressDlg dlg = progDlg;
               EventQueue.invokeLater(new Runnable() {
                  public void run() {
                     if (dlg != null)
                        dlg.setVisible( !done && !cancelled && showDialog);
                  }
               });
            }
            catch (Exception exp) {
               System.out.println("\n\nInterrupted: ");
               exp.printStackTrace();
            }
         }
       });
       dlgThread.setDaemon(true);
       dlgThread.start();

      try {
         doTask();
      }
      catch (Exception exp) {
         exp.printStackTrace();
      }
      done = true;
      // Captured before progDlg is cleared below, so the queued hide still reaches the dialog.
      final ProgressDlg dlg = progDlg;
      EventQueue.invokeLater(new Runnable() {
         public void run() {
            dlg.setVisible(false);
         }
      });
      progDlg = null; // free memory occupied by ProgressDlg
   }

   /**
    * Only usable while run is active, because progDlg is set to null once run ends.
    */
   final protected void updateProgress(int num) {
      progDlg.updateProgress(num);
   }

   final protected void updateProgress(int num, String label) {
      progDlg.updateProgress(num, label);
   }

   abstract public void doTask();

   final public Thread getTaskThread() {
      return taskThread;
   }

   final public ProgressDlg getProgressDlg() {
      return progDlg;
   }

   final public boolean isCancelled() {
      return cancelled;
   }

   final public void cancel() {
      cancelled = true;
   }

   protected void msg(String m) {
      System.out.println("MonitoredTask: " + m);
   }
}
