package nlk.base;

import java.util.Vector;

import nlk.exception.DuplicateElementXcp;

/**
 * A link from a map to a resource, as it is attached to a node and shown by a
 * GraphicalResourceLink: the reference of the resource, the name and
 * description the link shows, and the name, MIME type and folder path of the
 * resource as they were when the link was made (cached, the resource may have
 * moved or changed since).
 */
public class ResourceLink extends Entity
{
   private static final String REFERENCE_KEY = "_resourceReference";
   private static final String NAME_KEY = "_resourceName";
   private static final String DESCRIPTION_KEY = "_resourceDescription";
   private static final String CACHED_NAME_KEY = "_cachedResourceName";
   private static final String CACHED_MIMETYPE_KEY = "_cachedResourceMIMEType";
   private static final String CACHED_PATH_KEY = "_cachedPathToResource";

   private static final long serialVersionUID = 1L;

   /**
    * @param cachedPathToResource the names of the folders from the place down to the resource
    */
   public ResourceLink( ResourceReference ref, String resourceName, String description,
                        String cachedResourceName, MIMEType cachedMIMEType,
                        Vector cachedPathToResource )
   {
      super( 6 );
      put( REFERENCE_KEY, ref );
      put( NAME_KEY, resourceName );
      put( DESCRIPTION_KEY, description );
      put( CACHED_NAME_KEY, cachedResourceName );
      put( CACHED_MIMETYPE_KEY, cachedMIMEType );
      put( CACHED_PATH_KEY, cachedPathToResource );
   }

   public Vector getDefaultKeys()
   {
      Vector keys = super.getDefaultKeys();
      keys.add( REFERENCE_KEY );
      keys.add( NAME_KEY );
      keys.add( DESCRIPTION_KEY );
      keys.add( CACHED_NAME_KEY );
      keys.add( CACHED_MIMETYPE_KEY );
      keys.add( CACHED_PATH_KEY );
      return keys;
   }

   public void addGraphicalRepRef( GraphicalContainer gc, GraphicalEntity ge )
   throws DuplicateElementXcp
   {
      protectedAddGraphicalRepRef( gc, ge );
   }

   public ResourceReference getResourceReferenceRef()
   {
      return (ResourceReference) get( REFERENCE_KEY );
   }

   public String getResourceName()
   {
      return (String) get( NAME_KEY );
   }

   public String getResourceDescription()
   {
      return (String) get( DESCRIPTION_KEY );
   }

   public String getCachedResourceName()
   {
      return (String) get( CACHED_NAME_KEY );
   }

   public MIMEType getCachedResourceMIMEType()
   {
      return (MIMEType) get( CACHED_MIMETYPE_KEY );
   }

   public Vector getCachedPathToResource()
   {
      return (Vector) get( CACHED_PATH_KEY );
   }
}
