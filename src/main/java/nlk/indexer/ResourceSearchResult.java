/*
 * Holds one search hit for a stored resource: three id strings plus a raw index string made of
 * tags such as "Text<field:value>", "<server:...>", "<folderPath:...>" and
 * "<conceptResource:...>". The accessors do not parse that string once; each call rescans
 * _indexData with indexOf and substring. Every accessor except getFullIndexData therefore needs a
 * non-null _indexData. Equality combines the ids with four indexed fields, while the hash uses
 * only the ids. createErrorResult builds a placeholder hit with "0" ids.
 */
package nlk.indexer;

import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.base.MIMEType;
import nlk.exception.InvalidParameterXcp;
import nlk.util.IconMapper;

public class ResourceSearchResult  extends SearchResult
{
    /**
     * Tag names that configureIndexData picks by position, so the order of this array decides
     * which tags survive.
     */
    private static final String[] FIELDS = new String[] {
        "folderPath", "conceptResource", "server", "in", "out", "parents", "realMimeType"
    };
    String     _sid;
    String     _pid;
    String     _rid;
    public String     _indexData;

    /**
     * Passes null for fields, so the index data is stored unchanged.
     */
    public ResourceSearchResult(String name, String desc, MIMEType mimeType,
				MIMEType realMimeType, String sid,
                   String pid, String rid, Float score, ImageIcon icon, String indexData)
    {
        this(name, desc, mimeType, realMimeType, sid, pid, rid, score, icon, indexData, null);
    }


    public ResourceSearchResult(String name, String desc, MIMEType mimeType, MIMEType realMimeType,
                                String sid, String pid, String rid, Float score, 
                                ImageIcon icon, String indexData, String[] fields)
    {
        super(name, desc, mimeType, score, icon);
        setRealMimeType(realMimeType);
        // Every 'a' in sid is turned into '-' before it is stored, but setSid stores its argument
        // unchanged; a null sid throws here.
        _sid = sid.replace('a', '-');
        _pid = pid;
        _rid = rid;
        // With a field list, _indexData ends up holding only the whole tags that
        // configureIndexData kept.
        if (fields == null)
            _indexData = indexData;
        else
            _indexData = configureIndexData(indexData, fields);
    }

    /**
     * Stores indexData first because getFullIndexData reads the field. It then gathers the tags
     * named by FIELDS[0] to FIELDS[fields.length-1], using only the length of fields and never its
     * contents. For example, a two-entry list keeps the folderPath and conceptResource tags.
     * fields must have at most seven entries.
     */
    public String configureIndexData(String indexData, String[] fields)
    {
        _indexData = indexData;
        String result = "";
        for (int i = 0; i < fields.length; i++) {
            result += " " + getFullIndexData(FIELDS[i]);
        }
        return result;
    }

    public String getSid()
    {
        return _sid;
    }

    public void setSid(String sid)
    {
        _sid = sid;
    }

    public String getPid()
    {
        return _pid;
    }

    public void setPid(String pid)
    {
        _pid = pid;
    }

    public String getRid()
    {
        return _rid;
    }

    public void setRid(String rid)
    {
        _rid = rid;
    }

    public void setIndexedData(String indexData)
    {
        _indexData = indexData;
    }

    public String getIndexedData(String field)
    {
        return getIndexedData(field, null);
    }


    /**
     * Joins the values of every "Text<field:...>" tag, each with a leading space. For example,
     * "Text<cmap:abc> Text<cmap:def>" gives " abc def": the first match yields "abc", text moves
     * to " Text<cmap:def>", and the second match ends at the last character, so the loop stops.
     */
    public String getIndexedData(String field, String defval)
    {
        String text = new String(_indexData);
        String findStr = "Text<" + field + ":";
        boolean done = false;
        StringBuffer result = new StringBuffer("");
        while (!done) {
            int beg = text.indexOf(findStr);

            if (beg >= 0 && beg + findStr.length() <= text.length()) {
                // scan to the next ">"
                String subText = text.substring(beg + findStr.length());
                int end = subText.indexOf(">");
                // A tag with no closing '>' ends the scan and keeps the values already gathered.
                if (end < 0)
                    break;
                result.append(" ").append(subText.substring(0, end));

                // When '>' is the last character, nothing is left to search.
                if (subText.length() > end + 1)
                    text = subText.substring(end + 1);
                else
                    done = true;
            }
            else {
                done = true;
            }
        }
        // The default replaces only a fully empty result; a present but empty tag "Text<cmap:>"
        // yields " ", so defval is not used.
        if (result.toString().equals("") && defval != null)
            return defval;
        return result.toString();
    }

    /**
     * Unlike getIndexedData, keeps each whole tag including "Text<" and ">", for example "
     * Text<cmap:abc>", so the result can serve as new index data; a null _indexData gives "".
     */
    private String getFullIndexData(String field)
    {
        if (_indexData != null) {
            String text = new String(_indexData);
            String findStr = "Text<" + field + ":";
            boolean done = false;
            StringBuffer result = new StringBuffer("");
            while (!done) {
                int beg = text.indexOf(findStr);
                if (beg < 0) {
                    done = true;
                    continue;
                }
                if (beg + findStr.length() <= text.length()) {
                    // scan to the next ">"
                    String subText = text.substring(beg);
                    int end = subText.indexOf(">");
                    // With no '>', end is -1, so a lone space is appended and the loop stops.
                    if (end < 0)
                        done = true;
                    result.append(" ").append(subText.substring(0, end + 1));
                    
                    if (subText.length() > end + 1)
                        text = subText.substring(end + 1);
                    else
                        done = true;
                }
                else {
                    done = true;
                }
            }
            return result.toString();
        }
        return "";
    }

    /**
     * Parse out the server from the indexing data.
     *
     * @return the name of the server
     */
    public String getServer()
    {
        // Returns "" when no server tag is present and "A Place" when the tag is unclosed.
        String text = new String(_indexData);
        String findStr = "<server:";
        int beg = text.indexOf(findStr);
        if (beg < 0)
            return "";
        String subText = text.substring(beg + findStr.length());
        int end = subText.indexOf(">");
        if (end < 0)
            return "A Place";
        return subText.substring(0, end);
    }

    /** Return a String that represents the location of the object. */
    public String getLocation() {
        // The server and folder path are joined with no separator, so "<server:hostA>" and
        // "<folderPath:/maps/x>" give "hostA/maps/x"; without a usable folder tag, only the server
        // is returned.
        String server = getServer();
        String text = new String(_indexData);
        String findStr = "<folderPath:";
        int beg = text.indexOf(findStr);
        if (beg < 0)
            return server;
        String subText = text.substring(beg + findStr.length());
        int end = subText.indexOf(">");
        if (end < 0)
            return server;
            
        String folderPath = subText.substring(0, end);
        return server + folderPath;
		
    }

    /**
     * Collects each conceptResource value in order of appearance.
     */
    public Vector getConceptResources() {
        Vector result = new Vector();
        String text = new String(_indexData);
        while (true) {
            String findStr = "<conceptResource:";
            int beg = text.indexOf(findStr);
            if (beg < 0)
                break;
            String subText = text.substring(beg + findStr.length());
            int end = subText.indexOf(">");
            if (end < 0)
                break;
            String rid = subText.substring(0, end);
            result.add(rid);
            // Cutting at beg + end + 1 moves past the start of the current match, so the next
            // indexOf cannot find the same tag again.
            text = text.substring(beg + end + 1);
        }

        return result;
    }


    /**
     * Ids are compared first; the four indexed fields default to "none", so a field missing on
     * both sides counts as equal.
     */
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if(this == o) {
            return true;
        }

        if (!(o instanceof ResourceSearchResult))
            return false;

        ResourceSearchResult rcmp = (ResourceSearchResult) o;
        if (!_sid.equals(rcmp.getSid()))
            return false;
        if (!_pid.equals(rcmp.getPid()))
            return false;
        if (!_rid.equals(rcmp.getRid()))
            return false;

        // Compare only the indexed fields of interest, not the whole index data
        if (getIndexedData("cmap", "none").equals(rcmp.getIndexedData("cmap", "none")) &&
            getIndexedData("cmProp", "none").equals(rcmp.getIndexedData("cmProp", "none")) &&
            getIndexedData("soup", "none").equals(rcmp.getIndexedData("soup", "none")) &&
            getIndexedData("proposition", "none").equals(rcmp.getIndexedData("proposition", "none")))
            return true;
        // Return false if anything wrong
        else
            return false;
    }

    //Have to override hashCode since we define equals
    public int hashCode() {
        // Only the ids feed the hash, so results that equals treats as equal always hash alike;
        // ids "1","23","4" and "12","3","4" both build "1234" and collide, which is allowed.
        StringBuffer keyBuf = new StringBuffer();
        keyBuf.append(_sid);
        keyBuf.append(_pid);
        keyBuf.append(_rid);
        return keyBuf.toString().hashCode();
    }
    
    /**
     * Returns null when construction throws InvalidParameterXcp; otherwise the hit has "0" ids,
     * score 0 and the raw index string "nodata".
     */
    public static ResourceSearchResult createErrorResult(String name, String desc) {
        ResourceSearchResult result = null;
        try {
            result = 
                new ResourceSearchResult(name, 
                                         desc, 
                                         new MIMEType("x-unknown/x-unknown"), null, 
                                         "0", 
                                         "0",
                                         "0",
                                         new Float(0.0f),
                                         IconMapper.getAssociatedIcon("x-unknown/x-unknown"),
                                         "nodata");
        } catch (InvalidParameterXcp xcp) {
            xcp.printStackTrace();
        }
        return result;
    }
    

	private static final long serialVersionUID = -2918460293033357019L;
}
