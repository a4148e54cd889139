/*
 * Represents a MathML table. parse reads the mtable element's child items, and initialize accepts
 * them only if every one is an MLMtr row, recording each row's offset in the table's running count
 * of cursor positions. layoutItem stacks the rows top to bottom, hands every row the shared column
 * widths plus its own ascent and descent, and sets the table's bounds and baseline. remove,
 * getSelectedText, add and drawCursor pass their work to the rows, using the offsets in _iIndices
 * to convert between table positions and row positions, so initialize and layoutItem must have run
 * first.
 */
package nlk.util.nodeTextHandlers.MathML;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.util.nodeTextHandlers.DrawHandler;

public class MLTable extends MLBasicRow {

  /**
   * Gap put between adjacent rows and between adjacent columns; layoutItem adds it after every row
   * or column and then takes one back, so n rows get n-1 gaps.
   */
  public static final double TABLE_SEPARATION_VALUE = 20.;

  public String getMLTag() {
    return "mtable";
  }

  /**
   * Builds a fresh table from the tokens after the opening tag, consuming them up to and including
   * "/mtable>". Returns null when the list fails to parse (initialize then gets null, not a
   * Vector) or when it holds anything but rows.
   */
  public AbstractMLItem parse(String MLTag, StringTokenizer st, AbstractMLItem parent) {
    Vector v = null;
    MLTable tb = new MLTable();

    v = MathMLUtils.parseMLItemList("/mtable>", st, tb);

    if (false == tb.initialize(v, parent))
      tb = null;

    return tb;
  }

  /**
   * Offsets are cumulative: rows with 3 and 5 cursor positions get _iIndices 0 and 3 and an
   * _iLength of 8. On the first non-row item it returns false with the fields already partly set.
   */
  public boolean initialize(Object o, DrawHandler parent) {
    if (o instanceof Vector &&
        (parent == null || parent instanceof AbstractMLItem)) {
      _parent = parent;
      _vMLItems = (Vector) o;

      setSize(_vMLItems.size());
      _iIndices = new int[_vMLItems.size()];
      _iLength = 0;

      _ptLocations = new Point2D.Double[_vMLItems.size()];
      Object[] oa = _vMLItems.toArray();

      for (int i = 0; i < oa.length; i++) {
        if ((oa[i] instanceof MLMtr) == false)
          return false;
        _ptLocations[i] = new Point2D.Double();
        _iIndices[i] = _iLength;
        _iLength += ((AbstractMLItem) oa[i]).getNumCursorPositions();
      }
    } else {
      return false;
    }

    return true;
  }

  /**
   * Needs at least one row, because the first row's cell count sizes the shared info array.
   */
  public void layoutItem(Vector layoutParams) {
    Object[] oa = _vMLItems.toArray();
    MLMtr mr = (MLMtr) oa[0];
    _bounds.width = _bounds.height = 0.;

    // Holds one slot per column of the first row, then two trailing slots for ascent and descent.
    double mrTokenInfo[] = new double[mr.getSize() + 2];

    // we have to do peculiar calcs to get the row heights/descents...
    double ascents[] = new double[oa.length];
    double descents[] = new double[oa.length];

    // First pass: lays out each row and collects its ascent and descent. Only the two trailing
    // slots are cleared after each row, so the column slots keep what earlier rows left and every
    // later call sees them.
    for (int i = 0; i < oa.length; i++) {
      mr = (MLMtr) oa[i];
      mr.layoutItem(layoutParams);

      mr.getMaxMtdBoundsInfo(mrTokenInfo);
      ascents[i] = mrTokenInfo[mrTokenInfo.length - 2];
      descents[i] = mrTokenInfo[mrTokenInfo.length - 1];
      mrTokenInfo[mrTokenInfo.length - 2] = 0.;
      mrTokenInfo[mrTokenInfo.length - 1] = 0.;
    }

    // Second pass: every row gets a clone of the final column slots plus its own ascent and
    // descent, so no two rows share one array.
    for (int i = 0; i < oa.length; i++) {
      mr = (MLMtr) oa[i];
      mrTokenInfo[mrTokenInfo.length - 2] = ascents[i];
      mrTokenInfo[mrTokenInfo.length - 1] = descents[i];
      mr.setMtdInfo((double[]) mrTokenInfo.clone());

      // Rows stack downward. With two rows of ascent 10 and descent 5, they sit at y 0 and 35, and
      // the height ends at 50 once the trailing gap is taken off.
      _ptLocations[i].x = 0.;
      _ptLocations[i].y = _bounds.height;
      _bounds.height += ascents[i] + descents[i] + TABLE_SEPARATION_VALUE;
    }

    _bounds.height -= TABLE_SEPARATION_VALUE;

    // Width is the sum of the column slots plus the gaps between them; columns of 30 and 40 give
    // 30+20+40 = 90.
    for (int i = 0; i < mrTokenInfo.length - 2; i++) {
      _bounds.width += (mrTokenInfo[i] + TABLE_SEPARATION_VALUE);
    }
    _bounds.width -= TABLE_SEPARATION_VALUE;

    // The baseline sits 8 units below the vertical middle: a height of 50 gives a baseline of 33
    // and a descent of 17.
    _baseline = 8. + _bounds.height / 2.;
    _decent = _bounds.height - _baseline;
  }

  /**
   * Asks each row to give up its text in [startPos, endPos]. The pieces are joined by spaces and
   * wrapped in one <mrow> when more than one row gave text; null means nothing was removed.
   */
  public String remove(int startPos, int endPos) {
    StringBuffer sb = new StringBuffer();
    int itemsInItemSelected = 0;
    Object o = null;

    // Iterates a snapshot, so replacing rows in _vMLItems below does not change what the loop
    // visits.
    Object[] oa = ((Vector) _vMLItems.clone()).toArray();
    // Cell count of the first row, used as the width of any replacement row.
    int tokens = ((AbstractMLNItemContainer) oa[0]).getSize();

    for (int i = 0; i < oa.length; i++) {
      // Types 1 and 2 both collect the row's removed text. Only type 2 also swaps the row for an
      // empty one; any other value leaves the row alone.
      switch (((AbstractMLItem) oa[i]).getSelectionType(startPos, endPos)) {
        case 1:
          o = ((AbstractMLItem) oa[i]).remove(startPos, endPos);
          if (o != null) {
            sb.append(o).append(" ");
            itemsInItemSelected++;
          }
          break;
        case 2:
          o = ((AbstractMLItem) oa[i]).remove(startPos, endPos);
          if (o != null) {
            sb.append(o).append(" ");
            itemsInItemSelected++;
          }
          // keep the table shape by putting an empty row in place of the removed one
          _vMLItems.removeElementAt(i);
          _vMLItems.insertElementAt(createEmptyRow(tokens), i);
          break;
        default:
      }
    }

    if (sb.length() == 0)
      return null;
    if (itemsInItemSelected > 1) {
      sb.insert(0, "<mrow> ").append("</mrow>");
    }

    return sb.toString();
  }

  /**
   * Each cell holds one MLText with empty text. Every child is initialized with its parent before
   * that parent is initialized, ending with the row under this table.
   */
  public MLMtr createEmptyRow(int tokens) {
    MLMtr mr0 = new MLMtr();
    MLMtd md;
    Vector vec = new Vector();
    for (int j = 0; j < tokens; j++) {
      vec.add((md = new MLMtd()));
      MLText mt = new MLText();
      mt.initialize("", md);
      Vector v0 = new Vector(1);
      v0.add(mt);
      md.initialize(v0, mr0);
    }
    mr0.initialize(vec, this);
    return mr0;
  }

   /**
    * Collects text the same way remove does, over the stored selection _iSelStart to _iSelEnd, but
    * leaves every row unchanged.
    */
   public String getSelectedText() {
    StringBuffer sb = new StringBuffer();
    int itemsInItemSelected = 0;
    Object o = null;

    Object[] oa = _vMLItems.toArray();

    for (int i = 0; i < oa.length; i++) {
      switch (((AbstractMLItem) oa[i]).getSelectionType(_iSelStart, _iSelEnd)) {
        case 1:
          o = ((AbstractMLItem) oa[i]).getSelectedText();
          if (o != null) {
            sb.append(o).append(" ");
            itemsInItemSelected++;
          }
          break;
        case 2:
          o = ((AbstractMLItem) oa[i]).getSelectedText();
          if (o != null) {
            sb.append(o).append(" ");
            itemsInItemSelected++;
          }
          break;
        default:
      }
    }

    if (sb.length() == 0)
      return null;
    if (itemsInItemSelected > 1) {
      sb.insert(0, "<mrow> ").append("</mrow>");
    }

    return sb.toString();
  }

  /**
   * Offers the insertion to each row in order and stops at the first row that returns non-null; it
   * returns null if no row takes it.
   */
  public int[] add(String str, int pos, boolean isMathML) {
    Object[] oa = _vMLItems.toArray();
    int[] iReturnValues = null;

    for (int i = 0; i < oa.length; i++) {
      iReturnValues = ((AbstractMLItem) oa[i]).add(str, pos, isMathML);
      if (null != iReturnValues) {
        // The row reports positions relative to itself, and adding its offset makes them table
        // positions: position 2 in a row at offset 3 becomes 5.
        iReturnValues[0] += _iIndices[i];
        iReturnValues[1] += _iIndices[i];
        /* now we have to update the other _iIndices[i] */
        shiftIndexPositions(iReturnValues[1], iReturnValues[2]);
        break;
      }
    }

    return iReturnValues;
  }

  public void drawCursor(Graphics2D g) {
    if (_bDrawAsTextEdit == false || _bDrawCursor == false) {
      return;
    }

    // The table's own index in its parent is taken as its first cursor position. The cursor is
    // drawn only when it falls within the _iLength positions that follow.
    int xOffset = (_parent != null ? _parent.getIndexOfChild(this) : 0);
    int range = xOffset + _iLength;
    if (_iCursorPos < xOffset || _iCursorPos >= range) {
      return;
    }
    int cursorPos = _iCursorPos - xOffset;
    int np = 0;

    Object[] oa = _vMLItems.toArray();
    // MLNone items are skipped. The first row whose range [offset, offset + positions) holds the
    // cursor draws it in that row's coordinates, and the translation is undone afterwards.
    for (int i = 0; i < oa.length; i++) {
      if (oa[i] instanceof MLNone)
        continue;
      np = ((AbstractMLItem) oa[i]).getNumCursorPositions();
      if (cursorPos >= _iIndices[i] && cursorPos < (_iIndices[i] + np)) {
        g.translate(_ptLocations[i].x, _ptLocations[i].y);
        ((AbstractMLItem) oa[i]).drawCursor(g);
        g.translate(-_ptLocations[i].x, -_ptLocations[i].y);
        break;
      }
    }
  }
}
