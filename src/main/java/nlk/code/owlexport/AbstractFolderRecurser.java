package nlk.code.owlexport;

import nlk.base.ResourceInfo;

/**
 * A walk through a folder and its subfolders: each resource is visited, and the walk is told
 * when it comes back from a subfolder.
 */
public abstract class AbstractFolderRecurser {
	protected abstract void visitResource(ResourceInfo ri);

	protected abstract void returnedFromRecursion();
}
