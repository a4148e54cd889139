package nlk.util.resourceChoosers;

import core.util.I18N;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;

/**
 * When a new folder is selected, we appeared to freeze until the contents of
 * the folder were received. To make it look a less frozen, this class can
 * present a rotating bar on the end of the hierarchy viewer while data is
 * loading in the background
 */
public class LoadingEntry implements FolderEntry
{
    public LoadingEntry(JList list)
    {
        // The label and both icons are static, so only the first instance loads them and every
        // later instance shares them.
        if (!_initialized)
        {
            I18N i18N =
                new I18N("nlk.util.resourceChoosers.encodings.LoadingEntry");
            _label = i18N.getString("label");
            _loadingIcon1 =
                new ImageIcon(getClass().getResource("images/loading1.gif"));
            _loadingIcon2 =
                new ImageIcon(getClass().getResource("images/loading2.gif"));
            _initialized = true;
        }
        _icon = _loadingIcon1;
        // Creating an entry does not start the animation; call startLoadingLabelThread, then
        // stopLoadingLabelThread. A Thread can be started only once, so each entry animates at
        // most once.
        _thread = new LoadingLabelThread(list, this);
    }


    public String getName()
    {
        return _label;
    }


    public Icon getIcon()
    {
        return _icon;
    }


    public void startLoadingLabelThread()
    {
        _thread.start();
    }


    public void stopLoadingLabelThread()
    {
        _thread.kill();
    }

    private class LoadingLabelThread extends Thread
    {
        public LoadingLabelThread(JList list, LoadingEntry entry)
        {
            super("LoadingLabel");
            // A daemon thread does not keep the JVM alive if the entry is never stopped.
            setDaemon(true);
            setPriority(Thread.MIN_PRIORITY);
            _list = list;
            _entry = entry;
        }


        public void run()
        {
            while (true)
            {
                try
                {
                    // alternate between two icons
                    _icon = _loadingIcon1;
                    // The kill flag is checked after each icon swap, so the loop ends within one
                    // 750 ms sleep of kill().
                    if (_killThread)
                        return;
                    // Repainting makes the list read getIcon() again. Each icon shows for 750 ms,
                    // so one full cycle takes 1.5 s.
                    _list.repaint();
                    sleep(750);

                    _icon = _loadingIcon2;
                    if (_killThread)
                        return;
                    _list.repaint();
                    sleep(750);
                }
                catch (Exception e)
                {
                }
            }
        }


        public void kill()
        {
            _killThread = true;
        }


        private volatile boolean _killThread = false;

        private LoadingEntry _entry;
        private JList _list;
    }


    private static boolean _initialized = false;

    private static ImageIcon _loadingIcon1;

    private static ImageIcon _loadingIcon2;

    private static String _label;

    private Icon _icon;

    private LoadingLabelThread _thread;
}
