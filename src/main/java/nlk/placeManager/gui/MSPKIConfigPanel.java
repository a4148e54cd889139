/*
 * Lists the certificates of the store named "My", read once through MSPKIHelper in the
 * constructor, in a four-column table, and maps between the selected row and a PKIParams.
 * setPKIParams selects the row whose serial number, as BigInteger.toString text, equals
 * params._msCert. getPKIParams writes the same text for the selected row into a new PKIParams. The
 * two form a round trip on that one field. If the store can't be read, the table stays empty and
 * the error text appears under it.
 */
package nlk.placeManager.gui;

import core.util.I18N;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import us.quadenia.net.ssl.MSPKIHelper;
import us.quadenia.net.ssl.PKIParams;

/**
    This panel provides Microsoft PKI-specific configuration: it lets the
    user pick a certificate from the "My" certificate store.
**/
public class MSPKIConfigPanel extends JPanel
{
    /**
     * One static bundle is shared by all instances.
     */
    private static I18N _i18N = new I18N("nlk.placeManager.encodings.PKIConfigPanel");

    private JTable _table;

    /**
        Creates the panel and fills the table with the certificates of the
        "My" store.
    **/
    public MSPKIConfigPanel()
    {
        // If the store cannot be read, the trace is printed, the table stays empty and the error
        // is shown below the table.
        Vector certs = new Vector();
        String loadError = null;
        // Rows follow the order of the map's values() collection.
        try
            {certs.addAll( MSPKIHelper.getCertificateTable("My").values() );}
        catch (Exception e)
            {e.printStackTrace(); loadError = e.toString();}

        _table = new JTable( new CertTableModel(certs) );

        // Looking up "A" to "D" works because AbstractTableModel's default column names are those
        // letters; only the header text is replaced.
        _table.getColumn("A").setHeaderValue( _i18N.getString("certTableIssuedTo") );
        _table.getColumn("B").setHeaderValue( _i18N.getString("certTableIssuedBy") );
        _table.getColumn("C").setHeaderValue( _i18N.getString("certTableExpires")  );
        _table.getColumn("D").setHeaderValue( _i18N.getString("certTableFullName") );

        JScrollPane sp = new JScrollPane(_table);

        setLayout( new GridBagLayout() );
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.anchor=GridBagConstraints.WEST;

        add( new JLabel(_i18N.getString("msCertLabel")), gbc );
        gbc.insets=new Insets(5, 0,0,0);
        gbc.gridy=1;

        gbc.weightx=1.0;
        gbc.weighty=1.0;
        gbc.fill=GridBagConstraints.BOTH;
        add(sp, gbc);

        // The error label is added only on failure, below the table, with no vertical weight.
        if (loadError != null)
        {
            gbc.gridy=2;
            gbc.weighty=0.0;
            gbc.fill=GridBagConstraints.HORIZONTAL;
            add( new JLabel(loadError), gbc );
        }
    }


    /**
        Select the certificate that matches the serial number stored in
        <b>params</b>.
    **/
    public void setPKIParams(PKIParams params)
    {
        // Null clears the selection. A non-null params with a null _msCert, or a serial with no
        // match, leaves the selection as it was.
        if ( params == null )
            _table.clearSelection();
        else if (params._msCert != null)
        {
            CertTableModel certs = (CertTableModel)_table.getModel();

            for (int i=0; i<certs.getRowCount(); i++)
                if ( certs.getCertificateAt(i).getSerialNumber().toString().equals(params._msCert) )
                {
                    _table.setRowSelectionInterval(i,i);
                    break;
                }
        }
    }


    /**
        Sets the enabled state of the panel's children to <b>b</b>.
    **/
    public void setEnabled(boolean b)
    {
        GenericPKIConfigPanel.setChildrenEnabled(this,b);
    }
    
    
    /**
        Returns the serial number of the selected certificate as PKI
        parameters; throws an exception if no certificate is selected.
    **/
    public PKIParams getPKIParams()  throws Exception
    {
        int row = _table.getSelectedRow();
        // getSelectedRow returns -1 when nothing is selected.
        if (row < 0)
            throw new Exception( _i18N.getString("msCertNoSelection") );
            
        PKIParams params = new PKIParams();
        
        X509Certificate cert = ((CertTableModel)_table.getModel()).getCertificateAt(row);
        params._msCert = cert.getSerialNumber().toString();
        
        return params;
    }
    
    
    private class CertTableModel extends AbstractTableModel
    {
        private Vector _certs;
        
        public CertTableModel(Collection certs)
        {
            // Copies into its own Vector, so later changes to the caller's collection do not alter
            // the rows.
            _certs = new Vector(certs);
        }
        
        public int getRowCount()    {return _certs.size();}
        public int getColumnCount() {return 4;}
        
        public Object getValueAt(int row, int col)
        {
            X509Certificate cert = (X509Certificate)_certs.elementAt(row);
            
            switch (col)
            {
                case 0: return getShortName( cert.getSubjectX500Principal() );
                case 1: return getShortName( cert.getIssuerX500Principal() );
                // Expiry date in the default DateFormat style for the current locale.
                case 2: return DateFormat.getInstance().format( cert.getNotAfter() );
                case 3: return cert.getSubjectX500Principal().getName();
            }
            
            return null;
        }
        
        private String getShortName(Principal p)
        {
            // Returns the text between the first '=' and the next ','. "CN=host1,O=Example" gives
            // "host1". With no '=', or '=' at index 0, the full name is returned.
            String name = p.getName();
            
            int i1 = name.indexOf("=");
            
            if (i1 > 0)
            {
                name = name.substring(i1+1);
                int i2 = name.indexOf(",");
                if (i2 < 0) i2 = name.length();
                name = name.substring(0, i2);
            }
            
            return name;
        }
        
        public X509Certificate getCertificateAt(int i)
            {return (X509Certificate)_certs.elementAt(i);}
    }
}
