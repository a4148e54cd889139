package nlk.base;

/**
 * A concept of a map: a node that stands for a thing or an idea.
 */
public class Concept extends Node
{
   private static final long serialVersionUID = 1L;

   public Concept( String label )
   {
      super( label, 0 );
   }
}
