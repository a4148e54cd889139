package nlk.base;

/**
 * What a place (a server) tells a client about itself when the client opens
 * it: the ResourceInfo of its root folder, whose cached server id is the
 * place's.
 */
public class PlaceInfo implements java.io.Serializable
{
   private ResourceInfo _rootFolderInfo;

   private static final long serialVersionUID = 1L;

   public PlaceInfo( ResourceInfo rootFolderInfo )
   {
      _rootFolderInfo = rootFolderInfo;
   }

   public ResourceInfo getRootFolderInfo()
   {
      return _rootFolderInfo;
   }

   public String toString()
   {
      return _rootFolderInfo.getResourceName();
   }
}
