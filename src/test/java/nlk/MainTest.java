/*
 * Drives the client's first-run path and its PKI setup. The first test points user.home and
 * user.dir at fresh folders, runs Main.welcomeOnFirstRun on its own thread, and fills the
 * WelcomeDialog by component index with clicks queued on the Swing thread. It checks that an empty
 * account brings a warning and keeps the thread waiting, reads the stored settings back, and then
 * starts nlk.Main in a child JVM. The second test stores PKI parameters taken from test resources
 * and checks that Main.usePKI installs an AuthenticatedSocketFactory as the HTTPS default.
 */
package nlk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nlk.basic.WelcomeDialog;
import nlk.util.BusinessCardPanel;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import us.quadenia.net.ssl.AuthenticatedSocketFactory;
import us.quadenia.net.ssl.PKIParams;

public class MainTest
{
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /** Waits for a showing window of the class. */
    private static Window waitFor(Class c) throws Exception
    {
        // Polls up to 100 times at 100 ms, about 10 seconds. For JDialog, only a dialog whose
        // first content component is a JOptionPane counts, so other dialogs showing at the same
        // time are skipped.
        for (int i = 0; i < 100; i++)
        {
            Window[] ws = Window.getWindows();
            for (int j = 0; j < ws.length; j++)
            {
                if (c.isInstance(ws[j]) && ws[j].isShowing()
                    && (c != JDialog.class || ((JDialog)ws[j]).getContentPane().getComponent(0) instanceof JOptionPane))
                    return ws[j];
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + c.getName());
    }

    private static void click(final JButton b) throws Exception
    {
        // doClick is queued on the event thread and not awaited, so callers wait on windows or
        // threads to see its effects.
        SwingUtilities.invokeLater(new Runnable() { public void run() { b.doClick(); } });
    }

    /**
     * The first run shows the WelcomeDialog, which refuses an empty account; what it takes is
     * stored, the password encrypted. The next start goes straight on, and ends when asked.
     */
    @Test
    public void firstRunStoresTheBusinessCardAndTheClientStartsAndEnds() throws Exception
    {
        // Both properties are set before CMapSettings is built, so the settings and the profile
        // land in the temporary folders.
        File home = _tmp.newFolder("home"), dir = _tmp.newFolder("dir");
        System.setProperty("user.home", home.getPath());
        System.setProperty("user.dir", dir.getPath());
        final CMapSettings settings = new CMapSettings();
        // The first run blocks until the dialog is accepted, so it runs off the test thread, and
        // the test thread drives the dialog.
        Thread t = new Thread() { public void run() { Main.welcomeOnFirstRun(settings); } };
        t.start();

        WelcomeDialog dlg = (WelcomeDialog)waitFor(WelcomeDialog.class);
        // The test uses components 1, 7 and 9 of the business card panel as the name, account and
        // password fields, as the checks below confirm.
        Container card = (Container)findCard(dlg.getContentPane());
        ((JTextField)card.getComponent(1)).setText("Ann");
        ((JTextField)card.getComponent(7)).setText("");
        ((JPasswordField)card.getComponent(9)).setText("secret");
        // With the account blank, the default button brings up a warning option pane instead of
        // finishing.
        click(dlg.getRootPane().getDefaultButton());
        JDialog warning = (JDialog)waitFor(JDialog.class);
        // An empty invokeAndWait drains the event queue, so the alive check below runs only after
        // the click has been handled.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
        assertTrue(t.isAlive());
        warning.dispose();
        ((JTextField)card.getComponent(7)).setText("ann");
        click(dlg.getRootPane().getDefaultButton());
        // With the account set, the second click must let welcomeOnFirstRun return within 10
        // seconds.
        t.join(10000);
        assertFalse(t.isAlive());

        // A new CMapSettings reads the stored values back, so these checks see what was saved,
        // including the decrypted password.
        UserInfo ui = UserInfo.getUserInfo(new CMapSettings());
        assertEquals("Ann", ui.getName());
        assertEquals("ann", ui.getAccount());
        assertEquals("secret", ui.getPassword());
        String profile = new String(java.nio.file.Files.readAllBytes(
            new File(home, ".cmaps/profile.xml").toPath()), "UTF-8");
        // The profile holds an encrypted_ marker and never the password in clear.
        assertTrue(profile.indexOf("encrypted_") > 0);
        assertFalse(profile.indexOf("secret") > 0);

        // The client runs in a child JVM. The acl-boot folder next to the code location is
        // appended to its boot class path, and it gets the same home and the test's class path.
        // Its output goes to out.txt in dir.
        String java = System.getProperty("java.home") + "/bin/java";
        Process p = new ProcessBuilder(new String[] {java,
            "-Xbootclasspath/a:" + new File(new File(Main.class.getProtectionDomain().getCodeSource()
                                                     .getLocation().toURI()).getParentFile(), "acl-boot"),
            "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), "nlk.Main"})
            .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
        // Still running after 4 seconds means the start went straight on rather than exiting.
        // Destroy must then end it within 10 seconds.
        assertFalse(p.waitFor(4, TimeUnit.SECONDS));
        p.destroy();
        assertTrue(p.waitFor(10, TimeUnit.SECONDS));
    }

    /** The certificate that the settings keep is shown by secure connections from the start. */
    @Test
    public void theCertificateOfTheSettingsIsUsedFromTheStart() throws Exception
    {
        System.setProperty("user.home", _tmp.newFolder("home").getPath());
        System.setProperty("user.dir", _tmp.newFolder("dir").getPath());
        PKIParams params = new PKIParams();
        // The certificate, its password and the CA certificate come from test resources under
        // placeManager/gui, relative to this class's package.
        params._privateCert = new File(getClass().getResource("placeManager/gui/user.p12").toURI()).getPath();
        params._privateCertPassword = "secret";
        params._caCert = new File(getClass().getResource("placeManager/gui/ca.der").toURI()).getPath();
        PKIParams.putPKIParams(params, new CMapSettings());
        // A fresh CMapSettings reads back what putPKIParams stored, so usePKI works from the
        // stored settings as a new start would.
        Main.usePKI(new CMapSettings());
        assertTrue(HttpsURLConnection.getDefaultSSLSocketFactory() instanceof AuthenticatedSocketFactory);
    }

    /**
     * Looks only at the direct children of c and returns null when none is a BusinessCardPanel.
     */
    private static java.awt.Component findCard(Container c)
    {
        for (int i = 0; i < c.getComponentCount(); i++)
        {
            if (c.getComponent(i) instanceof BusinessCardPanel)
                return c.getComponent(i);
        }
        return null;
    }
}
