package nlk.base;

import java.awt.Color;

/**
 * A stored color that may be transparent: a transparent color paints nothing.
 */
public class ExtColor extends Color
{
   private boolean _transparent = false;

   private static final long serialVersionUID = 1L;

   public ExtColor( Color c )
   {
      super( c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() );
   }

   public ExtColor( int r, int g, int b )
   {
      super( r, g, b );
   }

   public ExtColor( int r, int g, int b, int a )
   {
      super( r, g, b, a );
   }

   /**
    * The color of a number (decimal, 0x or # hexadecimal) that holds red, green
    * and blue in its three low bytes.
    */
   public ExtColor( String rgb )
   {
      super( Integer.decode( rgb ).intValue() );
   }

   public boolean isTransparent()
   {
      return _transparent;
   }

   public void setTransparent( boolean transparent )
   {
      _transparent = transparent;
   }
}
