/*
 * Collects the settings for a certificate-based connection: a PKCS#12 private certificate file and
 * its password, a CA certificate file, and an LDAP host, port and TLS/SSL mode. The private
 * certificate can be picked from disk, or made by generating a key pair, submitting a CSR and
 * storing the returned chain in a temporary PKCS#12 file. The CA certificate can likewise be
 * picked or downloaded into a temporary file. Button handlers and worker threads write the chosen
 * paths and password into shared fields and show each certificate's subject DN in a label.
 * getPKIParams validates these fields through checkValues, moves temporary files into the working
 * directory through finalize, then builds a PKIParams; setPKIParams loads one back into the
 * controls.
 */
package nlk.placeManager.gui;

import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPathBuilderException;
import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.crypto.BadPaddingException;
import javax.naming.CommunicationException;
import javax.naming.NoInitialContextException;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import nlk.util.CMapSettings;
import nlk.util.CopyDelete;
import nlk.util.UserInfo;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.PKCS7SignedData;

import us.quadenia.net.ssl.AuthenticatedSocketFactory;
import us.quadenia.net.ssl.CACertificateXcp;
import us.quadenia.net.ssl.CSRHelper;
import us.quadenia.net.ssl.PKIParams;

public class GenericPKIConfigPanel extends JPanel {

	/**
	 * File name of the generated PKCS#12 store, both in the temp directory and in the working
	 * directory; finalize builds the temp path from it to tell a freshly generated file from one
	 * the user picked.
	 */
	public static final String USER_CERT_FILE = "userCert.p12";

	/**
	 * File name of the downloaded CA certificate, used the same way as USER_CERT_FILE for the temp
	 * and working-directory copies.
	 */
	public static final String CA_CERT_FILE = "caCert.der";

	/**
	 * Settings keys under which doCertRequest and doCertDownload remember what the user last
	 * entered, so their dialogs open pre-filled next time.
	 */
	public static final String CSR_URL_KEY = "pki.csr.url";

	public static final String CSR_URL_PARAMS_KEY = "pki.csr.url.params";

	public static final String CSR_SUBJECT_KEY = "pki.csr.subject";

	public static final String CA_CERT_URL_KEY = "pki.ca.cert.url";

	/**
	 * Builds the controls and wires their listeners. The panel grid spaces its label rows by tens
	 * (10, 20, 30), so the button rows (15, 25) and the help and mode rows (31, 32) fit between
	 * them without renumbering.
	 */
	public GenericPKIConfigPanel(CMapSettings settings, JFrame parent) {
		super(new GridBagLayout());
		this._parent = parent;

		_cmapSettings = settings;
		new JLabel(_i18N.getString("pkiDesc"));
		JLabel privateCertLbl = new JLabel(_i18N.getString("privateCert"));
		_privateCertValueLbl = new JLabel();
		JButton privateCertBtn = new JButton(_i18N.getString("certFileBtn"));
		// The chosen file is only accepted once its keystore opens with the entered password; the
		// fields are set only after getPrivateCertText succeeds, so a failed attempt keeps the
		// previous file and password.
		privateCertBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				SysUtils.HandlePossibleJFileChooserBug();
				JFileChooser fc = new JFileChooser(_privateCertFile);
				fc.addChoosableFileFilter(new PrivateCertFilter());
				if (fc.showDialog(GenericPKIConfigPanel.this, _i18N
						.getString("ok")) == JFileChooser.APPROVE_OPTION) {
					JLabel l = new JLabel(_i18N
							.getString("privateCertPasswordText"));
					final JPasswordField pf = new JPasswordField();
					JPanel p = new JPanel(new GridBagLayout());
					GridBagConstraints c = new GridBagConstraints();
					c.insets = new Insets(0, 0, 5, 0);
					c.gridy = 0;
					p.add(l, c);
					c.insets = new Insets(5, 0, 0, 0);
					c.fill = GridBagConstraints.HORIZONTAL;
					c.weightx = 1.0d;
					c.gridy = 1;
					p.add(pf, c);

					String value = null;
					OKCancelDialog ocd = new OKCancelDialog(_i18N
							.getString("privateCertPasswordTitle"), p, _parent);
					SysUtils.centerDialog(ocd);
					// The same dialog and password field are shown again on each pass, so a retry
					// after a wrong password keeps the typed text until the user cancels.
					while (ocd.showDlg() == OKCancelDialog.OK_SELECTED) {
						char[] pwd = pf.getPassword();
						String cert = fc.getSelectedFile().getPath();
						String password = String.valueOf(pwd);
						try {
							value = getPrivateCertText(cert, password);
							_privateCertValueLbl.setText(value);
							_privateCertFile = fc.getSelectedFile().getPath();
							_privateCertPassword = password;
							break;
						} catch (Exception e) {
							e.printStackTrace();
							String msgBody = _i18N
									.getString("invalidPrivateCertFormat");
							String msgTitle = _i18N
									.getString("invalidParamsTitle");
							boolean badPassword = false;

							// A wrong password shows up as an IOException caused by
							// BadPaddingException or UnrecoverableKeyException; any other failure
							// is reported as a bad file format and ends the loop.
							if (e instanceof IOException
									&& (e.getCause() instanceof BadPaddingException
									|| e.getCause() instanceof UnrecoverableKeyException)) {
								msgBody = _i18N.getString("invalidPasswordText");
								msgTitle = _i18N
										.getString("invalidPasswordTitle");
								badPassword = true;
							}

							CoreOptionPane.showMessageDialog(
									GenericPKIConfigPanel.this, msgBody,
									msgTitle, JOptionPane.WARNING_MESSAGE);
							// only a wrong password lets the user try again
							if (!badPassword) {
								break;
							}
						}
					}
				}
			}
		});
		JButton certRequestBtn = new JButton(_i18N.getString("certRequestBtn"));
		certRequestBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				doCertRequest();
			}
		});

		JLabel caCertLbl = new JLabel(_i18N.getString("caCert"));
		_caCertValueLbl = new JLabel();
		JButton caCertBtn = new JButton(_i18N.getString("certFileBtn"));
		caCertBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The chooser opens at the current CA file, or at the private certificate's
				// location when no CA file is set yet.
				String dflt = _caCertFile;
				if (dflt == null) {
					dflt = _privateCertFile;
				}
				SysUtils.HandlePossibleJFileChooserBug();
				JFileChooser fc = new JFileChooser(dflt);
				fc.addChoosableFileFilter(new PublicCertFilter());
				if (fc.showDialog(GenericPKIConfigPanel.this, _i18N
						.getString("ok")) == JFileChooser.APPROVE_OPTION) {
					String cert = fc.getSelectedFile().getPath();
					try {
						// The path is stored only after the file's first certificate parses, so
						// the label and _caCertFile always change together.
						String value = getPublicCertText(cert);
						_caCertValueLbl.setText(value);
						_caCertFile = cert;
					} catch (Exception e) {
						CoreOptionPane.showMessageDialog(
								GenericPKIConfigPanel.this, _i18N
										.getString("invalidCACertFormat"),
								_i18N.getString("invalidParamsTitle"),
								JOptionPane.WARNING_MESSAGE);
					}
				}
			}
		});

		JButton caCertDownload = new JButton(_i18N.getString("certDownloadBtn"));
		caCertDownload.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				doCertDownload();
			}
		});

		JLabel hostLbl = new JLabel(_i18N.getString("ldapHost"));
		_ldapHostFld = new JTextField(20);
		JLabel portLbl = new JLabel(_i18N.getString("ldapPort"));
		_ldapPortFld = new JTextField(4);
		// Pinning the minimum size to the preferred size stops the 4-column port field from
		// shrinking when the host field takes the spare width.
		_ldapPortFld.setMinimumSize(_ldapPortFld.getPreferredSize());

		JLabel hostHelp = new JLabel(_i18N.getString("ldapHostHelp"));
		Font font = hostHelp.getFont();
		hostHelp.setFont(new Font(font.getName(), font.getStyle(), font
				.getSize() - 2));

		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;

		c.gridx = c.gridy = 0;
		c.insets = new Insets(0, 0, 0, 5);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0d;
		p.add(_ldapHostFld, c);

		c.weightx = 0.0d;
		c.fill = GridBagConstraints.NONE;
		c.gridy = 0;
		c.gridx = 1;
		c.insets = new Insets(0, 5, 0, 0);
		p.add(portLbl, c);
		c.gridx = 2;
		p.add(_ldapPortFld, c);

		JLabel modeLbl = new JLabel(_i18N.getString("ldapMode"));
		_ldapTLSBtn = new JRadioButton(_i18N.getString("ldapTLS"));
		// Choosing TLS fills in 389 and choosing SSL fills in 636, the usual LDAP and LDAPS ports;
		// the user can still edit the port afterwards.
		_ldapTLSBtn.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				if (_ldapTLSBtn.isSelected()) {
					_ldapPortFld.setText("389");
				}
			}
		});
		_ldapSSLBtn = new JRadioButton(_i18N.getString("ldapSSL"));
		_ldapSSLBtn.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				if (_ldapSSLBtn.isSelected()) {
					_ldapPortFld.setText("636");
				}
			}
		});
		ButtonGroup bg = new ButtonGroup();
		bg.add(_ldapTLSBtn);
		bg.add(_ldapSSLBtn);
		// Selecting TLS after both listeners are attached fires the TLS listener, so the port
		// field starts out as 389.
		_ldapTLSBtn.setSelected(true);
		JPanel modePanel = new JPanel(new GridBagLayout());
		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridx = c.gridy = 0;
		modePanel.add(modeLbl, c);
		c.gridx = 1;
		c.insets = new Insets(0, 5, 0, 0);
		modePanel.add(_ldapTLSBtn, c);
		c.gridx = 2;
		modePanel.add(_ldapSSLBtn, c);

		c = new GridBagConstraints();
		c.anchor = GridBagConstraints.EAST;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 3;
		c.insets = new Insets(13, 13, 5, 13);

		// The three row labels go in column 0 at rows 10, 20 and 30, anchored EAST so they
		// right-align against their values.
		c.gridwidth = 1;
		c.gridy += 10;
		c.insets = new Insets(0, 0, 0, 5);
		add(privateCertLbl, c);

		c.gridy += 10;
		c.insets = new Insets(5, 0, 0, 5);
		add(caCertLbl, c);

		c.insets = new Insets(5, 0, 5, 5);
		c.gridy += 10;
		add(hostLbl, c);

		// Value labels and the host/port panel span columns 1 and 2, so each sits above the pair
		// of buttons in those columns.
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 1;
		c.gridy = 10;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0d;
		c.insets = new Insets(0, 5, 0, 0);
		add(_privateCertValueLbl, c);

		c.insets = new Insets(5, 5, 0, 0);
		c.gridy = 20;
		add(_caCertValueLbl, c);

		c.gridy = 30;
		c.insets = new Insets(5, 5, 0, 0);
		add(p, c);

		// Column 1 holds the file-chooser buttons and column 2 the request and download buttons,
		// at rows 15 and 25, just under the private and CA value rows.
		c.gridwidth = 1;
		c.gridx = 1;
		c.gridy = 15;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0d;
		c.insets = new Insets(3, 5, 5, 5);
		add(privateCertBtn, c);

		c.gridy = 25;
		add(caCertBtn, c);

		c.gridy = 15;
		c.gridx = 2;
		add(certRequestBtn, c);

		c.gridy = 25;
		add(caCertDownload, c);

		c.gridx = 1;
		c.gridwidth = 2;
		c.insets = new Insets(2, 5, 5, 0);
		c.gridy = 31;
		add(hostHelp, c);

		c.gridy = 32;
		c.insets = new Insets(0, 5, 5, 0);
		add(modePanel, c);
	}

	/**
	 * Asks for a URL, pre-filled from CA_CERT_URL_KEY, downloads certificates from it, writes the
	 * bytes to CA_CERT_FILE in the temp directory, and shows the first certificate's subject. The
	 * URL dialog keeps coming back until the user cancels or a download succeeds.
	 */
	private void doCertDownload() {
		JLabel lbl = new JLabel(_i18N.getString("certDownloadUrl"));
		final JTextField urlFld = new JTextField();
		String savedUrl = (String) _cmapSettings.get(CA_CERT_URL_KEY);
		if (savedUrl != null) {
			urlFld.setText(savedUrl);
		}

		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(0, 0, 5, 0);
		c.gridy = 0;
		p.add(lbl, c);
		c.insets = new Insets(5, 0, 0, 0);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0d;
		c.gridy = 1;
		p.add(urlFld, c);

		final OKCancelDialog ocd = new OKCancelDialog(_i18N
				.getString("certDownloadTitle"), p, _parent);
		SysUtils.centerDialog(ocd);
		// The loop runs on its own thread, so the blocking dialog and the download wait there
		// rather than on the event thread; panel fields are changed back on the event thread
		// through invokeLater.
		new Thread() {
			public void run() {
				while (ocd.showDlg() == OKCancelDialog.OK_SELECTED) {
					String msg = null;
					String url = urlFld.getText().trim();
					if (url.length() == 0) {
						msg = _i18N.getString("missingURL");
					} else {
						if (url.indexOf("://") < 0) {
							url = "http://" + url;
						}
						try {
							new URL(url);
						} catch (Exception e) {
							msg = _i18N.getString("badURL");
						}
						if (msg == null) {
							final JProgressDialog cpd = new JProgressDialog(
									_i18N.getString("downloadingCertTitle"),
									_i18N.getString("downloadingCertText"),
									null, true, true, _parent);
							SysUtils.centerDialog(cpd);
							// Showing the modal progress dialog is posted to the event thread
							// rather than done here, so this worker moves straight on to the
							// download while the dialog is up.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									cpd.setVisible(true);
								}
							});
							try {
								byte[] certs = CSRHelper.downloadCertificates(url);
								String path = getTempDir() + CA_CERT_FILE;
								File f = new File(path);
								// The temp file is removed when the JVM exits; finalize copies it
								// into the working directory so the saved setting outlasts it.
								f.deleteOnExit();
								FileOutputStream fos = new FileOutputStream(f);
								try {
									fos.write(certs);
								} finally {
									fos.close();
								}
								final String certPath = path;
								// Parsing the saved file before the fields change means a download
								// that is not a certificate lands in the catch with the panel
								// unchanged.
								final String certText = getPublicCertText(path);
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										_caCertFile = certPath;
										_caCertValueLbl.setText(certText);
									}
								});
								// The URL is remembered only after the certificate was saved and
								// parsed.
								_cmapSettings.put(CA_CERT_URL_KEY, url);
							} catch (Exception e) {
								e.printStackTrace();
								// An InvalidResponseException carries the server's reply; it is
								// shown in full, and the loop goes back to the URL dialog without
								// the generic error message.
								if (e instanceof CSRHelper.InvalidResponseException) {
									disposeLater(cpd);
									showInvalidResponseException((CSRHelper.InvalidResponseException) e);
									continue;
								}
								msg = _i18N.getString("certDownloadErrorText");
							}
							// Reached after success or a generic failure; msg then decides whether
							// the loop ends or shows the error and asks again.
							disposeLater(cpd);
						}
					}
					if (msg != null) {
						CoreOptionPane.showMessageDialog(
								GenericPKIConfigPanel.this, msg, _i18N
										.getString("certDownloadErrorTitle"),
								JOptionPane.WARNING_MESSAGE);
					} else {
						break;
					}
				}
			}
		}.start();
	}

	/**
	 * Opens CertRequestDialog pre-filled with the stored CSR URL, parameters and subject. On a
	 * worker thread it then generates a key pair, builds a CSR for the subject, submits it, and
	 * stores the returned chain with the new private key in USER_CERT_FILE in the temp directory,
	 * protected by the user's password from UserInfo. A failure shows the request dialog again;
	 * success stores the entered values and ends the loop.
	 */
	private void doCertRequest() {
		String url = (String) _cmapSettings.get(CSR_URL_KEY);
		String params = (String) _cmapSettings.get(CSR_URL_PARAMS_KEY);
		String subject = (String) _cmapSettings.get(CSR_SUBJECT_KEY);

		final CertRequestDialog ocd = new CertRequestDialog(url, params,
				subject);
		SysUtils.centerDialog(ocd);
		new Thread() {
			public void run() {
				while (ocd.showDlg() == CertRequestDialog.OK_SELECTED) {
					final JProgressDialog cpd = new JProgressDialog(
							_i18N.getString("submitCSRTitle"), _i18N
									.getString("submitCSRText"), _i18N
									.getString("generatingCSR"), true, true,
							_parent);
					SysUtils.centerDialog(cpd);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							cpd.setVisible(true);
						}
					});
					// A new key pair is made on every attempt, so a retried submission never
					// reuses the previous private key.
					KeyPair kp = CSRHelper.generateKeyPair();
					String subj = ocd.getSubject();
					PKCS10CertificationRequest csr = CSRHelper.generateCSR(
							subj, kp);
					try {
						cpd.updateLowerMessage(_i18N.getString("submittingCSR"));
						PKCS7SignedData response = CSRHelper.submitCSR(csr, new URL(
								ocd.getUrl()), ocd.getUrlParams());

						cpd.updateLowerMessage(_i18N.getString("savingCSR"));
						Certificate[] certs = response.getCertificates();
						for (int i = 0; i < certs.length; i++) {
							System.out.println("Certificate [" + i + "]:\n"
									+ certs[i]);
						}
						// reverse the chain when the issuer comes first
						if (certs.length > 1) {
							// With two or more certificates, if certs[0] is not issued by certs[1]
							// but certs[1] is issued by certs[0], the array runs issuer-first.
							// Reversing it puts the end-entity certificate first, which is the
							// order a key entry's chain needs, e.g. [CA, user] becomes [user, CA].
							// Only the first two entries are compared.
							if (!((X509Certificate) certs[0]).getIssuerX500Principal()
									.equals(
											((X509Certificate) certs[1])
													.getSubjectX500Principal())
									&& ((X509Certificate) certs[1]).getIssuerX500Principal()
											.equals(
													((X509Certificate) certs[0])
															.getSubjectX500Principal())) {
								Certificate[] tmp = new Certificate[certs.length];
								for (int i = 0; i < certs.length; i++) {
									tmp[tmp.length - 1 - i] = certs[i];
								}
								certs = tmp;
							}
						}
						KeyStore pkcs12 = KeyStore.getInstance("PKCS12");
						// Loading with null sets up an empty keystore; entries cannot be set
						// before load has been called.
						pkcs12.load(null, null);

						// The user's stored password protects both the key entry and the file, and
						// it also becomes _privateCertPassword so getPrivateCertText can reopen
						// the store.
						String pwd = UserInfo.getUserInfo(_cmapSettings)
								.getPassword();
						char[] pwdChars = pwd.toCharArray();
						pkcs12.setKeyEntry("CmaptoolsCertReq",
								kp.getPrivate(), pwdChars, certs);

						String path = getTempDir() + USER_CERT_FILE;
						File f = new File(path);
						f.deleteOnExit();
						FileOutputStream fos = new FileOutputStream(f);
						try {
							pkcs12.store(fos, pwdChars);
						} finally {
							fos.close();
						}
						final String certPath = path;
						final String certPwd = pwd;
						// Reopening the saved store with that password checks that it reads back
						// before any panel field changes.
						final String certText = getPrivateCertText(path, pwd);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								_privateCertFile = certPath;
								_privateCertPassword = certPwd;
								_privateCertValueLbl.setText(certText);
							}
						});

						disposeLater(cpd);
						// Settings are written only after success, so a failed request leaves the
						// last values that worked.
						_cmapSettings.put(CSR_URL_KEY, ocd.getUrl());
						_cmapSettings.put(CSR_URL_PARAMS_KEY, ocd.getUrlParams());
						_cmapSettings.put(CSR_SUBJECT_KEY, ocd.getSubject());

					} catch (Exception e) {
						e.printStackTrace();
						disposeLater(cpd);
						if (e instanceof CSRHelper.InvalidResponseException) {
							showInvalidResponseException((CSRHelper.InvalidResponseException) e);
							continue;
						}
						CoreOptionPane.showMessageDialog(
								GenericPKIConfigPanel.this, _i18N
										.getString("submitCSRErrorText"),
								_i18N.getString("submitCSRErrorTitle"),
								JOptionPane.WARNING_MESSAGE);
						// Any failure goes back to the request dialog; only the success path
						// reaches the break below.
						continue;
					}
					break;
				}
			}
		}.start();
	}

	/**
	 * Shows the server's reply, taken from the exception message, as read-only HTML. The scroll
	 * pane takes the error label's width, so a wide page scrolls instead of widening the dialog.
	 */
	private void showInvalidResponseException(
			CSRHelper.InvalidResponseException e) {
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		JLabel errorLbl;
		c.anchor = GridBagConstraints.NORTHWEST;
		errorLbl = new JLabel(_i18N.getString("submitCSRErrorText"));
		JLabel responseLbl = new JLabel(_i18N.getString("webserverResponse"));
		JEditorPane html = new JEditorPane("text/html", e.getMessage());
		html.setEditable(false);

		JScrollPane jsp = new JScrollPane(html);
		Dimension htmlDim = jsp.getPreferredSize();
		Dimension errorDim = errorLbl.getPreferredSize();
		jsp.setPreferredSize(new Dimension(errorDim.width, htmlDim.height));

		p.add(errorLbl, c);
		c.gridy = 1;
		c.insets = new Insets(10, 0, 0, 0);
		p.add(responseLbl, c);
		c.gridy = 2;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0d;
		c.weighty = 1.0d;
		p.add(jsp, c);
		JOptionPane.showMessageDialog(GenericPKIConfigPanel.this, p,
				_i18N.getString("submitCSRErrorTitle"),
				JOptionPane.WARNING_MESSAGE);

	}

	/**
	 * Returns java.io.tmpdir with a trailing separator so a file name can be appended directly,
	 * e.g. "/tmp" gives "/tmp/" and then "/tmp/userCert.p12". If the property is unset it returns
	 * "", so paths resolve against the current directory.
	 */
	private String getTempDir() {
		String dir = System.getProperty("java.io.tmpdir");
		if (dir == null) {
			System.err
					.println("could not find temporary directory, will use current");
			return "";
		} else if (!dir.endsWith(File.separator)) {
			dir += File.separator;
		}
		return dir;
	}

	/**
	 * Dispose is queued behind the earlier invokeLater that showed the dialog, so it cannot run
	 * before the dialog appears; worker threads use it to close dialogs on the event thread.
	 */
	private static void disposeLater(final JDialog dialog) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				dialog.dispose();
			}
		});
	}

	/**
	 * Opens the file as PKCS#12 with the password and returns the subject DN of the certificate
	 * under the first alias, in brackets, e.g. "[CN=user]". A wrong password or a non-PKCS#12 file
	 * throws, and callers treat that as the validity check. The stream is closed even when loading
	 * fails.
	 */
	private String getPrivateCertText(String path, String password)
			throws Exception {
		FileInputStream fis = new FileInputStream(path);
		KeyStore keystore = KeyStore.getInstance("PKCS12");
		try {
			keystore.load(fis, password.toCharArray());
		} finally {
			fis.close();
		}
		String alias = (String) keystore.aliases().nextElement();
		X509Certificate cert = (X509Certificate) keystore
				.getCertificate(alias);
		String dn = cert.getSubjectDN().getName();
		return "[" + dn + "]";
	}

	/**
	 * Parses every certificate in the file, DER or PEM, and returns the first one's subject DN in
	 * brackets. A file with no certificate throws, which callers report as an invalid CA file.
	 */
	private String getPublicCertText(String path) throws Exception {
		FileInputStream fis = new FileInputStream(path);
		CertificateFactory cf = CertificateFactory.getInstance("X509");
		Collection certs;
		try {
			certs = cf.generateCertificates(fis);
		} finally {
			fis.close();
		}
		X509Certificate cert = (X509Certificate) certs.iterator().next();
		String dn = cert.getSubjectDN().getName();
		return "[" + dn + "]";
	}

	/**
	 * Recurses depth-first into every nested container, because disabling a Swing container does
	 * not disable its children.
	 */
	public static void setChildrenEnabled(Container c, boolean value) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component comp = c.getComponent(i);
			comp.setEnabled(value);
			if (comp instanceof Container) {
				setChildrenEnabled((Container) comp, value);
			}
		}
	}

	/**
	 * Overridden so that disabling the panel also greys out every field and button, including
	 * those in the nested host and mode panels.
	 */
	public void setEnabled(boolean value) {
		super.setEnabled(value);
		setChildrenEnabled(this, value);
	}

	/**
	 * Copies the current field values without checking them; getLDAPPort throws on a non-numeric
	 * port, which is why checkValues tests the port before it calls this.
	 */
	private PKIParams getParams() throws Exception {
		PKIParams params = new PKIParams();
		params._privateCert = getPrivateCert();
		params._privateCertPassword = getPrivateCertPassword();
		params._caCert = getCACert();
		params._ldapHost = getLDAPHost();
		params._ldapPort = getLDAPPort();
		params._ldapMode = getLDAPMode();
		return params;
	}

	/**
	 * Null resets the panel to its no-certificate state, and selecting TLS there also sets the
	 * port to 389. Otherwise each certificate is reopened; one that fails to read shows an error
	 * marker and leaves the previous path in the field.
	 */
	public void setPKIParams(PKIParams params) {
		if (params == null) {
			_privateCertValueLbl.setText(_i18N.getString("noCert"));
			_caCertValueLbl.setText(_i18N.getString("noCert"));
			_privateCertFile = _caCertFile = null;
			_ldapHostFld.setText("");
			_ldapTLSBtn.setSelected(true);
		} else {
			try {
				String value = getPrivateCertText(params._privateCert,
						params._privateCertPassword);
				_privateCertValueLbl.setText(value);
				_privateCertPassword = params._privateCertPassword;
				_privateCertFile = params._privateCert;
			} catch (Exception e) {
				e.printStackTrace();
				_privateCertValueLbl.setText("[" + _i18N
						.getString("errorReadingCert") + "]");
			}
			try {
				String value = getPublicCertText(params._caCert);
				_caCertValueLbl.setText(value);
				_caCertFile = params._caCert;
			} catch (Exception e) {
				e.printStackTrace();
				_caCertValueLbl.setText("[" + _i18N
						.getString("errorReadingCert") + "]");
			}
			_ldapHostFld.setText(params._ldapHost);
			// Any mode other than "ssl" selects TLS, matching the two strings getLDAPMode returns.
			if (params._ldapMode.equals("ssl")) {
				_ldapSSLBtn.setSelected(true);
			} else {
				_ldapTLSBtn.setSelected(true);
			}
			// The port is set after the mode because selecting a mode overwrites the port field
			// with that mode's default.
			_ldapPortFld.setText(String.valueOf(params._ldapPort));
		}
	}

	public String getPrivateCert() {
		return _privateCertFile;
	}

	public String getPrivateCertPassword() throws Exception {
		return _privateCertPassword;
	}

	public String getCACert() {
		return _caCertFile;
	}

	/**
	 * A blank or all-space host returns null, which checkValues reports as a missing host.
	 */
	public String getLDAPHost() {
		String host = _ldapHostFld.getText().trim();
		if (host.length() == 0) {
			return null;
		}
		return host;
	}

	/**
	 * The text is trimmed before parsing, e.g. " 636 " gives 636; an empty or non-numeric field
	 * throws NumberFormatException.
	 */
	public int getLDAPPort() throws NumberFormatException {
		return Integer.parseInt(_ldapPortFld.getText().trim());
	}

	public String getLDAPMode() {
		if (_ldapTLSBtn.isSelected()) {
			return "tls";
		} else {
			return "ssl";
		}
	}

	/**
	 * Moves generated files out of the temp directory. If a certificate path equals the temp path
	 * built from its file constant, the file is copied to the settings' working directory and the
	 * field is pointed at the copy. A failed copy is rethrown as a RuntimeException, which also
	 * makes getPKIParams fail. With no private certificate set, nothing is done.
	 */
	public void finalize() {
		if (_privateCertFile == null) {
			return;
		}
		String tempPrivateCert = getTempDir() + GenericPKIConfigPanel.USER_CERT_FILE;
		String newPrivateCert = _cmapSettings.getWorkingDirectory()
				+ File.separator + GenericPKIConfigPanel.USER_CERT_FILE;
		if (_privateCertFile.equals(tempPrivateCert)) {
			try {
				CopyDelete.copyFile(new File(tempPrivateCert), new File(
						newPrivateCert), true, null);
				_privateCertFile = newPrivateCert;
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e.getMessage(), e);
			}
		}
		String tempCaCert = getTempDir() + GenericPKIConfigPanel.CA_CERT_FILE;
		String newCaCert = _cmapSettings.getWorkingDirectory()
				+ File.separator + GenericPKIConfigPanel.CA_CERT_FILE;
		if (_caCertFile.equals(tempCaCert)) {
			try {
				CopyDelete.copyFile(new File(tempCaCert), new File(
						newCaCert), true, null);
				_caCertFile = newCaCert;
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException(e.getMessage(), e);
			}
		}
	}

	/**
	 * The order matters: validation runs first, against the current paths, then temp files are
	 * moved, then the params are built, so the result points at the working-directory copies.
	 * Invalid input throws an Exception carrying the localised message.
	 */
	public PKIParams getPKIParams() throws Exception {
		String msg = checkValues();
		if (msg != null) {
			throw new Exception(msg);
		}
		finalize();
		return getParams();
	}

	/**
	 * Returns the first problem as a localised message, or null when all is well. It checks that
	 * each file is set and exists as a plain file, that the host is present and the port parses,
	 * and then builds a trial AuthenticatedSocketFactory from the current params. The type and
	 * cause chain of any exception from that trial pick a specific message; anything else falls
	 * through to invalidParameters.
	 */
	public String checkValues() {
		if (getPrivateCert() == null) {
			return _i18N.getString("missingPrivateCert");
		}
		File cert = new File(getPrivateCert());
		if (!cert.exists() || cert.isDirectory()) {
			return _i18N.getString("invalidPrivateCert");
		}
		if (getCACert() == null) {
			return _i18N.getString("missingCACert");
		}
		cert = new File(getCACert());
		if (!cert.exists() || cert.isDirectory()) {
			return _i18N.getString("invalidCACert");
		}
		if (getLDAPHost() == null) {
			return _i18N.getString("missingLDAPHost");
		}
		try {
			getLDAPPort();
		} catch (NumberFormatException nfe) {
			return _i18N.getString("invalidLDAPPort");
		}
		try {
			new AuthenticatedSocketFactory(getParams());
		} catch (Exception e) {
			e.printStackTrace();
			// EOFException is a subclass of IOException, so it has to be tested before the
			// IOException branch or it would never be reached.
			if (e instanceof EOFException) {
				return _i18N.getString("invalidPrivateCertFormat");
			} else if (e instanceof IOException) {
				if (e.getCause() instanceof BadPaddingException) {
					return _i18N.getString("invalidPassword");
				}
			} else if (e instanceof CACertificateXcp) {
				if (e.getCause() instanceof CertificateExpiredException) {
					return _i18N.getString("caCertValidationError",
							new String[] { _i18N
									.getString("certificateExpired") });
				}
			} else if (e instanceof CertificateException) {
				String s = getReasonForCertException((CertificateException) e);
				return _i18N.getString("privateCertValidationError",
						new String[] { s });
			} else if (e instanceof InvalidAlgorithmParameterException) {
				// LDAP failures arrive wrapped in an InvalidAlgorithmParameterException around a
				// NoInitialContextException. A CommunicationException cause means the server could
				// not be reached; a CertificateException under the root cause means the server's
				// certificate was rejected.
				if (e.getCause() instanceof NoInitialContextException) {
					NoInitialContextException nice = (NoInitialContextException) e
							.getCause();
					if (nice.getCause() instanceof CommunicationException) {
						return _i18N.getString("ldapCommunicationError");
					} else if (nice.getRootCause() != null
							&& nice.getRootCause().getCause() instanceof CertificateException) {
						String s = getReasonForCertException((CertificateException) nice
								.getRootCause().getCause());
						return _i18N.getString("ldapCertError",
								new String[] { s });
					} else {
						return _i18N.getString("invalidLDAPParams");
					}
				}
			}
			return _i18N.getString("invalidParameters");
		}
		return null;
	}

	/**
	 * Walks the cause chain from e and stops at the first CertPathValidatorException or
	 * CertPathBuilderException. A validator gives its own message, or certificateExpired when its
	 * direct cause is CertificateExpiredException; a builder gives invalidCertPath; if neither is
	 * found, unknownValidatorReason is returned.
	 */
	public static String getReasonForCertException(CertificateException e) {
		String s = null;
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t instanceof CertPathValidatorException) {
				s = t.getLocalizedMessage();
				if (t.getCause() instanceof CertificateExpiredException) {
					s = _i18N.getString("certificateExpired");
				}
				break;
			} else if (t instanceof CertPathBuilderException) {
				s = _i18N.getString("invalidCertPath");
				break;
			}
		}
		if (s == null) {
			s = _i18N.getString("unknownValidatorReason");
		}
		return s;
	}

	/**
	 * Static so that the static nested dialogs and getReasonForCertException can share the same
	 * strings.
	 */
	private static I18N _i18N = new I18N(
			"nlk.placeManager.encodings.PKIConfigPanel");

	/**
	 * Accepts directories so the user can browse, and files whose last four characters are .der,
	 * .pem, .cer or .crt in any case. A name shorter than four characters makes substring throw
	 * and is rejected, e.g. "ab" gives a start index of -2.
	 */
	private class PublicCertFilter extends FileFilter {
		public boolean accept(File f) {
			if (f.isDirectory())
				return true;
			try {
				String suffix = f.getName().substring(f.getName().length() - 4,
						f.getName().length());
				if (suffix.equalsIgnoreCase(".der"))
					return true;
				if (suffix.equalsIgnoreCase(".pem"))
					return true;
				if (suffix.equalsIgnoreCase(".cer"))
					return true;
				if (suffix.equalsIgnoreCase(".crt"))
					return true;
			} catch (IndexOutOfBoundsException e) {
				return false;
			}
			return false;
		}

		public String getDescription() {
			return _i18N.getString("publicCertFilter");
		}
	}

	/**
	 * Same rule as PublicCertFilter, for .p12 and .pfx keystores.
	 */
	private class PrivateCertFilter extends FileFilter {
		public boolean accept(File f) {
			if (f.isDirectory())
				return true;
			try {
				String suffix = f.getName().substring(f.getName().length() - 4,
						f.getName().length());
				if (suffix.equalsIgnoreCase(".p12"))
					return true;
				if (suffix.equalsIgnoreCase(".pfx"))
					return true;
			} catch (IndexOutOfBoundsException e) {
				return false;
			}

			return false;
		}

		public String getDescription() {
			return _i18N.getString("privateCertFilter");
		}
	}

	/**
	 * Modal dialog asking for the CSR URL, extra URL parameters and the subject. OK closes it only
	 * when the URL is non-empty and well formed and the subject is non-empty; the normalised URL
	 * is written back to the field, so getUrl returns it with its scheme.
	 */
	private class CertRequestDialog extends JDialog {

		public CertRequestDialog(String urlDflt, String urlParamsDflt,
				String subjectDflt) {
			super(_parent);
			setModal(true);
			setTitle(_i18N.getString("certRequestDialogTitle"));

			JLabel urlLbl = new JLabel(_i18N.getString("certRequestURL"));
			_urlFld = new JTextField(urlDflt);

			JLabel urlParamsLbl = new JLabel(_i18N
					.getString("certRequestURLParams"));
			_urlParamsFld = new JTextField(urlParamsDflt);

			JLabel subjectLbl = new JLabel(_i18N
					.getString("certRequestSubject"));
			_subjectFld = new JTextField(subjectDflt);

			JLabel urlInfo = new JLabel(_i18N.getString("certRequestURLInfo"));
			JLabel urlParamsInfo = new JLabel(_i18N
					.getString("certRequestURLParamsInfo"));
			Font font = urlInfo.getFont();
			font = new Font(font.getName(), font.getStyle(), font.getSize() - 2);
			urlInfo.setFont(font);
			urlParamsInfo.setFont(font);

			JLabel subjectInfo = new JLabel(_i18N
					.getString("certRequestSubjectInfo"));
			subjectInfo.setFont(font);

			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.NORTHWEST;
			c.gridx = 0;
			c.gridy = 0;
			JPanel p = new JPanel(new GridBagLayout());
			JButton okBtn = new JButton(_i18N.getString("ok"));
			okBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					String msg = null;
					String url = _urlFld.getText().trim();
					if (url.length() == 0) {
						msg = _i18N.getString("missingURL");
					} else {
						if (url.indexOf("://") < 0) {
							url = "http://" + url;
						}
						try {
							new URL(url);
							_urlFld.setText(url);
						} catch (Exception e) {
							msg = _i18N.getString("badURL");
						}
					}
					if (msg == null) {
						String subj = _subjectFld.getText().trim();
						if (subj.length() == 0) {
							msg = _i18N.getString("missingSubject");
						}
					}

					if (msg != null) {
						CoreOptionPane.showMessageDialog(CertRequestDialog.this, msg,
								_i18N.getString("invalidParamsTitle"),
								JOptionPane.WARNING_MESSAGE);
					} else {
						_selection = OK_SELECTED;
						// Hiding the modal dialog makes show() return inside showDlg, which then
						// reports the selection.
						hide();
					}
				}
			});
			JButton cancelBtn = new JButton(_i18N.getString("cancel"));
			cancelBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					_selection = CANCEL_SELECTED;
					hide();
				}
			});

			p.add(okBtn, c);
			c.gridx = 1;
			c.insets = new Insets(0, 10, 0, 0);
			p.add(cancelBtn, c);

			getContentPane().setLayout(new GridBagLayout());

			c = new GridBagConstraints();
			c.anchor = GridBagConstraints.EAST;
			c.gridx = 0;
			c.gridy = 0;
			c.insets = new Insets(13, 13, 5, 5);
			getContentPane().add(urlLbl, c);
			c.insets = new Insets(5, 13, 5, 5);
			c.gridy += 10;
			getContentPane().add(urlParamsLbl, c);
			c.gridy += 10;
			getContentPane().add(subjectLbl, c);

			c.anchor = GridBagConstraints.WEST;
			c.gridx = 1;
			c.gridy = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0d;
			c.insets = new Insets(13, 5, 0, 13);
			getContentPane().add(_urlFld, c);

			c.insets = new Insets(5, 5, 0, 13);
			c.gridy = 10;
			getContentPane().add(_urlParamsFld, c);

			c.gridy = 20;
			getContentPane().add(_subjectFld, c);

			c.weightx = 0.0d;
			c.fill = GridBagConstraints.NONE;
			c.gridy = 1;
			c.insets = new Insets(2, 5, 5, 13);
			getContentPane().add(urlInfo, c);

			c.gridy = 11;
			getContentPane().add(urlParamsInfo, c);

			c.gridy = 21;
			getContentPane().add(subjectInfo, c);

			c.anchor = GridBagConstraints.SOUTHEAST;
			c.gridwidth = 2;
			c.gridy = 30;
			c.gridx = 0;
			c.insets = new Insets(5, 5, 13, 13);
			getContentPane().add(p, c);
			pack();
		}

		/**
		 * The selection is reset before every show, so an earlier OK cannot leak into a reshow
		 * closed by the window's close box; show blocks until the dialog is hidden.
		 */
		public int showDlg() {
			_selection = CANCEL_SELECTED;
			show();
			return _selection;
		}

		public String getUrl() {
			return _urlFld.getText().trim();
		}

		public String getSubject() {
			return _subjectFld.getText().trim();
		}

		public String getUrlParams() {
			return _urlParamsFld.getText().trim();
		}

		public static final int OK_SELECTED = 1;

		public static final int CANCEL_SELECTED = 0;

		private int _selection = CANCEL_SELECTED;

		private JTextField _urlFld;

		private JTextField _urlParamsFld;

		private JTextField _subjectFld;
	}

	/**
	 * Puts any component above OK and Cancel buttons and lets it fill the spare space. It can be
	 * shown again and again, and the wrapped component keeps its contents between shows, which the
	 * retry loops rely on.
	 */
	public static class OKCancelDialog extends JDialog {
		public OKCancelDialog(String title, Component comp, Frame owner) {
			super(owner);
			setModal(true);
			setTitle(title);
			getContentPane().setLayout(new GridBagLayout());

			GridBagConstraints c = new GridBagConstraints();
			c.anchor = GridBagConstraints.NORTHWEST;
			c.gridx = 0;
			c.gridy = 0;
			JPanel p = new JPanel(new GridBagLayout());
			JButton okBtn = new JButton(_i18N.getString("ok"));
			okBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					_selection = OK_SELECTED;
					hide();
				}
			});
			JButton cancelBtn = new JButton(_i18N.getString("cancel"));
			cancelBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					_selection = CANCEL_SELECTED;
					hide();
				}
			});

			p.add(okBtn, c);
			c.gridx = 1;
			c.insets = new Insets(0, 10, 0, 0);
			p.add(cancelBtn, c);

			c.gridx = 0;
			c.gridy = 0;
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 1.0d;
			c.weighty = 1.0d;
			c.insets = new Insets(13, 13, 5, 13);
			getContentPane().add(comp, c);

			c.anchor = GridBagConstraints.SOUTHEAST;
			c.gridy = 1;
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0.0d;
			c.weighty = 0.0d;
			c.insets = new Insets(5, 13, 13, 13);
			getContentPane().add(p, c);
			pack();
		}

		/**
		 * Resets the selection before each show, so closing the window counts as Cancel.
		 */
		public int showDlg() {
			_selection = CANCEL_SELECTED;
			show();
			return _selection;
		}

		public static final int OK_SELECTED = 1;
		public static final int CANCEL_SELECTED = 0;

		private int _selection = CANCEL_SELECTED;
	}

	/**
	 * Progress window with a message above and below a bar, which is indeterminate when asked.
	 * Cancel only hides the dialog, and the window's close box does nothing.
	 */
	public static class JProgressDialog extends JDialog {
		public JProgressDialog(String title, String upperMsg, String lowerMsg,
				boolean indeterminate, boolean modal, JFrame parent) {

			super(parent);
			this.setModal(modal);
			this.setTitle(title);
			_aboveLbl = new CoreProgressDialog.ExtendedJWrappingLabel(JLabel.CENTER);
			_belowLbl = new CoreProgressDialog.ExtendedJWrappingLabel(JLabel.CENTER);
			JButton cancelBtn = new JButton(_i18N.getString("cancel"));

			// These UIManager values are global and read when a bar is created, so they are set
			// first: the indeterminate animation repaints every 100 ms and runs a full cycle in
			// 3000 ms.
			UIManager.put("ProgressBar.repaintInterval", new Integer(100));
			UIManager.put("ProgressBar.cycleTime", new Integer(3000));
			_progressBar = new JProgressBar();
			if (indeterminate) {
				_progressBar.setIndeterminate(true);
				_progressBar.setStringPainted(false);
			} else {
				_progressBar.setStringPainted(true);
			}

			_aboveLbl.setText(upperMsg);
			_belowLbl.setText(lowerMsg);
			GridBagLayout gridbag = new GridBagLayout();
			getContentPane().setLayout(gridbag);
			GridBagConstraints c = new GridBagConstraints();
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.gridx = 0;

			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(13, 13, 11, 13);
			getContentPane().add(_aboveLbl, c);

			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(0, 13, 11, 13);
			getContentPane().add(_progressBar, c);

			c.fill = GridBagConstraints.NONE;
			c.insets = new Insets(0, 13, 11, 13);
			getContentPane().add(_belowLbl, c);

			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(0, 13, 13, 13);
			getContentPane().add(cancelBtn, c);

			cancelBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});
			this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			this.pack();
		}

		public void updateUpperMessage(String message) {
			_aboveLbl.setText(message);
		}

		/**
		 * doCertRequest uses this to show which step is running: generating, submitting or saving.
		 */
		public void updateLowerMessage(String message) {
			_belowLbl.setText(message);
		}

		private CoreProgressDialog.ExtendedJWrappingLabel _aboveLbl;

		private CoreProgressDialog.ExtendedJWrappingLabel _belowLbl;

		private JProgressBar _progressBar;
	}

	private JTextField _ldapHostFld;

	private JTextField _ldapPortFld;

	private JRadioButton _ldapTLSBtn;

	private JRadioButton _ldapSSLBtn;

	/**
	 * Path of the chosen or generated PKCS#12 file; null until one is set. It may point into the
	 * temp directory until finalize moves it.
	 */
	private String _privateCertFile;

	/**
	 * Password for _privateCertFile; the two are always set together, so the password opens that
	 * file.
	 */
	private String _privateCertPassword;

	/**
	 * Path of the chosen or downloaded CA certificate, with the same temp-directory rule as
	 * _privateCertFile.
	 */
	private String _caCertFile;

	private JLabel _privateCertValueLbl;

	private JLabel _caCertValueLbl;

	/**
	 * Supplies the stored URLs and subject, the working directory used by finalize, and the user
	 * password used for generated keystores.
	 */
	private CMapSettings _cmapSettings;

	private JFrame _parent;

}

/*
 * Local Variables: mode: jde c-basic-offset: 2 tab-width: 2 End:
 */
