package nlk.code.owlexport;

/**
 * Both add methods ignore their argument and nothing is stored, so calling them has no effect.
 */
public class CodeOntParsedData 
{
    //Meant to maintain the meta data from the CODE ontology; the methods below do nothing yet.
    public void addOntHeaderData(Object obj)
    {
        
    }
    
    public void addCmapParsedData(Object obj)
    {
        
    }
	
    //prints the message prefixed with the class name
    private static void msg(String msg)
    {
          // Every message gets the class-name prefix.
          msgnoh("CodeOntParsedData: " + msg);
    } //end msg********************************************************************/


      private static void msgnoh(String msg)
    {
    	System.out.println(msg);
    	
    } //end msgnoh********************************************************************/
 
    
}
