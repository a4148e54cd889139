/*
 * Checks a user's PKCS#12 certificate against a CA certificate through GenericPKIConfigPanel, and
 * stores and reloads the chosen files and password through PKIParams in the settings. A second
 * test starts a certification authority on this machine, sends it a certificate request, and
 * verifies the returned certificate against the authority's own. The files are resources beside
 * this class.
 */
package nlk.placeManager.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.security.KeyPair;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import nlk.util.CMapSettings;

import org.bouncycastle.jce.PKCS7SignedData;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import us.quadenia.net.ssl.CSRHelper;
import us.quadenia.net.ssl.PKIParams;

import ca.CertificateAuthority;

/**
 * The user's certificate for secure places: a PKCS#12 file and a CA certificate made with
 * openssl (user.p12, password "secret", signed by ca.der; other.der is another CA), and a
 * certificate request to a certification authority on this machine (the stand-in, with ca.p12).
 */
public class PKIConfigPanelTest
{
	@Rule
	public TemporaryFolder _tmp = new TemporaryFolder();

	private static String file(String name) throws Exception
	{
		// Turns a resource beside this class into a file path; a missing resource makes
		// getResource return null, and toURI then throws a NullPointerException.
		return new File(PKIConfigPanelTest.class.getResource(name).toURI()).getPath();
	}

	/**
	 * The LDAP host and port are filled in, but no LDAP server is started here.
	 */
	private static PKIParams params(String password, String ca) throws Exception
	{
		PKIParams params = new PKIParams();
		params._privateCert = file("user.p12");
		params._privateCertPassword = password;
		params._caCert = file(ca);
		params._ldapHost = "127.0.0.1";
		params._ldapPort = 389;
		return params;
	}

	/**
	 * Null means the panel accepted the parameters; otherwise the exception's message is returned,
	 * to be compared exactly.
	 */
	private static String check(CMapSettings settings, PKIParams params)
	{
		GenericPKIConfigPanel panel = new GenericPKIConfigPanel(settings, null);
		panel.setPKIParams(params);
		try
		{
			panel.getPKIParams();
			return null;
		}
		catch (Exception e)
		{
			return e.getMessage();
		}
	}

	@Test
	public void theCertificateFilesAreValidatedAndKept() throws Exception
	{
		// Set before CMapSettings is built, so the settings use the temporary folders.
		System.setProperty("user.home", _tmp.newFolder("home").getPath());
		System.setProperty("user.dir", _tmp.newFolder("dir").getPath());
		CMapSettings settings = new CMapSettings();
		assertEquals(null, check(settings, params("secret", "ca.der")));
		PKIParams.putPKIParams(params("secret", "ca.der"), settings);
		PKIParams kept = PKIParams.getPKIParams(settings);
		assertEquals("secret", kept._privateCertPassword);
		assertEquals(file("ca.der"), kept._caCert);

		// A wrong password is reported as missingPrivateCert.
		assertEquals("missingPrivateCert", check(settings, params("wrong", "ca.der")));
		// A CA that did not sign the user certificate fails path validation; the validator's
		// message follows the key privateCertValidationError.
		assertEquals("privateCertValidationError Path does not chain with any of the trust anchors", check(settings, params("secret", "other.der")));
	}

	@Test
	public void aCertificateRequestIsSignedByTheAuthority() throws Exception
	{
		// Given port 0, the authority's port is read back with getPort.
		CertificateAuthority ca = new CertificateAuthority(file("ca.p12"), "capass", 0);
		try
		{
			URL url = new URL("http://127.0.0.1:" + ca.getPort() + "/csr");
			KeyPair kp = CSRHelper.generateKeyPair();
			// The answer is a PKCS#7 structure; its first certificate is the one issued for the
			// request.
			PKCS7SignedData answer = CSRHelper.submitCSR(
				CSRHelper.generateCSR("CN=Bob, O=Places", kp), url, "mode=new");
			X509Certificate cert = (X509Certificate) answer.getCertificates()[0];
			assertEquals("CN=Bob, O=Places", cert.getSubjectX500Principal().getName("RFC1779"));
			assertEquals(kp.getPublic(), cert.getPublicKey());
			X509Certificate caCert = (X509Certificate) CertificateFactory.getInstance("X509")
				.generateCertificate(new ByteArrayInputStream(CSRHelper.downloadCertificates(url.toString())));
			// verify throws if the issued certificate was not signed with the CA's key.
			cert.verify(caCert.getPublicKey());
			assertTrue(caCert.getSubjectX500Principal().getName().indexOf("Test CA") >= 0);
		}
		finally
		{
			// In finally, so the authority stops even when an assertion fails.
			ca.stop();
		}
	}
}
