package nlk.base;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A folder: its own ResourceInfo (MIME type x-nlk-project) and the
 * ResourceInfos of the resources and folders it holds. Its id is the
 * folder's resource id.
 */
public class Project extends BaseStorableObject
{
   private static final String RESOURCE_INFO_KEY = "_resourceInfo";
   private static final String RESOURCE_INFOS_KEY = "_resourceInfos";

   private static final long serialVersionUID = 1L;

   public Project( ResourceInfo folderInfo )
   {
      super( folderInfo.getResourceId(), 2 );
      put( RESOURCE_INFO_KEY, folderInfo );
      put( RESOURCE_INFOS_KEY, new ExtVector());
   }

   public Vector getDefaultKeys()
   {
      Vector keys = super.getDefaultKeys();
      keys.add( RESOURCE_INFO_KEY );
      keys.add( RESOURCE_INFOS_KEY );
      return keys;
   }

   public ResourceInfo getResourceInfoRef()
   {
      return (ResourceInfo) get( RESOURCE_INFO_KEY );
   }

   public Enumeration getResourceInfoRefs()
   {
      return ((ExtVector) get( RESOURCE_INFOS_KEY )).elements();
   }

   /**
    * Adds the info of a resource, or replaces the one with the same id.
    */
   public void addResourceInfoRef( ResourceInfo info )
   {
      ExtVector infos = (ExtVector) get( RESOURCE_INFOS_KEY );
      infos.removeElementWithId( info.getResourceId() );
      infos.addElement( info );
      setModified();
   }

   /**
    * Removes the info of the resource with that id; false if there is none.
    */
   public boolean removeResourceInfoRef( ObjectId resourceId )
   {
      setModified();
      return ((ExtVector) get( RESOURCE_INFOS_KEY )).removeElementWithId( resourceId );
   }
}
