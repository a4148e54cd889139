package nlk.base;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A module that adds parts of its own to a resource when it is written or
 * sent (registered with PartWriterRegistrationEvt).
 */
public interface PartWriter
{
   /**
    * The parts (PartWriterData) to write for obj, or null for none.
    */
   public Vector getData( Object obj, Hashtable params );
}
