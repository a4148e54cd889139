package nlk.placeManager.gui;

import core.util.CoreOptionPane;
import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nlk.util.GeneralUtils;
import nlk.util.IntegerTextField;

/**
 * Panel for adding/editing the internet host name and ports of a private place entry.
 */
public abstract class PrivatePlacePanel extends JPanel {
	
	// variables ///////////////////////////////////////////////////////////////////////
	
	/** The host name text field. */
	private JTextField _hostTxtFld;
		
	/** The place port text field. */
	private IntegerTextField _portTxtFld;
	
	/** The place web server port text field. */
	private IntegerTextField _wsPortTxtFld;
	
	// constructors ///////////////////////////////////////////////////////////////////////// 
	
	/**
	 * Constructor of PrivatePlacePanel. 
	 */
	public PrivatePlacePanel() {
		// _i18n is static and initialised when the class loads, so it is ready here even though it
		// is declared at the end.
		JLabel addressLbl = new JLabel(_i18n.getString("addressDlgLbl"));
		JLabel portLbl = new JLabel(_i18n.getString("portDlgLbl"));
		JLabel wsPortLbl = new JLabel(_i18n.getString("wsPortDlgLbl"));
		_hostTxtFld = new JTextField();
		_portTxtFld = new IntegerTextField(_i18n, 0, 5);
		_wsPortTxtFld = new IntegerTextField(_i18n, 0, 5);
		
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(new GridBagLayout());
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(5, 0, 5, 5);
		add(addressLbl, gbc);
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(5, 0, 5, 5);
		// Row 1 of column 0 is left empty because the address note sits in row 1 of column 1,
		// under the host field.
		gbc.gridy = 2;
		add(portLbl, gbc);
		gbc.anchor = gbc.EAST;
		gbc.fill = gbc.NONE;
		gbc.insets = new Insets(5, 0, 5, 5);
		gbc.gridy = 3;
		add(wsPortLbl, gbc);
		// Each field re-evaluates the OK button as keys are released.
		_hostTxtFld.addKeyListener(new MyKeyListener());
		// Weight 1 lets the fields in column 1 take all extra width.
		gbc.weightx = 1;
		gbc.anchor = gbc.CENTER;
		gbc.fill = gbc.HORIZONTAL;
		gbc.insets = new Insets(0, 5, 0, 0);
		gbc.gridx = 1;
		gbc.gridy = 0;
		add(_hostTxtFld, gbc);
		JLabel addrNoteLbl = new JLabel(_i18n.getString("addrDlgNote"));
		addrNoteLbl.setFont(GeneralUtils.FONT_TAHOMA_9);
		gbc.insets = new Insets(2, 5, 5, 0);
		gbc.gridy = 1;
		add(addrNoteLbl, gbc);
		_portTxtFld.addKeyListener(new MyKeyListener());
		gbc.anchor = gbc.CENTER;
		gbc.fill = gbc.HORIZONTAL;
		gbc.insets = new Insets(5, 5, 5, 0);
		gbc.gridx = 1;
		gbc.gridy = 2;
		add(_portTxtFld, gbc);
		_wsPortTxtFld.addKeyListener(new MyKeyListener());
		gbc.gridy = 3;
		add(_wsPortTxtFld, gbc);
	}
	
	// methods ///////////////////////////////////////////////////////////////////////
	
	/**
	 * Reset the components of this panel. 
	 */
	public void reset() {
		// Puts the caret at the start of the host field with nothing selected, then refreshes the
		// OK state.
		_hostTxtFld.requestFocus();
		_hostTxtFld.select(0, 0);
		checkOKEnabled();
	}
	
	/**
	 * Gets the host name.  
	 * @return String the host name. 
	 */
	public String getInetHostName() {
		// Trimmed, so surrounding spaces do not fail address validation.
		return _hostTxtFld.getText().trim();
	}
	
	/**
	 * Sets the host name.  
	 * @param hostName the host name. 
	 */
	public void setInetHostName(String hostName) {
		_hostTxtFld.setText(hostName);
	}
	
	/**
	 * Gets the place port.
	 * @return int the place port.
	 */ 
	public int getPort() {
		return _portTxtFld.getValue();
	}
	
	/**
	 * Sets the place port.
	 * @param port the place port.
	 */
	public void setPort(int port) {
		_portTxtFld.setValue(port);
	}
	
	/**
	 * Gets the place web server port.
	 * @return int the place web server port.
	 */ 
	public int getWebServerPort() {
		return _wsPortTxtFld.getValue();
	}
	
	/**
	 * Sets the place web server port.
	 * @param wsPort the place web server port.
	 */
	public void setWebServerPort(int wsPort) {
		_wsPortTxtFld.setValue(wsPort);
	}
	
	/**
	* Enables the "OK" button when the host, port and web server port fields have some text.
	*/
	public void checkOKEnabled() {
		// The texts are checked untrimmed, so a host field of only spaces still enables OK.
		enableOKBtn(!_hostTxtFld.getText().equalsIgnoreCase("") && 
						!_portTxtFld.getText().equalsIgnoreCase("") && 
							!_wsPortTxtFld.getText().equalsIgnoreCase(""));	
	}
	
	/**
	* Enables the "OK" button.
	* @param enable whether to enable or not.
	*/
	protected abstract void enableOKBtn(boolean enable);
	
	/**
	 * Method to be invoked when OK button is pressed.
	 */
	protected abstract void doOK();
	
	/**
	* Validates the values entered in the fields.
	* @return whether the values enterd were valid.
	*/
	public boolean validateValues() {
		
		//validate PORT:
		if (!validatePort(getPort())) {
			// Checks run in order: port, web server port, address. The first failure warns,
			// focuses and selects that field, and returns false.
			CoreOptionPane.showMessageDialog(this, _i18n.getString("invalidPortMsg"), _i18n.getString("portInfoDlgTitle"), JOptionPane.WARNING_MESSAGE);
			_portTxtFld.requestFocus();
			_portTxtFld.selectAll();
			return false;
		}
			  
		//validate WEB SERVER PORT:
		if (!validatePort(getWebServerPort())) {
		  	CoreOptionPane.showMessageDialog(this, _i18n.getString("invalidWsPortMsg"), _i18n.getString("portInfoDlgTitle"), JOptionPane.WARNING_MESSAGE);
			_wsPortTxtFld.requestFocus();
			_wsPortTxtFld.selectAll();
			return false;
		}
		
		//validate PLACE ADDRESS (host name or dotted IPv4):
		String inetAddr = getInetHostName();
		// A host name has labels that start with a letter, with hyphens only between letters or
		// digits. "my-host.lan" passes and "1host" fails. The dotted form checks only one to three
		// digits per group.
		if (inetAddr.matches("[a-zA-Z][a-zA-Z0-9]*(-+[a-zA-Z0-9]+)*(\\.[a-zA-Z][a-zA-Z0-9]*(-+[a-zA-Z0-9]+)*)*")
				|| inetAddr.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
			return true;
		}
		CoreOptionPane.showMessageDialog(this, _i18n.getString("invalidAddrMsg"), _i18n.getString("addrInfoDlgTitle"), JOptionPane.WARNING_MESSAGE);
		_hostTxtFld.requestFocus();
		_hostTxtFld.selectAll();
		return false;
	}
	
	/**
	* Validates the given port number.
	* @return whether the port number is valid or not.
	*/
	private boolean validatePort(int port) {
		// The accepted range is 1..65535, so 0 is rejected.
		return port>0 && port<65536;
	}
	
	/**
	 * Enables or disables the components of the panel.
	 * @param enabled whether to enable or not.
	 */
	public void setEnabled(boolean enabled) {
		// JPanel's own setEnabled is not called. The call goes to
		// GenericPKIConfigPanel.setChildrenEnabled for this panel and the enabled flag.
		GenericPKIConfigPanel.setChildrenEnabled(this, enabled);
	}
 	
	// inner classes ///////////////////////////////////////////////////////////////////////
	
	/**
	 * Key listener for enabling the "OK" button.
	 */
	class MyKeyListener extends KeyAdapter {
		
		/**
		 * Invoked when a key is released.
		 * @param ke the keyboard event.
		 */
		public void keyReleased(KeyEvent ke) {
			// Releasing Enter does not re-check. Every other key does, including Backspace and
			// Delete.
			if (ke.getKeyCode() != KeyEvent.VK_ENTER) {
				checkOKEnabled();
			}
		}
	}
	
	// constants ///////////////////////////////////////////////////////////////////////// 
	
    /** The i18n. */
    private static I18N _i18n = new I18N("nlk.placeManager.encodings.PrivatePlacePanel");
}
