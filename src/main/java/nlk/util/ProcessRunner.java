package nlk.util;

import EDU.oswego.cs.dl.util.concurrent.Mutex;
import EDU.oswego.cs.dl.util.concurrent.Sync;

import core.util.CoreOptionPane;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ProcessRunner
{
    Component _parent = null;
    String _command = "";
    int    _timeout = 0;
    String _errorMsg = "";
    /**
     * Set by the worker thread only after waitFor returns, so it stays false if exec or the wait
     * fails.
     */
    volatile boolean _runComplete = false; // Goes true when the run completes
    ProcessRunner _this = null;
    Process _proc = null;
    Sync _lock = null;
    volatile boolean _started = false;
    volatile boolean _failed = false; // Goes true when the command cannot be started

    /**
     * Create ProcessRunner to handle executing the command, and confirming
     * that it has completed.
     *
     * @param component User's Parent Component.  Needed to centering Warning
     *                 prompts.
     * @param command   Command string to run as a process.
     * @param timeout   Number of seconds to wait beyond the original allocated
     *                 time period before error.
     * @param errorMsg  Message to display asking user to Continue waiting or
     *                 exit with an error.
     */
    public ProcessRunner(Component component, String command, int timeout, String errorMsg)
    {
        _parent = component;
        _command = command;
        _timeout = timeout;
        _errorMsg = errorMsg;
        _this = this;
        _lock = new Mutex();
    }

    /**
     * Create ProcessRunner to handle executing the command and confirming
     * that it has completed.  This version does not notify the user of
     * a process failure.
     *
     * @param command   Command string to run as a process.
     * @param timeout   Number of seconds to wait beyond the original allocated
     *                 time period before error.
     */
    public ProcessRunner(String command, int timeout)
    {
        this(null, command, timeout, null);
    }

    /**
     * Start the thread that runs the command while holding the lock, so the
     * calling thread can wait on the lock for the process to finish.
     */
    private void runProcess()
    {
        Thread t = new Thread()
        {
            public void run() {
                try {
                    System.out.println("Aquiring lock");
                    _lock.acquire();
                    System.out.println("Process starting");
                    // The command string goes to Runtime.exec, which splits it on whitespace, with
                    // no shell.
                    _proc = Runtime.getRuntime().exec(_command);
                    _started = true;
                    final Process proc = _proc;
                    proc.getOutputStream().close();
                    Thread errDrain = new Thread()
                    {
                        public void run() {
                            drain(proc.getErrorStream());
                        }
                    };
                    errDrain.start();
                    drain(proc.getInputStream());
                    proc.waitFor();
                    _runComplete = true;
                    System.out.println("Process finished");
                }
                catch (IOException e) {
                    _failed = true;
                    e.printStackTrace();
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finally {
                    // Let go of the lock
                    _lock.release();
                    System.out.println("Lock Released");
                }
            }
        };
        t.start();
    }

    /**
     * Read a process stream until it ends, then close it.
     */
    private static void drain(InputStream in)
    {
        try {
            byte[] buf = new byte[4096];
            while (in.read(buf) != -1) {
            }
        } catch (IOException e) {
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Call this to execute the command.  This method blocks until the process
     * is complete or the user chooses to exit.
     *
     * @return  Returns true if the command has completed successfully.
     *          False is returned if the command was terminated by the user
     *          without properly completing.
     */
    public boolean run()
    {

        // Despite its name, the loop keeps going while this is true. It turns false only when the
        // user asks to stop.
        boolean bDone = true;
        // Go ahead and release the lock so the thread can grab it.

		_lock.release();
        // start the process thread
        runProcess();

        while (bDone) {
            try {
                if (_failed)
                    break;
                // Poll the command execution waiting for the time to expire
                // or the command execution to complete.
                if (_started) {
                    System.out.println("Attempting lock");
                    // Waits up to `_timeout` seconds, in milliseconds here (10 s gives 10000). The
                    // result is not used; whether the run finished is read from `_runComplete`.
                    if (_lock.attempt(_timeout * 1000))
                        System.out.println("Attempt success");
                    // The user is asked only when both a parent and a message were given. With the
                    // two-argument constructor, a process that has not finished leads to another
                    // full timeout wait, with no limit.
                    if (!_runComplete && _parent != null && _errorMsg != null) {
                        // Out of time, command did not complete check with the
                        // user to see if they want to continue waiting.
                        if (CoreOptionPane.showConfirmDialog(_parent, _errorMsg) == JOptionPane.OK_OPTION) {
                            // The user chose to continue waiting
                        } else {
                            bDone = false;
                            // Kill the process
                            if (_proc != null) {
                                _proc.destroy();
                                _proc = null;
                            }
                        }
                     } else {
                         // Command has completed now
                         if (_runComplete) {
                             System.out.println("Run Complete returning true");
                             return true;
                         }
                     }
                 }
            } catch (InterruptedException e) {
                    System.out.println("Wait was interrupted....");
            }
        }
        System.out.println("Returning false");
        return false;
    }

    public static void main(String[] args)
    {
        JFrame frame = new JFrame("ProcessRunner");
        frame.setSize(200,200);
        frame.setVisible(true);
        // The five-second sleep should end within the first ten-second wait, so no prompt should
        // appear.
        ProcessRunner pRunner = new ProcessRunner(frame, "sleep 5", 10, "LongRun did not complete. Continue Waiting?");

        if (pRunner.run()) {
            System.out.println("Process finished correctly");
        } else {
            System.out.println("Process did not finish correctly");
        }
        System.out.println("Exiting.");
        System.exit(0);
    }
}
