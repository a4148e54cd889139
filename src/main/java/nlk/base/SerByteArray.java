package nlk.base;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import nlk.exception.SerByteArrayDeserializationXcp;

/**
 * An object in its serialized form, so that it can travel or be stored as
 * bytes and be read back only where its classes are at hand.
 */
public class SerByteArray implements Serializable
{
   protected byte[] _data;

   private static final long serialVersionUID = 1L;

   public SerByteArray( Serializable obj ) throws IOException
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream( bytes );
      out.writeObject( obj );
      out.close();
      _data = bytes.toByteArray();
   }

   public SerByteArray( byte[] serializedObjectData )
   {
      _data = serializedObjectData;
   }

   public byte[] getSerializedObjectData()
   {
      return _data;
   }

   public Object getDeserializedObject() throws SerByteArrayDeserializationXcp
   {
      try
      {
         ObjectInputStream in = new ObjectInputStream( new ByteArrayInputStream( _data ));
         try
         {
            return in.readObject();
         }
         finally
         {
            in.close();
         }
      }
      catch( Exception e )
      {
         throw new SerByteArrayDeserializationXcp( e );
      }
   }
}
