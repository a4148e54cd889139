package nlk.base;

/**
 * The access rights given to a new folder. The default one gives it no rights
 * of its own: it has those of its parent folder.
 */
public class ProjectAclInfo implements java.io.Serializable
{
   private static final long serialVersionUID = 1L;

   public static ProjectAclInfo createDefaultProjectAclInfo()
   {
      return new ProjectAclInfo();
   }
}
