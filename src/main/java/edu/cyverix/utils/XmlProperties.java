package edu.cyverix.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import us.quadenia.util.Base64Transcoders;

/**
 *
 * Implements a Properties-like class in XML format. Use get() to
 * retrieve a key value, and put() to store a new key/value pair.
 *
 * Once changes have been made, the (modified) file gets persisted.
 *
 * Note: the get() operation is much faster than put()
 *
 **/

public class XmlProperties {
    //
    // DOM document and file handle
    //
	protected Document _doc = null;
	private File _file = null;
	private File _tempFile = null;
	
	//
	// Utility classes
	//
	private Base64Transcoders _base64;

	//
	// XML document tags
	//
    protected static final String PROPERTY_TAG       = "property";
    protected static final String NAME_PROPERTY_ATTR = "name";
    protected static final String STRING_VALUE_TAG   = "string";
    protected static final String OBJECT_VALUE_TAG   = "object";    

	//
	// Error checking
	//
	private String _className = "XmlProperties";
    private boolean _debug = false;



    //
    // Constructors
    //

    /**
     * Initializes the repository but does NOT save modifications to
     * a file.
     */
    public XmlProperties() {
		//
		// Initialize attributes
		//
		_base64   = new Base64Transcoders();
		try {
			// If this fails, the exception is only printed and _doc stays null, so later calls
			// throw NullPointerException.
			_doc = createEmptyDocument();
		} catch(Exception e) {
			e.printStackTrace();
        }
    }


    /**
     * Wrapper method, with a "makeTempFile" parameter (TRUE by default).
     * @param fileName
     * @throws XmlPropertiesException
     */
    public XmlProperties(String fileName) throws XmlPropertiesException {
        this(fileName, true);
    }

    /**
     * Initializes repository from a file.
     * @param fileName  File where repository is to be saved.
     * @param makeTempFile  Create a temporary file for writing
     * @throws NullPointerException
     * @throws XmlPropertiesException  Could not load repository from filename
     */
	public XmlProperties(String fileName, boolean makeTempFile)
		throws XmlPropertiesException
	{
		if (fileName == null) {
			throw new NullPointerException("fileName");
		} else {
			_file = new File(fileName);
			// The document is written to this sibling file and then renamed over the real file, so
			// a failed write leaves the existing file intact.
			_tempFile = makeTempFile ? new File(fileName + "~") : null;
		}

		//
		// Initialize attributes
		//
		_base64   = new Base64Transcoders();

		//
		// Load document from file only if it exists...
		//
		if (_file.exists()) {
			// A parse failure leaves _doc null, so the block below replaces the file's contents
			// with an empty repository.
			try {
				_doc =
					DocumentBuilderFactory.newInstance().
					newDocumentBuilder().parse(_file);
				// The indenting of persistChange leaves whitespace text between the root's and
				// the properties' children, which an indenting transformer keeps and indents again.
				NodeList indents = (NodeList) XPathFactory.newInstance().newXPath().evaluate(
					"/*/text()[normalize-space()=''] | /*/*/text()[normalize-space()='']", _doc,
					XPathConstants.NODESET);
				for (int i = 0; i < indents.getLength(); i++)
					indents.item(i).getParentNode().removeChild(indents.item(i));
			} catch(Exception e) {
				e.printStackTrace();
				System.out.println(
					"Error parsing existing file '" + fileName + "'. " +
					"It will be re-created.");
			}
		} else {
			System.out.println(
				"File '" + fileName + "' does not exist. " +
				"It will be created.");
        }

        //
        // Create a new blank document if the specified document could
        // not be loaded.
        //
        if (_doc == null) {
            // Writing at once makes the file exist after construction. A write failure propagates
            // out of the constructor as XmlPropertiesException.
            _doc = createEmptyDocument();
            persistChange();
        }
	}


	/**
	 * Retrieve a value with the given key.
	 * @param key  The key to lookup the value.
	 * @return NULL if the key is not found.
	 * @throws NullPointerException
	 */
	public synchronized Object get(Object key) {
		if (key == null)  throw new NullPointerException("key");
		// Keys are matched by their toString() text, so two distinct keys with equal text share
		// one property.
		Element property = resolveProperty(key.toString(), false);
        if (property != null && property.hasChildNodes()) {
            return getObjectFromProperty(property);
        } else {
			if (_debug)
				System.out.println(_className+".get(): The key " +
								   key + " doesn't exist.");
			return null;
		}
    }

    /**
     * Add or replace a key/value pair.
     * @param key   Key to be modified.
     * @param value New value for the key.
     * @return  Previous value.
     */
	public synchronized Object put(Object key, Serializable value) 
	throws XmlPropertiesException
	{
		if (key == null)   throw new NullPointerException("key");
		if (value == null) throw new NullPointerException("value");

		//
		// Retrieve/create property node and create its new value subnode
		//
		Element newValue = createPropertyValue(value);
		if (OBJECT_VALUE_TAG.equals(newValue.getNodeName()) &&
			"".equals(newValue.getTextContent()))
		{
			throw new XmlPropertiesException("could not serialize value for key: " + key, null);
		}
		Element property = resolveProperty(key.toString(), true);
		if (property != null) {
			//
			// Replace the value of a pre-existing property
			//
			if (property.hasChildNodes()) {
				// Skip non-element children, such as the whitespace text nodes that
				// persistChange's indented output leaves in a reloaded file. The first element
				// child is taken as the value.
				Node firstChild = property.getFirstChild();
				while (firstChild != null &&
					   firstChild.getNodeType() != Node.ELEMENT_NODE)
				{
					firstChild = firstChild.getNextSibling();
				}
				if (firstChild != null) {
					Element valueElement = (Element)firstChild;
					Object oldValue = getObjectFromPropertyValue(valueElement);

					// The file is rewritten only when the stored value could not be read or
					// differs by equals(). Putting an equal value leaves the file untouched but
					// still returns the old value.
					if (oldValue == null ||
						(oldValue != null && !oldValue.equals(value)))
					{
						property.replaceChild(newValue, valueElement);
						persistChange();
					}
					if (oldValue == null) {
						System.out.println(_className+".put(): " +
										   "Could not retrieve old value " +
										   "for key: " + key);
					}
					return oldValue;
				}
			}

			//
			// Append a new value node to an empty property
			//
			property.appendChild(newValue);
			persistChange();
		} else {
			System.out.println(_className+".put(): " +
							   "Could not create new property for key: " + key);
		}
		return null;
	}

	public synchronized Object remove(Object key)
		throws XmlPropertiesException
	{
		Object result = null;
		if (key == null) throw new NullPointerException("key");
		Element property = resolveProperty(key.toString(), false);
		if (property != null) {
			// The property is detached before its value is read. The detached node keeps its
			// children, so the value is still readable. The removal is written to the file
			// whether or not that value could be read.
			property.getParentNode().removeChild(property);
			Object oldValue = getObjectFromProperty(property);
			if (oldValue != null) {
				result = oldValue;
			}
			persistChange();
		}
		return result;
	}

	public synchronized Enumeration keys() {
		Vector names = new Vector();
		Element documentElement = _doc.getDocumentElement();
		NodeList properties =
			documentElement.getElementsByTagName(PROPERTY_TAG);
		if (properties.getLength() > 0) {
			int i = 0, n = properties.getLength();
			while (i < n) {
				Element property = (Element)properties.item(i++);
				String name;
				// DOM getAttribute does not return null for a missing attribute, so this test
				// never filters out a property element that lacks a name.
				if ((name=property.getAttribute(NAME_PROPERTY_ATTR)) != null) {
					names.add(name);
				}
			}
		}
		return names.elements();
	}


	public synchronized Enumeration elements() {
		Vector values = new Vector();
		Element documentElement = _doc.getDocumentElement();
		NodeList properties =
			documentElement.getElementsByTagName(PROPERTY_TAG);
		if (properties.getLength() > 0) {
			int i = 0, n = properties.getLength();
			while (i < n) {
				Element property = (Element)properties.item(i++);
				if (property.getAttribute(NAME_PROPERTY_ATTR) != null) {
					// Properties whose value is missing or cannot be deserialized are skipped.
					// This enumeration can therefore be shorter than keys(), and its positions
					// need not line up with it.
					Object value = getObjectFromProperty(property);
					if (value != null) values.add(value);
				}
			}
		}
		return values.elements();
	}




	//
	// Utility methods
	//

	protected Element createPropertyValue(Serializable value) {
		String b64Value = null;
		Element valueElement   = null;
		Node elementFirstChild = null;

		//
		// Build up the value node based on the object's type
		//
		if (value instanceof String) {
			valueElement      = _doc.createElement(STRING_VALUE_TAG);
			elementFirstChild = _doc.createTextNode(value.toString());
		} else {
			valueElement = _doc.createElement(OBJECT_VALUE_TAG);
			try {
				// Every non-String value, including wrappers such as Integer, is stored as Base64
				// serialized-object text. Only String values stay readable in the file.
				b64Value = _base64.convertObjectToB64String(value);
			} catch (Exception ex) {
				System.out.println(_className+".createPropertyValue(): "+
								   "Could not convert Object to B64String: " +
								   ex.getMessage());
				ex.printStackTrace();
				b64Value = null;
			}
			elementFirstChild = b64Value == null
				? _doc.createTextNode("")
				: _doc.createTextNode(b64Value);
		}


		//
		// Append a text child to the value node and return that node
		//
		valueElement.appendChild(elementFirstChild);
        return valueElement;
    }


	protected Object getObjectFromProperty(Element property) {
		if (property.hasChildNodes()) {
			Node firstChild = property.getFirstChild();
			while (firstChild != null &&
				   firstChild.getNodeType() != Node.ELEMENT_NODE)
			{
				firstChild = firstChild.getNextSibling();
			}
			if (firstChild != null) {
				return getObjectFromPropertyValue((Element)firstChild);
			}
		}
		return null;
	}

	protected Object getObjectFromPropertyValue(Element valueElement) {
		Serializable result = null;
		// Any value element not named "string" is treated as Base64 object data.
		if (valueElement.getNodeName().equals(STRING_VALUE_TAG)) {

			//
			// We always have a String.
			//
			result = new String();
			// An empty string is written as an element without a text child, so the empty default
			// above covers that case.
			if (valueElement.hasChildNodes()) {
				result = valueElement.getFirstChild().getNodeValue();
			}
		} else {

			//
			// Generate object from base64 string
			//
			if (valueElement.hasChildNodes()) {
				Node textNode = valueElement.getFirstChild();
				try {
					result =
						_base64.convertB64StringToObject(textNode.getNodeValue());
				} catch(Exception ex) {
					System.out.println(_className+".getObjectFromPropertyValue(): "+
									   "Could not convert B64String to Object: " +
									   ex.getMessage());
					ex.printStackTrace();
					result = null;
				}
			}
		}
		return result;
	}

	protected synchronized Element resolveProperty(String name, boolean create) {
		Element documentElement = _doc.getDocumentElement();

		//
		// Go through the list of properties, in reverse order
		//
		NodeList properties =
			documentElement.getElementsByTagName(PROPERTY_TAG);
		// Searching from the end means that when a file holds duplicates, the last property with a
		// matching name wins. getElementsByTagName also finds property elements nested at any
		// depth, not only direct children of the root.
		int i = properties.getLength() - 1;
		Element property = null;
		while (i >= 0 && property == null) {
			Element pel = (Element)properties.item(i--);
			String   propertyName = pel.getAttribute(NAME_PROPERTY_ATTR);
			if (propertyName != null && propertyName.equals(name)) {
				property = pel;
			}
        }

        //
        // Create a new property
        //
		if (property == null && create) {
            //
            // Make a 'property' tag element
            //
			property = _doc.createElement(PROPERTY_TAG);
			Attr pnameAttr = _doc.createAttribute(NAME_PROPERTY_ATTR);
			pnameAttr.setValue(name);
			property.getAttributes().setNamedItem(pnameAttr);
			documentElement.appendChild(property);
		}
		return property;
    }


    /**
     * Create (or replace) the file name associated with
     * this XmlProperties repository for persistance by
     * applying the modifications made to the repository.
     *
     * @throws XmlPropertiesException  Could not create file
     */
    protected void persistChange()
			throws XmlPropertiesException
    {
		// The no-argument constructor leaves _file null, so that repository lives only in memory.
		if (_file == null) {
			//
			// Don't try to create (or replace) a file if we were
			// created without one
			//
			return;
		} else {
			//
			// Use our temporary file (if set) for persistance
			//
			File persistanceFile = _tempFile != null ? _tempFile : _file;			
			try {
				Transformer transformer =
					TransformerFactory.newInstance().newTransformer();

				//
				// Tell the transformer to indent our new document
				//
				transformer.setOutputProperty(
					"{http://xml.apache.org/xslt}indent-amount", "4");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");

				transformer.transform(new DOMSource(_doc),
									  new StreamResult(persistanceFile));

				//
				// Replace contents of actual file applying the temporary
				// changes (if we're using a temporary file)
				//
				if (_tempFile != null && !_tempFile.renameTo(_file)) {
					throw new IOException("File.renameTo() failed (changes were not saved)");
				}
			} catch(Throwable t) {
				if (_debug) t.printStackTrace();
				// Any failure, errors included, is wrapped so that callers see a single exception
				// type.
				throw new XmlPropertiesException("could not save changes to file "+
												 _file.getAbsolutePath(), t);
			} finally {
				// After a successful rename the temporary file no longer exists and this does
				// nothing. After a failure it removes the partial output.
				if (_tempFile != null) {
					_tempFile.delete();
				}
			}
		}
    }


	//
	// Private methods
	//

	/**
	 * Create an empty DOM document
	 * @return  Empty DOM document
	 * @throws XmlPropertiesException  Could not create document
	 */
	private Document createEmptyDocument()
		throws XmlPropertiesException
	{
		try {
			return DocumentBuilderFactory.newInstance().
				newDocumentBuilder().
				parse(new ByteArrayInputStream("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xml-properties/>".getBytes()));
		} catch(Exception ex) {
			throw new XmlPropertiesException("cannot create empty document", ex);
		}
	}


    //
    // Testing
    //

	public static void main(String args[]) throws Exception {
		if (args.length != 1) {
			System.out.println("Usage: XmlProperties filename");
			System.exit(1);
		}
		String fileName = args[0];
		XmlProperties pr = new XmlProperties(fileName);
		pr.put("myKey", new Integer(1000));
		Object oldValue = pr.get("myKey");

		System.out.println("The value is: " + oldValue);
    }
}
