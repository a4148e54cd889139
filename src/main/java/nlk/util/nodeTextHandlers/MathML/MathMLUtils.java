/*
 * Turns MathML text into a tree of AbstractMLItem objects and back, and converts between entities
 * and characters. parseMathML splits the text on '<' and hands the tokens to parseMLItemList. That
 * method picks a prototype item by each tag name and lets the prototype's parse consume tokens up
 * to its own closing tag, recursing through the same method for nested lists. Two shared static
 * tables drive this: one maps tag names to prototype items, the other maps entities to characters.
 * initStaticVars fills both on first use and is run by parseMLItemList, decodeSpecialCharacters
 * and isMathML.
 */
package nlk.util.nodeTextHandlers.MathML;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class MathMLUtils {

  /**
   * Exact opening text that parseMathML requires at the start of its input; getText writes it
   * back.
   */
  public static final String MathMLStart = "<math xmlns=\"http://www.w3.org/1998/Math/MathML\">";
  public static final String MathMLEnd = "</math>";

  public static final String MathMLNewLine = "<mspace linebreak=\"newline\"/>";
  public static final String MathMLNone = "<none/>";

  /**
   * Keyed by entity, such as "&lt;", and valued by the character it stands for; encode and decode
   * both read it, and the chart reader adds to it.
   */
  public static Hashtable MathMLCharacterMappings = new Hashtable(23);
  /**
   * Keyed by tag name and valued by a prototype item whose parse method builds new items of that
   * kind.
   */
  public static Hashtable MathMLTagMappings = new Hashtable(13);

  /**
   * Returns null when the input does not start with MathMLStart and end with MathMLEnd exactly, or
   * when any element fails to parse; otherwise returns a laid-out MLRow with no parent.
   */
  public static AbstractMLItem parseMathML(String sMathML, Vector vLayoutParams) {

    if (false == sMathML.startsWith(MathMLStart) ||
        false == sMathML.endsWith(MathMLEnd))
      return null;

    // pull out mathml start tag...
    StringBuffer sb = new StringBuffer(sMathML);
    // Only the opening tag is removed; the closing "</math>" stays and becomes the "/math>" token
    // that ends the top-level list.
    sb.delete(0, MathMLStart.length());

    // stray newline characters are turned into spaces here.
    String sTrimmed = sb.toString().replace('\n',' ').replace('\r', ' ').trim();

    // Splitting on '<' drops every '<', so "<mtable><mtr>" gives the tokens "mtable>" and "mtr>".
    // Text that follows a tag stays in the same token as that tag.
    StringTokenizer st = new StringTokenizer(sTrimmed, "<");

    // create and init MLRow
    MLRow mlr = new MLRow();

    // create a Vector of MathML Items...
    Vector v = parseMLItemList("/math>", st, mlr);

    if (v != null) {
      // initialize MLRow with return value
      mlr.initialize(v, null);
      // Layout runs only after the whole tree is built and initialized.
      mlr.layoutItem(vLayoutParams);
    } else {
      mlr = null;
    }
    return mlr;
  }

  /**
   * Wraps the item's own text in the start and end tags, with one space on each side.
   */
  public static String getText(AbstractMLItem mlt) {
    StringBuffer sb = new StringBuffer();
    sb.append(MathMLStart).append(" ").append(mlt.getText()).append(" ").append(MathMLEnd);
    return sb.toString();
  }

  public static AbstractMLItem insertMathML(AbstractMLItem mlr, String sStringToAdd, int position, int startPos, int endPos) {

    return mlr; // stub not fleshed out yet
  }

  public static AbstractMLItem insertText(AbstractMLItem mlr, String sStringToAdd, int position, int startPos, int endPos) {

    return mlr; // stub not fleshed out yet
  }

/*   misc utils */
  public static Vector parseMLItemList(String sEndTag,
                                       StringTokenizer st,
                                       AbstractMLItem parent
                                       ) {
    // Reads tokens until one equals sEndTag and returns the parsed items in order. The tokenizer
    // is shared, so each nested parse moves it forward and this loop resumes after that item's
    // closing tag. Returns null on an empty tokenizer, an unknown tag, a failed item or a missing
    // end tag.
    initStaticVars();
    if (st.hasMoreTokens() == false) {
      System.out.println("PARSE ERROR : ML List : no tokens in tokenizer");
      return null;
    }
    // The first token is compared untrimmed; each later token is trimmed before the end-tag check.
    String sNextToken = st.nextToken();

    String sMLItemCandidate = "";
    Vector vStuffToParse = new Vector(3);

    StringTokenizer stHelper = null;
    AbstractMLItem mItem = null;
    Object o = null;

    while(sNextToken.equals(sEndTag) == false) {
      // The tag name is the text before the first space, '>' or '/', so "mtable>" and "mtable
      // attr>" both give "mtable".
      stHelper = new StringTokenizer(sNextToken, " >/");
      sMLItemCandidate = stHelper.nextToken().trim();

      mItem = (AbstractMLItem) MathMLTagMappings.get(sMLItemCandidate);

      if (mItem == null){
        System.out.println("PARSE ERROR : ML List : Invalid mItem - "
                           + sMLItemCandidate);
        return null; // parse error
      }
      // The prototype receives the whole token, including any attributes and any text after the
      // tag.
      o = mItem.parse(sNextToken, st, parent);

      if (o == null) {
        System.out.println("PARSE ERROR : ML List : Error Parsing - "
                           + sNextToken);
        return null;
      }
      vStuffToParse.add(o);

      // Running out of tokens ends the loop, and the check below then reports the end tag as
      // missing.
      if (st.hasMoreTokens() == false)
        break;
      sNextToken = st.nextToken().trim();
    }

    if (sNextToken.equals(sEndTag) == false) {
      System.out.println("PARSE ERROR : ML List : End Tag " + sEndTag + " not found");
      return null;
    }
    return vStuffToParse;
  }

  /**
   * Replaces each mapped character with its entity, so "a<b " becomes "a&lt;b&nbsp;". The mappings
   * are not filled here; if nothing filled them yet, only the edge spaces are encoded. Hashtable
   * order is unspecified, so entities are tried in no fixed order.
   */
  public static String encodeSpecialCharacters(String sInputText) {
    StringBuffer sbInputText = new StringBuffer(sInputText);

    String sMapKey = "";
    String sMapValue = "";
    int index = -1;
    for (Enumeration e = MathMLCharacterMappings.keys() ; e.hasMoreElements() ;) {
      sMapKey = (String) e.nextElement();
      sMapValue = (String) MathMLCharacterMappings.get(sMapKey);
      // if we have a single space encoded, we continue through...
      // note that we have to make sure to process a " " to an &nbsp; in the last char handler below...
      if (sMapValue.equals(" "))
        continue;
      // Every occurrence is replaced, with each search starting again from the beginning of the
      // text.
      while (-1 != (index = sbInputText.indexOf(sMapValue))) {
        sbInputText.replace(index, index + sMapValue.length(), sMapKey);
      }
    }
    /*
    Spaces at the beginning and end of the text are encoded as &nbsp;.
    */
    if (sbInputText.length() > 0) {
      // Only one character is changed at each end, so "  x" becomes "&nbsp; x".
      if ( sbInputText.charAt(0) == ' ' || sbInputText.charAt(0) == '\u00A0')
        sbInputText.replace(0,1, "&nbsp;");
      // The last character is checked after the first replacement, so a text of one space becomes
      // "&nbsp;" and its new last character, ';', is left alone.
      int lastChar = sbInputText.length() - 1;
      if ( sbInputText.charAt(lastChar) == ' ' || sbInputText.charAt(lastChar) == '\u00A0')
        sbInputText.replace(lastChar, lastChar + 1, "&nbsp;");
    }
    return sbInputText.toString();
  }

  /**
   * Turns known entities back into characters, so "&lt;&gt;" becomes "<>". An unknown entity is
   * skipped past its semicolon. A "&" with no later ";" ends the scan.
   */
  public static String decodeSpecialCharacters(String sInputText) {
    initStaticVars();

    StringBuffer sbInputText = new StringBuffer(sInputText);

    String sMapKey = "";
    String sMLEntityCandidate = "";
    int startChar = 0;
    int firstAmp = -1;
    int firstSemi = -1;
    // After a replacement the scan resumes at the inserted character, so text that has already
    // been handled is never searched again.
    while(startChar < sbInputText.length()) {
      firstAmp = sbInputText.indexOf("&", startChar);
      if (firstAmp == -1)
        break;
      firstSemi = sbInputText.indexOf(";", firstAmp);
      if (firstSemi == -1)
        break;
      sMLEntityCandidate = sbInputText.substring(firstAmp, firstSemi + 1);
      sMapKey = (String) MathMLCharacterMappings.get(sMLEntityCandidate);
      if (sMapKey == null) {
        startChar = firstSemi + 1;
        continue;
      } else {
        // a backslash before the ampersand keeps the entity as it is
        if ( (firstAmp-1 >= 0) && sbInputText.charAt(firstAmp - 1) == '\\') {
          // Stepping past the ampersand makes the next search start after it, so "\&lt;" is kept
          // as it is.
          ++firstAmp;
        } else {
          sbInputText.replace(firstAmp, firstSemi + 1, sMapKey);
        }
        startChar = firstAmp;
      }
    }
    return sbInputText.toString();
  }


  /**
   * A later mapping with the same tag replaces the earlier one. A built-in tag put here before
   * initStaticVars first runs is replaced by the built-in prototype.
   */
  public static void addMathMLTagMapping(AbstractMLItem mlTag) {
    MathMLTagMappings.put(mlTag.getMLTag(), mlTag);
  }

  /**
   * Set at the end of initStaticVars, so later calls return at once.
   */
  protected static boolean _bAllInited = false;

  /* fills the tag and character mappings, only once */
  protected static void initStaticVars() {
    if(_bAllInited)
      return;
    // Each built-in prototype is stored under the tag its getMLTag reports.
    AbstractMLItem mli = (AbstractMLItem) new MLRow();
    MathMLTagMappings.put(mli.getMLTag(), mli);
    mli = (AbstractMLItem) new MLText();
    MathMLTagMappings.put(mli.getMLTag(), mli);
    mli = (AbstractMLItem) new MLFenced();
    MathMLTagMappings.put(mli.getMLTag(), mli);
    mli = (AbstractMLItem) new MLSpace();
    MathMLTagMappings.put(mli.getMLTag(), mli);
    mli = (AbstractMLItem) new MLNone();
    MathMLTagMappings.put(mli.getMLTag(), mli);

    // composite layout schemas
    mli = (AbstractMLItem) new MLFrac();
    MathMLTagMappings.put(mli.getMLTag(), mli);
    mli = (AbstractMLItem) new MLRoot();
    MathMLTagMappings.put(mli.getMLTag(), mli);
    mli = (AbstractMLItem) new MLSqrt();
    MathMLTagMappings.put(mli.getMLTag(), mli);
    mli = (AbstractMLItem) new MLUnderOver();
    MathMLTagMappings.put(mli.getMLTag(), mli);
    mli = (AbstractMLItem) new MLMultiscripts();
    MathMLTagMappings.put(mli.getMLTag(), mli);
    mli = (AbstractMLItem) new MLPrescripts();
    MathMLTagMappings.put(mli.getMLTag(), mli);

    // table
    mli = (AbstractMLItem) new MLTable();
    MathMLTagMappings.put(mli.getMLTag(), mli);
    mli = (AbstractMLItem) new MLMtr();
    MathMLTagMappings.put(mli.getMLTag(), mli);
    mli = (AbstractMLItem) new MLMtd();
    MathMLTagMappings.put(mli.getMLTag(), mli);

    //operators
    mli = (AbstractMLItem) new MLOperator("sum", "&Sigma;");
    // Each operator prototype is built from a name and an entity, and each of these entities also
    // gets a character mapping below.
    MathMLTagMappings.put(mli.getMLTag(), mli);
    mli = (AbstractMLItem) new MLOperator("int", "&int;");
    MathMLTagMappings.put(mli.getMLTag(), mli);
    mli = (AbstractMLItem) new MLOperator("Int", "&Int;");
    MathMLTagMappings.put(mli.getMLTag(), mli);
    mli = (AbstractMLItem) new MLOperator("tint", "&tint;");
    MathMLTagMappings.put(mli.getMLTag(), mli);
    mli = (AbstractMLItem) new MLOperator("conint", "&conint;");
    MathMLTagMappings.put(mli.getMLTag(), mli);
    mli = (AbstractMLItem) new MLOperator("Conint", "&Conint;");
    MathMLTagMappings.put(mli.getMLTag(), mli);
    mli = (AbstractMLItem) new MLOperator("Cconint", "&Cconint;");
    MathMLTagMappings.put(mli.getMLTag(), mli);

    // Clearing drops any character mappings added before the first initialization, including those
    // loaded by readInMathMLCharSubstitutionChart.
    MathMLCharacterMappings.clear();

    // we'll be needing these too...
    MathMLCharacterMappings.put("&NewLine;", "\n");
    // encodeSpecialCharacters skips this space value, so spaces are encoded only at the ends of
    // the text.
    MathMLCharacterMappings.put("&nbsp;", " ");
    MathMLCharacterMappings.put("&lt;", "<");
    MathMLCharacterMappings.put("&gt;", ">");

    // operator characters
    MathMLCharacterMappings.put("&Sigma;", "\u03a3");
    MathMLCharacterMappings.put("&int;", "\u222b");
    MathMLCharacterMappings.put("&Int;", "\u222c");
    MathMLCharacterMappings.put("&tint;", "\u222d");
    MathMLCharacterMappings.put("&conint;", "\u222e");
    MathMLCharacterMappings.put("&Conint;", "\u222f");
    MathMLCharacterMappings.put("&Cconint;", "\u2230");

    _bAllInited = true;
  }

  /**
   * Reads "name, uXXXX" lines from MathMLCharSubstitutionChart.txt and adds
   * each as an entity to character mapping.
   */
  protected static void readInMathMLCharSubstitutionChart() {

    // Looked up relative to this class's package on the class path.
    URL url = nlk.util.nodeTextHandlers.MathML.MathMLUtils.class.getResource(
        "MathMLCharSubstitutionChart.txt");
    InputStream is;
    try {
      is = url.openStream();
    } catch (IOException iox) {
      System.out.println("***>>> Unable to open MathMLCharSubstitutionChart.txt.");
      iox.printStackTrace();
      return;
    }
    BufferedReader br = new BufferedReader(new InputStreamReader(is));

    String sLine = null;
    StringTokenizer stLine = null;
    String sName = null;
    String sValue = null;
    try {
      while (null != (sLine = br.readLine())) {
        stLine = new StringTokenizer(sLine, ",");
        // Lines with fewer than two comma-separated fields are skipped, and fields after the
        // second are ignored.
        if (stLine.countTokens() > 1) {
          sName = stLine.nextToken().trim();
          sValue = stLine.nextToken().trim().toLowerCase();
          // After trimming and lower-casing, the value must be 'u' followed by exactly four
          // characters that parse as hex. "u0041" or "U0041" gives the character with code 0x41,
          // stored under "&name;".
          if (sValue.length() != 5 || sValue.charAt(0) != 'u')
            continue;
          sValue = sValue.substring(1);
          // parse the hex code point
          int iValue = -1;
          try {
            iValue = Integer.parseInt(sValue, 16);
          } catch (NumberFormatException nfe) {
            System.out.println("***>>> Error parsing value " + sValue.length()
                               + " "
                               + sValue);
            continue;
          }
          sName = new StringBuffer("&").append(sName).append(";").toString();
          sValue = new StringBuffer("").append((char)iValue).toString();
          MathMLCharacterMappings.put(sName, sValue);
        }
      }
    } catch (IOException iox) {
      // A read error stops loading; mappings already added stay in place.
      return;
    } finally {
      // The reader is closed both after a normal end and after a read error.
      try {
        br.close();
      } catch (IOException iox) {
      }
    }
  }

  /**
   * Trims the candidate and requires a leading '<', then returns true if the rest starts with any
   * registered tag. Matching is by prefix, so "<mtable>" passes, and so does any longer name that
   * begins with a registered tag.
   */
  public static boolean isMathML(String sMathMLCandidateToTest) {
    initStaticVars();
    Enumeration e = MathMLTagMappings.keys();
    String sTrimmed = sMathMLCandidateToTest.trim();
    if (sTrimmed.startsWith("<") == false)
      return false;
    sTrimmed = sTrimmed.substring(1);
    while (e.hasMoreElements()) {
      if (sTrimmed.startsWith((String) e.nextElement()))
        return true;
    }
    return false;
  }
}
