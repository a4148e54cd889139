package nlk.code.oc;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.ontology.OntDocumentManager;
import com.hp.hpl.jena.ontology.OntModel;
import com.hp.hpl.jena.ontology.OntModelSpec;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;
import com.hp.hpl.jena.util.iterator.Filter;

import java.awt.FlowLayout;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nlk.code.Constants;
import nlk.code.lint.LintPellet;
import nlk.code.owlimport.OWLImportMod;

/**
 * Maintains a semantic space of ontologies to servce as the backend of the CODE GUI.
 * Has access to list information from various ontologies.
 * Provides access to reasoning functionality in the LintPellet package.
 *
*/
public  class OntologyContentsManager
{
    /** Two different sets of default preference values */
    public static String INSTANCE_CONTEXT = "InstanceContext"; 
    public static String CLASS_CONTEXT = "ClassContext";


    //class variables
    //the namespaces in your concept map
    private Set myNamespaces = new HashSet();
    //the ontology documents
    OntModel _mySemanticSpace;
    OntDocumentManager odm;
    OntModelSpec oms ;
    //if failures occur , you want this
    Map myMessagesPerNamespace = new Hashtable();
    LintPellet _lintPellet;
     private boolean _needsUpdate = true;
     
     //****************************************************************
     //This value is used as a filter.  It is updated everytime any menu, list etc is made.  It is now used by the
     //entries jtable to ensure that the the tree doesn't pick up entries from ontologies that the user has unloaded.
     public Set _currentlySelectedOntURLs;
     //****************************************************************
     
     
    String _curentMessage;
    /**
     * Adds the namespaces as owl ontologies to the semantic space
     */
    public OntologyContentsManager(Set myNamespaces)
    {
        // The caller's set is kept by reference, not copied, so later adds and removes here also
        // change the caller's set.
        this.myNamespaces = myNamespaces;
        // Imports are followed, so reading one ontology also pulls in every document it imports.
        odm = new OntDocumentManager();
        odm.setProcessImports(true);
        // The spec is kept in a field so that rebuilding the model on removal uses the same
        // document manager and import setting.
        oms = new OntModelSpec(OntModelSpec.OWL_MEM);
        oms.setDocumentManager(odm);
        _mySemanticSpace = ModelFactory.createOntologyModel(oms,null);
        //here is were we look for ontologies
        for (String namespace :(Set<String>)myNamespaces)
        {
            // Everything up to and including the first ':' is dropped before loading, and the
            // failure message is keyed by that stripped string.
            if (namespace.indexOf(':')>=0)
            {
                namespace = namespace.substring(namespace.indexOf(':')+1,namespace.length());
            }
            String message = addOntology( namespace);
            if (message!= null)
            {
               myMessagesPerNamespace.put(namespace,message);
            }
        }
        //****************************************************************
        _currentlySelectedOntURLs = myNamespaces;
        //****************************************************************
         
    }/* OntologyContentsManager *//*************************************************************************/
    
    /**
     *
     * Given namesapce uri, checks to see if it exists in the semantic space
     */
    public boolean namespaceExistsInSemanticSpace(String namespace)
    {
        if(! namespace.endsWith("#"))
        {
            namespace += '#';
        }
        // This only checks the name set; a namespace whose document failed to load still counts as
        // existing.
        if (this.myNamespaces.contains(namespace))
        {
            return true;
        }
        return false;
    } /* namespaceExistsInSemanticSpace *//*************************************************************/
    
    
    
    /**
     *
     * Adds namespace uri, if namespace already exists in semantic space, processing aborted
     */
    public String addNamespaceToSemanticSpace(String namespace)
    {
        if(! namespace.endsWith("#") )
        {
            namespace += "#";
        }
        // A duplicate is reported without reading the document again.
        if (this.myNamespaces.contains(namespace))
        {
            return "Already exists";
        }
        else
        {
            //add to the list of namesapces
             this.myNamespaces.add(namespace);
             //add to the actual jena model
            String message = addOntology(namespace);
            if (message!= null)
            {
               myMessagesPerNamespace.put(namespace,message);
            }
            
            // Null means the document was read into the model.
            return message;
        }      
    } /* addNamespaceToSemanticSpace *//**********************************************************************/
        
        
     /**
     *
     * Removes a namespace from the list of namespaces in this ontology. If it does not exist in the 
     * semantic space, it also returns a message.
     */
    public String removeNamespaceToSemanticSpace(String namespace)
    {
        if(! namespace.endsWith("#"))
        {
            namespace += '#';
        }
        
        // Removing an unknown namespace leaves both the set and the model unchanged.
        if (! this.myNamespaces.contains(namespace))
        {
            return "Does not exist";
        }
        else
        {
            //remove from the list of namespaces
             this.myNamespaces.remove(namespace);
             //rebuild the jena model from the remaining namespaces

            _mySemanticSpace = ModelFactory.createOntologyModel(oms,null);
            this._needsUpdate = true;
            //here is were we look for ontologies
            for (String namespace2 :(Set<String>)myNamespaces)
            {
                if (namespace2.indexOf(':')>=0 && !isURL(namespace2))
                {
                    namespace2 = namespace2.substring(namespace2.indexOf(':')+1,namespace2.length());
                }
                String message = addOntology( namespace2);
                if (message!= null)
                {
                   myMessagesPerNamespace.put(namespace2,message);
                }
            }
            
            // Always null once the namespace was present; reload failures for the remaining
            // namespaces go only into the messages map.
            return null;
        }      
    } /* removeNamespaceToSemanticSpace *//******************************************************************/
    
    
     /**
     * Given an list of components type and and a context, generate the correct contents
     */
    public JComponent getOntologyContents(String ontCompType, String context, Set selectedOntURLs)
    {
        return getOntologyContents(ontCompType,context,null,selectedOntURLs);
    }
    public JComponent getOntologyContents(String ontCompType, String context, String filterURI,
            Set selectedOntURLs)
    {
        JComponent retVal = null;
        OntologyContents ontComps = null;
        // Each call builds a new component and also replaces the namespace selection that the
        // iterator methods below filter by.
        ontComps = initOntologyContentComponent(ontCompType,context,filterURI,selectedOntURLs);
        
        if (ontComps == null)
        {
        	// An unknown type gives a placeholder panel instead of null, so callers can always add
        	// the result to a container.
        	System.out.println("Unknown OC Type");
        	retVal = new JPanel(new FlowLayout());
        	retVal.add(new JLabel("Unknown Ontology components type."));
        	return retVal;
        }

        retVal = ontComps.getOntologyContents();

        return retVal;
    } /* getOntologyContents *//*************************************************************************/
    
    
      /**
     * Given an list of components type and and a context, generate the correct contents for the specific 
     * selected instance.
     */
    public JComponent getPossibleOntologyContentsForInstance(String ontCompType, String context, 
            Set selectedOntURLs, String concept, Set myPreferences, HashMap namespacePrefixToDomainMap)
    {
        JComponent retVal = null;
        OntologyContents ontComps = null;
        ontComps = initOntologyContentComponent(ontCompType,context,selectedOntURLs);
        
        if (ontComps == null)
        {
        	System.out.println("Unknown OC Type");
        	retVal = new JPanel(new FlowLayout());
        	retVal.add(new JLabel("Unknown Ontology components type."));
        	return retVal;
        }

        retVal = ontComps.getPossibleOntologyContentsForInstance(concept,myPreferences,namespacePrefixToDomainMap);

        return retVal;
    } /* getPossibleOntologyContentsForInstance *//*************************************************************************/
    
     /**
     * Given an list of components type and and a context, generate the correct contents for the 
     * selected Class
     */
    public JComponent getPossibleOntologyContentsForClass(String ontCompType, String context, Set
            selectedOntURLs, String concept, Set myPreferences)
    {
        JComponent retVal = null;
        OntologyContents ontComps = null;
        ontComps = initOntologyContentComponent(ontCompType,context,selectedOntURLs);
        
        if (ontComps == null)
        {
        	System.out.println("Unknown OC Type");
        	retVal = new JPanel(new FlowLayout());
        	retVal.add(new JLabel("Unknown Ontology components type."));
        	return retVal;
        }

        retVal = ontComps.getPossibleOntologyContentsForClass(concept,myPreferences);

        return retVal;
    } /* getPossibleOntologyContentsForClass *//*************************************************************************/
    
     /**
     * Given an list of components type and and a context, generate the correct contents for the 
     * selected property.Note that this can be both objectProeprty or datatypeProperty
     */
    public JComponent getPossibleOntologyContentsForProperty(String ontCompType, String context, 
            Set selectedOntURLs, String concept, Set myPreferences, String propType,
            String domainConcept, String rangeConcept)
    {
        JComponent retVal = null;
        OntologyContents ontComps = null;
        ontComps = initOntologyContentComponent(ontCompType,context,selectedOntURLs);
        
        if (ontComps == null)
        {
        	System.out.println("Unknown OC Type");
        	retVal = new JPanel(new FlowLayout());
        	retVal.add(new JLabel("Unknown Ontology components type."));
        	return retVal;
        }

        retVal = ontComps.getPossibleOntologyContentsForProperty(concept,myPreferences,propType,
                domainConcept,rangeConcept);

        return retVal;
    } /* getPossibleOntologyContentsForProperty *//*************************************************************************/
    
      /**
     * Given an list of components type and and a context, generate the correct contents for the specific 
     * selected instance.
     */
    public JComponent getExistingOntologyInformationForInstance(String ontCompType, String context,
            Set selectedOntURLs, String concept, Set myPreferences, HashMap namespacePrefixToDomainMap)
    {
        JComponent retVal = null;
        OntologyContents ontComps = null;
        ontComps = initOntologyContentComponent(ontCompType,context,selectedOntURLs);
        
        if (ontComps == null)
        {
        	System.out.println("Unknown OC Type");
        	retVal = new JPanel(new FlowLayout());
        	retVal.add(new JLabel("Unknown Ontology components type."));
        	return retVal;
        }

        retVal = ontComps.getExistingOntologyInformationForInstance(concept,myPreferences,namespacePrefixToDomainMap);

        return retVal;
    } /* getExistingOntologyInformationForInstance *//*************************************************************************/
    
     /**
     * Given an list of components type and and a context, generate the correct contents for the 
     * selected Class
     */
    public JComponent getExistingOntologyInformationForClass(String ontCompType, String context, 
            Set selectedOntURLs, String concept, Set myPreferences)
    {
        JComponent retVal = null;
        OntologyContents ontComps = null;
        ontComps = initOntologyContentComponent(ontCompType,context,selectedOntURLs);
        
        if (ontComps == null)
        {
        	System.out.println("Unknown OC Type");
        	retVal = new JPanel(new FlowLayout());
        	retVal.add(new JLabel("Unknown Ontology components type."));
        	return retVal;
        }

        retVal = ontComps.getExistingOntologyInformationForClass(concept,myPreferences);

        return retVal;
    } /* getExistingOntologyInformationForClass *//*************************************************************************/
    
     /**
     * Given an list of components type and and a context, generate the correct contents for the 
     * selected property
     */
    public JComponent getExistingOntologyInformationForProperty(String ontCompType, String context, 
            Set selectedOntURLs, String concept, Set myPreferences, String propType,
            String domainConcept, String rangeConcept)
    {
        JComponent retVal = null;
        OntologyContents ontComps = null;
        ontComps = initOntologyContentComponent(ontCompType,context,selectedOntURLs);
        
        if (ontComps == null)
        {
        	System.out.println("Unknown OC Type");
        	retVal = new JPanel(new FlowLayout());
        	retVal.add(new JLabel("Unknown Ontology components type."));
        	return retVal;
        }

        retVal = ontComps.getExistingOntologyInformationForProperty(concept,myPreferences,propType,
                domainConcept,rangeConcept);

        return retVal;
    } /* getExistingOntologyInformationForProperty *//*************************************************************************/
    
     
    /**
     * Returns the current messages
     */
    public Map getCurrentMessages()
    {
        // This is the live map; entries are added over time and never removed here.
        return this.myMessagesPerNamespace;
    } /* getCurrentMessages *//*************************************************************************/
        
        
      /**
     * accessor method for getting out the model
     */
    public Model getOntologyContents()
    {
        return _mySemanticSpace;
    } /* getOntologyContents *//*************************************************************************/
    
      /**
     * Returns the lint pellet from the class
     */
    public LintPellet getLintPellet()
    {
        // The reasoner is rebuilt only after a successful read or a removal since the last build;
        // otherwise the same instance is returned.
        if (this._needsUpdate)
        {
            this._lintPellet = null;
            this._lintPellet = new LintPellet();
            _lintPellet.loadModel(_mySemanticSpace);
            _needsUpdate = false;
        }
        
        return this._lintPellet;
    } /* getLintPellet *//**********************************************************************/

    /**
     * This method is called from other methods so that the creation is all in one bunch. It allows for easier
     * management if/when new comps are added.  A new comps object is instantiated on every call.
     */
    private OntologyContents initOntologyContentComponent(String ontCompType, String context,
            Set selectedOntURLs)
    {
        return initOntologyContentComponent(ontCompType,context,null,selectedOntURLs);
    }
    
    private OntologyContents initOntologyContentComponent(String ontCompType, String context,
            String conceptFilterURI, Set selectedOntURLs)
    {
        OntologyContents retVal = null;

        //****************************************************************************
         _currentlySelectedOntURLs = (Set)selectedOntURLs;
        //****************************************************************************
        
        if (ontCompType.toLowerCase().equals("jmenu"))
        {
            retVal = new JMenuOntologyContents(context,this);
        }
        else if (ontCompType.toLowerCase().equals("jtree"))
        {
            // Only the tree, combo and list components receive the concept filter URI.
            retVal = new JTreeOntologyContents(context,conceptFilterURI,this);
        } 
        else if (ontCompType.toLowerCase().equals("jtable"))
        {
            retVal = new JTableOntologyContents(context,this);
        }        
        else if (ontCompType.toLowerCase().equals("jcombo"))
        {
            retVal = new JComboOntologyContents(context,conceptFilterURI,this);
        } 
        else if (ontCompType.toLowerCase().equals("jlist"))
        {
            retVal = new JListOntologyContents(context,conceptFilterURI,this);
        }
        
          return retVal;
    } /* initOntologyContentComponent *********************************************************************/
    
    private Filter _anonFilter = new Filter()
    {
        public boolean accept(Object o)  
        {
          // Anonymous resources have no URI; this filter is used with filterDrop to remove them.
          return  ((Resource)o).isAnon();
        }
    }; /*_anonFilter*********************************************************************/
       
    private Filter _currentlySelectedOntURLsFilter = new Filter()
    {
        public boolean accept(Object o)  
        {
           // The namespace is the URI up to and including the first '#'.
           String uri = ((Resource)o).getURI();
            
            //keeps only resources whose namespace (up to and including '#') is currently selected
            String onlyNamespace = "";
            
            if(uri != null)
            {
                if (uri.indexOf("#")>=0)
                {
                    onlyNamespace = uri.substring(0,uri.indexOf("#") + 1);
                }
            }
            
            // URIs without a '#' never match a '#'-terminated entry.
            boolean contained = _currentlySelectedOntURLs.contains(onlyNamespace);
            
            return  contained;
        }
    }; /*_currentlySelectedOntURLsFilter*********************************************************************/

    
    //***********************************************************************************************
    //       WRAPPER methods for the low level access to the OntologyContentsManager
    //
    //
    //**********************************************************************************************

    
    public ExtendedIterator getAllClasses()
    {
        // Jena filters are applied while iterating, so the selection in effect when the iterator
        // is consumed is what counts, not the one at this call.
        return _mySemanticSpace.listClasses().filterDrop(_anonFilter).filterKeep(_currentlySelectedOntURLsFilter);
    }/* getAllClasses()**********************************************************************/
    
    public ExtendedIterator getAllInstances()
    {
        return _mySemanticSpace.listIndividuals().filterKeep(_currentlySelectedOntURLsFilter);
    }/* getAllInstances()**********************************************************************/
    
    public ExtendedIterator getDatatypeProperties()
    {
        return _mySemanticSpace.listDatatypeProperties().filterKeep(_currentlySelectedOntURLsFilter);
    }/* getDatatypeProperties()**********************************************************************/
    
    public ExtendedIterator getObjectProperties()
    {
        return _mySemanticSpace.listObjectProperties().filterKeep(_currentlySelectedOntURLsFilter);
    }/* getObjectProperties()**********************************************************************/
    
    public ExtendedIterator getRootClasses()
    {
        // Unlike the other wrappers, this applies neither the anonymous filter nor the namespace
        // filter.
        return _mySemanticSpace.listHierarchyRootClasses();
    }/* getRootClasses()**********************************************************************/
    
    public ExtendedIterator getSubclassesOf(OntClass oc)
    {
        // Passing true lists direct subclasses only; anonymous and unselected ones are then
        // removed.
        return oc.listSubClasses(true).filterDrop(_anonFilter).filterKeep(_currentlySelectedOntURLsFilter);
    }/* getSubclassesOf()* ********************************************************************/
    
  

    /**
     *
     * Returns null if ok.  Otherwise, returns a user happy error message.
     */
    private String addOntology( String namespace)
    {
        //well known namespaces only define basic vocabulary, there is nothing to load
        for (int i = 0; i< Constants.WELL_KNOWN_NSPREFIXES.length;i++)
        {
            // The well-known prefix check runs before the trailing '#' is stripped, so the
            // namespace is compared in its stored form.
            if (Constants.WELL_KNOWN_NSPREFIXES[i][0].equals(namespace))
            {
                return "This is a namespace without corresponding content;\n it defines basic vocabulary";
            }
        }
        
        
        //strip off the final #
        if (namespace.endsWith("#"))
        {
             namespace = namespace.substring(0,namespace.length()-1);
             System.out.println("Removing ending hashmark "+namespace);
        }
        
        System.out.println("Trying " + namespace);
        String response = tryURLToOntology(namespace);
        
        //if we get a break, try owl at the end!
        if ((response!= null)&&
            (!namespace.endsWith("owl"))&&
            (!namespace.endsWith(".rdf"))&&
            (!namespace.endsWith(".rdfs")))
        {
            System.out.println("Adding .owl suffix");
            // When the retry runs, only its result is returned and the first error message is
            // lost.
            response = tryURLToOntology(namespace+".owl");
                
        }  /* if need to try and owl at the end of file *//********************************/

        return response;
    } /* addOntology *//**************************************************************************/

    private static boolean isURL(String s)
    {
        try
        {
            new URL(s);
            return true;
        }
        catch (MalformedURLException e)
        {
            return false;
        }
    }
    
       /**
     *
     * Returns null if ok.  Otherwise, returns a user happy error message.
     */
    private String tryURLToOntology( String namespace)
    {
       
        String message = null;
        try
        {
            //make a URL out of the namespace
            URL url = new URL(namespace);
            //test the network connection
            URLConnection connection = url.openConnection();
            //determine the ontology language to parse
            String determinedFormat = OWLImportMod.determineOntologyFormat(namespace);
                    //now we read the "ontology" (really the document at the namespace URL)
            _mySemanticSpace.read(namespace,determinedFormat);     
                    
            // Set only when read() returns normally, so the next getLintPellet call reloads the
            // reasoner.
            this._needsUpdate = true;
        }
        
        catch (FileNotFoundException e)
        {
            message =  "Could not find file and specified URL.\n"+ namespace;
        }
        catch (MalformedURLException e)
        {
            //failed because the thing is not really a valid URL
            message =  "This namespace has an incorrect url";
        }
        catch (SocketTimeoutException e)
        {
            //if the internet is down or there's unreachable, this exception is thrown
            message =  "The Socket timed out trying to connect to "  + namespace;
        }
        catch (IOException e)
        {
            //any other failure while opening the connection
            message =  "This is a namespace does not correspond to the active content on the server;\n got error when trying to open connection.";
        }
        catch(Throwable t)
        {
                // Catches runtime and parse exceptions from Jena as well as Errors, so a bad
                // document never escapes as an exception.
                message = "error loading ontology";
        }
        System.out.println("Trying " + namespace + " returning "+message);
        
        return message;
        
        
    } /* tryURLToOntology *//*************************************************************************/
    

   
   
    
} /* class OntologyContentsManager *//*******************************************************************/
