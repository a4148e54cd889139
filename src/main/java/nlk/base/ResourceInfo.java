package nlk.base;

import java.util.Enumeration;
import java.util.Vector;


/**
 * The metadata of a resource (a cmap, a folder, an image, a style sheet ...):
 * its id, which is the id of this object, its name, description, MIME type,
 * the people who own, created and wrote it, its times, size, keywords and
 * thumbnail, and the ids of the server and folder it was last read from
 * (cached). It travels between the client and the servers, so it is stored
 * through its key table like every stored object. Other code keeps its own
 * values under its own keys (get/put), as ALIAS_TARGET_MIMETYPE_KEY.
 */
public class ResourceInfo extends BaseStorableObject
{
   /** For an alias, the MIME type of the resource that it points to. */
   public static final String ALIAS_TARGET_MIMETYPE_KEY = "_aliasTargetMIMEType";

   private static final String NAME_KEY = "_resourceName";
   private static final String DESCRIPTION_KEY = "_resourceDescription";
   private static final String OWNER_KEY = "_resourceOwner";
   private static final String CREATOR_KEY = "_resourceCreator";
   private static final String AUTHOR_KEY = "_resourceAuthor";
   private static final String MIMETYPE_KEY = "_resourceMIMEType";
   private static final String TIME_ADDED_KEY = "_timeResourceAdded";
   private static final String TIME_MODIFIED_KEY = "_timeResourceModified";
   private static final String SIZE_KEY = "_resourceSize";
   private static final String KEYWORDS_KEY = "_keywords";
   private static final String THUMBNAIL_KEY = "_thumbnail";
   private static final String CACHED_SERVER_ID_KEY = "_cachedServerId";
   private static final String CACHED_PROJECT_ID_KEY = "_cachedProjectId";
   /** The owner, creator and author infos keep email and organization under these suffixes. */
   private static final String EMAIL_SUFFIX = ".email";
   private static final String ORGANIZATION_SUFFIX = ".organization";

   private static final int KEY_COUNT = 13;

   /** The resource itself (a ConceptMap ...) where it is in memory; never stored. */
   private transient Object _cachedResourceRef;

   private static final long serialVersionUID = 6087349912745201381L;

   public ResourceInfo( String name, String description, String owner,
                        String creator, MIMEType mimeType )
   {
      super( KEY_COUNT );
      put( NAME_KEY, name );
      put( DESCRIPTION_KEY, description );
      put( OWNER_KEY, owner );
      put( CREATOR_KEY, creator );
      put( AUTHOR_KEY, creator );
      put( MIMETYPE_KEY, mimeType );
      ExtDate now = new ExtDate();
      put( TIME_ADDED_KEY, now );
      put( TIME_MODIFIED_KEY, new ExtDate( now.getTime() ));
      put( KEYWORDS_KEY, new ExtVector( 3 ));
   }

   /**
    * The same for a resource that is in memory, which is cached.
    */
   public ResourceInfo( Object resourceRef, String name, String description,
                        String owner, String creator, MIMEType mimeType )
   {
      this( name, description, owner, creator, mimeType );
      cacheResourceRef( resourceRef );
   }

   public Vector getDefaultKeys()
   {
      Vector keys = super.getDefaultKeys();
      keys.add( NAME_KEY );
      keys.add( DESCRIPTION_KEY );
      keys.add( OWNER_KEY );
      keys.add( CREATOR_KEY );
      keys.add( AUTHOR_KEY );
      keys.add( MIMETYPE_KEY );
      keys.add( TIME_ADDED_KEY );
      keys.add( TIME_MODIFIED_KEY );
      keys.add( SIZE_KEY );
      keys.add( KEYWORDS_KEY );
      keys.add( THUMBNAIL_KEY );
      keys.add( CACHED_SERVER_ID_KEY );
      keys.add( CACHED_PROJECT_ID_KEY );
      return keys;
   }

   public ObjectId getResourceId()
   {
      return getId();
   }

   /**
    * Gives the resource another id, as a copy or a version of it needs.
    */
   public void setNewResourceId( ObjectId id )
   {
      setIdToNewId( id );
   }

   public String getResourceName()
   {
      return (String) get( NAME_KEY );
   }

   public void setResourceName( String name )
   {
      put( NAME_KEY, name );
      setModified();
   }

   public String getResourceDescription()
   {
      return (String) get( DESCRIPTION_KEY );
   }

   public void setResourceDescription( String description )
   {
      put( DESCRIPTION_KEY, description );
      setModified();
   }

   public String getResourceOwner()
   {
      return (String) get( OWNER_KEY );
   }

   public void setResourceOwner( String owner )
   {
      put( OWNER_KEY, owner );
      setModified();
   }

   public String getResourceCreator()
   {
      return (String) get( CREATOR_KEY );
   }

   public void setResourceCreator( String creator )
   {
      put( CREATOR_KEY, creator );
      setModified();
   }

   public String getResourceAuthor()
   {
      return (String) get( AUTHOR_KEY );
   }

   public void setResourceAuthor( String author )
   {
      put( AUTHOR_KEY, author );
      setModified();
   }

   public void setResourceOwnerInfo( String name, String email, String organization )
   {
      setResourceOwner( name );
      putPersonInfo( OWNER_KEY, email, organization );
   }

   public void setResourceCreatorInfo( String name, String email, String organization )
   {
      setResourceCreator( name );
      putPersonInfo( CREATOR_KEY, email, organization );
   }

   public void setResourceAuthorInfo( String name, String email, String organization )
   {
      setResourceAuthor( name );
      putPersonInfo( AUTHOR_KEY, email, organization );
   }

   private void putPersonInfo( String key, String email, String organization )
   {
      put( key + EMAIL_SUFFIX, email );
      put( key + ORGANIZATION_SUFFIX, organization );
   }

   public MIMEType getResourceMIMETypeRef()
   {
      return (MIMEType) get( MIMETYPE_KEY );
   }

   public void setResourceMIMETypeRef( MIMEType mimeType )
   {
      put( MIMETYPE_KEY, mimeType );
      setModified();
   }

   public ExtDate getTimeResourceAddedRef()
   {
      return (ExtDate) get( TIME_ADDED_KEY );
   }

   public void setTimeResourceAddedRef( ExtDate time )
   {
      put( TIME_ADDED_KEY, time );
      setModified();
   }

   public ExtDate getTimeResourceModifiedRef()
   {
      return (ExtDate) get( TIME_MODIFIED_KEY );
   }

   public void setTimeResourceModifiedRef( ExtDate time )
   {
      put( TIME_MODIFIED_KEY, time );
      setModified();
   }

   /**
    * The size in bytes of the stored resource, -1 while unknown.
    */
   public long getResourceSize()
   {
      Long size = (Long) get( SIZE_KEY );
      return null == size ? -1 : size.longValue();
   }

   public void setResourceSize( long size )
   {
      put( SIZE_KEY, new Long( size ));
      setModified();
   }

   public Enumeration getKeywords()
   {
      return ((ExtVector) get( KEYWORDS_KEY )).elements();
   }

   public void addKeyword( String keyword )
   {
      ExtVector keywords = (ExtVector) get( KEYWORDS_KEY );
      if( !keywords.contains( keyword ))
      {
         keywords.addElement( keyword );
         setModified();
      }
   }

   /**
    * The thumbnail image (JPEG bytes), or null.
    */
   public byte[] getThumbnail()
   {
      return (byte[]) get( THUMBNAIL_KEY );
   }

   public void setThumbnail( byte[] thumbnail )
   {
      put( THUMBNAIL_KEY, thumbnail );
      setModified();
   }

   public ObjectId getCachedServerId()
   {
      return (ObjectId) get( CACHED_SERVER_ID_KEY );
   }

   public void cacheServerId( ObjectId serverId )
   {
      put( CACHED_SERVER_ID_KEY, serverId );
   }

   public ObjectId getCachedProjectId()
   {
      return (ObjectId) get( CACHED_PROJECT_ID_KEY );
   }

   public void cacheProjectId( ObjectId projectId )
   {
      put( CACHED_PROJECT_ID_KEY, projectId );
   }

   public Object getCachedResourceRef()
   {
      return _cachedResourceRef;
   }

   public void cacheResourceRef( Object resourceRef )
   {
      _cachedResourceRef = resourceRef;
   }

   /**
    * The name of the file or folder that holds the resource in its folder: the
    * resource name for a folder (x-nlk-project), else the name and an extension
    * after the MIME type, its major type without "x-" for the project's own
    * types (Trip.cmap for x-cmap/x-storable) and its minor type for the others
    * (photo.jpeg for image/jpeg).
    */
   public String getFilename()
   {
      String name = getResourceName();
      MIMEType mimeType = getResourceMIMETypeRef();
      if(( null == mimeType ) || mimeType.getMajorType().equals( "x-nlk-project" ))
         return name;
      String major = mimeType.getMajorType();
      return name + "." + ( major.startsWith( "x-" ) ? major.substring( 2 ) : mimeType.getMinorType() );
   }

   public String toString()
   {
      return (String) get( NAME_KEY );
   }
}
