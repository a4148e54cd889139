package nlk.indexer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Vector;

/**
 * A class that is used internally to transfer a list of terms that match a
 * transferable proposition so the terms can be displayed appropriately.
 *
 * Needless to say,  getTransferData only returns an object of type "Vector".
 * The _proposition is critical as well, so that the proposition can be
 * identified.
 */
public class TransferableProposition implements Transferable{

    /**
     * Creates a new <code>TransferableProposition</code> instance.
     *
     * @param proposition a <code>SearchResult</code> value -- if this is null,
     * then a NullPointerException is thrown.
     * @param propositionEntities a <code>Vector</code> value -- this vector is
     * not checked.
     */
    public TransferableProposition(SearchResult proposition,
				   Vector propositionEntities) {
	if(proposition == null) {throw new NullPointerException("propositionName");}
	_proposition = proposition;
	_propositionEntities = propositionEntities;
	_dataFlavors = new DataFlavor[2];
	_dataFlavors[0] = _transferablePropositionFlavor;
	_dataFlavors[1] = _propositionFlavor;
    }

    /**
     * Gets the Proposition associated with the TransferableProposition
     *
     * @return a <code>SearchResult</code> value
     */
    public SearchResult getProposition() {
	return _proposition;
    }

    public Object getTransferData(DataFlavor dataFlavor) {
	return _propositionEntities;
    }

    public boolean isDataFlavorSupported(DataFlavor dataFlavor) {
	if(dataFlavor.getHumanPresentableName().
	   equals(_TRANSFERABLE_NAME) ||
	   dataFlavor.getHumanPresentableName().
	   equals(_PROPOSITION_NAME)) {
	    return true;
	}
	else{
	    return false;
	}
    } // isDataFlavorSupported

    public DataFlavor[] getTransferDataFlavors() {
	return _dataFlavors;
    }
    
    
    // ----------------------------------------------------------------
    // The internal Data
    
    private SearchResult _proposition;
    private Vector _propositionEntities;

    private DataFlavor[] _dataFlavors;
    
    // ---------------------------------------------------------------
    // Static data
    static public String _TRANSFERABLE_NAME = "TransferableProposition";
    static public String _PROPOSITION_NAME = "Proposition";
    static public DataFlavor _transferablePropositionFlavor =
	new DataFlavor(TransferableProposition.class,_TRANSFERABLE_NAME);

    static public DataFlavor _propositionFlavor =
	new DataFlavor(SearchResult.class,_PROPOSITION_NAME);
}
