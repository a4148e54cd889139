/*
 * Wraps a non-empty Vector of styles so it can go on a clipboard under one custom flavor whose
 * representation class is Vector and whose name is TransferableSS. A static clipboard named
 * StyleSheets and a static tree node are held here for all users of the class.
 */
package nlk.styleSheets;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import nlk.exception.InvalidParameterXcp;

public class TransferableSS implements Transferable, ClipboardOwner {
	// Fixed fields of class

	private DataFlavor SERVER_ID_FLAVOR = null;
	protected DataFlavor[] flavor;

	private Vector _styles;
	public static final Clipboard _clipboard = new Clipboard("StyleSheets");
	public static DefaultMutableTreeNode _parent = null;
	
	public static final DataFlavor TSS_FLAVOR = new DataFlavor(TransferableSS.vectorClass == null ? TransferableSS.vectorClass = classForName("java.util.Vector") : TransferableSS.vectorClass, "TransferableSS");
static Class vectorClass;

	/**
	 * An empty vector is rejected, so a transfer always carries at least one style.
	 */
	public TransferableSS(Vector stylesVt) throws InvalidParameterXcp {
		_styles = stylesVt;
		if(_styles.size() > 0) {
			flavor = new DataFlavor[] { TSS_FLAVOR };
		} else {
			throw new InvalidParameterXcp();
		}
	}

	public boolean isDataFlavorSupported(DataFlavor tmpFlavor) {

		// DataFlavor.equals compares MIME type and representation class, so the name check also
		// rejects other Vector flavors with a different presentable name.
		if(tmpFlavor.equals(TSS_FLAVOR)) {

			return tmpFlavor
							.getHumanPresentableName()
							.equals(TSS_FLAVOR.getHumanPresentableName());
		}

		return false;
	}

	public Object getTransferData(DataFlavor flav)
					throws UnsupportedFlavorException {

		if (flav.equals(TSS_FLAVOR)) {
			// Returns the caller's vector itself, not a copy.
			return _styles;
		}
		else {
			throw new UnsupportedFlavorException(flav);
		}
	}

	public DataFlavor[] getTransferDataFlavors() {
		return flavor;
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	static						Class classForName( final String name											) {
		try {
			return Class.forName(name);
		}
		catch (final ClassNotFoundException cnf) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(cnf);
		}
	}	// classForName
}
