/*
 * Presents a Vector of SearchResult objects as a one-column Swing table. Each added result is
 * sorted into place by SearchResultComparator, and listeners are told the exact row it landed on.
 * getValueAt builds a new CellTextArea per call from the name, description, location, score and
 * icon; proposition entries are shown from their field1 to field3 index values instead. The I18N
 * reference is static, so it is shared by every instance.
 */
package nlk.indexer;

import core.util.I18N;

import java.util.Collections;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import nlk.util.GeneralUtils;

public class ResultTableModel extends AbstractTableModel {

  /**
   * Its length is the column count, so only column 0 exists.
   */
  String[] columnNames = new String[1];
  Class[] columnClasses =
    new Class[] {
      CellTextArea.class
    };

  Vector _searchResults = null;
  /**
   * Static, so each constructor or setI18N call replaces the value for every model.
   */
  protected static I18N _i18n = null;
  /**
   * Configured in the constructor as an 11-point bold attribute set in the family of
   * GeneralUtils.FONT_TAHOMA_11; plainAttr is the same without bold.
   */
  SimpleAttributeSet boldAttr = new SimpleAttributeSet();

  SimpleAttributeSet plainAttr = new SimpleAttributeSet();

  public ResultTableModel(I18N i18n) {
    _i18n = i18n;
    if (_i18n != null)
      columnNames[0] = _i18n.getString("Results");
    else
      columnNames[0] = "Results";
    _searchResults = new Vector();

    StyleConstants.setFontFamily(
      boldAttr,
      GeneralUtils.FONT_TAHOMA_11.getFamily());

    StyleConstants.setFontSize(boldAttr, 11);
    StyleConstants.setBold(boldAttr, true);

    StyleConstants.setFontFamily(
      plainAttr,
      GeneralUtils.FONT_TAHOMA_11.getFamily());

    StyleConstants.setFontSize(plainAttr, 11);

    SRComparator = new SearchResultComparator();
  }

  /**
   * Fires a full data change so the view drops its rows; ResultTable.setModel calls this on the
   * outgoing model.
   */
  public void clear() {
    _searchResults.removeAllElements();
    fireTableDataChanged();
  }

  /**
     * sets the internationalization map
     * 
     * @param i18n the map to use
     */
  public void setI18N(I18N i18n) {
    System.out.println("Setting i18n var in ResultTableModel");
    _i18n = i18n;
  }

  /**
   * After sorting, the new row is found by identity from the end, not by comparator equality. With
   * ties, an equal but different result could otherwise be reported as inserted.
   */
  public synchronized void addResult(SearchResult sResult) {
    _searchResults.add(sResult);
    Collections.sort(_searchResults, SRComparator);
    int row = _searchResults.size() - 1;
    while (_searchResults.get(row) != sResult)
      row--;
    fireTableRowsInserted(row, row);
  }

  public void addResults(Vector results) {
    for (int i = 0; i < results.size(); i++) {
      SearchResult result = (SearchResult) results.get(i);
      addResult(result);
    }
  }

  public void addResults(ResultQueue results) {
    System.out.println(
      "RTM::addResults there are "
        + results.size()
        + " elements to add to the table");

    // Taking the size once means exactly that many results are popped and added; items queued
    // during the loop remain in the queue.
    int sz = results.size();
    for (int i = 0; i < sz; i++) {
      SearchResult sr = (SearchResult) results.pop();
      addResult(sr);
    }

  }

  /**
   * Clamps the index into range, so -3 gives row 0 and 10 with four results gives row 3; with no
   * results, the index becomes -1 and get throws.
   */
  public SearchResult getResult(int index) {
    if (_searchResults != null) {
      if (index < 0)
        index = 0;
      else if (index > _searchResults.size() - 1)
        index = _searchResults.size() - 1;
      return (SearchResult) _searchResults.get(index);
    }
    return null;
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  public int getRowCount() {
    return _searchResults.size();
  }

  public void setColumnName(int col, String colName) {
    columnNames[col] = colName;
  }

  public String getColumnName(int col) {
    return columnNames[col];
  }

  private SearchResultComparator SRComparator;

  /**
     * Generate a location string from the search result contents.
     *
     * @param result the result to parse
     * @return the string representation of the location
     */
  public static String getLocation(SearchResult result) {
    // Builds server plus folder path, for example "hostA" and "/maps/x" give "hostA/maps/x". A
    // missing server tag gives "" and an unclosed one gives "A Place"; web results give their URL
    // and other types give "".
    if (result instanceof ResourceSearchResult) {
      ResourceSearchResult rsr = (ResourceSearchResult) result;
      String text = new String(rsr._indexData);
      String findStr = "<server:";
      int beg = text.indexOf(findStr);
      if (beg < 0)
        return "";
      String subText = text.substring(beg + findStr.length());
      int end = subText.indexOf(">");
      if (end < 0)
        return "A Place";
      String server = subText.substring(0, end);
      findStr = "<folderPath:";
      beg = text.indexOf(findStr);
      if (beg < 0)
        return server;
      subText = text.substring(beg + findStr.length());
      end = subText.indexOf(">");
      if (end < 0)
        return server;

      String folderPath = subText.substring(0, end);
      return server + folderPath;
    } else if (result instanceof WebSearchResult) {
      return ((WebSearchResult) result).getUrl();
    }
    return "";
  }

  public Object getValueAt(int rowIndex, int columnIndex) {

    SearchResult sr = (SearchResult) _searchResults.get(rowIndex);
    String name = sr.getName();
    String desc = sr.getDesc();
    String loc = getLocation(sr);

    switch (columnIndex) {
    case 0 :
      {
        if (sr instanceof ResourceSearchResult) {
          ResourceSearchResult rsr = (ResourceSearchResult) sr;
          // Results whose index data contains "<cmProp" after its first character are shown as
          // propositions built from their field1, field2 and field3 values.
          if (rsr._indexData.indexOf("<cmProp") > 0) {
            String field1 = rsr.getIndexedData("field1");
            String field2 = rsr.getIndexedData("field2");
            String field3 = rsr.getIndexedData("field3");
            String linkText = "Proposition from CMap " + name;
            String mainText = field1 + " " + field2 + " " + field3;

            return new CellTextArea(
              new CellTextDSD(mainText, rsr.getScore()),
              rsr.getIcon());
          } else {
            return new CellTextArea(
              new CellTextDSD(name, desc, loc, rsr.getScore()),
              rsr.getIcon());
          }
        } else {
          CellTextDSD tmpCell =
            new CellTextDSD(name, desc, loc, sr.getScore());
          return new CellTextArea(tmpCell, sr.getIcon());
        }
      }
    }
    // Columns other than 0 have no value.
    return null;
  }

  public Class getColumnClass(int columnIndex) {
    return columnClasses[columnIndex];
  }

  /**
   * Column 0 takes an ImageIcon; columns 1 and 2 take Strings for the name and the description;
   * other columns are ignored.
   */
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    switch (columnIndex) {
      case 0 :
        ((SearchResult) _searchResults.get(rowIndex)).setIcon(
          (ImageIcon) aValue);
        break;
      case 1 :
        ((SearchResult) _searchResults.get(rowIndex)).setName(
          (String) aValue);
        break;
      case 2 :
        ((SearchResult) _searchResults.get(rowIndex)).setDesc(
          (String) aValue);
        break;
    }
  }
}
