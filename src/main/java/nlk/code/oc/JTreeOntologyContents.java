/*
 * Builds a new tree from the manager's lookups on each call to getOntologyContents: one root
 * holding a class branch, an individual branch and a property branch. In hierarchy mode, classNode
 * nests each class's subclasses by recursion; otherwise, and for individuals and properties,
 * addAll adds one leaf per resource.
 */
package nlk.code.oc;

import com.hp.hpl.jena.ontology.OntClass;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.ExtendedIterator;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Presents an ontology as a tree titled by the qname, with Classes, Individuals and Properties
 * branches; with the filter "hierarchy" the classes stand under their superclasses, otherwise
 * ("flat") side by side. The lookups are those of JMenuOntologyContents.
 */
public class JTreeOntologyContents extends JMenuOntologyContents {

	String _treeType;

	public JTreeOntologyContents(String qn, String treeType, OntologyContentsManager ocm) {
		super(qn, ocm);
		_treeType = treeType;
	}

	public JComponent getOntologyContents() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(_qn);
		DefaultMutableTreeNode classes = new DefaultMutableTreeNode("Classes");
		if ("hierarchy".equals(_treeType)) {
			for (ExtendedIterator ei = _myOntologyContentsManager.getRootClasses(); ei.hasNext();) {
				OntClass c = (OntClass)ei.next();
				// A root class is shown only if it is named and its namespace is one of the
				// currently selected ontology URLs.
				if (!c.isAnon() && _myOntologyContentsManager._currentlySelectedOntURLs.contains(c.getNameSpace()))
					classes.add(classNode(c));
			}
		} else {
			addAll(classes, _myOntologyContentsManager.getAllClasses());
		}
		DefaultMutableTreeNode individuals = new DefaultMutableTreeNode("Individuals");
		addAll(individuals, _myOntologyContentsManager.getAllInstances());
		DefaultMutableTreeNode properties = new DefaultMutableTreeNode("Properties");
		addAll(properties, _myOntologyContentsManager.getObjectProperties());
		// Object and datatype properties share one branch, with the object properties first.
		addAll(properties, _myOntologyContentsManager.getDatatypeProperties());
		root.add(classes);
		root.add(individuals);
		root.add(properties);
		return new JTree(root);
	}

	/**
	 * Goes depth first; unlike the root classes, subclasses are not filtered by namespace or
	 * anonymity.
	 */
	private DefaultMutableTreeNode classNode(OntClass c) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(c.getLocalName());
		for (ExtendedIterator ei = _myOntologyContentsManager.getSubclassesOf(c); ei.hasNext();)
			node.add(classNode((OntClass)ei.next()));
		return node;
	}

	/**
	 * Adds one leaf per resource, labelled with its local name, in the iterator's order; equal
	 * names are not merged.
	 */
	private static void addAll(DefaultMutableTreeNode node, ExtendedIterator ei) {
		while (ei.hasNext())
			node.add(new DefaultMutableTreeNode(((Resource)ei.next()).getLocalName()));
	}
}
