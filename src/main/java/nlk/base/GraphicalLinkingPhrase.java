package nlk.base;

import java.awt.Color;

/**
 * How a linking phrase looks in a map: by default its label alone, on the
 * line between two concepts.
 */
public class GraphicalLinkingPhrase extends GraphicalNode
{
   private static final long serialVersionUID = 1L;

   public GraphicalLinkingPhrase( LinkingPhrase phrase )
   {
      super( phrase, 0 );
   }

   public static void addDefaultStyles( StyleSheet ss )
   {
      ExtColor none = new ExtColor( Color.white );
      none.setTransparent( true );
      addNodeStyles( ss, "nlk.base.graphicallinkingphrase.", none, none, 0, 1,
                     new ExtInsets( 1, 2, 1, 2 ));
   }

   public LinkingPhrase getLinkingPhraseRef()
   {
      return (LinkingPhrase) getEntityRef();
   }
}
