/*
 * Stand-in for the web enrolment of a certification authority, which can't be had: an HTTP
 * server on 127.0.0.1 that signs the certificate requests posted to it (PKCS#10, Base64 in the
 * form field "csr", as us.quadenia.net.ssl.CSRHelper sends them) with the key of its PKCS#12
 * file, for a year, and answers the chain as PKCS#7 (DER); a GET gives its own certificate (DER).
 */
package ca;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Enumeration;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.PKCS7SignedData;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;

/**
 * java ca.CertificateAuthority &lt;ca.p12&gt; &lt;password&gt; [port]: the port 8081 by default.
 */
public class CertificateAuthority implements HttpHandler
{
	private PrivateKey _key;
	private X509Certificate _cert;
	private HttpServer _server;

	public CertificateAuthority(String p12, String password, int port) throws Exception
	{
		if (Security.getProvider("BC") == null)
			Security.addProvider(new BouncyCastleProvider());

		KeyStore ks = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(p12);
		ks.load(in, password.toCharArray());
		in.close();

		for (Enumeration e = ks.aliases(); e.hasMoreElements() && _key == null; )
		{
			String alias = (String) e.nextElement();

			if (ks.isKeyEntry(alias))
			{
				_key = (PrivateKey) ks.getKey(alias, password.toCharArray());
				_cert = (X509Certificate) ks.getCertificate(alias);
			}
		}

		_server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		_server.createContext("/", this);
		_server.start();
	}

	public int getPort()
	{
		return _server.getAddress().getPort();
	}

	public void stop()
	{
		_server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		byte[] answer;
		int code = 200;

		try
		{
			answer = "GET".equals(exchange.getRequestMethod()) ? _cert.getEncoded()
				: sign(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
		}
		catch (Exception e)
		{
			code = 400;
			answer = ("<html><body>" + e + "</body></html>").getBytes("UTF-8");
		}

		exchange.sendResponseHeaders(code, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private byte[] sign(String form) throws Exception
	{
		String csr = null;
		String[] fields = form.split("&");

		for (int i = 0; i < fields.length; i++)
			if (fields[i].startsWith("csr="))
				csr = URLDecoder.decode(fields[i].substring(4), "UTF-8");

		if (csr == null)
			throw new Exception("no csr");

		PKCS10CertificationRequest request = new PKCS10CertificationRequest(
			Base64.getDecoder().decode(csr));

		if (!request.verify())
			throw new Exception("the request's signature is wrong");

		long now = System.currentTimeMillis();
		X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
		generator.setSerialNumber(BigInteger.valueOf(now));
		generator.setIssuerDN(_cert.getSubjectX500Principal());
		generator.setSubjectDN(request.getCertificationRequestInfo().getSubject());
		generator.setNotBefore(new Date(now - 60000L));
		generator.setNotAfter(new Date(now + 365L * 24 * 3600 * 1000));
		generator.setPublicKey(request.getPublicKey());
		generator.setSignatureAlgorithm("SHA256WithRSAEncryption");
		X509Certificate cert = generator.generate(_key, "BC");
		System.out.println("CertificateAuthority: signed " + cert.getSubjectX500Principal());

		return new PKCS7SignedData(_key, new Certificate[] { cert, _cert }, "SHA1").getEncoded();
	}

	public static void main(String[] args) throws Exception
	{
		CertificateAuthority ca = new CertificateAuthority(args[0], args[1],
			args.length > 2 ? Integer.parseInt(args[2]) : 8081);
		System.out.println("CertificateAuthority on 127.0.0.1:" + ca.getPort());
	}
}
