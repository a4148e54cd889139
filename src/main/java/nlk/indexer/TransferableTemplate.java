/*
 * Offers one template search result and its related resources for transfer under named flavors. A
 * requested flavor is matched only by its human-presentable name against the names in the static
 * fields, not by MIME type. Depending on that name, the caller gets this object, the entities
 * vector or the template.
 */
package nlk.indexer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.Vector;

public class TransferableTemplate implements Transferable {
	
	//--------------------------------------------------------------------------
	//
	//	Constructors
	//
	//--------------------------------------------------------------------------
	
	public TransferableTemplate( SearchResult templateName, Vector templateResources ) {
		// Only the template is required; templateResources is not checked and may be handed out as
		// null.
		if( templateName == null )
			throw new NullPointerException( "templateName" );
		_template = templateName;
		_templateEntities = templateResources;
		// The "TemplateSR" flavor is not listed here, though getTransferData still answers it by
		// name.
		_dataFlavors = new DataFlavor[] { _transferableTemplateFlavor, _templateFlavor };
	}
	
	public SearchResult getTemplate() {
		return _template;
	}
	
	//--------------------------------------------------------------------------
	//
	//	Methods: Transferable interface
	//
	//--------------------------------------------------------------------------
	
	public Object getTransferData( DataFlavor flavor ) {
		// Flavors are matched only by their human-presentable name, not by MIME type. The
		// "TransferableTemplate" name returns this object, the "Template" name returns the entities
		// and the "TemplateSR" name returns the template. Any other name returns null instead of
		// throwing.
		String humanPresentableName = flavor.getHumanPresentableName();
		if( humanPresentableName.equals( _transferableTemplateFlavor.getHumanPresentableName() ) )
			return this;
		else if( humanPresentableName.equals( _templateFlavor.getHumanPresentableName() ) )
			return _templateEntities;
		else if( humanPresentableName.equals( _templateSRFlavor.getHumanPresentableName() ) )
			return _template;

		return null;
	}

	/**
	 * Accepts by name alone, so a "TemplateSR" flavor is reported unsupported even though
	 * getTransferData returns the template for it.
	 */
	public boolean isDataFlavorSupported( DataFlavor aFlavor ) {
		return aFlavor.getHumanPresentableName().equals( _TRANSFERABLE_NAME ) || aFlavor.getHumanPresentableName().equals( _TEMPLATE_NAME );
	}
	
	public DataFlavor[] getTransferDataFlavors() {
		return _dataFlavors;
	}
	
	//--------------------------------------------------------------------------
	//
	//	Fields
	//
	//--------------------------------------------------------------------------
	
	public static String _TRANSFERABLE_NAME = "TransferableTemplate";
	public static String _TEMPLATE_NAME = "Template";
	public static String _TEMPLATESR_NAME = "TemplateSR";
	public static DataFlavor _transferableTemplateFlavor = new DataFlavor( nlk.indexer.TransferableTemplate.class, _TRANSFERABLE_NAME );
    /**
     * This flavor and _templateSRFlavor share SearchResult as representation class, so their names
     * are the only thing that tells them apart.
     */
    public static DataFlavor _templateFlavor = new DataFlavor( nlk.indexer.SearchResult.class, _TEMPLATE_NAME );
    public static DataFlavor _templateSRFlavor = new DataFlavor( nlk.indexer.SearchResult.class, _TEMPLATESR_NAME );
    private DataFlavor[] _dataFlavors;
	public SearchResult _template;
	public Vector _templateEntities;
}
