/*
 * Runs one web search: construct() calls searchWebServer(), which strips the stored query down to
 * plain words, picks a WSv5Client mode from the search type and turns each returned row into a
 * WebSearchResult. Each result passes through addResult, which fills the inherited buffer and
 * nHits count. Then updateSearch(false) flushes, and the hit count is returned. finished() records
 * the elapsed time and reports to the owning Search, which marks itself done once every worker's
 * status is above 1. cancel() may stop the active client, and clears the way for the superclass
 * cancel.
 */
package nlk.indexer.search;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import nlk.IndexServer.ISRHClient;
import nlk.base.MIMEType;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.ResultListener;
import nlk.indexer.SearchResult;
import nlk.indexer.WebSearchResult;
import nlk.indexer.ws.WSv5Client;
import nlk.util.CMapComponent;
import nlk.util.IconMapper;

/**
 * A concrete Search Worker that sends the query to a web search service.
 */
public class WebSearchWorker extends GenericSearchWorker implements
        ResultListener
{
    /**
     * Set true by each ordinary result and false when a result named "finalResult" arrives;
     * nothing in this class reads it.
     */
    boolean        _moreResults    = true;
    String         _siteName       = "Web Search Server";
    ISRHClient     _isc;
    String         _rootWebQuery;
    String         _wsSearchType;
    private WSv5Client _wsClient = null;
    /**
     * Guards cancel() so the client's cancelSearch() runs at most once per run; searchWebServer()
     * resets it at the start of each run.
     */
    private boolean    _canceled = false;
    
    private CMapComponent _cmc;

    private static final Icon icon = new ImageIcon( "images/GOOGLE.GIF" );

    /**
     * Public Contructor
     * 
     * @param search
     *            The model's <code>Search</code>
     * @param query
     *            The web query
     * 
     * @param rootWebQuery
     *            The root web query
     */
    public WebSearchWorker (Search search, String query,
            String rootWebQuery, CMapComponent cmc, String wsSearchType)
    {
        super(search, query);
        
        this._rootWebQuery = rootWebQuery;
        
        this._cmc = cmc;
        
        this._wsSearchType = wsSearchType;
    }

    public int searchWebServer ()
    {
        // Counts the rows turned into results; stays 0 for an empty or null query and when only
        // the error result is added.
        int ret = 0;
        this._canceled = false;
        
        if ( this.query == null
                || this.query.equals( "" ) )
        {
            ret = 0;
        }
        else
        {

            
            System.out.println("Query string is |" + this.query + "|");
            
            // Unwrap the concept/scope pattern to fish out just
            // the concept part, and throw away the scope.
            //
            // Looking for :
            //   concepts:(CONCEPTS TO SEARCH FOR) 
            String query  = this.query;
            String target = "concepts:";
            int index = query.indexOf( target );
            // Unwrapping happens whenever the marker is present, and keeps the text after it up to
            // the first ')' if there is one. For example, "x concepts:(a b) y" becomes "(a b".
            if ( index >= 0 )
            {
                query = query.substring( index + target.length() );
                index = query.indexOf( ")" );
                if ( index >= 0 )
                    query = query.substring( 0 , index );
            }

            // Parentheses, plus and minus signs become spaces, and " AND " and " OR " collapse to
            // one space, but inner runs of spaces are kept. For example, "(a + b) AND c" becomes
            // "a   b  c". Hyphenated words are split, and newlines are replaced only after trim,
            // so an edge newline leaves a space.
            String webQuery = query.replace( '(' , ' ' ).replace( ')' , ' ' ).replace( '+' , ' ' ).replace( '-' , ' ' ).replaceAll(  " AND " , " " ).replaceAll( " OR " , " ").trim().replace( '\n' , ' ' ).replace( '\r' , ' ');

            // Added debugging prints.
            
            System.out.println( "\n\n\nRoot Web query is " + this._rootWebQuery );
            System.out.println( "     Web query is |"  + webQuery + "|" );
            System.out.println( "     Selection type is " + this._wsSearchType + "|\n\n\n");
            
            // Only these two exact strings use webQuery. Any other value sends the root web query
            // in "CMap Search" mode, and a null type throws here.
            if ( _wsSearchType.equals( "Selection Search" ) )
            {
                System.out.println( "Sending a Selection search to WSv5Client" );
                this._wsClient = new WSv5Client( this._cmc , webQuery , 
                        "Selection Search" );
            }
            else if ( _wsSearchType.equals( "Extension Search" ) )
            {
                System.out.println( "Sending an Extension search to WSv5Client" );
                this._wsClient = new WSv5Client( this._cmc , webQuery,
                        "Extension Search" );
            }
            else
            {
                System.out.println("Sending a Related search to WSv5Client" );
                this._wsClient = new WSv5Client( this._cmc, this._rootWebQuery ,
                        "CMap Search" );
            }
            
            System.out.println("Calling the web server");            

            // Each returned row is read as uri, name and score, with an optional fourth entry used
            // as the description.
            String[][] results = this._wsClient.search();        

            System.out.println( "Got the web results" );
            
            // A null or empty answer yields a single error result named "No Web Results" and adds
            // one to the result total correction.
            if ( results == null || results.length == 0 )
            {
                // Add an error result.

                this.addResult( ResourceSearchResult.createErrorResult( "No Web Results" , "" ) );
                
                incResultTotalCorrection(1);
            }
            else
            {
                String nodeName;
                String uri;
                String descr;
                String scoreStr;
                Float  score;
                for ( int i = 0 ; i < results.length ; i++ )
                {
                    uri = results[i][0];
                    nodeName = results[i][1];
                    scoreStr = results[i][2];
                    // Maps a raw score s to (10 - s) / 10. For example, "2.5" gives 0.75 and "0"
                    // gives 1.0. A non-numeric string throws NumberFormatException.
                    score = new Float( (10 - Float.valueOf(scoreStr).floatValue()) / 10 );
                        
                    descr    = uri;
                    
                    // The description stays the uri unless the row has exactly four entries.
                    if (results[i].length == 4)
                        descr    = results[i][3];
                    
                    System.out.println( "Adding web search results number : " + i );
                    
                    ret++;
                    
                    addResult( new WebSearchResult( nodeName , uri , descr ,
                            new MIMEType( "text" , "html" ) ,
                            score ,
                            IconMapper.getAssociatedIcon( "text" , "html" ) ) );
                    
                }
            }
        }

        return ret;
    }

    /** Receive new results return by the search. */
    public void addResult (SearchResult searchResult)
    {
        // A result named "finalResult" is treated as an end marker: it is neither buffered nor
        // counted.
        if ( ! searchResult.getName().equals( "finalResult" ) )
        {
            buffer.add( searchResult );
            ++nHits;
            maybeUpdateSearch();
            _moreResults = true;
        }
        else
        {
            _moreResults = false;
        }
    }

    /** 
     * Receive new results return by the search. 
     */
    public void addResult (Vector searchResults)
    {
        Enumeration iter = searchResults.elements();
        while ( iter.hasMoreElements() )
            addResult( (SearchResult) iter.nextElement() );
    }

    public Object construct ()
    {
        searchWebServer();
        // Flushes whatever is still buffered before the hit count is handed on.
        updateSearch( false );// Flush
        return new Integer( getNHits() );// Send nhits to finished()
    }// construct()

    public void finished ()
    {
        // Elapsed milliseconds since _startTime, measured when the worker finishes.
        readIdleTime = new Date().getTime() - _startTime.getTime();// Read
                                                                    // hits
                                                                    // only
        if ( search != null ) search.finished( this );
    }// finished()
    
    
    /**
     * Cancels the search.  Calls cancelSearch() on the WSv5Client class,
     * then calls the method for the SearchWorker.
     * 
     * @see GenericSearchWorker#cancel()
     */
    public void cancel ()
    {
        
        // If no client exists yet, the flag stays false, so a later call can still cancel the
        // client once it is created. The superclass cancel runs in every case.
        if ( this._canceled == false )
        {
            if ( this._wsClient != null )
            {
                this._canceled = true;
                this._wsClient.cancelSearch();
            }
        }
        
        super.cancel();
    }// cancel()

    public Icon getSiteIcon ()
    {
        // All workers share one icon loaded from a relative file path.
        return icon;
    }

    public void setSiteName (String siteName)
    {
        _siteName = siteName;
    }

    public String getSiteName ()
    {
        return _siteName;
    }

    public ISRHClient getISC ()
    {
        return _isc;
    }

    public void setISC (ISRHClient isc)
    {
        _isc = isc;
    }
    
}
