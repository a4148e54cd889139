package nlk.indexer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Results in groups, as a tree: the title, under it each group's name, under each its results
 * (or whatever else the group holds, such as the row numbers of duplicates).
 */
public class IdMap extends DefaultTreeModel
{
	/**
	 * @param groups the Vector of each group, by the group's name
	 */
	public IdMap(Hashtable groups, String title)
	{
		super(new DefaultMutableTreeNode(title));
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();

		for (Enumeration e = groups.keys(); e.hasMoreElements(); )
		{
			Object name = e.nextElement();
			DefaultMutableTreeNode group = new DefaultMutableTreeNode(name);
			Vector members = (Vector) groups.get(name);

			for (int i = 0; i < members.size(); i++)
				group.add(new DefaultMutableTreeNode(new IdMapCellRenderer(members.get(i))));

			root.add(group);
		}
	}
}
