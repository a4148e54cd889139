package nlk.base;

import java.util.Vector;

/**
 * The content of an alias resource (x-nlk-alias): where the resource that it
 * stands for is, and that resource's name, folder path and MIME type as they
 * were when the alias was made.
 */
public class AliasResource implements java.io.Serializable
{
   private ResourceReference _target;
   private String _cachedResourceName;
   private Vector _cachedPathToResource;
   private MIMEType _cachedMIMEType;

   private static final long serialVersionUID = 1L;

   public AliasResource( ResourceReference target, String cachedResourceName,
                         Vector cachedPathToResource, MIMEType cachedMIMEType )
   {
      _target = target;
      _cachedResourceName = cachedResourceName;
      _cachedPathToResource = cachedPathToResource;
      _cachedMIMEType = cachedMIMEType;
   }

   public ObjectId getTargetServerId()
   {
      return _target.getServerId();
   }

   public ObjectId getTargetProjectId()
   {
      return _target.getProjectId();
   }

   public ObjectId getTargetResourceIdRef()
   {
      return _target.getResourceId();
   }
}
