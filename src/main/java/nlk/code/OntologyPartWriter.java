/*
 * Supplies an extra part for a concept map flagged as an ontology. It writes the map as
 * RDF/XML-ABBREV into "<resource name>.owl" in the working directory and returns a one-entry
 * Vector that describes that file as an "owl" part. Objects that are not concept maps, maps that
 * are not flagged, and any failure while writing all give null.
 */
package nlk.code;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.ObjectId;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.code.owlexport.CodeCmapParser;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;

public class OntologyPartWriter implements PartWriter{

	public Vector getData(Object obj, Hashtable params) {
		if (!(obj instanceof ConceptMap)) return null;
		
		//First check whether this cmap is ontology
		ConceptMap cmap = (ConceptMap)obj;
		String isOntology = (String) cmap.get("IS_ONTOLOGY_CMAP");
		String splitIfImport = (String) cmap.get("Ontology is split on import or one file");

		//read the rid of the hidden cmap containing the ontology
	
		ObjectId resRef = (ObjectId) cmap.get("The RID of the hidden cmap containing the owlfile part");
		
		
		if (isOntology != null && isOntology.equalsIgnoreCase("true")){
			String fileName = CMapSettings.getCMapSettings()
			.getWorkingDirectory()
			+ File.separator
			+ cmap.getResourceInfoRef().getResourceName() + ".owl";  
			try {
				File f = new File(fileName);
				// The file is deleted when the JVM exits, so the part only points to a temporary
				// file.
				f.deleteOnExit();
				FileOutputStream out = new FileOutputStream(f);
				try {
					// Output goes through out, which the finally block closes even if the parser
					// throws.
					CodeCmapParser parser = new CodeCmapParser(new CMapComponent((GraphicalConceptMap) cmap.getSelectedGraphicalRepRef()), out, "RDF/XML-ABBREV", false);
				} finally {
					out.close();
				}
				//send only a reference to the obtained file
				PartWriterData partData= new PartWriterData("owl", "text/plain", fileName);
				Vector v= new Vector();
				v.add(partData);
				return v;
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		else
			return null;
		return null;
		

	}
	

}
