package nlk.base;

import java.io.IOException;

import nlk.exception.resio.ResioXcp;

/**
 * Reads a stored resource: the servers hand one out for each resource that a
 * client opens, made for the way that resource is stored.
 */
public abstract class ResourceReader
{
   protected ResourceInfo _resourceInfo;

   protected ResourceReader( ResourceInfo resourceInfo )
   {
      _resourceInfo = resourceInfo;
   }

   public ResourceInfo getResourceInfo()
   {
      return _resourceInfo;
   }

   /**
    * The resource as an object: a ConceptMap for a cmap, an AliasResource for
    * an alias, the bytes of other resources.
    */
   public abstract Object readResource() throws IOException, ResioXcp;

   private byte [] _bytes;

   private byte [] bytes() throws IOException, ResioXcp
   {
      if( _bytes == null )
      {
         Object o = readResource();
         if( !( o instanceof byte [] ) )
            throw new IOException( "Not a resource of bytes: " + _resourceInfo );
         _bytes = (byte []) o;
      }
      return _bytes;
   }

   /**
    * The length in bytes of a resource that is read as bytes.
    */
   public long getResourceLength() throws IOException, ResioXcp
   {
      return bytes().length;
   }

   /**
    * Copies len bytes of the resource, from its start, into b at off.
    */
   public void readResourceBytes( byte [] b, int off, int len ) throws IOException, ResioXcp
   {
      System.arraycopy( bytes(), 0, b, off, len );
   }
}
