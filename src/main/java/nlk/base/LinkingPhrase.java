package nlk.base;

/**
 * A linking phrase of a map: the node between two concepts that says how
 * they are related (concept - linking phrase - concept is a proposition).
 */
public class LinkingPhrase extends Node
{
   private static final long serialVersionUID = 1L;

   public LinkingPhrase( String label )
   {
      super( label, 0 );
   }

   /**
    * A phrase made for cm; adding it to the map is the caller's part.
    */
   public LinkingPhrase( ConceptMap cm, String label )
   {
      this( label );
   }
}
