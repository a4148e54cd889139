package nlk.autolayout;

import core.util.SysUtils;

import edu.cyverix.ds.graph.AutolayoutParameters;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.Border;

import nlk.util.GeneralUtils;
import nlk.util.i18nWrapper;

/**
 * Main dialog for layout.
 */
public class AutolayoutDialog extends JDialog
{
protected static i18nWrapper _i18n = new i18nWrapper ("nlk.autolayout.encodings.AutolayoutDialog");
    //-----------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------

    protected static final Border NO_BORDER = BorderFactory.createEmptyBorder(0,0,0,0);
    protected static final Insets ZERO_INSETS = new Insets(0,0,0,0);
    protected static final Font DLG_FONT = GeneralUtils.FONT_TAHOMA_11;

    //-----------------------------------------------------------------------
    // Fields
    //-----------------------------------------------------------------------    

    private ALDlgCaller _caller;
    protected boolean _Okayed = false;

    protected LayoutSelOnlyPanel _panelSelOnly;
    protected OkButtonPanel _panelButtons;
    protected NavToolPanel _panelNavTool;
    protected LineShapePanel _panelLineShape;
    protected LayoutMethodPanel _panelMethod;

    //-----------------------------------------------------------------------
    // Methods
    //-----------------------------------------------------------------------

    /**
     * Constructs the Autolayout Dialog.
     * @param caller interface which will receive action notifications
     */
    public AutolayoutDialog(ALDlgCaller caller)
    {
        // Owned by the caller's frame and modal.
        super(caller.getParentFrame(), true);
        msg("Constructing Autolayout Dialog");
        _caller = caller;

        //---------------------------------------------------------------------
        // Set up shared elements
        //---------------------------------------------------------------------

        Insets INSETS = new Insets(0,0,13,0);//places sep & buffer after panel
        GridBagConstraints gbc = new GridBagConstraints();

        //Create main panels for top half
        _panelSelOnly   = new LayoutSelOnlyPanel ();
        _panelButtons   = new OkButtonPanel      ();
        _panelNavTool   = new NavToolPanel       (caller);
        _panelLineShape = new LineShapePanel     (caller);
        _panelMethod    = new LayoutMethodPanel  ();

        //---------------------------------------------------------------------
        // Dialog setup
        //---------------------------------------------------------------------

        setTitle(intl("Autolayout")); 
        
        //Set up the dialog panel
        JPanel setupPanel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
           
        setupPanel.setLayout(gbl);
                
        //---------------------------------------------------------------------
        // Layout for top half and cancel buttons
        //---------------------------------------------------------------------

        //Default location, size
        gbc.anchor =GridBagConstraints.WEST;
        gbc.weightx=.50;gbc.weighty=.50;

        //Layout for top panel:
        //The method panel spans both columns; the line shapes panel and the
        //navtool panel share the row below it.
        
        //1. Preexisting layout selection panel.
            gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth=1;  
            gbc.insets = INSETS;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            setupPanel.add (_panelSelOnly, gbc);

        //2. Layout method
            gbc.gridy= 1; gbc.gridwidth=2;
            // gridx stays 0 and the 13-pixel bottom inset carries over. GridBagLayout copies the
            // constraints on add, so reusing gbc does not change cells already added.
            setupPanel.add(_panelMethod, gbc);
            
        //3. Create line shapes panel.
            gbc.gridwidth=1;
            gbc.gridy=2;  
            gbc.insets = new Insets (0,0,18,16);//places a separative buffer below the line shape
            // gridx is still 0, and the wider insets add right-hand space between this panel and
            // the navtool.
            setupPanel.add(_panelLineShape, gbc);

        //4. Put the navtool in its column.
            gbc.gridx=1; 
            // gridy is still 2, so the navtool shares the line-shape row, filling the second
            // column.
            gbc.anchor =GridBagConstraints.SOUTHEAST;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.insets = new Insets (0,0,18,0);
            setupPanel.add (_panelNavTool,gbc);
            
        //Install OK and Cancel
            gbc.gridx=0; gbc.gridy=3; gbc.gridwidth=2;
            // Anchor is still SOUTHEAST from the navtool cell, and with fill NONE the buttons sit
            // at the bottom right of the spanned row.
            gbc.insets=ZERO_INSETS;
            gbc.fill  =GridBagConstraints.NONE;
            setupPanel.add (_panelButtons, gbc);
        
        //pad dialog with 13 pixels on every edge
        setupPanel.setBorder(BorderFactory.createEmptyBorder(13, 13, 13, 13));
        
        // Enter triggers the generate button, not OK, so the keyboard cannot accept a layout that
        // was never tried.
        getRootPane().setDefaultButton(_panelButtons._bgenNewL); //allow showing button default

        //---------------------------------------------------------------------
        // Initialize dialog actions
        //---------------------------------------------------------------------

        //Install button action
        _panelSelOnly._selOnly.addActionListener
        (
        new ActionListener () {public void actionPerformed (ActionEvent ev)
            {LayoutOnSelectionOnly_Toggled();}}
        );
        // Either selection control rechecks the state of _selOnly, so placement is re-enabled
        // whichever one the user picks.
        _panelSelOnly._allCmap.addActionListener
        (
        new ActionListener () {public void actionPerformed (ActionEvent ev)
            {LayoutOnSelectionOnly_Toggled();}}
        );
        
        //Install button action
        _panelButtons._bgenNewL.addActionListener 
        (
        new ActionListener(){public void actionPerformed(ActionEvent ev)
        {
            // Enabling OK is the only record that a layout has been tried. The window-close
            // handler relies on it.
            _panelButtons._bok.setEnabled(true);
            _caller.TryNewLayout(getParamsFromDialog());
        }
                            }
        );
        _panelButtons._bok.addActionListener 
        (
        new ActionListener(){public void actionPerformed(ActionEvent ev)
        {
            // Set before notifying the caller, so okayed() sees the dialog as accepted.
            _Okayed= true;
            _caller.okayed();
            setVisible(false);
        }
                            }
        );
            
        _panelButtons._bcancel.addActionListener 
        (
        new ActionListener(){public void actionPerformed(ActionEvent ev)
        {
            _Okayed = false;
            // Cancel always reverts, even after a layout has been tried.
            _caller.RestoreOrigLayout();
            setVisible(false);
        }
                            }
        );
        //If user closes dialog thru window controls, accept a tried layout, otherwise restore the original.
        this.addWindowListener(new WindowAdapter()
        {public void windowClosing(WindowEvent evt)
         {
             // OK starts disabled and is enabled only by the generate button, so closing the
             // window keeps the tried layout only when one exists.
             if (_panelButtons._bok.isEnabled())
             {
                 _Okayed = true;
                 _caller.okayed();
             }
             else
                 _caller.RestoreOrigLayout();
             setVisible(false);
         }}
                           ); 
        
        //---------------------------------------------------------------------
        // Install dialog to view
        //---------------------------------------------------------------------

        //add main panel to dialog
          setContentPane(setupPanel);          
          setModal(true);
          // Packing first gives the dialog its final size before the size is locked and the dialog
          // is centered on that size.
          pack   (); //Compute the ideal size.
          setResizable (false);
          setParentFrame ();

        msg("Autolayout Dialog constructed successfully");
    } //end public AutolayoutDialog() 

    protected void LayoutOnSelectionOnly_Toggled ()
    {
        msg ("LayoutOnSelectionOnly toggled");
        //If the user says to layout only selected nodes, we can't rely on the existing layout as a basis for layout and/or manipulation.
        if (_panelSelOnly._selOnly.isSelected())//if they enable the toggle
            _panelMethod._hmethodPanel._selOnTop.setEnabled(false); //then they can't choose placement
        else//if they don't have it on anymore
            _panelMethod._hmethodPanel._selOnTop.setEnabled(true); //then they can return to choose placement.
    }

    /** 
     * Sets up the autolayout dialog panel from the given parameters.
     * @param newparams new parameters for autolayout
     * */
    protected void setDialogValuesFromParams (AutolayoutParameters newparams)
    {
        // Null leaves the current dialog values unchanged.
        if (newparams == null)
            return;
        // Values are validated before any panel reads them.
        newparams.validateParams(); //just in case.
        _panelSelOnly.setPanelFromParams (newparams);
        _panelMethod.setPanelFromParams  (newparams);
        _panelLineShape.setPanelFromParams(newparams);
    }//end protected void setDialogValuesFromParams (AutolayoutParameters newparams)

    /**Create a set of autolayout parameters from the current dialog settings.*/
    public AutolayoutParameters getParamsFromDialog()
    {
        AutolayoutParameters newparams;
        // The selection panel builds the parameters from null, and each later panel fills in the
        // same object. Validation runs once, after every panel has contributed.
        newparams = _panelSelOnly .updateParamsFromPanel (null);
        newparams = _panelLineShape .updateParamsFromPanel (newparams);
        newparams = _panelMethod  .updateParamsFromPanel (newparams);

        newparams.validateParams();
        return newparams;
    }//end getParamsFromDialog

    public void setParentFrame()
    {
        SysUtils.centerDialog (this, _caller.getParentFrame());
    }

    //=======================================================================
    // static util
    //=======================================================================

    protected static String intl(String key) { return _i18n.getstr(key); }
    /**
     * Prefixes console messages with the class name.
     */
    protected static void   msg(String m) { System.out.println("   (AutolayoutDialog): "+m);    }

}//end public class AutolayoutDialog extends JDialog
