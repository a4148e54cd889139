package nlk.base;

/**
 * What a user did that changed a folder ("add", "save", "copy", "move" ...),
 * handed to the listeners of the change.
 */
public class LogicalOperationInfo implements java.io.Serializable
{
   public String _operation;

   private static final long serialVersionUID = 1L;

   public LogicalOperationInfo( String operation )
   {
      _operation = operation;
   }

   public String toXML()
   {
      return "<logical-operation name=\"" + _operation + "\"/>";
   }
}
