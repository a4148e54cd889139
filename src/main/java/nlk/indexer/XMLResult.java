/*
 * Builds and reads a small XML text format for resource search results. toXML writes a
 * resourcesearchresult document either from separate fields or from a Lucene Document, and
 * createErrorResult fills it with fixed placeholder values. getXML pulls one element's text back
 * out by plain string search, and getDefaultRSRInfo uses it to assemble a one-line summary.
 */
package nlk.indexer;

import org.apache.lucene.document.Document;

public class XMLResult {
	
	//--------------------------------------------------------------------------
	//
	//	Methods
	//
	//--------------------------------------------------------------------------
	
	/**
	  * General purpose method: allows user to extract tagged information /externsion.
	  */
	public static String getXML( String xml, String tag ) {
		// Searching for "tag>" finds the opening tag first, then the closing one. For
		// "<url>abc</url>" and tag "url": firstIx is 1, the text starts at 5, the closing "url>"
		// is at 10, and substring(5, 8) gives "abc".
		String tagEnd = tag + '>';
		int tagLen = tagEnd.length();
		int firstIx = xml.indexOf( tagEnd );
		if( firstIx >= 0 ) {
			// The second search starts one past the start of the text, and secondIx-2 then drops
			// the "</" before the closing name.
			int secondIx = xml.indexOf( tagEnd, firstIx+tagLen+1 );
			return xml.substring( firstIx+tagLen, secondIx-2 );
		} else 
			return null;
	}
	
	/**
	 * extract only <location>, <url>, <hitnumber>, <totalhits> and <nopermhits>
	 */
	public static String getDefaultRSRInfo( String xml ) {
		StringBuffer sb = new StringBuffer();
		sb.append( "Text<server:" );
		// A missing element makes getXML return null, which StringBuffer appends as the text
		// "null".
		sb.append( getXML( xml, "location" ) );
		sb.append( "> Text<url:" );
		sb.append( getXML( xml, "url" ) );
		sb.append( "> Text<hitnumber:" );
		sb.append( getXML( xml, "hitnumber" ) );
		sb.append( "> Text<totalhits:" );
		sb.append( getXML( xml, "totalhits" ) );
		sb.append( "> Text<nopermhits:" );
		sb.append( getXML( xml, "nopermhits" ) );
		sb.append( ">" );
		return sb.toString();
	}
	
	public static String toXML( String title,
								String desc,
								String mimeType,
								String realMimeType,
								String sid,
								String pid,
								String rid,
								Float score,
								String location,
								String url,
								String thumbnailUrl,
								int hitNumber,
								int totalHits,
								int noPackageHits ) {
		StringBuffer sb = new StringBuffer();
		sb.append( "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n" );
		sb.append( "<resourcesearchresult version=\"1.0\">\n" );
		// Values are appended as given; a null title, desc, sid, pid, rid, score or location is
		// written as the text "null".
		sb.append( "<hitnumber>" ).append( hitNumber ).append( "</hitnumber>" );
		sb.append( "<totalhits>" ).append( totalHits ).append( "</totalhits>" );
		sb.append( "<nopermhits>" ).append( noPackageHits ).append( "</nopermhits>" );
		sb.append( "<title>" ).append( title ).append( "</title>\n" );
		sb.append( "<description>" ).append( desc ).append( "</description>\n" );
		sb.append( "<sid>" ).append( sid ).append( "</sid>\n" );
		sb.append( "<pid>" ).append( pid ).append( "</pid>\n" );
		sb.append( "<rid>" ).append( rid ).append( "</rid>\n" );
		sb.append( "<score>" ).append( score ).append( "</score>\n" );
		sb.append( "<mimetype>" ).append( mimeType ).append( "</mimetype>\n" );
		// The realMimeType, url and thumbnail elements are written only when non-null.
		if( realMimeType != null )
			sb.append( "<realMimeType>" ).append( realMimeType ).append( "</realMimeType>" );
		sb.append( "<location>" ).append( location ).append( "</location>\n" );
		if( url != null )
			sb.append( "<url>" ).append( url ).append( "</url>\n" );
		if( thumbnailUrl != null )
			sb.append( "<thumbnail>" ).append( thumbnailUrl ).append( "</thumbnail>\n" );
		sb.append( "</resourcesearchresult>\n" );

		return sb.toString();
	}
	
	public static String toXML( Document doc, float score, String selector, int hitNumber, int totalHits, int noPermHits ) {
		String desc = doc.get( "desc" );
		String title = doc.get( "title" );
		String sid = doc.get( "sid" );
		String pid = doc.get( "pid" );
		String rid = doc.get( "rid" );
		String thumbnail = doc.get( "thumbnail" );
		String url = doc.get( "url" );
		String mimeType = doc.get( "mimeType" );
		if( mimeType == null )
			mimeType = "x-unknown/x-unknown";
		String realMimeType = doc.get( "realMimeType" );
		// Document.get returns null for an absent field, so a missing server or folderPath puts
		// "null" into the location.
		String location = doc.get( "server" ) + doc.get( "folderPath" );
				
		return toXML( title, desc, mimeType, realMimeType, sid, pid, rid, new Float( score ), location, url, thumbnail, hitNumber, totalHits, noPermHits );
	}
	
	public static String createErrorResult( String title, String desc ) {
		// An error result is hit 1 of 1 with score 100, id "0" for sid, pid and rid, and "Error"
		// as location and url, so getDefaultRSRInfo on it shows Error for server and url.
		return toXML( title, desc, "x-unknown/x-unknown", null, "0", "0", "0", new Float( 100d ), "Error", "Error", null, 1, 1, 0 );
	}
}
