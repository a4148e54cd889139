package nlk.code.owlexport;

import com.hp.hpl.jena.rdf.model.RDFNode;

import core.util.I18N;

import edu.cyverix.ds.graph.Vertex;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ExtVector;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.code.Constants;
import nlk.code.owlimport.NameSpaceTable;
import nlk.util.GeneralUtils;

/**
 * Class for keeping track of information about ontologies while parsing.
 **/
public class ParsedNode
{

    //////////////////////////////////////////
    //
    // vars
    //
    //////////////////////////////////////////

    Node _n;
    String _label;
    String _uri;
    private Vector _type;
    String _more;
    boolean _isAnon;
    
    //
    // non-saved, non-set fields
    //
    Vertex _v;

    //Jena object
    RDFNode myRDFNode;

    /** The label of the concept that Edit/All Different adds. */
    static final String ALL_DIFFERENT = new I18N("nlk.code.encodings.TemplateMod").getString("AllDifferent");


    ////////////////////////////////////
    //
    // constructors
    //
    ////////////////////////////////////

    protected ParsedNode(){} 

    /**
   Constructs a new Node storage instance out of
   the given Node.

   @param   n        The Node instance to parse.
   @param   nsTable  Table used to resolve namespace prefixes.
    */
    public ParsedNode( Node n, NameSpaceTable nsTable)
    {
        // Every field is reset before the checks, so a node that throws never keeps state from an
        // earlier parse.
        _label = null;
        _uri = null;
        _type = new Vector();
        _more = null;
        _isAnon = false;

        if( null == n ){
            throw new NullPointerException( "null node parameter" );
        }
        _n = n;
      
        // The label is trimmed, so a label of only whitespace becomes "" and is rejected below.
        _label = _n.getLabel().trim();

        if( null == _label ){
            throw new NullPointerException( "Null label in node" );
        }

        if( "".equals(_label) ){
            throw new IllegalArgumentException("Empty label in node");
        }

        // A label of exactly "????" is rejected as undefined.
        if( "????".equals(_label) ){      
            throw new IllegalArgumentException("Undefined node");
        }

      // --------------------------
      // special case of shortcut for predicate without own statements
      // --------------------------
      String lbl=_label.toLowerCase(),
	  lblAux
	  = lbl.substring(0);        
      // A linking phrase whose whole label matches a simple property, case ignored, returns at
      // once. It gets the type "simplepredicate", and _uri and _more stay null.
      if ( _n instanceof LinkingPhrase &&
	   isSimpleProperty( lblAux ) ) {
	  addType("simplePredicate");
	  return;
      }
      // --------------------------
      // also special case for properties having a simple description
      // associated (specified so far, only "is defined as to have some type").
      // --------------------------
      if ( _n instanceof LinkingPhrase &&
	   lbl.startsWith("is defined as") ) {
	  // A linking phrase starting "is defined as", case ignored, also skips multi-line parsing and
	  // URI resolution.
	  addType("is defined as");
	  return;
      }     

        //run through lines.
        int max = -1;
        String remainder = null;
        // Each line of the label is a token. StringTokenizer never returns empty tokens, so the
        // charAt(0) calls below are in range.
        StringTokenizer loop = new StringTokenizer( _label, "\n\r" );
        if ( (max = loop.countTokens()) == 0 )
        {
            throw new IllegalArgumentException
                ( "Can't parse node label: " + _label );
        }
        String line = loop.nextToken().trim();
      
        // --------------------------
        // check if anonymous (cannot be a LinkingPhrase)
        // --------------------------
        String localLine = line.toLowerCase();
        // A first line starting with "thing", case ignored, marks an anonymous node. Its label is
        // that line only, and later lines are never read, so _more stays null.
        if( localLine.startsWith( "Things\nwhich".toLowerCase() )
            ||
            localLine.startsWith( "Thing".toLowerCase() )
        )
        {
            _isAnon = true;
            _label = line;
            // An anonymous class keeps the type it was imported with, so that its definition
            // (a union, an intersection, a restriction) is exported again.
            ExtVector nodeType = getConceptType( _n );
            if ( nodeType != null ) {
                setType( nodeType.getVector() );
            }
        }
        else
        {
            _label =  line;
            while( loop.hasMoreTokens() )
            {
                String aux = loop.nextToken();
                // A line wrapped in parentheses, not trimmed first, ends the label and is kept as
                // a type tag.
                if( aux.charAt(0) == '(' && aux.charAt( aux.length()-1 ) == ')'
                )
                {
                    remainder = aux;
                    break;
                }
                else
                {
                    // try to detect restrictions defined as text
                    boolean endOfLabel = false;
                    // A line containing any restriction keyword also ends the label and becomes
                    // the remainder.
                    for( int i = 0; i < Constants.NONCARDRESTR_ON_PROPERTIES.length && !endOfLabel; i++ )
                    {
                        String nCP = Constants.NONCARDRESTR_ON_PROPERTIES[i];
                        endOfLabel = aux.indexOf( nCP ) >= 0;
                    }
                    for( int i = 0; i < Constants.CARDRESTR_ON_PROPERTIES.length && !endOfLabel; i++ )
                    {
                        String cP = Constants.CARDRESTR_ON_PROPERTIES[i];
                        endOfLabel = aux.indexOf( cP ) >= 0;
                    }
                    if( endOfLabel )
                    {
                        remainder = aux;
                        break;
                    }
                    else
                    {
                        // Other lines continue the label, joined by one space. For example,
                        // "Big\nDog" becomes "Big Dog", which fixNameSpace later turns into
                        // "Big%20Dog".
                        _label += " " + aux;
                    }
                 
                }
            }
           

            // --------------------------
            // get main node type
            // --------------------------
            ExtVector nodeType = getConceptType( _n );
            // A node_type of an unexpected class yields null, and the types stay empty.
            if ( nodeType != null ) {
                setType( nodeType.getVector() );
            }
            // The concept that Edit/All Different adds (TemplateMod.handleDifferent) has no
            // node_type: its label, the one the menu item shows, names it.
            if ( _type.isEmpty() && _n instanceof Concept && ALL_DIFFERENT.equals( _label ) ) {
                addType( "AllDifferentClass" );
            }
          

            // With no type, the label must resolve to a valid URI. If it does not, the node is
            // rejected with IllegalArgumentException.
            if ( _type.isEmpty() )
            {
                _uri = fixNameSpace( _label, nsTable );
      
                try
                {
                    new URI( _uri );
                    _label =  _uri;
                }
                catch ( Exception eURI )
                {
                    throw new IllegalArgumentException
                        ( "Couldn't parse URI from " + _uri );
                }
            }
            else if ( containsType("literal") 
                      || typeStartsWith("xsd:") != null
            )
            {
                //we have literal types or restrictions
            }
            else
            {
                //assume everything else is a resource
                _uri = fixNameSpace( _label, nsTable);
                try
                {
                    new URI( _uri );
                    _label = _uri;
                }
                catch ( Exception eURI )
                {
                    throw new IllegalArgumentException
                        ( "Couldn't parse URI from " + _uri );
                }
            }
        }                      

        // --------------------------
        // add any extra info (type might be not well inferred)
        // --------------------------
        if ( remainder != null ) {
            // A remainder that came from restriction text, not parentheses, leaves typeTag null.
            String typeTag = null;
            //zero should be a '('
            if( remainder.charAt(0) == '(' 
                && remainder.charAt( remainder.length()-1) == ')'
            ){
                //remove the () and trim to get type
                typeTag = remainder.substring( 1, remainder.length()-1 ).trim();
            }
            //keep a reference to the more information			
            _more = remainder;
            //keep adding lines to more info if there are any
            while ( loop.hasMoreTokens() ) {
                String add = loop.nextToken().trim();
                _more += 
                    ( "".equals(_more) ? "" : "\n" )
                    + add;
            }

            // A linking phrase with extra lines and no type is marked "restroponarg", lowercased
            // by addType.
            if ( _n instanceof LinkingPhrase )
            {			
                if ( _more == null )
                {
                    msg("Type = " + _type + ", for a property ");
                    //no additional information so the node must not be a restriction
                    if( _type.isEmpty() ) {
                        addType( "Property" );
                    }
                }
                else
                {
                    //some additional information so it must be a restriction on a property
                    if ( _type.isEmpty() ) {
                        addType("restrOnPropArg");
                    }
                }

            
            }

            // The parenthesised tag is appended when it is missing. Types that are already present
            // are kept, not removed.
            if( typeTag != null && (_type.isEmpty() || !containsType(typeTag)) )
            {
                msgnoh( "Warning: inferred typetag (" + typeTag + ")" + 
                        " different from specified one (" + _type + ")" );
                msgnoh( "   on node:  " + _label );
          
                msg( "Replacing type " + _type + " with inferred type " + typeTag );
                addType( typeTag );
            }
        }

        // Any node still untyped here, including anonymous ones, defaults to "individual".
        if ( _type.isEmpty() )
        {
            //if no type as yet, assume individual 
            addType("Individual");
        }

    }//constructor    

    // ============
    // concepts
    // ============

    /* Finds the type of a given Node from its "node_type" field.
    */
    public ExtVector getConceptType( Node n ) {
      
        Object type = null;
        // No node_type gives an empty vector. A String is wrapped in a new vector. An ExtVector is
        // returned as the very object stored on the node. Any other class gives null.
        if ( (type = n.get("node_type")) == null ) {
            return new ExtVector();
        } else if ( type instanceof String ) {
            ExtVector v = new ExtVector();
            v.addElement( type );
            return v;
        } else if ( type instanceof ExtVector ) {
            return (ExtVector) type;
        } else {
            return null;
        }
    }

   
    // ============
    // types
    // ============

    public Vector getType() {
        return _type;
    }

    public void setType( Vector type )
    {
        this._type = type;
    }

    /**
     * returns type that starts with given string (case ignored)
     */
    public String typeStartsWith( String s ) {
        // Returns the first match in insertion order, with its stored case.
        s = s.toLowerCase();
        String t = null;
        for( int i = 0; i < _type.size(); i++ ) {
            t = (String) _type.elementAt( i );
            if( t.toLowerCase().startsWith( s )
      	) {
                return t;
            }
        }
        return null;
    }

    /**
     * returns type if it ends with given string (case ignored)
     */
    public String typeEndsWith( String s ) {
        s = s.toLowerCase();
        String t = null;
        for( int i = 0; i < _type.size(); i++ ) {
            t = (String) _type.elementAt( i );
            if( t.toLowerCase().endsWith( s.toLowerCase() )
      	) {
                return t;
            }
        }
        return null;
    }

    /**
     * returns true if type contains given string
     */
    public boolean containsType( String s ) {
        for( int i = 0; i < _type.size(); i++ ) {
            // Types added through addType are already lowercase; setType may bring in mixed case,
            // so the comparison ignores case.
            if( ((String) _type.elementAt( i )).toLowerCase().equalsIgnoreCase( s )
      	) {
                return true;
            }
        }
        return false;
    }

    public void addType( String s ) {
        if( _type == null )
        {
            _type = new Vector();
        }
        if( s != null ) {
            // Types are stored lowercased and trimmed; a null type is ignored.
            s = s.toLowerCase().trim();
            _type.add( s );
        }    
    }

    public void remType( String t ) {
        // Loops until neither the exact form nor the lowercase form remains, which removes
        // duplicates.
        while( _type.remove( t ) || _type.remove( t.toLowerCase() ) 
      );//remove all occurrences
    }

    public boolean hasMoreTypes()
  {
    return !_type.isEmpty();
  }

    // ============
    // literal types 
    // ============

    public String containsSimpleProperty()
    {
        if( _type.isEmpty() )
        {
            return null;
        }
    
        String aux = null;
        for( int i = 0; i < _type.size(); i++ ) {
            aux = (String) _type.elementAt( i );
            if ( isSimpleProperty(aux) ) {
                return aux;
            }
        }
        return null;
    }    
    private boolean isSimpleProperty(String type)
    {
        for( int i = 0; i < Constants.SIMPLE_PROPERTIES.length; i++ ) {
	  if( Constants.SIMPLE_PROPERTIES[i].equalsIgnoreCase( type )
      ) {
	    return true;
	  }
        }
        return false;
    }

    public String containsLiteralType()
    {
        if( _type.isEmpty() )
        {
            return null;
        }
        if( containsType( "literal" ) )
        {
            return "literal";
        }
        String aux = null;
        for( int i = 0; i < _type.size(); i++ ) {
            aux = isLiteralType( (String) _type.elementAt( i ) );
            if ( aux != null ) {
                return aux;
            }
        }
        return null;
    }    
    private String isLiteralType(String type)
    {
        for( int i = 0; i < Constants.LITERAL_TYPES.length; i++ ) {
            if( Constants.LITERAL_TYPES[i].equalsIgnoreCase( type )
        ) {
                return type;
            }
        }
        return null;
    }

    public String containsSymbolPropertyType()
    {
        if( _type.isEmpty() )
        {
            return null;
        }
    
        String aux = null;
        for( int i = 0; i < _type.size(); i++ ) {
            aux = isSymbolPropertyType( (String) _type.elementAt( i ) );
            if ( aux != null ) {
                return aux;
            }
        }
        return null;
    }

    public String isSymbolPropertyType(String aux)
    {
        if(aux == null){
            return null;
        }
        aux=aux.trim();
        // Recognizes the four symbol properties after trimming. The trimmed string is returned;
        // null and anything else give null.
        if( ">>=".equalsIgnoreCase( aux ) )
        {
            return aux;
        }
        else  if( "=<<".equalsIgnoreCase( aux ) )
        {
            return aux;
        }
        else  if( "=>=>".equalsIgnoreCase( aux ) )
        {
            return aux;
        }
        else  if( "<=>".equalsIgnoreCase( aux ) )
        {
            return aux;
        }
        else return null;
    }     

 
    
    // ============
    // uris
    // ============

    // Resolves the prefix of the given ID through the namespace table,
    // registering a local default namespace for unknown prefixes.
    public static String fixNameSpace( String ID, NameSpaceTable tbl )
  {
    if ( ID == null || ID.equals( "" ) ) {
      return ID;
    }
    // Spaces become %20 before any checks. For example, "a b" becomes "a%20b".
    String fixed = ID.replace( " ", "%20" ); 

    String prefix = "";
    // A colon at index 0 gives no prefix, the same as having no colon at all.
    if( fixed.indexOf( ":" ) > 0 ) {
      prefix = fixed.substring( 0, fixed.indexOf( ":" ) );
    }    
    // http and urn identifiers are returned as given, apart from the space encoding.
    if ( prefix.equalsIgnoreCase( "http" ) || prefix.equalsIgnoreCase( "urn" ) ) {
      return fixed;
      
    } else {
      String ns = null;      
      ns = tbl.getMapping( prefix );
      if ( ns == null ) {
	ns = "http://localhost/" + prefix + "#";
	try {
	  new URI(ns);
	  tbl.addMapping( prefix, ns );  
	} catch ( URISyntaxException e ) {
	  // This fallback namespace is not registered in the table.
	  ns = "http://localhost/default#";
	}       
      }
      // With no colon, indexOf gives -1, so the whole string is appended to the namespace.
      return ns + fixed.substring( fixed.indexOf( ":" ) + 1, fixed.length() );
    }
  }

    ////
    //
    // helpers
    //
    ////    

    public String toString(){
        return GeneralUtils.normalizeString( _label, false )
            + " (" + _type + ")"
            + ( _isAnon ? " Anon" : "")
            + ( _more == null ? "" : " " + GeneralUtils.normalizeString( _more, false ));
    }


    private static void  msg( String s ) {
        msgnoh( "ParsedNode: " + s );
    }

    private static void  msgnoh( String s ) {      
        System.out.println(s);
    }

   

}//class
