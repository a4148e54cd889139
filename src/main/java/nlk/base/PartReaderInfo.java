package nlk.base;

import java.util.Vector;

/**
 * A registered PartReader, with the name of the module that registered it, the
 * names of the parts it reads and its priority (higher first).
 */
public class PartReaderInfo
{
   private PartReader _partReader;
   private String _registrantName;
   private Vector _partNames;
   private int _priority;

   public PartReaderInfo( PartReader partReader, String registrantName, Vector partNames,
                          int priority )
   {
      _partReader = partReader;
      _registrantName = registrantName;
      _partNames = partNames;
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
