package us.quadenia.net.ssl;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL sockets that show the user's certificate (a PKCS#12 file and its password) and trust the
 * servers that the certification authority's certificate vouches for. Building it validates the
 * files: the password opens the PKCS#12 file, the authority's certificate is valid now, and the
 * user's is a valid certificate of the authority (a PKIX path validation; its failure, the
 * cause of the CertificateException, tells why).
 */
public class AuthenticatedSocketFactory extends CustomSSLSocketFactory
{
	/**
	 * @throws java.io.IOException the PKCS#12 file can't be read or the password is wrong (then
	 *         the cause is an UnrecoverableKeyException)
	 * @throws CACertificateXcp the authority's certificate can't be read or is not valid
	 * @throws CertificateException the user's certificate is not valid or not the authority's;
	 *         the cause is the CertPathValidatorException
	 */
	public AuthenticatedSocketFactory(PKIParams params) throws Exception
	{
		super(createFactory(params));
	}

	private static SSLSocketFactory createFactory(PKIParams params) throws Exception
	{
		char[] password = params._privateCertPassword != null
			? params._privateCertPassword.toCharArray() : new char[0];
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(params._privateCert);

		try
		{
			keyStore.load(in, password);
		}
		finally
		{
			in.close();
		}

		X509Certificate caCert;

		try
		{
			in = new FileInputStream(params._caCert);

			try
			{
				caCert = (X509Certificate) CertificateFactory.getInstance("X509")
					.generateCertificate(in);
			}
			finally
			{
				in.close();
			}

			caCert.checkValidity();
		}
		catch (Exception e)
		{
			throw new CACertificateXcp("Invalid CA certificate: " + params._caCert, e);
		}

		X509Certificate userCert = null;

		for (Enumeration e = keyStore.aliases(); e.hasMoreElements() && userCert == null; )
		{
			String alias = (String) e.nextElement();

			if (keyStore.isKeyEntry(alias))
				userCert = (X509Certificate) keyStore.getCertificate(alias);
		}

		if (userCert == null)
			throw new CertificateException("No private key in " + params._privateCert);

		PKIXParameters pkix = new PKIXParameters(Collections.singleton(
			new TrustAnchor(caCert, null)));
		pkix.setRevocationEnabled(false);

		try
		{
			CertPathValidator.getInstance("PKIX").validate(CertificateFactory.getInstance("X509")
				.generateCertPath(Collections.singletonList(userCert)), pkix);
		}
		catch (CertPathValidatorException e)
		{
			throw new CertificateException(e.getMessage(), e);
		}

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(
			KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		trustStore.load(null, null);
		trustStore.setCertificateEntry("ca", caCert);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(
			TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trustStore);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		return context.getSocketFactory();
	}
}
