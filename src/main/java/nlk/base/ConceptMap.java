package nlk.base;

import java.util.Enumeration;
import java.util.Vector;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;

/**
 * The logical map: its concepts, linking phrases and connections, the other
 * entities it holds (generic entities, stored with it, and transient ones such
 * as search marks, which are not), its root concept, header and footer, and
 * the ResourceInfo of the resource it is. Its graphical representations
 * (GraphicalConceptMap) are its graphical reps. The lists are kept in the key
 * table, so they are stored as they change.
 */
public class ConceptMap extends Entity
{
   private static final String CONCEPTS_KEY = "_concepts";
   private static final String LINKING_PHRASES_KEY = "_linkingPhrases";
   private static final String CONNECTIONS_KEY = "_connections";
   private static final String GENERIC_ENTITIES_KEY = "_genericEntities";
   private static final String ROOT_CONCEPT_KEY = "_rootConcept";
   private static final String HEADER_TEXT_KEY = "_headerText";
   private static final String FOOTER_TEXT_KEY = "_footerText";
   private static final String RESOURCE_INFO_KEY = "_resourceInfo";

   private static final int KEY_COUNT = 8;

   /** Entities shown on the map for a while and never stored. */
   private transient ExtVector _transientEntities;

   private static final long serialVersionUID = 1L;

   public ConceptMap()
   {
      super( KEY_COUNT );
      put( CONCEPTS_KEY, new ExtVector());
      put( LINKING_PHRASES_KEY, new ExtVector());
      put( CONNECTIONS_KEY, new ExtVector());
      put( GENERIC_ENTITIES_KEY, new ExtVector( 0 ));
   }

   public Vector getDefaultKeys()
   {
      Vector keys = super.getDefaultKeys();
      keys.add( CONCEPTS_KEY );
      keys.add( LINKING_PHRASES_KEY );
      keys.add( CONNECTIONS_KEY );
      keys.add( GENERIC_ENTITIES_KEY );
      keys.add( ROOT_CONCEPT_KEY );
      keys.add( HEADER_TEXT_KEY );
      keys.add( FOOTER_TEXT_KEY );
      keys.add( RESOURCE_INFO_KEY );
      return keys;
   }

   public void addGraphicalRepRef( GraphicalContainer gc, GraphicalEntity ge )
   throws DuplicateElementXcp
   {
      protectedAddGraphicalRepRef( gc, ge );
   }

   public void addConceptRef( Concept c ) throws DuplicateElementXcp
   {
      addTo( CONCEPTS_KEY, c );
   }

   public void addLinkingPhraseRef( LinkingPhrase lp ) throws DuplicateElementXcp
   {
      addTo( LINKING_PHRASES_KEY, lp );
   }

   public void addConnectionRef( Connection c ) throws DuplicateElementXcp
   {
      addTo( CONNECTIONS_KEY, c );
   }

   /**
    * Removes the concept; it stops being the root concept if it was.
    */
   public void removeConcept( ObjectId id ) throws ItemNotFoundXcp
   {
      removeFrom( CONCEPTS_KEY, id );
      Concept root = getRootConceptRef();
      if(( null != root ) && root.getId().equals( id ))
         remove( ROOT_CONCEPT_KEY );
   }

   public void removeLinkingPhrase( ObjectId id ) throws ItemNotFoundXcp
   {
      removeFrom( LINKING_PHRASES_KEY, id );
   }

   public void removeConnection( ObjectId id ) throws ItemNotFoundXcp
   {
      removeFrom( CONNECTIONS_KEY, id );
   }

   public Enumeration getConceptRefs()
   {
      return elements( CONCEPTS_KEY );
   }

   public Enumeration getLinkingPhraseRefs()
   {
      return elements( LINKING_PHRASES_KEY );
   }

   public Enumeration getConnectionRefs()
   {
      return elements( CONNECTIONS_KEY );
   }

   public Enumeration getGenericEntityRefs()
   {
      return elements( GENERIC_ENTITIES_KEY );
   }

   public int getNumConcepts()
   {
      return list( CONCEPTS_KEY ).size();
   }

   public int getNumLinkingPhrases()
   {
      return list( LINKING_PHRASES_KEY ).size();
   }

   public void addTransientEntityRef( Entity e )
   {
      if( null == _transientEntities )
         _transientEntities = new ExtVector( 3 );
      if( !_transientEntities.contains( e ))
         _transientEntities.addElement( e );
   }

   public Enumeration getTransientEntityRefs()
   {
      return null == _transientEntities ? new Vector().elements()
             : _transientEntities.getVector().elements();
   }

   /**
    * The concept, linking phrase, connection or generic entity of this map
    * with that id.
    */
   public Entity getEntityRef( ObjectId id ) throws ItemNotFoundXcp
   {
      String[] keys = { CONCEPTS_KEY, LINKING_PHRASES_KEY, CONNECTIONS_KEY, GENERIC_ENTITIES_KEY };
      for( int k = 0; k < keys.length; k++ )
      {
         ExtVector v = list( keys[k] );
         for( int i = 0; i < v.size(); i++ )
            if( ((Entity) v.elementAt( i )).getId().equals( id ))
               return (Entity) v.elementAt( i );
      }
      throw new ItemNotFoundXcp( id.toString() );
   }

   /**
    * The concept the map is about, or null where none is set.
    */
   public Concept getRootConceptRef()
   {
      return (Concept) get( ROOT_CONCEPT_KEY );
   }

   public void setRootConceptRef( Concept c )
   {
      put( ROOT_CONCEPT_KEY, c );
      setModified();
   }

   public String getHeaderText()
   {
      return (String) get( HEADER_TEXT_KEY );
   }

   public void setHeaderText( String text )
   {
      put( HEADER_TEXT_KEY, text );
      setModified();
   }

   public String getFooterText()
   {
      return (String) get( FOOTER_TEXT_KEY );
   }

   public void setFooterText( String text )
   {
      put( FOOTER_TEXT_KEY, text );
      setModified();
   }

   public ResourceInfo getResourceInfoRef()
   {
      return (ResourceInfo) get( RESOURCE_INFO_KEY );
   }

   /**
    * Sets the metadata of the map, which caches the map as its resource.
    */
   public void setResourceInfoRef( ResourceInfo ri )
   {
      put( RESOURCE_INFO_KEY, ri );
      if( null != ri )
         ri.cacheResourceRef( this );
   }

   /**
    * Rebuilds the connection lists of the nodes from the map's connections,
    * as a map that arrived in parts needs.
    */
   public void makeConsistent()
   {
      String[] keys = { CONCEPTS_KEY, LINKING_PHRASES_KEY };
      for( int k = 0; k < keys.length; k++ )
         for( Enumeration e = elements( keys[k] ); e.hasMoreElements(); )
         {
            Node n = (Node) e.nextElement();
            n.removeAllIncomingConnections();
            n.removeAllOutgoingConnections();
         }
      for( Enumeration e = getConnectionRefs(); e.hasMoreElements(); )
      {
         Connection c = (Connection) e.nextElement();
         try
         {
            c.getFirstNodeRef().addOutgoingConnectionRef( c );
            c.getSecondNodeRef().addIncomingConnectionRef( c );
         }
         catch( DuplicateElementXcp cannotHappen )
         {
         }
      }
   }
}
