package nlk.util;

import core.util.I18N;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import us.quadenia.util.ImageUtils;

/**
 * Provides a basic image editor for simple image manipulations. Includes
 * support for resizing, cropping, scaling, and reversal/mirroring.
 */
public class ImageEditorComponent extends JPanel implements ActionListener,
    FocusListener, Runnable
{
  //================================= Types =======================================
  public interface ImageEditorCompErrorHandler
  {
    /**
     * Used to handle any achieved errors properly.
     * @param iError Error Code returned (ie:  OOM)
     */
    void handleError(int iError);
  }

  //============================= Members ===========================================
  /**
   * Used to lock the rendering of the component while an image is being resized
   * or manipulated.
   */
  protected Boolean BLock = new Boolean(true);
  /**
   * This is the original base image used as the source for all editing.
   */
  protected BufferedImage _biSource = null;
  /**
   * All of the operations performed are done on this ImageResult image.  If
   * the button, OK, causes this to be returned for replacement.
   */
  protected BufferedImage _biResult = null;
  /**
   * The actual area in whcih the image is rendered using the BufferedImage
   * _biResult (result image).
   */
  protected ImageComponent _imageComp = new ImageComponent();
  /**
   * The scroll pane which contains the ImageComponent.
   */
  protected JScrollPane _jsp = new JScrollPane(_imageComp);
  /**
   * No dumb Mirror button.  This basically mirros the image on the Vertical
   * (Y) axis.
   */
  protected JButton _btnMirror = new JButton("Mirror");
  /**
   * No, it doesn't flip the image off the page, it just flips it (mirrors
   * on the horizontal X Axis.
   */
  protected JButton _btnFlip = new JButton("Flip");
  /**
   * All this button does is Crops the selected image, as defined by _recCrop.
   */
  protected JButton _btnCrop = null;
  /**
   * This button does the cropped image scale resize preset for a good
   * Sprite Map background.
   */
  protected JButton _btnScaleBk = new JButton("Background");
  /**
   * This button does the cropped image scale resize preset for a good
   * Sprite Clip Art.  This will scale the image based on its larger side.
   */
  protected JButton _btnScaleCA = new JButton("Clip Art");
  /**
   * Quick access percentage scalings.
   */
  protected String[] jcValues =
  { "200", "100", "50", "25" };
  /**
   * Allows for an arbitrary scaling factor, default values provided
   * for easy usage.
   */
  protected JComboBox _jcbScale = new JComboBox(jcValues);
  /**
   * Allows for a an arbitrary width value to be used, in pixels.
   */
  protected IntegerTextField _itfWidth = new IntegerTextField(100, 6);
  /**
   * Allows for an arbitrary height value to be used, in pixels.
   */
  protected IntegerTextField _itfHeight = new IntegerTextField(100, 6);
  /**
   * Resets the image to the original, loaded image's size and resolution.
   */
  protected JButton _btnReset = new JButton(" Reset ");
  /**
   * Used to keep track of whether or not to mirror the image.
   */
  protected boolean _bMirror = false;
  /**
   * KUsed to keep track of whether or not to flip the image.
   */
  protected boolean _bFlip = false;
  /**
   * Current Dimention of the result image.  This is used to determine the
   * preferred size of the ImageComponent (custom panel which paints the image
   * result).
   */
  protected Dimension _dResult = new Dimension(100, 100);
  /**
   * The region of the image (original) result image, after scaling change to
   * size, to be cropped.
   */
  protected Rectangle _recCrop = new Rectangle(0, 0, 100, 100);
  /**
   * Image source of the mirror button's icon.
   */
  protected static ImageIcon _iiMirror = null;
  /**
   * Image source of the flip button's icon.
   */
  protected static ImageIcon _iiFlip = null;
  /**
   * Image source of the Crop button's icon.
   */
  protected static ImageIcon _iiCrop = null;
  /**
   * The Scale Image to Background resolution's button icon.
   */
  protected static ImageIcon _iiScaleBk = null;
  /**
   * The Scale Image for ClipArt button icon.
   */
  protected static ImageIcon _iiScaleCA = null;
  /**
   * The JPanel wrapping all of the actual component content contained
   * in this component.
   */
  protected JPanel _jPanel = new JPanel(new BorderLayout());
  /**
   * The button for the Ok action to take, apply the current values to the
   * managed end image for usage.
   */
  protected JButton _btnOk = null;
  /**
   * The button for the Cancel action.  Not much _btnCancel does other than
   * indicate that nothing should be done between the current set of values
   * and the stored end image, _biSource.
   */
  protected JButton _btnCancel = null;
  /**
   * The dialog to be used with the Ok and Cancel buttons, used to
   * close the dialog.
   */
  protected JDialog _dlg = null;
  /**
   * The value for Ok or Cancel used so that when the user closes the dialog,
   * via Ok or Cancel buttons, the app knows whether to use the end image as is
   * or to maintain the currently stored _biSource (end image).
   */
  protected boolean _exitValueOK = false;
  //================================= I18N Words ==================================
  /**
   * The Mirror label for when non-icon identification of the mirror function
   * is used.
   */
  protected static String _sMirror = "Mirror";
  /**
   * The Flip label for when non-icon identification of the flip function
   * is used.
   */
  protected static String _sFlip = "Flip";
  /**
   * The Background label for when non-icon identification of the CropScale
   * - Background function.
   */
  protected static String _sBackground = "Background";
  /**
   * The Clip Art Label for when non-icon identification of the CropScale
   * - ClipArt function
   */
  protected static String _sClipArt = "Clip Art";
  /**
   * The tooltip of the Reset button.
   */
  protected static String _sReset = "Reset";
  /**
   * The Crop label for when non-icon identification of the crop
   * is used.
   */
  protected static String _sCropEnabledText = "Crop";
  /**
   * The disabled Crop label for when non-icon identification of the crop
   * is used and It isn't available
   */
  protected static String _sCropDisabledText = "To Crop, first select an area of the image.";
  /**
   * The label of the scale percentage field.
   */
  protected static String _sScale = "Scale";
  /**
   * The Width label for when non-icon identification of the width
   * resize is used.
   */
  protected static String _sWidth = "Width";
  /**
   * The Height label for when non-icon identification of the height
   * resize is used.
   */
  protected static String _sHeight = "Height";
  /**
   * The Pixels word to be used with the width and height values when using
   * pixel exact widths and/or heights.
   */
  protected static String _sPixels = "pixels";
  /**
   * The Ok label, to be used with the Ok/Apply button, it performs an action
   * (apply changes) as well as close (dispose) the dialog.
   */
  protected static String _sOk = "Ok";
  /**
   * The Cancel label, to be used with the Cancel button, it performs no action
   * as well as closs (dispose) the dialog.
   */
  protected static String _sCancel = "Cancel";
  /**
   * The tooltip of the scale to background size button.
   */
  protected static String _sScaleToBackground = "Scale to a reasonable Map Background Size";
  /**
   * The tooltip of the scale to clip art size button.
   */
  protected static String _sScaleToClipArt = "Scale to Clip Art Size";
  //================================= Misc Constants ==============================
  /**
   * The I18N strings, loaded once by the first editor created.
   */
  protected static I18N _i18n = null;
  //================================= Constructors ================================
  /**
   * Public constructor for all general usage.  This initializes the components,
   * modes, and the images to be used.
   */
  public ImageEditorComponent()
  {
    // Crop's tooltip follows its enabled state, telling the user to select an area first when Crop
    // is disabled.
    _btnCrop = new JButton()
    {
      //============================== Public Methods ================================
      public void setEnabled(boolean b)
      {
        super.setEnabled(b);
        if (b)
          setToolTipText(_sCropEnabledText);
        else
          setToolTipText(_sCropDisabledText);
      }
    };
    //-- Force a load of the I18N strings as used in this editor.
    //--
    if (_i18n == null)
    {
      // The I18N strings are static and loaded by the first editor only. Later editors use the
      // same translated labels.
      _i18n = new I18N("nlk.util.encodings.ImageEditorComponent");
      _sMirror = _i18n.getString("Mirror");
      _sFlip = _i18n.getString("Flip");
      _sBackground = _i18n.getString("Background");
      _sClipArt = _i18n.getString("ClipArt");
      _sReset = _i18n.getString("Reset");
      _sCropEnabledText = _i18n.getString("CropEnabledToolTipText");
      _sCropDisabledText = _i18n.getString("CropDisabledToolTipText");
      _sScale = _i18n.getString("Scale");
      _sWidth = _i18n.getString("Width");
      _sHeight = _i18n.getString("Height");
      _sPixels = _i18n.getString("pixels");
      _sOk = _i18n.getString("Ok");
      _sCancel = _i18n.getString("Cancel");
      _sScaleToBackground = _i18n.getString("ScaleToBackground");
      _sScaleToClipArt = _i18n.getString("ScaleToClipArt");
    }
    _btnCrop.setText(_sCropEnabledText);
    _btnMirror.setText(_sMirror);
    _btnFlip.setText(_sFlip);
    _btnCrop.setText(_sCropEnabledText);
    _btnReset.setToolTipText(_sReset);
    _btnScaleBk.setText(_sBackground);
    _btnScaleCA.setText(_sClipArt);
    _btnCrop.setToolTipText(_sCropEnabledText);
    _btnMirror.setToolTipText(_sMirror);
    _btnFlip.setToolTipText(_sFlip);
    _btnCrop.setToolTipText(_sCropEnabledText);
    _btnReset.setToolTipText(_sReset);
    _btnScaleBk.setToolTipText(_sScaleToBackground);
    _btnScaleCA.setToolTipText(_sScaleToClipArt);
    // Icons are loaded once. If loading fails, _iiMirror is left null, so the buttons keep their
    // text labels and the next editor tries again.
    if (_iiMirror == null)
    {
      try
      {
        _iiMirror = new ImageIcon(getClass().getResource(
            "images/icons/mirror.gif"));
        _iiFlip = new ImageIcon(getClass().getResource("images/icons/flip.gif"));
        _iiCrop = new ImageIcon(getClass().getResource("images/icons/crop.gif"));
        _iiScaleBk = new ImageIcon(getClass().getResource(
            "images/icons/scale_background.gif"));
        _iiScaleCA = new ImageIcon(getClass().getResource(
            "images/icons/scale_clipart.gif"));
      }
      catch (Exception e)
      {
        System.out
            .println("**********************************************************************");
        e.printStackTrace();
        _iiMirror = null;
      }
    }
    // With icons, the button text moves into the tooltip and the text is cleared. Scale Bk and
    // Clip Art keep the tooltips set above.
    if (_iiMirror != null)
    {
      _btnMirror.setIcon(_iiMirror);
      _btnFlip.setIcon(_iiFlip);
      _btnCrop.setIcon(_iiCrop);
      _btnMirror.setToolTipText(_btnMirror.getText());
      _btnMirror.setText(null);
      _btnFlip.setToolTipText(_btnFlip.getText());
      _btnFlip.setText(null);
      _btnCrop.setToolTipText(_btnCrop.getText());
      _btnCrop.setText(null);
      _btnScaleBk.setIcon(_iiScaleBk);
      _btnScaleBk.setText(null);
      _btnScaleCA.setIcon(_iiScaleCA);
      _btnScaleCA.setText(null);
    }
    // Going through the overridden setEnabled replaces Crop's tooltip with the disabled hint.
    _btnCrop.setEnabled(false);
    setPreferredSize(new Dimension(640, 480));
    setLayout(new BorderLayout());
    add(_jPanel);
    //-- Show the image component in the scroll pane.
    //--
    _jPanel.add(_jsp);
    //-- Build the control area, giving the buttons a common size.
    Box box = Box.createVerticalBox();
    box.setAlignmentX(0.5f);
    box.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    // Every action button gets the largest preferred width and height of the group, so the buttons
    // are all the same size.
    Dimension dMirror = _btnMirror.getPreferredSize();
    Dimension dFlip = _btnFlip.getPreferredSize();
    Dimension dCrop = _btnCrop.getPreferredSize();
    Dimension dScaleBk = _btnScaleBk.getPreferredSize();
    Dimension dScaleCA = _btnScaleCA.getPreferredSize();
    Dimension dTemp = new Dimension(dMirror);
    if (dTemp.width < dFlip.width)
      dTemp.width = dFlip.width;
    if (dTemp.width < dCrop.width)
      dTemp.width = dCrop.width;
    if (dTemp.width < dScaleBk.width)
      dTemp.width = dScaleBk.width;
    if (dTemp.width < dScaleCA.width)
      dTemp.width = dScaleCA.width;
    if (dTemp.height < dFlip.height)
      dTemp.height = dFlip.height;
    if (dTemp.height < dCrop.height)
      dTemp.height = dCrop.height;
    if (dTemp.height < dScaleBk.height)
      dTemp.height = dScaleBk.height;
    if (dTemp.height < dScaleCA.height)
      dTemp.height = dScaleCA.height;
    _btnMirror.setPreferredSize(new Dimension(dTemp));
    _btnFlip.setPreferredSize(new Dimension(dTemp));
    _btnCrop.setPreferredSize(new Dimension(dTemp));
    _btnScaleBk.setPreferredSize(new Dimension(dTemp));
    _btnScaleCA.setPreferredSize(new Dimension(dTemp));
    _btnMirror.setMinimumSize(new Dimension(dTemp));
    _btnFlip.setMinimumSize(new Dimension(dTemp));
    _btnCrop.setMinimumSize(new Dimension(dTemp));
    _btnScaleBk.setMinimumSize(new Dimension(dTemp));
    _btnScaleCA.setMinimumSize(new Dimension(dTemp));
    // The 1000 pixel width is only a maximum size for the button rows.
    dTemp.width = 1000;
    Box box2 = Box.createHorizontalBox();
    box2.setMaximumSize(dTemp);
    box2.add(_btnMirror);
    box2.add(Box.createHorizontalStrut(5));
    box2.add(_btnFlip);
    box2.add(Box.createHorizontalStrut(5));
    box2.add(_btnCrop);
    box.add(box2);
    Box box3 = Box.createHorizontalBox();
    box3.setMaximumSize(dTemp);
    box3.add(_btnScaleBk);
    box3.add(Box.createHorizontalStrut(5));
    box3.add(_btnScaleCA);
    box3.add(Box.createHorizontalGlue());
    box.add(box3);
    Component c = _jcbScale.getEditor().getEditorComponent();
    if (c instanceof JTextField)
      ((JTextField) c).setHorizontalAlignment(SwingConstants.RIGHT);
    ListCellRenderer renderer = _jcbScale.getRenderer();
    if (renderer instanceof BasicComboBoxRenderer)
      ((BasicComboBoxRenderer) renderer)
          .setHorizontalAlignment(SwingConstants.RIGHT);
    Dimension dTemp1 = _jcbScale.getPreferredSize(); // Because of their horizontal,
    dTemp1.width += 40; // growing nature, we push the value out a bit.
    Dimension dTemp2 = _itfWidth.getPreferredSize();
    Dimension dTemp3 = _itfHeight.getPreferredSize();
    dTemp.width = (dTemp1.width > dTemp2.width) ? dTemp1.width : dTemp2.width;
    if (dTemp.width < dTemp3.width)
      dTemp.width = dTemp3.width;
    dTemp.height = (dTemp1.height > dTemp2.height) ? dTemp1.height : dTemp2.height;
    if (dTemp.height < dTemp3.height)
      dTemp.height = dTemp3.height;
    _jcbScale.setMinimumSize(new Dimension(dTemp1));
    _jcbScale.setPreferredSize(new Dimension(dTemp1));
    _jcbScale.setMaximumSize(new Dimension(dTemp));
    _itfWidth.setMaximumSize(new Dimension(dTemp));
    _itfWidth.setHorizontalAlignment(SwingConstants.RIGHT);
    _itfHeight.setMaximumSize(new Dimension(dTemp));
    _itfHeight.setHorizontalAlignment(SwingConstants.RIGHT);
    JLabel jlScale = new JLabel(_sScale + " ");
    JLabel jlWidth = new JLabel(_sWidth + " ");
    JLabel jlHeight = new JLabel(_sHeight + " ");
    // Each row's strut pads its label to the Height label's width, so the three fields line up.
    dTemp2 = jlHeight.getPreferredSize();
    dTemp2.height = dTemp.height;
    jlScale.setMinimumSize(dTemp2);
    jlWidth.setMinimumSize(dTemp2);
    jlHeight.setMinimumSize(dTemp2);
    jlScale.setHorizontalAlignment(SwingConstants.RIGHT);
    jlWidth.setHorizontalAlignment(SwingConstants.RIGHT);
    jlHeight.setHorizontalAlignment(SwingConstants.RIGHT);
    // The three input rows grow to at most 500 pixels wide.
    dTemp.width = 500; // Limit how wide the rows can grow.
    Box box5 = Box.createHorizontalBox();
    box5.add(Box.createHorizontalStrut(dTemp2.width
        - jlScale.getPreferredSize().width));
    box5.add(jlScale);
    box5.add(_jcbScale);
    box5.add(new JLabel("%"));
    box5.add(Box.createHorizontalGlue());
    box5.setMaximumSize(dTemp);
    box.add(Box.createVerticalStrut(5));
    box.add(box5);
    Box box6 = Box.createHorizontalBox();
    box6.add(Box.createHorizontalStrut(dTemp2.width
        - jlWidth.getPreferredSize().width));
    box6.add(jlWidth);
    box6.add(_itfWidth);
    box6.add(new JLabel(" " + _sPixels));
    box6.add(Box.createHorizontalGlue());
    box6.setMaximumSize(dTemp);
    box.add(Box.createVerticalStrut(5));
    box.add(box6);
    Box box7 = Box.createHorizontalBox();
    box7.add(Box.createHorizontalStrut(dTemp2.width
        - jlHeight.getPreferredSize().width));
    box7.add(jlHeight);
    box7.add(_itfHeight);
    box7.add(new JLabel(" " + _sPixels));
    box7.add(Box.createHorizontalGlue());
    box7.setMaximumSize(dTemp);
    box.add(Box.createVerticalStrut(5));
    box.add(box7);
    Box box8 = Box.createHorizontalBox();
    box8.add(Box.createHorizontalGlue());
    dTemp1 = _btnReset.getPreferredSize();
    _btnReset.setMaximumSize(new Dimension(dTemp1));
    box8.add(_btnReset);
    box8.add(Box.createHorizontalGlue());
    box.add(Box.createVerticalStrut(5));
    box.add(box8);
    box.add(Box.createVerticalGlue());
    _jPanel.add(box, BorderLayout.WEST);
    _btnMirror.addActionListener(this);
    _btnFlip.addActionListener(this);
    _btnCrop.addActionListener(this);
    _jcbScale.addActionListener(this);
    _itfWidth.addActionListener(this);
    _itfHeight.addActionListener(this);
    _btnReset.addActionListener(this);
    _btnScaleBk.addActionListener(this);
    _btnScaleCA.addActionListener(this);
    _jcbScale.addFocusListener(this);
    _itfWidth.addFocusListener(this);
    _itfHeight.addFocusListener(this);
    // The combo is editable, so any percentage can be typed, not only the preset values.
    _jcbScale.setEditable(true);
  }

  //=============================== queries =========================================
  /**
   * Flag indicating whether or not the user used the Ok or Cancel button, as
   * well as the buttons even being included.
   * @return True (Ok) If and only if the Ok button was used, False for all
   * other cases.
   */
  public boolean exitedOK()
  {
    return _exitValueOK;
  }

  //=============================== commands ========================================
  /**
   * Used to enable the Ok and Cancel buttons when this component is used in
   * a dialog.
   * @param dlg The dialog in which this component is contained in
   */
  public void showOkayCancelBtns(JDialog dlg)
  {
    // Call this once. Each call adds another button panel to the bottom of this component.
    _dlg = dlg;
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    _btnOk = new JButton(_sOk);
    _btnCancel = new JButton(_sCancel);
    _btnOk.addActionListener(this);
    _btnCancel.addActionListener(this);
    panel.add(_btnOk);
    panel.add(_btnCancel);
    add(panel, BorderLayout.SOUTH);
  }

  //=============================== event handlers ==================================
  /**
   * The last applied scale, width, height and crop values, used to restore
   * the fields after invalid input.
   */
  protected double _dtScale = 100.0;
  protected int _itWidth = 100;
  protected int _itHeight = 100;
  protected Rectangle _rtCrop = new Rectangle();

  public void actionPerformed(ActionEvent event)
  {
    Object component = event.getSource();
    double dtTemp = 0.00d;
    int iTemp = 0;
    int iError = 0; // Return an error code.
    String sTemp = null;
    // Any button press while a selection exists commits it into _recCrop first, not only Crop, so
    // Mirror, Flip, Reset and Ok all act on the selected area.
    if ((_rCrop != null) && (component instanceof JButton))
    {
      //-- Since we're cropping, we're going to set _recCrop to be the
      //-- basis for what we can do.  If nothing changes for a scaling change,
      //-- then the work shoiuld be reletively fast, etc.
      dtTemp = Double.parseDouble(_jcbScale.getSelectedItem().toString());
      // A selection drawn on screen is in displayed pixels, so it is divided by scale/100 to get
      // pixels of the crop area at 100%. At 50%, x = 40 becomes 40 * 100 / 50 = 80; the added 0.5
      // rounds to nearest.
      _rCrop.x = (int) ((((double) (_rCrop.x * 100)) / dtTemp) + 0.5d);
      _rCrop.y = (int) ((((double) (_rCrop.y * 100)) / dtTemp) + 0.5d);
      _rCrop.width = (int) ((((double) (_rCrop.width * 100)) / dtTemp) + 0.5d);
      _rCrop.height = (int) ((((double) (_rCrop.height * 100)) / dtTemp) + 0.5d);
      // The displayed image starts at the current crop origin, so the new selection is an offset
      // from it rather than an absolute source position.
      Rectangle rPrev = new Rectangle(_recCrop);
      _recCrop.x += _rCrop.x; // Update based on offset.
      _recCrop.y += _rCrop.y;
      _recCrop.width = _rCrop.width;
      _recCrop.height = _rCrop.height;
      if (_biSource != null)
      {
        _dResult.width = _biSource.getWidth();
        //-- Mirror and flip the crop area back into source coordinates.
        if (_bMirror)
          _recCrop.x = rPrev.x + (rPrev.width - (_rCrop.x + _rCrop.width));
        if (_bFlip)
          _recCrop.y = rPrev.y + (rPrev.height - (_rCrop.y + _rCrop.height));
      }
      //-- Size the result from the cropped area at the current scale.
      _dResult.width = (int) ((((double) (_recCrop.width * dtTemp)) / 100.0f) + 0.5f);
      _dResult.height = (int) ((((double) (_recCrop.height * dtTemp)) / 100.0f) + 0.5f);
      _itfWidth.setValue(_dResult.width);
      _itfHeight.setValue(_dResult.height);
      // The selection is dropped after being committed, so a second press does not apply it again.
      _btnCrop.setEnabled(false);
      _rCrop = null;
    }
    if (component == _btnMirror)
    {
      _bMirror = !_bMirror;
      iError = updateResultImage();
    }
    else if (component == _btnFlip)
    {
      _bFlip = !_bFlip;
      iError = updateResultImage();
    }
    else if (component == _btnCrop)
      iError = updateResultImage();
    else if (component == _jcbScale)
    {
      sTemp = _jcbScale.getSelectedItem().toString();
      {
        if (sTemp.equals(_sClipArt))
        { // Figure out mathematically our current clip art scale.
          if (_recCrop.width > _recCrop.height)
            dtTemp = (100.0d / _recCrop.width);
          else
            dtTemp = (100.0d / _recCrop.height);
          sTemp = "" + ((int) (dtTemp * 10000.0d)) / 100.0d;
          // JComboBox.setSelectedItem fires another action event, so this re-enters
          // actionPerformed with the combo as source.
          _jcbScale.setSelectedItem(sTemp);
        }
        try
        {
          dtTemp = Double.parseDouble(sTemp);
          // Nothing is rebuilt when the value equals the last applied scale. This stops the
          // re-entrant combo events from starting a second rebuild. _dtScale holds two decimals,
          // so a finer value that truncates to it is still applied.
          if (dtTemp != _dtScale)
          {
            // Zero or negative scales, and text that is not a number, set -2. The -2 path puts
            // back the last applied scale.
            if (dtTemp <= 0.0d)
              iError = -2;
            else
            {
              _dResult.width = (int) (((double) (_recCrop.width * dtTemp) / 100.0f) + 0.5f);
              _dResult.height = (int) (((double) (_recCrop.height * dtTemp) / 100.0f) + 0.5f);
              _itfWidth.setValue(_dResult.width);
              _itfHeight.setValue(_dResult.height);
              iError = updateResultImage();
            }
          }
        }
        catch (NumberFormatException e)
        {
          iError = -2;
        }
      }
    }
    else if (component == _btnScaleBk)
    {
      //-- Fit the cropped area within 800x600 for a map background.
      double dt1 = 800.0d;
      // The area is scaled to 600 pixels high unless that would make it wider than 800, in which
      // case it is scaled to 800 wide. For 1600x900: 600 / 900 gives 1600 * 0.667 = 1067, which is
      // over 800, so 800 / 1600 = 0.5 and the combo shows "50.0".
      double dtScale = (600.0d / _recCrop.height);
      if (((_recCrop.width * dtScale) > dt1))
        dtScale = (dt1 / _recCrop.width);
      sTemp = "" + (((int) (dtScale * 10000.0d)) / 100.0d);
      // Only the combo text is set here. The resize happens when the combo's own action event
      // comes back through actionPerformed.
      _jcbScale.setSelectedItem(sTemp);
    }
    else if (component == _btnScaleCA)
    {
      //-- Fit the larger side of the cropped area within 100 pixels for clip art.
      if (_recCrop.width > _recCrop.height)
        dtTemp = (100.0d / _recCrop.width);
      else
        dtTemp = (100.0d / _recCrop.height);
      // Same percentage as the clip art text in the combo: 10000 divided by the larger crop side,
      // truncated to two decimals.
      sTemp = "" + ((int) (dtTemp * 10000.0d)) / 100.0d;
      _jcbScale.setSelectedItem(sTemp);
    }
    else if (component == _itfWidth)
    {
      iTemp = _itfWidth.getValue();
      // Compared with the last applied width, so the action sent on focus loss does nothing when
      // the value is unchanged.
      if (iTemp != _itWidth)
      {
        if (iTemp <= 0)
          iError = -3;
        else
        {
          // The width is turned into a scale in integer arithmetic, truncated to hundredths.
          // Typing 150 for a crop 400 wide gives 1500000 / 400 = 3750, so the scale is 37.5. The
          // new scale then sets both dimensions, keeping the aspect ratio.
          dtTemp = (double) ((iTemp * 10000) / _recCrop.width) / 100.0d;
          _jcbScale.setSelectedItem("" + dtTemp);
        }
      }
    }
    else if (component == _itfHeight)
    {
      iTemp = _itfHeight.getValue();
      if (iTemp != _itHeight)
      {
        if (iTemp <= 0)
          iError = -4;
        else
        {
          // Same as the width case, using the crop height. Typing 0 or less sets -4, which
          // restores the last applied height.
          dtTemp = (double) ((iTemp * 10000) / _recCrop.height) / 100.0d;
          _jcbScale.setSelectedItem("" + dtTemp);
        }
      }
    }
    else if (component == _btnReset)
      setImage(_biSource);
    else if (component == _btnOk)
    {
      // _biResult is only built by run(). If no edit was made since setImage, Ok closes the dialog
      // but exitedOK() stays false.
      if (_biResult != null)
        _exitValueOK = true;
      if (_dlg != null)
      {
        // Ok and Cancel hide and dispose the dialog passed to showOkayCancelBtns. Without a dialog
        // they only set the exit flag.
        _dlg.setVisible(false);
        _dlg.dispose();
      }
    }
    else if (component == _btnCancel)
    {
      _exitValueOK = false;
      if (_dlg != null)
      {
        _dlg.setVisible(false);
        _dlg.dispose();
      }
    }
    // Error codes: -1 means the result image could not be built; -2, -3 and -4 put back the last
    // applied scale, width or height.
    if (iError != 0)
    {
      if (iError == -1)
      {
        if (_eh != null)
          _eh.handleError(-1);
        else
          System.out
              .println("Not Enought memory to handle the current image.  Reduce the size or increase the VM's memory.");
      }
      else if (iError == -2)
        _jcbScale.setSelectedItem("" + _dtScale);
      else if (iError == -3)
        _itfWidth.setValue(_itWidth);
      else if (iError == -4)
        _itfHeight.setValue(_itHeight);
    }
    else
    { // Only set these as positive values are updated.
      // The last applied values are recorded only when no error occurred, so they are what the
      // error paths restore.
      try
      {
        //-- Truncate all decimals here to hundreds.  We don't require any
        //-- higher resolution, so don't keep it around.
        dtTemp = Double.parseDouble(_jcbScale.getSelectedItem().toString());
        // The scale is truncated to hundredths, so 33.339 becomes 3333.9, then 3333, then 33.33.
        dtTemp *= 100.0d;
        dtTemp = (int) dtTemp;
        dtTemp /= 100.0d;
        _dtScale = dtTemp;
      }
      catch (NumberFormatException nfe)
      {
        //do nothing.  This is already handled in the error handling section.
      }
      _itWidth = _itfWidth.getValue();
      _itHeight = _itfHeight.getValue();
      // _rtCrop gets its own copy of the crop, so later changes to _recCrop do not alter it.
      _rtCrop.setFrame(_recCrop);
    }
  }

  public void focusGained(FocusEvent event)
  {
    // Clicking into the scale, width or height field drops any pending selection, so typing a
    // value never commits a crop.
    if (_rCrop != null)
    {
      _rCrop = null;
      _btnCrop.setEnabled(false);
      _jsp.repaint();
    }
  }

  public void focusLost(FocusEvent event)
  {
    // The scale combo is skipped because its changes already arrive through its own action events.
    // Width and height commit their value when they lose focus.
    if (event.getSource() == _jcbScale)
      return;
    // A synthetic action event with the field as source applies the value the same way Enter
    // would.
    actionPerformed(new ActionEvent(event.getSource(), ActionEvent.ACTION_PERFORMED,
        "FocusLost"));
  }

  //============================== Runnables ========================================
  /**
   * The handler notified when the result image can't be created.
   */
  protected ImageEditorCompErrorHandler _eh = null;

  /**
   * Sets the handler to notify when an error is detected.
   */
  public void setErrorHandler(ImageEditorCompErrorHandler eh)
  {
    _eh = eh;
  }

  /**
   * Runs on the worker thread started by updateResultImage. Every control is disabled while the
   * result is rebuilt and re-enabled on every exit path.
   */
  public void run()
  {
    _btnMirror.setEnabled(false);
    _btnFlip.setEnabled(false);
    // Crop stays disabled on all exits. The selection is cleared below, so there is nothing left
    // to crop.
    _btnCrop.setEnabled(false);
    _btnScaleBk.setEnabled(false);
    _btnScaleCA.setEnabled(false);
    _jcbScale.setEnabled(false);
    _itfWidth.setEnabled(false);
    _itfHeight.setEnabled(false);
    _btnReset.setEnabled(false);
    if (_btnOk != null)
    {
      _btnOk.setEnabled(false);
      _btnCancel.setEnabled(false);
    }
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        _rCrop = null;
      }
    });
    // Shared with paintComponent and setImage, so painting never sees a half-built result.
    synchronized (BLock)
    { // Lock from painting and from updating the result or source images.
      if (_biResult != null)
      {
        _biResult.flush();
        _biResult = null;
      }
      // With no source, the controls are re-enabled and nothing is built.
      if (_biSource == null)
      {
        _btnMirror.setEnabled(true);
        _btnFlip.setEnabled(true);
        _btnScaleBk.setEnabled(true);
        _btnScaleCA.setEnabled(true);
        _jcbScale.setEnabled(true);
        _itfWidth.setEnabled(true);
        _itfHeight.setEnabled(true);
        _btnReset.setEnabled(true);
        if (_btnOk != null)
        {
          _btnOk.setEnabled(true);
          _btnCancel.setEnabled(true);
        }
        return;
      }
      try
      {
        //-- When cropping, extend's against the size limit and
        //-- if it's out of bounds, pull it back down to the max size.
        if ((_recCrop.x + _recCrop.width) > _biSource.getWidth())
          _recCrop.width = (_biSource.getWidth() - _recCrop.x);
        if ((_recCrop.y + _recCrop.height) > _biSource.getHeight())
          _recCrop.height = (_biSource.getHeight() - _recCrop.y);
        // The subimage is cut from the unmirrored source, and mirror and flip are then applied
        // during the resize. Opaque sources are filled with white, others with
        // ImageUtils.TransparentColor.
        _biResult = ImageUtils
            .resize(
                _biSource.getSubimage(_recCrop.x, _recCrop.y, _recCrop.width,
                    _recCrop.height), _dResult.width, _dResult.height, true, true,
                _bMirror, _bFlip, ((_biSource.getColorModel().getTransparency() == java.awt.Transparency.OPAQUE) ? java.awt.Color.white
                    : ImageUtils.TransparentColor));
      }
      catch (Throwable t)
      {
        _biResult = null;
      }
    }
    // On failure, all edits are reset to the source before the handler is called with -1.
    if (_biResult == null)
    {
      setImage(_biSource); // This tells the system to reset itself to the original set.
      if (_eh != null)
        _eh.handleError(-1);
      else
        System.out
            .println("Not Enought memory to handle the current image.  Reduce the size or increase the VM's memory.");
      _btnMirror.setEnabled(true);
      _btnFlip.setEnabled(true);
      _btnScaleBk.setEnabled(true);
      _btnScaleCA.setEnabled(true);
      _jcbScale.setEnabled(true);
      _itfWidth.setEnabled(true);
      _itfHeight.setEnabled(true);
      _btnReset.setEnabled(true);
      if (_btnOk != null)
      {
        _btnOk.setEnabled(true);
        _btnCancel.setEnabled(true);
      }
      return;
    }
    _btnMirror.setEnabled(true);
    _btnFlip.setEnabled(true);
    _btnScaleBk.setEnabled(true);
    _btnScaleCA.setEnabled(true);
    _jcbScale.setEnabled(true);
    _itfWidth.setEnabled(true);
    _itfHeight.setEnabled(true);
    _btnReset.setEnabled(true);
    if (_btnOk != null)
    {
      _btnOk.setEnabled(true);
      _btnCancel.setEnabled(true);
    }
    // The result size may have changed, so the scroll pane must lay out the image component again.
    _jsp.revalidate(); // Notify the scroll pane that the subcomponent has changed size.
    _jsp.repaint();
  }

  //============================== Protected Utilities ==============================
  /**
   * Used to thread and then update the managed result image, _biResult.
   */
  protected int updateResultImage()
  {
    // Each edit starts a new daemon thread, which does not keep the JVM alive. Threads that
    // overlap wait in turn on BLock.
    Thread t = new Thread(this);
    t.setName("ImageEditorComp::updateResultImage");
    t.setDaemon(true);
    // Always returns 0. Build failures are reported from run() through the error handler, not
    // through this value.
    t.start(); // Call the run function in the seperate thread to manage the resizing of the
               // images and don't deadlock the app.
    return 0;
  }

  /**
   * Sets the source image and resets all editing values to it.
   */
  public void setImage(BufferedImage bi)
  {
    // A null image is accepted: the result is cleared and the fields keep their old values.
    synchronized (BLock)
    { // Lock out all painting until we're done messing with the images.
      _btnCrop.setEnabled(false);
      _rCrop = null;
      if (_biResult != null)
      {
        _biResult.flush();
        _biResult = null;
      }
      _biSource = bi;
      if (_biSource != null)
      {
        //-- Set the default values for the scaling.
        _dResult.width = _biSource.getWidth();
        _dResult.height = _biSource.getHeight();
        _itfWidth.setValue(_dResult.width);
        _itfHeight.setValue(_dResult.height);
        _recCrop.x = 0;
        _recCrop.y = 0;
        _recCrop.width = _dResult.width;
        _recCrop.height = _dResult.height;
        // _dtScale is set to 100 before the combo is selected, so the combo event below finds no
        // change and does not start a rebuild.
        _dtScale = 100;
        _itWidth = _dResult.width;
        _itHeight = _dResult.height;
        _rtCrop.setFrame(_recCrop);
        _bFlip = false;
        _bMirror = false;
        // Index 1 is the "100" entry of jcValues.
        _jcbScale.setSelectedIndex(1);
      }
    }
    _jsp.revalidate();
    _jsp.repaint();
    repaint();
  }

  /**
   * Returns null until an edit has built a result since the last setImage.
   */
  public BufferedImage getImage()
  {
    return _biResult;
  }

  //============================== Protected Attributes ===============================
  /**
   * Encapsulates using the mouse to perform drawing of the marker size, the area in which to
   * crop from the current editable image.
   */
  protected Rectangle _rCrop = null;
  protected Point _pt1 = null;
  protected Point _pt2 = null;
  protected static BufferedImage _transPattern = null;
  protected static BufferedImage _fillPattern = null;
  /**
   * Both background tiles are 60x60. This is a multiple of the 10 pixel line spacing and of the 30
   * pixel checker cell, so the tiles repeat without seams.
   */
  protected static Rectangle _rectPattern = new Rectangle(0, 0, 60, 60);
  protected static java.awt.TexturePaint _textPaint = null;
  protected static java.awt.TexturePaint _textTrans = null;

  //============================== Types ==============================================
  public class ImageComponent extends JPanel
  {
    //============================== Members ==========================================
    /**
     * Indicator for if the click was a single point or a drag as well.
     */
    protected boolean bDragged = false;

    //============================= Constructors ======================================
    public ImageComponent()
    {
      // The patterns are static and built once by the first component, then shared by all editors.
      if (_fillPattern == null)
      {
        _fillPattern = new BufferedImage(_rectPattern.width, _rectPattern.height,
            BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g2d = _fillPattern.createGraphics();
        g2d.setColor(Color.white);
        g2d.fillRect(0, 0, _rectPattern.width, _rectPattern.height);
        g2d.setColor(Color.lightGray);
        // Lines start one tile width to the left, so diagonals entering from the left edge also
        // cover the tile.
        for (int i = -_rectPattern.width; i < _rectPattern.width + _rectPattern.width; i += 10)
        {
          g2d.drawLine(i, 0, i + _rectPattern.width, _rectPattern.height);
          g2d.drawLine(i, _rectPattern.height, i + _rectPattern.width, 0);
        }
        g2d.dispose();
        _transPattern = new BufferedImage(_rectPattern.width, _rectPattern.height,
            BufferedImage.TYPE_INT_RGB);
        g2d = _transPattern.createGraphics();
        g2d.setColor(Color.white);
        g2d.fillRect(0, 0, _rectPattern.width, _rectPattern.height);
        g2d.setColor(Color.lightGray);
        // The checkerboard uses 15 pixel squares, two per 30 pixel cell. The loops run past the
        // tile edge, and the extra is clipped.
        for (int y, x = 0; x < _rectPattern.width + 19; x += 30)
        {
          for (y = 0; y < _rectPattern.height + 39; y += 30)
          {
            g2d.fillRect(x, y, 15, 15);
            g2d.fillRect(x + 15, y + 15, 15, 15);
          }
        }
        g2d.dispose();
        _textPaint = new java.awt.TexturePaint(_fillPattern, _rectPattern);
        _textTrans = new java.awt.TexturePaint(_transPattern, _rectPattern);
      }
      addMouseListener(new MouseAdapter()
      {
        public void mousePressed(MouseEvent event)
        {
          // The first press starts a selection and enables Crop. Later presses reuse the same
          // Rectangle.
          if (_rCrop == null)
          {
            _rCrop = new Rectangle();
            _btnCrop.setEnabled(true);
          }
          _pt1 = event.getPoint();
          _rCrop.x = _pt1.x;
          _rCrop.y = _pt1.y;
          _rCrop.width = 1;
          _rCrop.height = 1;
          // A press beyond the image is pulled back onto its last row or column.
          Dimension dSize = getPreferredSize();
          if (_rCrop.x > dSize.width)
            _rCrop.x = dSize.width - 1;
          if (_rCrop.y > dSize.height)
            _rCrop.y = dSize.height - 1;
          bDragged = false;
          repaint();
        }

        public void mouseReleased(MouseEvent event)
        {
          // A click without a drag clears the selection.
          if (!bDragged)
          {
            _rCrop = null;
            repaint();
            _btnCrop.setEnabled(false);
          }
        }
      });
      addMouseMotionListener(new MouseMotionAdapter()
      {
        public void mouseDragged(MouseEvent event)
        {
          if (_rCrop == null)
            return;
          _pt2 = event.getPoint();
          Dimension dSize = getPreferredSize();
          // setFrameFromDiagonal normalizes the corners, so dragging up or to the left still gives
          // a positive width and height.
          _rCrop.setFrameFromDiagonal(_pt1, _pt2);
          // The selection is kept inside the displayed image size.
          if (_rCrop.x < 0)  _rCrop.x = 0;
          if (_rCrop.y < 0)  _rCrop.y = 0;
          if ((_rCrop.x + _rCrop.width) > dSize.width)
            _rCrop.width = (dSize.width - _rCrop.x);
          if ((_rCrop.y + _rCrop.height) > dSize.height)
            _rCrop.height = (dSize.height - _rCrop.y);
          bDragged = true;
          repaint();
        }
      });
    }

    //================================= Public Methods ================================
    public Dimension getPreferredSize()
    {
      // Returns a copy, so callers cannot change _dResult. The scroll area follows the result
      // size.
      return new Dimension(_dResult);
    }

    public void paintComponent(Graphics g)
    {
      // The lock makes painting wait for an image rebuild in progress.
      synchronized (BLock)
      { //-- Simple BLock for the update of the current image.  Only one thread can
        //-- alter the images as they must be rendered in the order that they are
        //-- altered.
        super.paintComponent(g);
        Dimension dSize = getSize();
        Dimension dPrefered = getPreferredSize();
        Graphics2D g2d = (Graphics2D) g;
        // Before any edit the result is null, so the source is drawn.
        BufferedImage bi = _biResult;
        if (_biResult == null)
          bi = _biSource;
        g2d.setPaint(_textPaint);
        g2d.fillRect(0, 0, dSize.width, dSize.height);
        // The checkerboard is drawn only under a non-opaque image, so its transparent parts are
        // visible.
        if ((bi != null)
            && (bi.getColorModel().getTransparency() != java.awt.Transparency.OPAQUE))
        {
          g2d.setPaint(_textTrans);
          g2d.fillRect(0, 0, dPrefered.width, dPrefered.height);
        }
        if (bi != null)
          g2d.drawImage(bi, 0, 0, null);
        if (_rCrop != null)
        {
          g2d.setColor(Color.white);
          // XOR mode keeps the dashed outline visible on both light and dark pixels. Paint mode is
          // restored afterwards.
          g2d.setXORMode(Color.black);
          Stroke sTemp = g2d.getStroke();
          g2d.setStroke(DASHED_STROKE);
          g2d.draw(_rCrop);
          g2d.setStroke(sTemp);
          g2d.setPaintMode();
        }
      }
    }
  } // class ImageComponent

  //================================= Constants ===================================
  /**
   * The dashed line style for the crop area.
   */
  protected static final Stroke DASHED_STROKE = new BasicStroke(1.0f,
      BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[]
      { 5.0f, 2.0f }, 0.0f);

  //------------------------- Testing Main --------------------------------------------------------
  public static void main(String args[])
  {
    BufferedImage bi = null;
    String sFilePath = "/Users/user/Desktop/images/Large Images/Experimento 6 A.jpg";
    if (args.length > 0)
      sFilePath = args[0];
    try
    {
      bi = ImageUtils.loadImage(sFilePath);
    }
    catch (FileNotFoundException e)
    {
      System.out.println("Unable to find the file specfied: " + sFilePath);
      // Load failures exit with status 0.
      System.exit(0);
    }
    if (bi == null)
    {
      System.out.println("Unable to load the Image File.  It is too large or an unknown format.");
      System.exit(0);
    }
    ImageEditorComponent imageEditorComponent = new ImageEditorComponent();
    imageEditorComponent.setErrorHandler(new ImageEditorCompErrorHandler()
    {
      public void handleError(int iError)
      {
        System.out.println("Need to handle an OOM Error.");
      }
    });
    imageEditorComponent.setImage(bi);

    JFrame frame = new JFrame("Image Editor Test");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    panel.add(imageEditorComponent);
    frame.setContentPane(panel);
    frame.pack();
    frame.setVisible(true);

  }
}
