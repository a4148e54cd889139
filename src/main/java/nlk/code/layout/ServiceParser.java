/*
 * Reads the layout options XML into a CmapService using Commons Digester rules. The root element
 * becomes a CmapService, each menu child a Menu passed to addMenu, and each option child an Option
 * passed to addOption, with its nested value elements added through addValue. Element attributes
 * are copied onto matching bean properties.
 */
package nlk.code.layout;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public class ServiceParser {

	private void addRules(Digester digester) {
		// Validation is off, so the document is not checked against a DTD or schema.
		digester.setValidating(false);
		digester.addObjectCreate("cmapservice", CmapService.class);
		digester.addSetProperties("cmapservice");
	
		digester.addObjectCreate("cmapservice/menu", Menu.class);
		digester.addSetProperties("cmapservice/menu");
		digester.addSetNext("cmapservice/menu", "addMenu");

		digester.addObjectCreate("cmapservice/option", Option.class);
		digester.addSetProperties("cmapservice/option");
		digester.addObjectCreate("cmapservice/option/value", Value.class);
		digester.addSetProperties("cmapservice/option/value");
		// Each value is attached when its end tag is reached, while its enclosing Option is still
		// on the stack.
		digester.addSetNext("cmapservice/option/value", "addValue");
		digester.addSetNext("cmapservice/option", "addOption");
		
	}	
			
	/** Read from the given file name or URI. */
	public CmapService parse(String filename) throws IOException, SAXException {
		CmapService service = null;
		Digester digester = new Digester();
		addRules(digester);
		
		// Digester returns the object made for the root element, here the CmapService.
		service = (CmapService)digester.parse(filename);

		System.out.println("Done.");

		return service;

	}

	/** Read from stream, which could be a JAR reference */
	public CmapService parse(java.io.InputStream is) throws IOException, SAXException {
		CmapService service = null;
		Digester digester = new Digester();
		addRules(digester);
		
		service = (CmapService)digester.parse(is);

		System.out.println("Done.");

		return service;
	}

	public static void main(String[] args) {
		ServiceParser mmp = new ServiceParser();
		try {
		mmp.parse("LayoutOptions.xml");
		} catch (Exception e) {
		}
		System.out.println("Done.");
	}	

}
