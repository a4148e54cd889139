package us.quadenia.net.ssl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.util.Base64;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.PKCS7SignedData;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Asks a certification authority's web endpoints for certificates: a key pair and a certificate
 * request (PKCS#10) for a subject, the request posted to the authority's URL, which answers the
 * certificate chain as PKCS#7 (DER or Base64); and the authority's own certificates downloaded.
 */
public class CSRHelper
{
	static
	{
		if (Security.getProvider("BC") == null)
			Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * The answer of the web server was not what was asked for; the message is the answer.
	 */
	public static class InvalidResponseException extends Exception
	{
		public InvalidResponseException(String response, Throwable cause)
		{
			super(response, cause);
		}

		private static final long serialVersionUID = 1L;
	}

	public static KeyPair generateKeyPair()
	{
		try
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);

			return generator.generateKeyPair();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e.toString());
		}
	}

	/**
	 * A request for a certificate of the subject ("CN=..., O=..."), signed with the pair's key.
	 */
	public static PKCS10CertificationRequest generateCSR(String subject, KeyPair keyPair)
	{
		try
		{
			return new PKCS10CertificationRequest("SHA256withRSA", new X500Principal(subject),
				keyPair.getPublic(), null, keyPair.getPrivate());
		}
		catch (Exception e)
		{
			throw new IllegalArgumentException(e.toString());
		}
	}

	/**
	 * Posts the request, Base64 as the parameter "csr" after the given parameters
	 * ("name=value&amp;..."), and reads the chain of the answer.
	 *
	 * @throws InvalidResponseException the answer is no PKCS#7 chain
	 */
	public static PKCS7SignedData submitCSR(PKCS10CertificationRequest csr, URL url,
											String params) throws Exception
	{
		String body = (params != null && params.length() > 0 ? params + '&' : "") + "csr="
			+ URLEncoder.encode(Base64.getEncoder().encodeToString(csr.getEncoded()), "UTF-8");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		byte[] response = read(connection);

		try
		{
			return new PKCS7SignedData(decode(response));
		}
		catch (Exception e)
		{
			throw new InvalidResponseException(new String(response, "UTF-8"), e);
		}
	}

	/**
	 * The authority's certificates at the URL, as they came.
	 *
	 * @throws InvalidResponseException the answer holds no certificate
	 */
	public static byte[] downloadCertificates(String url) throws Exception
	{
		byte[] response = read((HttpURLConnection) new URL(url).openConnection());

		try
		{
			if (CertificateFactory.getInstance("X509").generateCertificates(
					new ByteArrayInputStream(response)).isEmpty())
				throw new Exception("no certificate");
		}
		catch (Exception e)
		{
			throw new InvalidResponseException(new String(response, "UTF-8"), e);
		}

		return response;
	}

	private static byte[] read(HttpURLConnection connection) throws Exception
	{
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
			: connection.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		if (in != null)
		{
			byte[] buffer = new byte[4096];

			for (int n; (n = in.read(buffer)) > 0; )
				bytes.write(buffer, 0, n);

			in.close();
		}

		return bytes.toByteArray();
	}

	/**
	 * DER bytes, or the DER of Base64 text (PEM armour lines left out).
	 */
	private static byte[] decode(byte[] response) throws Exception
	{
		if (response.length > 0 && response[0] == 0x30)
			return response;

		StringBuffer base64 = new StringBuffer();
		String[] lines = new String(response, "US-ASCII").split("\\r?\\n");

		for (int i = 0; i < lines.length; i++)
			if (!lines[i].startsWith("-----"))
				base64.append(lines[i].trim());

		return Base64.getDecoder().decode(base64.toString());
	}
}
