package nlk;

import core.base.Core;

import edu.cyverix.net.proxy.ProxyManager;

import nlk.basic.WelcomeDialog;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

import us.quadenia.net.HTTPSockets.HTTPSocket;
import us.quadenia.net.ssl.AuthenticatedSocketFactory;
import us.quadenia.net.ssl.PKIParams;

/**
 * The start of the client. Builds the settings and sets up the proxies and the user's certificate
 * from them (ProxyManager, usePKI);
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
        usePKI(settings);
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
     * Secure connections show the user's certificate that the settings keep (the "pki"
     * connection mode), as from the preferences that set it; one that can't be read is reported.
     */
    static void usePKI(CMapSettings settings)
    {
        PKIParams params = PKIParams.getPKIParams(settings);
        if (params == null)
            return;
        try
        {
            HTTPSocket.setDefaultSSLSocketFactory(new AuthenticatedSocketFactory(params));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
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
