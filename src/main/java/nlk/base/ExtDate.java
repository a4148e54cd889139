/*
 * A Date subclass for stored values, made from the current time or an epoch-millisecond count.
 */
package nlk.base;

import java.util.Date;

/**
 * A stored date.
 */
public class ExtDate extends Date
{
   private static final long serialVersionUID = 1L;

   /** Now. */
   public ExtDate()
   {
      super();
   }

   public ExtDate( long time )
   {
      super( time );
   }
}
