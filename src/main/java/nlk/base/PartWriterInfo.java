package nlk.base;

/**
 * A registered PartWriter, with the name of the module that registered it and
 * its priority (higher first).
 */
public class PartWriterInfo
{
   private PartWriter _partWriter;
   private String _registrantName;
   private int _priority;

   public PartWriterInfo( PartWriter partWriter, String registrantName, int priority )
   {
      _partWriter = partWriter;
      _registrantName = registrantName;
      _priority = priority;
   }

   public PartWriter getPartWriter()
   {
      return _partWriter;
   }

   public String getRegistrantName()
   {
      return _registrantName;
   }

   public int getPriority()
   {
      return _priority;
   }
}
