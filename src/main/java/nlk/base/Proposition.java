package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.EmptyEnumeration;

/**
 * A Proposition is composed of a sequence of <code>Connections</code> and
 * corresponds to a "thener statement".
 * Example below.
 * <br>A proposition is made up of Connections.
 * <br>Each Connection is made up of a FirstNode and SecondNode.
 * <br>A Connection has an associated Relation.
 * <br>An association maps directly to the role a Concept plays in the Relation
 * represented by the Connection its in.</p>
 * <br>Example:</p>
 * <p>&nbsp;&nbsp;&nbsp;1st connection:  Bob eating steak.</p>
 * <p>&nbsp;&nbsp;&nbsp;2nd connection:  steak with mash potato.</p>
 * <p>  So we have the 1st Connection and 2nd Connection participating in a
 * Proposition</p>
 *
 */
public class Proposition
    extends Entity
{
    ////////////////////////////////////////////////////////////
    //                                                        
    //                  Constants                             
    //                                                        
    ////////////////////////////////////////////////////////////

    /**
     * Key for the transient structure of the Map version of this class.
     *
     */
    private static final String CONCEPT_MAP_KEY = "_conceptMap";

    /**
     * Key used for the map version of this class.
     *
     */
    public static final String USER_CREATED_KEY = "USER_CREATED";

    ////////////////////////////////////////////////////////////
	//                                                        
	//                  Transients                    
	//                                                        
	////////////////////////////////////////////////////////////

    /**
     * Reference to the ConceptMap containing the proposition.
     *
     */
    protected transient ConceptMap _conceptMap;

    /**
     * Connection that composes the Proposition.
     *
     */
    protected transient ExtVector _connections;

	////////////////////////////////////////////////////////////
	//                                                        
	//                  Perstients                          
	//                                                        
	////////////////////////////////////////////////////////////

	/**
	 * Current requested size of _connections vector.
	 *
	 */
	private static final int CONNECTIONS_VECTOR_SIZE = 6;

	/**
	 * Key for the persistent structure of the Map version of this class.
	 *
	 */
	protected static final String CONNECTIONS_KEY = "_connections";

	/**
	 * Number of transient stores passed to the superclass.
	 *
	 */
	private static final int TRANSIENT_VARIABLE_COUNT = 2;

	////////////////////////////////////////////////////////////
	//                                                        
	//                  Constructors                          
	//                                                        
	////////////////////////////////////////////////////////////

    /**
     * ctor for creating new instances
     *
     */
    public Proposition()
    {
        // Creates an empty instance. _connections stays null until a connection is added or
        // updateTransients reads it back, so every reader below checks it for null.
        super(TRANSIENT_VARIABLE_COUNT);
    }

    /**
     * Create new Proposition with list of nodes.
     *
     * @param connections the list of connections that will be used to build the proposition
     * @throws InvalidParameterXcp The first node is not a Concept.
     * 							   Nodes and connections are do not build a linked list or 
     *                             the same node appear twice in the list.
     */
    public Proposition(
        Vector connections)
        throws InvalidParameterXcp
    {
        // The whole chain is validated before anything is stored. Null elements are skipped. Each
        // second node must be new to the chain. The first node of the first connection must be a
        // Concept. Each connection must start where the previous one ended.
        super(TRANSIENT_VARIABLE_COUNT);
        if (null == connections)
        {
            throw new NullPointerException("connections");
        }
        // The vector is registered under CONNECTIONS_KEY before validation, so the map entry and
        // the field share one instance. That instance is filled only at the end.
        _connections = new ExtVector(connections.size());
        put(CONNECTIONS_KEY, _connections);
        int vecSize = connections.size();

        // adding to local vector allows proper resetting when called on existing instance
        Vector localConnections = new Vector(vecSize);
        // The initial capacity is three slots per connection plus one, e.g. 4 connections give 13.
        Hashtable nodes = new Hashtable(vecSize * 3 + 1);
        Enumeration connsEnum = connections.elements();
        Connection conn;
        while (connsEnum.hasMoreElements())
        {
            if (null == (conn = (Connection) connsEnum.nextElement()))
            {
                continue;
            }
            Node firstNode = conn.getFirstNodeRef();
            ObjectId firstNodeId = firstNode.getId();
            Node secondNode = conn.getSecondNodeRef();
            ObjectId secondNodeId = secondNode.getId();
            // Only the second node is tested. In a linked chain each first node equals the
            // previous second node, so testing it would reject every connection after the first.
            // The first node of the first connection is recorded as well, so a chain that loops
            // back to its start is rejected.
            if (nodes.containsKey(secondNodeId))
            {
                throw new InvalidParameterXcp("node already contained in Proposition");
            }
            localConnections.addElement(conn);
            nodes.put(firstNodeId, firstNode); // just make sure that we know it's there...
            nodes.put(secondNodeId, secondNode);
        }
        // verify connection linkage
        conn = (Connection) localConnections.firstElement();
        if (!(conn.getFirstNodeRef() instanceof Concept))
        {
            throw new InvalidParameterXcp("first node not a Concept");
        }
        int numConnections = localConnections.size();
        for (int i = 1; i < numConnections; i++)
        {
            Connection nextConn = (Connection) localConnections.elementAt(i);
            // Linkage is compared by node id, not by reference. For example, A-B followed by B-C
            // passes, while A-B followed by C-D fails.
            if (!conn.getSecondNodeRef().getId().equals(nextConn.getFirstNodeRef().getId()))
            {
                throw new InvalidParameterXcp("connections not linked");
            }
            conn = nextConn;
        }

        // Connections are copied only after every check passed, so a rejected argument leaves
        // _connections empty.
        Enumeration enumLocalConns = localConnections.elements();
        while (enumLocalConns.hasMoreElements())
        {
            _connections.addElement(enumLocalConns.nextElement());
        }
    }

    /**
     * Create new Proposition with two connections.
     *
     * @param firstConnection the first of the two connections that will makeup the proposition
     * @param secondConnection the second of the two connections that will makeup the proposition
     * @throws InvalidParameterXcp The first node is not a Concept.
     * 							   Nodes and connections are do not build a linked list or 
     *                             the same node appear twice in the list.
     */
    public Proposition(
        Connection firstConnection,
        Connection secondConnection)
        throws InvalidParameterXcp
    {
        super(TRANSIENT_VARIABLE_COUNT);
        if (null == firstConnection)
        {
            throw new NullPointerException("firstConnection");
        }
        if (null == secondConnection)
        {
            throw new NullPointerException("secondConnection");
        }
        // Same rules as the Vector constructor, spelled out for exactly two connections without a
        // hashtable.
        Node firstNode1 = firstConnection.getFirstNodeRef();
        Node secondNode1 = firstConnection.getSecondNodeRef();
        Node firstNode2 = secondConnection.getFirstNodeRef();
        Node secondNode2 = secondConnection.getSecondNodeRef();
        if (!(firstNode1 instanceof Concept))
        {
            throw new InvalidParameterXcp("first node not a Concept");
        }
        // Once the link check holds, only secondNode2 can repeat an earlier node, because
        // firstNode2 must equal secondNode1. For example, both A-B, B-A and A-B, B-B are rejected.
        // This check runs before the link check, so a pair that is both unlinked and repeating
        // gets this message.
        if (firstNode1.getId().equals(secondNode2.getId()) ||
            secondNode1.getId().equals(secondNode2.getId()))
        // the same node would appear twice in the list
        {
            throw new InvalidParameterXcp("node already contained in Proposition");
        }
        if (!secondNode1.getId().equals(firstNode2.getId()))
        {
            throw new InvalidParameterXcp("connections not linked");
        }

        // Capacity 2 matches the fixed number of connections.
        _connections = new ExtVector(2);
        put(CONNECTIONS_KEY, _connections);

        _connections.addElement(firstConnection);
        _connections.addElement(secondConnection);
    }

    /**
     * ctor for use with ObjectId.
     *
     * @param propId proposition identifier
     */
    public Proposition(
    	ObjectId propId)
    {
        // _connections and _conceptMap stay null here; updateTransients fills them from the stored
        // map.
        super(propId, TRANSIENT_VARIABLE_COUNT);
    }

    ////////////////////////////////////////////////////////////
    //                                                        
    //                  Feild accessors                      
    //                                                        
    ////////////////////////////////////////////////////////////

    /**
     * Returns reference to the ConceptMap containing the Proposition.
     *
     * @return reference to the ConceptMap containing the Proposition
     */
    public ConceptMap getConceptMapRef()
    {
        return _conceptMap;
    }

    /**
     * Sets the reference to the ConceptMap containing the Proposition.
     *
     * @param conceptMap reference to the ConceptMap containing the Proposition
     */
    public void setConceptMapRef(
        ConceptMap conceptMap)
    {
    	// Clearing the reference is not possible through this setter. The map entry under
    	// CONCEPT_MAP_KEY is written later by updateHashtable, not here.
    	if (null == conceptMap)
    	{
    		throw new NullPointerException("conceptMap");
    	}
        _conceptMap = conceptMap;
        setModified();
    }

    ////////////////////////////////////////////////////////////
    //                                                        
    //                  Public instance methods               
    //                                                        
    ////////////////////////////////////////////////////////////

    /**
     * Insert a new collection of Connections to this Proposition.
     * It assumes the collection passed in is correctly ordered, but will search
     * and make sure a linkage exists.
     * <p/>
     * This Proposition may be empty, thus allowing for it to be built anyplace.
     * <br>Nodes and connections must be linked properly:</p>
     * <p>&nbsp;&nbsp;&nbsp;&nbsp;nA&nbsp;&nbsp;-&nbsp;cA&nbsp;&nbsp;-&nbsp;nB;
     * &nbsp;&nbsp;&nbsp;&nbsp;nC&nbsp;&nbsp;-&nbsp;cB&nbsp;&nbsp;-&nbsp;nD;
     * &nbsp;&nbsp;&nbsp;&nbsp;cA.getSecondNodeRef() == cB.getFirstNodeRef()</p>
     *
     * @param connections the list of new connections to be appended into this proposition
     * @throws InvalidParameterXcp if a we get a connection mismatch...
     *         <code>newNode</code> is of the type Concept as well as to add a
     *         node that is already in the Proposition
     *
     */
    public void addConnectionsRef(Vector connections)
        throws InvalidParameterXcp
    {
    	if (null == connections)
    	{
    		throw new NullPointerException("connections");
    	}
        // adding to local vector allows proper resetting when called on existing instance
    	int vecSize = connections.size();
        Vector localConnections = new Vector(vecSize);
        Hashtable nodes = new Hashtable(vecSize * 3 + 1);
        Hashtable existingNodes = new Hashtable();

        // A vector created here is registered under CONNECTIONS_KEY at once. It stays registered,
        // even while empty, if a check below throws.
        if (null == _connections)
        {
            _connections = new ExtVector(CONNECTIONS_VECTOR_SIZE);
            put(CONNECTIONS_KEY, _connections);
        }
        else
        {
            // existingNodes collects every node id already in the chain, so no new second node may
            // repeat any of them.
            if (!_connections.isEmpty())
            {
                Enumeration connEnum = _connections.elements();
                while (connEnum.hasMoreElements())
                {
                    Connection conn = (Connection) connEnum.nextElement();
                    Node firstExisitngNode = conn.getFirstNodeRef();
                    ObjectId firstExistingNodeId = firstExisitngNode.getId();
                    Node secondExisitingNode = conn.getSecondNodeRef();
                    ObjectId secondeExistingNodeId = secondExisitingNode.getId();
                    existingNodes.put(firstExistingNodeId, firstExisitngNode);
                    existingNodes.put(secondeExistingNodeId, secondExisitingNode);
                }
            }
        }
        // put the new connections in a local array so we can roll back if needed
        Connection conn;
        Enumeration connsEnum = connections.elements();
        while (connsEnum.hasMoreElements())
        {
            if (null == (conn = (Connection) connsEnum.nextElement()))
            {
                continue;
            }
            Node firstNode = conn.getFirstNodeRef();
            ObjectId firstNodeId = firstNode.getId();
            Node secondNode = conn.getSecondNodeRef();
            ObjectId secondNodeId = secondNode.getId();
            // The two checks give different messages: a repeat of a node already in the
            // proposition, versus a repeat within the argument itself.
            if (existingNodes.containsKey(secondNodeId))
            {
            	throw new InvalidParameterXcp("node already contained in Proposition");
            }
            if (nodes.containsKey(secondNodeId))
            {
                throw new InvalidParameterXcp("node already contained in argument");
            }
            localConnections.addElement(conn);
            nodes.put(firstNodeId, firstNode);
            nodes.put(secondNodeId, secondNode);
        }
        // An empty or all-null argument makes firstElement throw NoSuchElementException here,
        // after any new vector was registered.
        conn = (Connection) localConnections.firstElement();
        // On an empty proposition the argument must begin at a Concept. Otherwise it must begin
        // where the last stored connection ends, e.g. stored A-B followed by new B-C is accepted.
        if (_connections.isEmpty())
        {
        	 // verify proper first node for initial connection in proposition
        	if (!(conn.getFirstNodeRef() instanceof Concept))
        	{
                throw new InvalidParameterXcp("first node not a Concept");
        	}
        }
        else
        {
            if (!((Connection) _connections.lastElement()).getSecondNodeRef().getId().equals(
                    conn.getFirstNodeRef().getId()))
            {
                throw new InvalidParameterXcp("connections not linked");
            }
        }
        // verify sequence
        int numConnections = localConnections.size();
        // conn starts as the first new connection, so this loop checks links inside the argument
        // only. The join to the stored chain was checked above.
        for (int i = 1; i < numConnections; i++)
        {
            Connection nextConn = (Connection) localConnections.elementAt(i);
            if (!conn.getSecondNodeRef().getId().equals(nextConn.getFirstNodeRef().getId()))
            {
                throw new InvalidParameterXcp("connections not linked");
            }
            conn = nextConn;
        }
        // Nothing is appended until all checks pass, so a rejected argument leaves the stored
        // connections untouched.
        Enumeration enumLocalConns = localConnections.elements();
        while (enumLocalConns.hasMoreElements())
        {
            _connections.addElement(enumLocalConns.nextElement());
        }
    }

    /**
     * Add a new Connection to this Proposition.
     *
     * @param newConnection new connection to be appended
     * @throws InvalidParameterXcp if a we get a connection mismatch...
     *         <code>newConnection</code> is of the type Concept as well as to add a
     *         Connection that is already in the Proposition
     */
    public void addConnectionRef(
        Connection newConnection)
        throws InvalidParameterXcp
    {
    	if (null == newConnection)
    	{
    		throw new NullPointerException("newConnection");
    	}
    	// nodes collects every node already in the chain. Only the new second node is tested
    	// against it, because the new first node must equal the last stored second node.
    	Hashtable nodes = new Hashtable();
        if (null == _connections)
        {
            _connections = new ExtVector(CONNECTIONS_VECTOR_SIZE);
            put(CONNECTIONS_KEY, _connections);
        }
        else
        {
        	if (!_connections.isEmpty())
        	{
        		Enumeration connEnum = _connections.elements();
                while (connEnum.hasMoreElements())
                {
                    Connection conn = (Connection) connEnum.nextElement();
                    Node firstExisitngNode = conn.getFirstNodeRef();
                    ObjectId firstExistingNodeId = firstExisitngNode.getId();
                    Node secondExisitingNode = conn.getSecondNodeRef();
                    ObjectId secondeExistingNodeId = secondExisitingNode.getId();
                    nodes.put(firstExistingNodeId, firstExisitngNode);
                    nodes.put(secondeExistingNodeId, secondExisitingNode);
                }
        	}
        }
        Node firstNode = newConnection.getFirstNodeRef();
        ObjectId firstNodeId = firstNode.getId();
        Node secondNode = newConnection.getSecondNodeRef();
        ObjectId secondNodeId = secondNode.getId();
        if (nodes.containsKey(secondNodeId))
        {
        	throw new InvalidParameterXcp("node already contained in Proposition");
        }
        // Same start rule as addConnectionsRef: a Concept for the first connection, otherwise a
        // match by id with the end of the last stored connection.
        if (_connections.isEmpty())
        {
        	 // verify proper first node for initial connection in proposition
        	if (!(firstNode instanceof Concept))
        	{
                throw new InvalidParameterXcp("first node not a Concept");
        	}
        }
        else
        {
            if (!((Connection) _connections.lastElement()).getSecondNodeRef().getId().equals(firstNodeId))
            {
                throw new InvalidParameterXcp("connections not linked");
            }
        }
        _connections.addElement(newConnection);
    }

    /**
     * Removes the <code>Connection</code> identified by <code>connId</code>
     * from the Proposition.
     *
     * @param connId identifier of the <code>Connection</code> to be removed
     * @throws ItemNotFoundXcp if the <code>connId</code> can not be found in the Proposition
     */
    public void removeConnection(
        ObjectId connId)
        throws ItemNotFoundXcp
    {
    	if (null == connId)
    	{
    		throw new NullPointerException("id");
    	}
        if (null == _connections)
        {
            throw new ItemNotFoundXcp();
        }
        // Removal matches by id only. The remaining connections keep their order and are not
        // rechecked for linkage.
        if (!_connections.removeElementWithId(connId))
        {
            throw new ItemNotFoundXcp();
        }
    }

    /**
     * Return a flag indicating whether the the <code>connection</code>
     * instance can be found in this Proposition.
     *
     * @param connection the connection for which to look for in the Propositon's connections
     * @return <tt>true</tt> if the <code>connection</code> is found in this Proposition,
     *         <tt>false</tt> otherwise (i.e.: the connection is not found)
     */
    public boolean containsConnection(
        Connection connection)
    {
    	if (null == connection)
    	{
    		return false;
    	}
        if (null == _connections)
        {
            return false;
        }
        // Vector.contains uses the connection's equals, unlike the id overload below.
        return _connections.contains(connection);
    }

    /**
     * Return a flag indicating whether the the <code>ObjectId</code> can be
     * found in this Proposition.
     *
     * @param id identifier that is searched
     * @return <tt>true</tt> if a <code>{@link Connection}</code> with
     *         <code>id</code> is a connection in this Proposition,
     *         <tt>false</tt> otherwise (i.e.: no connection with that object
     *         identifier is in this Proposition)
     */
    public boolean containsConnection(
        ObjectId id)
    {
    	if (null == id)
    	{
    		return false;
    	}
        if (null == _connections)
        {
            return false;
        }
        return _connections.containsElementWithId(id);
    }

    /**
     * Return a flag indicating whether the the <code>Node</code> instance can
     * be found in this Proposition.
     *
     * @param node the node for which to look for in the Propositon's nodes
     * @return <tt>true</tt> if the <code>node</code> is found in this Proposition,
     *         <tt>false</tt> otherwise (i.e.: the connection is not found)
     */
    public boolean containsNode(
        Node node)
    {
    	if (null == node)
    	{
    		return false;
    	}
        // The search uses Node.equals against the nodes in chain order. With no connections
        // getNodes returns an empty array, so the result is false.
        Node nodes[] = getNodes();
        boolean found = false;
        int i = 0;
        while ((i < nodes.length) && !found)
        {
            found = node.equals(nodes[i]);
            i++;
        }
        return found;
    }

	/**
	 * Compares a Proposition to this Proposition to determine equality.
	 * Two propositions are equal if they have the same number of connections and
	 * if those connections have equal identifiers in the same order in their vector.
	 *
	 * @param propObj proposition to compare with
	 * @return flag indicating equality
	 */
	public boolean equals(
		Object propObj)
	{
		if ((propObj != null) && (propObj instanceof Proposition))
		{
			Proposition prop = (Proposition) propObj;
			try
			{
				// check for same object
				if (propObj == this)
				{
					return true;
				}
				// check for size of the propositions
				if ((prop._connections == null) || (_connections == null) || (prop._connections.size() != _connections.size()))
				{
					return false;
				}
				boolean retVal = true;
				ObjectId thatId;
				// Connection ids are compared position by position, stopping at the first
				// mismatch. For example, A-B, B-C and B-C, A-B are unequal.
				for (int i = 0; (i < _connections.size()) && retVal; i++)
				{
					thatId = ((Connection) prop._connections.elementAt(i)).getId();
					retVal &= ((Connection) _connections.elementAt(i)).getId().equals(thatId);
				}
				return retVal;
			}
			catch (Exception xcp)
			{
				// Any exception while comparing, such as a connection whose getId returns null,
				// yields false.
				return false;
			}
		}
		// Reached only for null or non-Proposition arguments.
		return super.equals(propObj);
	}

    /**
     * Get all the Connections that make up this Proposition.
     *
     * @return list of connections
     */
    public Enumeration getConnectionRefs()
    {
        if (null == _connections)
        {
            // A shared empty enumeration is returned instead of null, so callers can always
            // iterate.
            return EmptyEnumeration.ENUMERATION;
        }
        return _connections.elements();
    }

    /**
     * Returns references to the Nodes that compose this Proposition.
     *
     * @return list of the nodes (order they appear in Proposition) in array.
     */
    public Node[] getNodes()
    {
        // For n connections this yields n + 1 nodes: the first node of the first connection, then
        // each second node. For example, A-B, B-C gives A, B, C. Later first nodes are not listed,
        // since in a linked chain they repeat the previous second node.
        Vector nodes = new Vector();
        if ((_connections != null) && (!_connections.isEmpty()))
        {
        	int index = 0;
            // first node of first connection
            nodes.add(((Connection) _connections.elementAt(index++)).getFirstNodeRef());
            // add the second refs
            for (int i = 0; i < _connections.size(); i++)
            {
                nodes.add(((Connection) _connections.elementAt(i)).getSecondNodeRef());
            }
        }
        return (Node[]) nodes.toArray(new Node[]{});
    }

    /**
     * Called after object has been re-constituted.
     *
     * @throws IncompatibleVersionXcp
     * @throws EssentialFieldMissingXcp
     * @throws VersionMismatchXcp
     */
    public void updateTransients()
        throws IncompatibleVersionXcp, EssentialFieldMissingXcp,
            VersionMismatchXcp
    {
        super.updateTransients();
        try
        {
            // A value of the wrong type under CONNECTIONS_KEY is reported as
            // IncompatibleVersionXcp rather than as a cast failure.
            _connections = (ExtVector) get(CONNECTIONS_KEY);
        }
        catch (ClassCastException xcp) // wrong type
        {
        	throw new IncompatibleVersionXcp(); // assumed version problem
        }
        // This cast has no guard, so a wrong type under CONCEPT_MAP_KEY propagates as
        // ClassCastException.
        _conceptMap = (ConceptMap) get(CONCEPT_MAP_KEY);
    }

    /**
     * Update the local hashtable with info from the transients before persisting.
     *
     */
    public void updateHashtable()
    {
    	super.updateHashtable();
        // Connections need no copying here, because the same vector instance is already stored
        // under CONCEPT_MAP_KEY's sibling CONNECTIONS_KEY. Only the concept map reference is
        // synced, and its entry is removed when the reference is null.
        if (null != _conceptMap)
        {
            put(CONCEPT_MAP_KEY, _conceptMap);
        }
        else
        {
            remove(CONCEPT_MAP_KEY);
        }
    }

    ////////////////////////////////////////////////////////////
    //                                                        
    //                  Runtime extensions                    
    //                                                        
    ////////////////////////////////////////////////////////////

    /**
     * Returns a printable representation of the instance.
     *
     * @return pretty printed items
     */
    public String prettyPrint()
    {
        // Only the id is printed, not the nodes.
        StringBuffer sb = new StringBuffer();
        sb.append("Proposition:");
        sb.append(getId().toString());
        sb.append(":");
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Compares the label of the two propositions. Case is ignored and each
     * separate node of one Proposition must match the equivilent node in the
     * same sequential order for the other proposition.
     *
     * @param o Proposition to compare agains
     * @return true if all nodes in Proposition's contain same text
     */
    public boolean textEquals(
        Object o)
    {
        if (!(o instanceof Proposition))
        {
            return false;
        }
        Proposition other = (Proposition) o;
        // Without a connections vector this instance never matches another Proposition.
        if (null == _connections)
        {
            if (null == other)
            {
                return true;
            }
            return false;
        }
        else if (null == other)
        {
            return false;
        }
        // Nodes are compared by position, with labels compared ignoring case. For example, "Bob
        // eating Steak" matches "bob EATING steak", but not the same labels in another order or
        // count.
        Node[] nodes = getNodes();
        Node[] otherNodes = other.getNodes();
        if (null == nodes)
        {
            if (null == otherNodes)
            {
                return true;
            }
            return false;
        }
        else if (null == otherNodes)
        {
            return false;
        }
        else if (nodes.length != otherNodes.length)
        {
            return false;
        }
        for (int i = 0; i < nodes.length; i++)
        {
            if (!nodes[i].getLabel().equalsIgnoreCase(otherNodes[i].getLabel()))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds string from nodes using a " " separator.
     *
     * @return the proposition as a sequence of words separated by a space (i.e.: " ")
     */
    public String toString()
    {
        return toString(" ");
    }

    /**
     * Builds string from nodes using specified separator.
     *
     * @param separator string used as separator in proposition string
     * @return the proposition as a sequence of words separated by <code>separator</code>
     */
    public String toString(
    	String separator)
    {
        StringBuffer sb = new StringBuffer();
        Connection conn;
        boolean firstPass = true;
        // The first node is written once, then a separator before each second node. n connections
        // give n + 1 words with no trailing separator, and an empty proposition gives "". A null
        // label is appended as the text null.
        for (Enumeration connEnum = getConnectionRefs(); connEnum.hasMoreElements();)
        {
            conn = (Connection) connEnum.nextElement();
            if (firstPass)
            {
                firstPass = false;
                sb.append(cleanupLabel(conn.getFirstNodeRef().getLabel()));
            }
            Node secondNode = conn.getSecondNodeRef();
            sb.append(separator);
            sb.append(cleanupLabel(secondNode.getLabel()));
        }
        return sb.toString();
    }

    ////////////////////////////////////////////////////////////
    //                                                        
    //                  Private instance methods              
    //                                                        
    ////////////////////////////////////////////////////////////

    // trims the label and collapses runs of whitespace into single spaces
    private String cleanupLabel(String inString)
    {
    	String retString = null;
    	if (null != inString)
    	{
		    // For example, "  mash \t potato " becomes "mash potato". A null label passes through
		    // as null.
		    retString = inString.trim().replaceAll("\\s+", " ");
    	}
		return retString;
    }

    /**
     * Fixed serialization id; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 4088390254693303293L;

}
