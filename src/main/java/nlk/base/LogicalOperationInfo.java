package nlk.base;

/**
 * What a user did that changed a folder ("add", "save", "copy", "move" ...),
 * handed to the listeners of the change.
 */
public class LogicalOperationInfo implements java.io.Serializable
{
   public String _operation;

   /** Where the operation was made ("local" ...), or null. */
   public String _origin;

   /** The resource before and after the operation, or null. */
   public ResourceReference _from, _to;

   private static final long serialVersionUID = 1L;

   public LogicalOperationInfo( String operation )
   {
      _operation = operation;
   }

   public LogicalOperationInfo( String operation, String origin, ResourceReference from,
                                ResourceReference to )
   {
      this( operation );
      _origin = origin;
      _from = from;
      _to = to;
   }

   public String toXML()
   {
      return "<logical-operation name=\"" + _operation + "\"/>";
   }
}
