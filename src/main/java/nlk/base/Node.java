package nlk.base;

import java.util.Enumeration;
import java.util.Vector;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * A node of a map, a Concept or a LinkingPhrase: its label, the connections
 * that come in and go out of it, and, for a "big node" that holds other
 * nodes, the nodes within it. A node within a big node knows its parent.
 * The lists are kept in the key table, so they are stored as they change.
 */
public class Node extends Entity
{
   protected static final String LABEL_KEY = "_label";
   protected static final String INCOMING_CONNECTIONS_KEY = "_incomingConnections";
   protected static final String OUTGOING_CONNECTIONS_KEY = "_outgoingConnections";
   protected static final String NODES_WITHIN_KEY = "_nodesWithinBigNode";
   protected static final String PARENT_BIG_NODE_KEY = "_parentBigNode";

   private static final int KEY_COUNT = 5;

   private static final long serialVersionUID = 1L;

   protected Node( String label, int bindingCount )
   {
      super( KEY_COUNT + bindingCount );
      setLabel( label );
      put( INCOMING_CONNECTIONS_KEY, new ExtVector( 3 ));
      put( OUTGOING_CONNECTIONS_KEY, new ExtVector( 3 ));
      put( NODES_WITHIN_KEY, new ExtVector( 0 ));
   }

   public Vector getDefaultKeys()
   {
      Vector keys = super.getDefaultKeys();
      keys.add( LABEL_KEY );
      keys.add( INCOMING_CONNECTIONS_KEY );
      keys.add( OUTGOING_CONNECTIONS_KEY );
      keys.add( NODES_WITHIN_KEY );
      keys.add( PARENT_BIG_NODE_KEY );
      return keys;
   }

   public void addGraphicalRepRef( GraphicalContainer gc, GraphicalEntity ge )
   throws DuplicateElementXcp
   {
      protectedAddGraphicalRepRef( gc, ge );
   }

   public String getLabel()
   {
      return (String) get( LABEL_KEY );
   }

   public void setLabel( String label )
   {
      if( null == label )
         throw new NullPointerException( "label" );
      put( LABEL_KEY, label );
      setModified();
   }

   public void addIncomingConnectionRef( Connection c ) throws DuplicateElementXcp
   {
      addTo( INCOMING_CONNECTIONS_KEY, c );
   }

   public void addOutgoingConnectionRef( Connection c ) throws DuplicateElementXcp
   {
      addTo( OUTGOING_CONNECTIONS_KEY, c );
   }

   public void removeIncomingConnection( ObjectId connectionId ) throws ItemNotFoundXcp
   {
      removeFrom( INCOMING_CONNECTIONS_KEY, connectionId );
   }

   public void removeOutgoingConnection( ObjectId connectionId ) throws ItemNotFoundXcp
   {
      removeFrom( OUTGOING_CONNECTIONS_KEY, connectionId );
   }

   public void removeAllIncomingConnections()
   {
      list( INCOMING_CONNECTIONS_KEY ).removeAllElements();
      setModified();
   }

   public void removeAllOutgoingConnections()
   {
      list( OUTGOING_CONNECTIONS_KEY ).removeAllElements();
      setModified();
   }

   public Enumeration getIncomingConnectionRefs()
   {
      return elements( INCOMING_CONNECTIONS_KEY );
   }

   public Enumeration getOutgoingConnectionRefs()
   {
      return elements( OUTGOING_CONNECTIONS_KEY );
   }

   public boolean hasIncomingConnections()
   {
      return !list( INCOMING_CONNECTIONS_KEY ).isEmpty();
   }

   /**
    * Puts node within this node, which becomes (or stays) a big node.
    */
   public void addNodeToBigNode( Node node ) throws DuplicateElementXcp
   {
      if( node == this )
         throw new DuplicateElementXcp( getId().toString() );
      addTo( NODES_WITHIN_KEY, node );
      node.put( PARENT_BIG_NODE_KEY, this );
   }

   public Enumeration getNodeWithinBigNodeRefs()
   {
      return elements( NODES_WITHIN_KEY );
   }

   public boolean isBigNode()
   {
      return !list( NODES_WITHIN_KEY ).isEmpty();
   }

   /**
    * The big node that holds this one, or null.
    */
   public Node getParentBigNodeRef()
   {
      return (Node) get( PARENT_BIG_NODE_KEY );
   }

   /**
    * The copy has the label, attributes and selected graphical rep of this node,
    * but no connections and no nodes within it: the caller copies and joins those.
    */
   public Object copyForGUICutCopyPaste( java.util.Hashtable objectsAlreadyCopied )
   throws nlk.exception.CloneXcp
   {
      boolean copied = ( null != objectsAlreadyCopied ) && objectsAlreadyCopied.containsKey( this );
      Node copy = (Node) super.copyForGUICutCopyPaste( objectsAlreadyCopied );
      if( !copied )
      {
         copy.put( INCOMING_CONNECTIONS_KEY, new ExtVector( 3 ));
         copy.put( OUTGOING_CONNECTIONS_KEY, new ExtVector( 3 ));
         copy.put( NODES_WITHIN_KEY, new ExtVector( 0 ));
         copy.remove( PARENT_BIG_NODE_KEY );
      }
      return copy;
   }

   public String toString()
   {
      return getLabel();
   }
}
