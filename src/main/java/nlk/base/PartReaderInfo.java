package nlk.base;

/**
 * A registered PartReader, with the name of the module that registered it and
 * its priority (higher first).
 */
public class PartReaderInfo
{
   private PartReader _partReader;
   private String _registrantName;
   private int _priority;

   public PartReaderInfo( PartReader partReader, String registrantName, int priority )
   {
      _partReader = partReader;
      _registrantName = registrantName;
      _priority = priority;
   }

   public PartReader getPartReader()
   {
      return _partReader;
   }

   public int getPriority()
   {
      return _priority;
   }
}
