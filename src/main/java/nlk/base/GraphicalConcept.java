package nlk.base;

import java.awt.Color;

/**
 * How a concept looks in a map: by default its label in a light box with a
 * thin black border and round corners.
 */
public class GraphicalConcept extends GraphicalNode
{
   private static final long serialVersionUID = 1L;

   public GraphicalConcept( Concept concept )
   {
      super( concept, 0 );
   }

   public static void addDefaultStyles( StyleSheet ss )
   {
      addNodeStyles( ss, "nlk.base.graphicalconcept.", new ExtColor( 237, 244, 246 ),
                     new ExtColor( Color.black ), 1, 2, new ExtInsets( 4, 4, 4, 4 ));
   }

   public Concept getConceptRef()
   {
      return (Concept) getEntityRef();
   }
}
