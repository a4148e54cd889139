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
}
