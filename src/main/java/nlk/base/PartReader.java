package nlk.base;

import java.util.Hashtable;

/**
 * A module that reads back the parts it wrote (registered with
 * PartReaderRegistrationEvt).
 */
public interface PartReader
{
   /**
    * Reads its parts for cmap from readers, which maps each part's name to
    * the reader of that part.
    */
   public void readData( ConceptMap cmap, Hashtable readers );
}
