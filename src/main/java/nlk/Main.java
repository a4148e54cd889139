package nlk;

import core.base.Core;

import edu.cyverix.net.proxy.ProxyManager;

import nlk.basic.WelcomeDialog;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

/**
 * The start of the client. Builds the settings and sets up the proxies from them (ProxyManager);
 * on the first run, when the settings hold no user
 * info yet, asks for it with the WelcomeDialog and stores it; creates the Core, which loads every
 * module of the build and runs their lifecycle; then waits until the Core terminates, when its
 * last window closes or the program is asked to end.
 */
public class Main
{
    public static void main(String[] args) throws Exception
    {
        CMapSettings settings = CMapSettings.getCMapSettings();
        ProxyManager.init(settings);
        welcomeOnFirstRun(settings);
        final Core core = new Core(settings);
        Runtime.getRuntime().addShutdownHook(new Thread()
            {
                public void run()
                {
                    core.terminate();
                }
            });
        core.loadModules(Core.findModuleClasses());
        core.waitForTermination();
        System.exit(0);
    }

    /**
     * If the settings hold no user info yet, asks for it with the WelcomeDialog and stores it.
     */
    static void welcomeOnFirstRun(CMapSettings settings)
    {
        if (UserInfo.getUserInfo(settings) != null)
            return;
        WelcomeDialog dlg = new WelcomeDialog(null);
        dlg.setLocationRelativeTo(null);
        if (dlg.showDlg() == WelcomeDialog.OK_SELECTED)
            new UserInfo(dlg.getName(), dlg.getOrganization(), dlg.getEmail(), dlg.getAccount(),
                         dlg.getPassword()).store(settings);
    }
}
