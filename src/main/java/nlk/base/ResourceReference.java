package nlk.base;

/**
 * Where a resource is: the ids of its server, of its folder (project) and of
 * the resource itself.
 */
public class ResourceReference implements java.io.Serializable
{
   private ObjectId _serverId;
   private ObjectId _projectId;
   private ObjectId _resourceId;

   private static final long serialVersionUID = 1L;

   public ResourceReference( ObjectId serverId, ObjectId projectId, ObjectId resourceId )
   {
      _serverId = serverId;
      _projectId = projectId;
      _resourceId = resourceId;
   }

   public ObjectId getServerId()
   {
      return _serverId;
   }

   public ObjectId getProjectId()
   {
      return _projectId;
   }

   public ObjectId getResourceId()
   {
      return _resourceId;
   }

   public String toString()
   {
      return _serverId + "/" + _projectId + "/" + _resourceId;
   }
}
