package nlk.base;

import java.util.Vector;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.InvalidParameterXcp;

/**
 * A line of a map from a first node to a second node (from a concept to a
 * linking phrase, or from a linking phrase to a concept). Making one does not
 * add it to its nodes or its map: the caller does that.
 */
public class Connection extends Entity
{
   private static final String FIRST_NODE_KEY = "_firstNode";
   private static final String SECOND_NODE_KEY = "_secondNode";

   private static final long serialVersionUID = 1L;

   /**
    * @throws InvalidParameterXcp the two nodes are the same
    */
   public Connection( Node firstNode, Node secondNode ) throws InvalidParameterXcp
   {
      super( 2 );
      if( null == firstNode )
         throw new NullPointerException( "firstNode" );
      if( null == secondNode )
         throw new NullPointerException( "secondNode" );
      if( firstNode == secondNode )
         throw new InvalidParameterXcp( "connection from a node to itself" );
      put( FIRST_NODE_KEY, firstNode );
      put( SECOND_NODE_KEY, secondNode );
   }

   public Vector getDefaultKeys()
   {
      Vector keys = super.getDefaultKeys();
      keys.add( FIRST_NODE_KEY );
      keys.add( SECOND_NODE_KEY );
      return keys;
   }

   public void addGraphicalRepRef( GraphicalContainer gc, GraphicalEntity ge )
   throws DuplicateElementXcp
   {
      protectedAddGraphicalRepRef( gc, ge );
   }

   public Node getFirstNodeRef()
   {
      return (Node) get( FIRST_NODE_KEY );
   }

   public Node getSecondNodeRef()
   {
      return (Node) get( SECOND_NODE_KEY );
   }
}
