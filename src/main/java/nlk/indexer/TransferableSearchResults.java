/*
 * Packages a list of search results for clipboard or drag-and-drop transfer under two flavors. The
 * constructor walks the results once: each web result becomes a file entry for a temporary URL
 * file with a sanitized name, and each resource result becomes a link entry whose reference is
 * built from its sid, pid and rid and whose folder path comes from its location. getTransferData
 * then hands out either the original results vector or the converted entries vector, both fixed at
 * construction.
 */
package nlk.indexer;

import core.util.SysUtils;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.util.IconMapper;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;

public class TransferableSearchResults extends Vector implements Transferable, ClipboardOwner {
	
	//--------------------------------------------------------------------------
	//
	//	Constructors
	//
	//--------------------------------------------------------------------------
	
	public TransferableSearchResults( ObjectId projectId, Vector searchResults ) {
		_searchResults = searchResults;
		// Sized for every input result, but only web and resource results add an entry, so this
		// vector can be shorter than the input; its order follows the input.
		_folderEntries = new Vector( searchResults.size() );
		Enumeration enumeration = searchResults.elements();
		while( enumeration.hasMoreElements() ) {
			// Each element must be a SearchResult, or the cast throws ClassCastException and
			// construction fails.
			SearchResult sr = (SearchResult)enumeration.nextElement();
			if( sr instanceof WebSearchResult ) {
				WebSearchResult wsr = (WebSearchResult)sr;
				_folderEntries.add( new FileSystemEntry( 
					SysUtils.createTempURLFile( this.checkValidity(wsr.getName()),wsr.getUrl() ), 
					wsr.getIcon() ) );
			} else
			if( sr instanceof ResourceSearchResult ) {
				ResourceSearchResult rsr = (ResourceSearchResult)sr;
				String sidStr = rsr.getSid();
				// Both 'a' and '-' become ':' before parsing, so "12a3-4" is parsed as "12:3:4".
				sidStr = sidStr.replace( 'a', ':' );
				sidStr = sidStr.replace( '-', ':' );
				ObjectId sid = new ObjectId( sidStr );
				ObjectId pid = new ObjectId( rsr.getPid() );
				ObjectId rid = new ObjectId( rsr.getRid() );
				ResourceReference refid = new ResourceReference( sid, pid, rid );
				
				Vector folderPath = this.getFolderPathForLocation( rsr.getLocation() );
				ResourceLink rl = new ResourceLink( 
					refid,
					rsr.getName(),
					rsr.getDesc(),
					rsr.getName(),
					rsr.getMIMEType(),
					folderPath );
				_folderEntries.add( new LinkEntry( rl, 
					IconMapper.getAssociatedResourceGroupKey( rsr.getMIMEType().toString() ) ) );
			} else
			if( sr instanceof CBRSearchResult ) {
			}
		}
		
		// Set after the loop; TSR_FLAVOR comes first, so a receiver that takes the first listed
		// flavor gets the raw results.
		flavors = new DataFlavor[] { TSR_FLAVOR, FolderEntry.FOLDER_ENTRIES_FLAVOR };
	}
	
	//--------------------------------------------------------------------------
	//
	//	Methods
	//
	//--------------------------------------------------------------------------
	
	/**
	 * <P>Splits a location into its folder names, innermost first, leaving out the last segment.
	 */
	private Vector getFolderPathForLocation( String location ) {
		Vector folderPath = new Vector();
		String separator = null;
		if( location != null ) {
			// The first separator found wins: a location containing any '/' is split only on '/',
			// even if it also holds '\'.
			if( location.indexOf( '/' ) >= 0 )
				separator = "/";
			else
			if( location.indexOf( '\\' ) >= 0 )
				separator = "\\";
		} else {
			return folderPath;
		}
		if( separator != null ) {
			// For "srv/docs/specs/a.pdf" the tokens are srv, docs, specs and a.pdf; the last is
			// dropped and each other is inserted at index 0, giving [specs, docs, srv].
			// StringTokenizer skips empty segments from doubled separators.
			StringTokenizer st = new StringTokenizer( location, separator );
			while( st.hasMoreTokens() ) {
				String str = st.nextToken();
				if( st.hasMoreTokens() ) {
					// path segments, dont add last token...
					folderPath.insertElementAt( str, 0 );
				}
			}
		} else {
			System.err.println( "getFolderPathForLocation: could not parse location: " + location );
		}
		return folderPath;
	}
	
	public String checkValidity( String fileName ) {
		StringBuffer sb = new StringBuffer( fileName );
		
		for( int i = 0; i < sb.length(); ++i ) {
			// Each character that is not a letter, digit or space is swapped in place for '-', so
			// the length is unchanged: "Q&A: notes.txt" becomes "Q-A- notes-txt".
			if( Character.isLetterOrDigit( sb.charAt(i) ) == false && sb.charAt(i) != ' ' ) {
				sb.deleteCharAt(i);
				sb.insert( i, '-' );
			}
		}
		return sb.toString();
	}
	
	//--------------------------------------------------------------------------
	//
	//	Methods: Transferable interface
	//
	//--------------------------------------------------------------------------
		
	public boolean isDataFlavorSupported( DataFlavor flavor ) {
		return flavor.equals( FolderEntry.FOLDER_ENTRIES_FLAVOR ) || flavor.equals( TSR_FLAVOR );
	}
	
	public Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException, IOException {
		// Both vectors are returned directly, so changes the receiver makes to them show up in
		// this object.
		if ( flavor.equals( FolderEntry.FOLDER_ENTRIES_FLAVOR ) ) {
			return _folderEntries;
		} else
		if( flavor.equals( TSR_FLAVOR ) ) {
			return _searchResults;
		} else {
			throw new UnsupportedFlavorException(flavor);
		}
	}

	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}
	
	public void lostOwnership( Clipboard c, Transferable t ) {}

	//--------------------------------------------------------------------------
	//
	//	Fields
	//
	//--------------------------------------------------------------------------
	
	public static final String TSR_NAME = "TransSearchResults";
	public static final DataFlavor TSR_FLAVOR =
		new DataFlavor( TransferableSearchResults.class, TSR_NAME );
	
	protected DataFlavor[] flavors;
	
	private Vector _searchResults = null;
	private Vector _folderEntries = null;
}
