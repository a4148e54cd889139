package nlk.base;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.Icon;

/**
 * A stored image: only its bytes (GIF, JPEG or PNG) are serialized, and the
 * image is made from them when it is first asked for.
 */
public class ExtIcon implements Icon, java.io.Serializable
{
   private byte[] _imageBytes;
   private transient ImageIcon _icon;

   private static final long serialVersionUID = 1L;

   public ExtIcon( byte[] imageBytes )
   {
      _imageBytes = imageBytes;
   }

   public byte[] getBytes()
   {
      return _imageBytes;
   }

   private ImageIcon getIcon()
   {
      if( null == _icon )
         _icon = new ImageIcon( _imageBytes );
      return _icon;
   }

   public Image getImage()
   {
      return getIcon().getImage();
   }

   public int getIconWidth()
   {
      return getIcon().getIconWidth();
   }

   public int getIconHeight()
   {
      return getIcon().getIconHeight();
   }

   public void paintIcon( Component c, Graphics g, int x, int y )
   {
      getIcon().paintIcon( c, g, x, y );
   }
}
