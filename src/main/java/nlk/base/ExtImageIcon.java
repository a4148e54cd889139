/*
 * An ImageIcon that keeps its own copy of the encoded image bytes, so the icon can be serialized
 * as those bytes and decoded again on reading. toString and the String constructor turn the bytes
 * into a string and back. The displayed image changes only through setImage(byte[], Image), which
 * replaces the bytes too.
 */
package nlk.base;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import javax.swing.ImageIcon;

public class ExtImageIcon
   extends ImageIcon 
   implements Serializable
{
   /**
    * Transient, so default serialization skips it; writeObject and readObject carry it instead.
    */
   private transient byte [] _imageBytes;

   private static final long serialVersionUID = -1255358195377674615L;

   public ExtImageIcon( byte [] imageBytes )
   {
      super( Toolkit.getDefaultToolkit().createImage( imageBytes ));
      // Copies each byte, so later writes to the caller's array leave the stored bytes unchanged.
      _imageBytes = new byte[ imageBytes.length ];
      for( int i = 0; i < imageBytes.length; i++ )
         _imageBytes[i] = imageBytes[i];
   }

   public ExtImageIcon( byte [] imageBytes, Image image )
   {
      super( image );
      _imageBytes = new byte[ imageBytes.length ];
      for( int i = 0; i < imageBytes.length; i++ )
         _imageBytes[i] = imageBytes[i];
   }

   public ExtImageIcon( ExtImageIcon icon )
   {
      // Reuses the other icon's image object rather than decoding its bytes again.
      this( icon.getBytes(), icon.getImage() );
   }

   public ExtImageIcon( String imageString )
   {
      // Uses ISO-8859-1, matching the decoding in toString, so every byte value survives.
      this( imageString.getBytes( StandardCharsets.ISO_8859_1 ) );
   }
      
   public String toString()
   {
      return new String( _imageBytes, StandardCharsets.ISO_8859_1 );
   }
   
   public byte [] getBytes()
   {
      // Returns the internal array itself, not a copy.
      return _imageBytes;
   }

   /**
    * Empty, so an image given without bytes is ignored.
    */
   public void setImage( Image image )
   {
   }

   public void setImage( byte [] imageBytes, Image image )
   {
      _imageBytes = new byte[ imageBytes.length ];
      for( int i = 0; i < imageBytes.length; i++ )
         _imageBytes[i] = imageBytes[i];
      super.setImage( image );
   }
   
   // Custom deserialization: rebuilds the image from the stored bytes.
   private void readObject( ObjectInputStream in ) 
      throws ClassNotFoundException, IOException 
   {
      in.defaultReadObject();
      _imageBytes = (byte[]) in.readObject();
      super.setImage( Toolkit.getDefaultToolkit().createImage( _imageBytes ));
   }

   // Custom serialization: writes the image bytes rather than the image.
   private void writeObject( ObjectOutputStream out ) throws IOException 
   {
      out.defaultWriteObject();
      out.writeObject( _imageBytes );
   }
}
