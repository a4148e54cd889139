package nlk.base;

import edu.cyverix.exception.GenericXcp;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.EmptyEnumeration;
import nlk.util.SingleEnumeration;

/**
 * <p>
 * A storable entity that holds references to its graphical
 * representations, keyed by the IDs of the graphical containers
 * which hold them.
 * </p>
 */
public class Entity extends BaseStorableObject {
   /**
    * These three fields are transient. They are mirrored into the stored hashtable under the keys
    * below, and updateTransients rebuilds them from it. No reps means all three are null. One rep
    * lives only in the two selected fields. Two or more reps live in _graphicalReps, keyed by
    * container ID, and that table also holds the selected one.
    */
   private transient ObjectId _selectedGraphicalRepContainerId;
   private transient GraphicalEntity _selectedGraphicalRep;
   private transient ExtHashtable _graphicalReps;

   /**
    * The "default" size of the extended hashtable which holds the entity's
    * GraphicalRep references, which are keyed by container IDs.
    */
   private static final int DEFAULT_GRAPHICAL_REPS_HASHTABLE_SIZE = 5;

   protected static final String SELECTED_GRAPHICAL_REP_CONTAINER_ID_KEY
   = "_selectedGraphicalRepContainerId";
   protected static final String SELECTED_GRAPHICAL_REP_KEY
   = "_selectedGraphicalRep";
   protected static final String GRAPHICAL_REPS_KEY
   = "_graphicalReps";

   /**
    * Added to the caller's binding count before passing it to the superclass, so bindingCount 4
    * gives 7.
    */
   private static final int TRANSIENT_VARIABLE_COUNT = 3;

   private static final long serialVersionUID = 4993776873021292718L;

   public Entity( int bindingCount )
   {
      super( TRANSIENT_VARIABLE_COUNT + bindingCount );
   }

   protected Entity( ObjectId id, int bindingCount )
   {
      super( id, TRANSIENT_VARIABLE_COUNT + bindingCount );
   }

   /**
    * Returns the default keys of the superclass plus the keys of the
    * entity's graphical representation references.
    */
   public Vector getDefaultKeys()
   {
      Vector keysVector = super.getDefaultKeys();
      keysVector.add( SELECTED_GRAPHICAL_REP_CONTAINER_ID_KEY );
      keysVector.add( SELECTED_GRAPHICAL_REP_KEY );
      keysVector.add( GRAPHICAL_REPS_KEY );

      return keysVector;
   }

   /**
    * Must be overridden by subclasses to add a reference to the entity's
    * graphical representation and the graphical container which holds it.
    * This implementation always throws an IllegalStateException.
    */
   public void addGraphicalRepRef( GraphicalContainer gc,
                                   GraphicalEntity ge )
   throws DuplicateElementXcp, IllegalStateException
   {
      throw new IllegalStateException( "***>>> This method should be overridden by base classes." );
   }

   /**
    * Method is protected so that subclasses can call it.
    * Adds a reference to the entity's graphical representation and the
    * graphical container which holds it.
    */
   protected void protectedAddGraphicalRepRef( GraphicalContainer gc,
         GraphicalEntity ge )
   throws DuplicateElementXcp
   {
      /*
       * Special cases to avoid use of the extended hashtable by single parent.
       */
      if( null == gc )
         throw new NullPointerException( "gc" );
      if( null == ge )
         throw new NullPointerException( "ge" );
      // The first rep becomes the selected one and needs no table. Its fields reach the stored
      // hashtable only through updateHashtable.
      if( null == _selectedGraphicalRep )
      {
         _selectedGraphicalRep = ge;
         _selectedGraphicalRep.setGraphicalContainerRef( gc );
         _selectedGraphicalRepContainerId = gc.getId();
         setModified();
         return;
      }
      // A second rep builds the table. The duplicate check compares against the single selected
      // ID, because no table exists yet.
      if( null == _graphicalReps )
      {
         if( _selectedGraphicalRepContainerId.equals( gc.getId() ))
            throw new DuplicateElementXcp( gc.getId().toString() );
         _graphicalReps
         = new ExtHashtable( DEFAULT_GRAPHICAL_REPS_HASHTABLE_SIZE );
         // The table is registered once, here. Later puts and removes act on that same object, so
         // updateHashtable never writes this key.
         put( GRAPHICAL_REPS_KEY, _graphicalReps );
         // The existing selected rep is copied into the table so the table holds every rep.
         _graphicalReps.put( _selectedGraphicalRepContainerId,
                             _selectedGraphicalRep );
         ge.setGraphicalContainerRef( gc );
         _graphicalReps.put( gc.getId(), ge );
         return;
      }
      /*
       * General case below.
       */
      if( _graphicalReps.containsKey( gc.getId() ))
         throw new DuplicateElementXcp( gc.toString() );
      ge.setGraphicalContainerRef( gc );
      _graphicalReps.put( gc.getId(), ge );
   }

   /**
    * Removes a graphical representation reference. If the graphical
    * representation is in use (e.g. it's the selected graphical representation),
    * then removal will cause another graphical representation (if any) to be 
    * selected.
    */
   public void removeGraphicalRep( ObjectId containerId )
   throws ItemNotFoundXcp
   {
      if( null == containerId )
         throw new NullPointerException( "containerId" );

      // Neither a selected rep nor a table means the entity has no reps to remove.
      if( null == _selectedGraphicalRep && null == _graphicalReps )
      {
         throw new ItemNotFoundXcp( containerId.toString() );
      }

      /*
       * Special cases to avoid use of the extended hashtable by single parent.
       */
      if( null == _graphicalReps )
      {
         // With a single rep, only its own container ID can match.
         if( !_selectedGraphicalRepContainerId.equals( containerId ))
            throw new ItemNotFoundXcp( containerId.toString() );
         _selectedGraphicalRep = null;
         _selectedGraphicalRepContainerId = null;
         boolean idWasStored =( null != remove( SELECTED_GRAPHICAL_REP_CONTAINER_ID_KEY ));
         boolean repWasStored =( null != remove( SELECTED_GRAPHICAL_REP_KEY ));
         if( !idWasStored && !repWasStored )
            setModified();
         return;
      }

      if( _selectedGraphicalRepContainerId.equals( containerId ))
      {
         // The new selection is whichever key the table enumerates first. Hashtable defines no
         // order for this.
         _graphicalReps.remove( containerId );
         _selectedGraphicalRepContainerId =
            (ObjectId) _graphicalReps.keys() .nextElement();
         _selectedGraphicalRep = (GraphicalEntity)
         _graphicalReps.get( _selectedGraphicalRepContainerId );
         setModified();
      }
      else  //  not the selected graphical rep
      {
         // Unknown IDs are rejected before anything changes, so a failed call leaves the state as
         // it was.
         if( !_graphicalReps.containsKey( containerId ))
            throw new ItemNotFoundXcp( containerId.toString() );
         _graphicalReps.remove( containerId );
      }

      /*
       * If only the selected reference remains, the extended hashtable is
       * no longer needed.
       */
      if( _graphicalReps.size() == 1 )
      {
         // The one remaining entry is always the selected rep. Either it was never removed, or it
         // was just picked from the remaining keys. This returns the entity to the single-rep
         // form.
         _graphicalReps = null;
         if( null == remove( GRAPHICAL_REPS_KEY ))
            setModified();
      }
   }

   public void removeAllData()
   {
      /*
       * Call super to do BaseStorableObjects data.
       */
      super.removeAllData();
      /*
       * Do Entity data.
       */
      removeAllGraphicalReps();
   }   
   
   /**
    * Removes all of the entity's graphical representation references.
    */
   public void removeAllGraphicalReps()
   {
      // A null selected rep means there are no reps, so the stored keys are left untouched.
      if( null == _selectedGraphicalRep )
         return;
      _selectedGraphicalRep = null;
      _selectedGraphicalRepContainerId = null;
      _graphicalReps = null;
      remove( SELECTED_GRAPHICAL_REP_CONTAINER_ID_KEY );
      remove( SELECTED_GRAPHICAL_REP_KEY );
      remove( GRAPHICAL_REPS_KEY );
   }

   /**
    * Returns true if the graphical container with the specified object ID contains
    * a GraphicalEntity reference to this Entity. 
    */
   public boolean containsGraphicalRep( ObjectId gcId )
   {
      if( null == gcId )
         throw new NullPointerException( "containerId" );

      // A null selected container ID means the entity has no reps at all.
      if( null == _selectedGraphicalRepContainerId )
         return false;

      // Check selected container and graphical rep.
      if( _selectedGraphicalRepContainerId.equals( gcId ))
         return true;

      // Check all other graphical reps.
      if( null != _graphicalReps )
         return _graphicalReps.containsKey( gcId );
      return false;
   }

   /**
    * Replaces an existing old container ID with a new container reference. If the
    * reference wasn't present, a ItemNotFoundXcp is thrown.
    */
   public void replaceGraphicalRep( ObjectId oldId,
                                    GraphicalContainer newGc )
   throws DuplicateElementXcp, ItemNotFoundXcp
   {
      if( null == oldId )
         throw new NullPointerException( "oldId" );

      if( null == newGc )
         throw new NullPointerException( "newContainer" );

      /*
       * If they're the same thing, just return.
       */
      if( oldId.toString().equals( newGc.getId().toString()))
         return;

      /*
       * If the new container represents a duplicate, throw an exception.
       */
      if( containsGraphicalRep( newGc.getId() ))
         throw new DuplicateElementXcp( "newContainer" );

      if( null != _selectedGraphicalRepContainerId )
      {
         /*
          * If the old ID is the selected graphical rep container ID, just
          * replace the ID and set the new container reference.
          */
         if( _selectedGraphicalRepContainerId.equals( oldId ))
         {
            if( null != _graphicalReps )
            {
               _graphicalReps.remove( oldId );
               _graphicalReps.put( newGc.getId(), _selectedGraphicalRep );
            }
            _selectedGraphicalRepContainerId = newGc.getId();
            _selectedGraphicalRep.setGraphicalContainerRef( newGc );
            setModified();
            return;
         }

         /*
          * If the old ID is in the multiple ref hashtable, re-key its
          * graphical rep under the new container ID.
          */
         if( null != _graphicalReps )
         {
            // Only entries in the table are re-keyed here. A rep keyed under oldId gets the new
            // container and moves to the new key.
            GraphicalEntity ge = (GraphicalEntity) _graphicalReps.get( oldId );
            if( null != ge )
            {
               _graphicalReps.remove( oldId );
               ge.setGraphicalContainerRef( newGc );
               _graphicalReps.put( newGc.getId(), ge );
               setModified();
               return;
            }
         }
      }

      // This is reached when oldId matches neither the selected ID nor a table key, or when there
      // are no reps.
      throw new ItemNotFoundXcp( "GraphicalRep Container ID: " + oldId.toString() );
   }

   /**
    * Returns a reference to the currently selected graphical representation
    * associated with this entity. (The current graphical representation that
    * represents it in the particular graphical container which has focus.)
    * If there is no selected graphical representation associated with this
    * entity, a null is returned.
    */
   public GraphicalEntity getSelectedGraphicalRepRef()
   {
      return _selectedGraphicalRep;
   }

   /**
    * Returns a reference to the specified graphical representation associated
    * with this entity. (The graphical representation that represents this
    * entity in the particular graphical container specified.) If there is no
    * graphical representation in the specified graphical container associated
    * with this entity, a ItemNotFoundXcp is thrown.
    */
   public GraphicalEntity getGraphicalRepRef( ObjectId gcId )
   throws ItemNotFoundXcp
   {
      if( null == gcId )
         throw new NullPointerException( "containerId" );

      GraphicalEntity ge = null;

      // The selected rep is checked first, then the table, which also covers every rep when there
      // are several.
      if(( null != _selectedGraphicalRepContainerId ) &&
            _selectedGraphicalRepContainerId.equals( gcId ))
         ge = _selectedGraphicalRep;

      if(( null == ge ) && ( null != _graphicalReps ))
         ge = (GraphicalEntity) _graphicalReps.get( gcId );

      if( null == ge )
         throw new ItemNotFoundXcp( gcId.toString() );

      return ge;
   }

   /**
    * Returns an enumeration of all of the graphical representation references
    * contained in this entity.
    */
   public Enumeration getGraphicalRepRefs()
   {
      // When the table exists it already contains the selected rep, so it is not added separately.
      if(( null != _selectedGraphicalRep ) && ( null == _graphicalReps ))
         return new SingleEnumeration( _selectedGraphicalRep );
      else if( null != _graphicalReps )
         return _graphicalReps.elements();
      else
         return EmptyEnumeration.ENUMERATION;
   }

   /**
    * Returns the number of graphical representation references this entity
    * possesses.
    */
   public int getNumGraphicalReps()
   {
      // The table is only kept while it holds two or more reps, so this branch returns 2 or more.
      if(( null != _selectedGraphicalRep ) && ( null == _graphicalReps ))
         return 1;
      else if( null != _graphicalReps )
         return _graphicalReps.size();
      else
         return 0;
   }

   /**
    * Sets the graphical representation which will be the currently selected
    * graphical representation associated with this entity (the entity's graphical
    * representation which represents it in the particular graphical container
    * which has focus).  The graphical representation must first be set in the
    * entity's graphical reference list or an exception will be thrown. If there
    * is no graphical representation in the specified graphical container
    * associated with this entity, a ItemNotFoundXcp is thrown.
    */
   public void selectGraphicalRep( ObjectId containerId )
   throws ItemNotFoundXcp
   {
      if( null == containerId )
         throw new NullPointerException( "containerId" );
      if( null == _selectedGraphicalRep )
         throw new ItemNotFoundXcp( containerId.toString() );
      // With several reps, any key in the table can become the selected one.
      if( null != _graphicalReps )
      {
         if( !_graphicalReps.containsKey( containerId ))
            throw new ItemNotFoundXcp( containerId.toString() );
         _selectedGraphicalRep = (GraphicalEntity) _graphicalReps.get( containerId );
         _selectedGraphicalRepContainerId = containerId;
         setModified();
      }
      else if( !_selectedGraphicalRepContainerId.equals( containerId ))
         throw new ItemNotFoundXcp( containerId.toString() );
   }

   public void updateTransients()
   throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
   {
      /*
       * Call super to do BaseStorableObject data.
       */
      super.updateTransients();
      /*
       * Do Entity data.
       */
      try
      {
         // A stored value of the wrong type surfaces here as a ClassCastException and is rethrown
         // as IncompatibleVersionXcp.
         _selectedGraphicalRep = (GraphicalEntity) get( SELECTED_GRAPHICAL_REP_KEY );
         _selectedGraphicalRepContainerId = (ObjectId) get( SELECTED_GRAPHICAL_REP_CONTAINER_ID_KEY );
         _graphicalReps = (ExtHashtable) get( GRAPHICAL_REPS_KEY );
      }
      /*
       * Rethrow a ClassCastException (a RuntimeException) as an
       * IncompatibleVersionXcp.
       */
      catch( ClassCastException cce )
      {
         throw new IncompatibleVersionXcp( "class cast exception:\n"
                                           + GenericXcp.getGenericStackTrace( cce ));
      }
   }

   public void updateHashtable()
   {
      super.updateHashtable();
      // Absent fields are removed rather than left in place, so a stale key never outlives a
      // cleared selection.
      if( null != _selectedGraphicalRepContainerId )
         put( SELECTED_GRAPHICAL_REP_CONTAINER_ID_KEY,
              _selectedGraphicalRepContainerId );
      else
         remove( SELECTED_GRAPHICAL_REP_CONTAINER_ID_KEY );
      if( null != _selectedGraphicalRep )
         put( SELECTED_GRAPHICAL_REP_KEY, _selectedGraphicalRep );
      else
         remove( SELECTED_GRAPHICAL_REP_KEY );
   }

   public Object copyForGUICutCopyPaste(
      java.util.Hashtable objectsAlreadyCopied )
   throws CloneXcp
   {
      if( null == objectsAlreadyCopied )
         objectsAlreadyCopied = new java.util.Hashtable( 5 );

      // Reuses an existing copy, so an object reachable more than once, or through a cycle, is
      // copied only once.
      if( objectsAlreadyCopied.containsKey( this ))
         return objectsAlreadyCopied.get( this );

      /*
       * Make a shallow copy first.
       */
      Entity newEntity = (Entity) super.copyForGUICutCopyPaste(
                            objectsAlreadyCopied );
      // Drops the reps carried over by the shallow copy. The copy then gets only the selected rep,
      // so it ends with at most one.
      newEntity.removeAllGraphicalReps();

      GraphicalEntity ge = getSelectedGraphicalRepRef();
      if( null != ge )
      {
         ge = (GraphicalEntity) ge.copyForGUICutCopyPaste( objectsAlreadyCopied );
         // The copied rep's ID comes from the new entity's ID. An entity ID printing as X gives
         // "ge:X".
         ge.setIdToNewId(
            new ObjectId( "ge:" + newEntity.getId().toString() ));
         try
         {
            newEntity._selectedGraphicalRep = ge;
            // The copied rep points at the same container as the original selected rep.
            newEntity._selectedGraphicalRep.setGraphicalContainerRef(
               getSelectedGraphicalRepRef().getGraphicalContainerRef() );
            newEntity._selectedGraphicalRepContainerId =
               getSelectedGraphicalRepRef().getGraphicalContainerRef().getId();
         }
         catch( Exception e )
         {
            e.printStackTrace();
            throw new CloneXcp( e.getMessage() );
         }
      }
      
      // Writes the new selected fields into the copy's stored hashtable.
      newEntity.updateHashtable();

      return newEntity;
   }

   public Object CloneConvertRefsToIDsAndAddToHT( java.util.Hashtable objectsAlreadyCopied )
   throws CloneXcp
   {
      if( null == objectsAlreadyCopied )
         objectsAlreadyCopied = new java.util.Hashtable( 5 );

      if( objectsAlreadyCopied.containsKey( this ))
         return objectsAlreadyCopied.get( this );

      /*
       * Make a shallow copy first.
       */
      Entity newEntity = (Entity) super.CloneConvertRefsToIDsAndAddToHT(
                            objectsAlreadyCopied );
      newEntity.removeAllGraphicalReps();

      GraphicalEntity ge = getSelectedGraphicalRepRef();
      if( null != ge )
      {
         ge = (GraphicalEntity) ge.CloneConvertRefsToIDsAndAddToHT(
                 objectsAlreadyCopied );
         // The copy may come back null. In that case no rep is stored, but the container ID below
         // still is.
         if( null != ge )
         {
            newEntity._selectedGraphicalRep = ge;
            // Stored directly, because this method never calls updateHashtable on the copy.
            newEntity.put( SELECTED_GRAPHICAL_REP_KEY, ge );
         }
         if( null != getSelectedGraphicalRepRef().getGraphicalContainerRef() )
         {
            newEntity._selectedGraphicalRepContainerId =
               getSelectedGraphicalRepRef().getGraphicalContainerRef().getId();
            newEntity.put( SELECTED_GRAPHICAL_REP_CONTAINER_ID_KEY, 
            				newEntity._selectedGraphicalRepContainerId );
		 }
      }
      
      return newEntity;
   }

   public void ConvertIDsToRefs( Hashtable convertedObjects,
                                 Vector objectsToRemoveAtEndKeys )
   throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
   {
      if( null == objectsToRemoveAtEndKeys )
         objectsToRemoveAtEndKeys = new Vector( 11 );

      /*
       * If this object has already been converted, return.
       */
      if( objectsToRemoveAtEndKeys.contains( this ))
         return;

      /*
       * Call super to do BaseStorableObject data.
       */
      super.ConvertIDsToRefs( convertedObjects, objectsToRemoveAtEndKeys );
      /*
       * Do Entity data. Read the graphical rep references from the hashtable.
       */
      _selectedGraphicalRep = (GraphicalEntity) get( SELECTED_GRAPHICAL_REP_KEY );
      _selectedGraphicalRepContainerId = (ObjectId) get( SELECTED_GRAPHICAL_REP_CONTAINER_ID_KEY );
      // The fields are reloaded from the hashtable after super has run.
      _graphicalReps = (ExtHashtable) get( GRAPHICAL_REPS_KEY );

      if( _selectedGraphicalRep != null )
         _selectedGraphicalRep.ConvertIDsToRefs(
            convertedObjects, objectsToRemoveAtEndKeys );

      if( _graphicalReps != null )
      {
         Enumeration enum1 = _graphicalReps.keys();
         ObjectId key = null;
         Object obj = null;
         while( enum1.hasMoreElements() )
         {
            // Only the values are converted. The keys stay container IDs.
            key = (ObjectId) enum1.nextElement();
            obj = _graphicalReps.get( key );
            if( obj != null && obj instanceof GraphicalEntity )
               ((GraphicalEntity) obj ).ConvertIDsToRefs(
                  convertedObjects, objectsToRemoveAtEndKeys );

            /*
             * Leave the keys alone (as IDs).
             */
         }
      }
   }
}
