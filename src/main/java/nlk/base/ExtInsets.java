package nlk.base;

import java.awt.Insets;

/**
 * Stored insets, the margins between a node's border and its text.
 */
public class ExtInsets extends Insets
{
   private static final long serialVersionUID = 1L;

   public ExtInsets( int top, int left, int bottom, int right )
   {
      super( top, left, bottom, right );
   }
}
