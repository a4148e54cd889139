package nlk.util.nodeTextHandlers.MathML;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.util.nodeTextHandlers.DrawHandler;

/**
 * An item that holds other items (_vMLItems), each placed at its location (_ptLocations) and
 * taking the cursor positions from its index (_iIndices) on; _iLength positions in all. A
 * container of a fixed number of items (getSize, as 2 for mfrac) takes no other number.
 */
public abstract class AbstractMLNItemContainer extends AbstractMLItem
{
    protected Vector _vMLItems = new Vector();
    protected int[] _iIndices = new int[0];
    protected int _iLength;
    protected Point2D.Double[] _ptLocations = new Point2D.Double[0];

    /** How many items the container holds. */
    protected int _iSize;
    private boolean _bFixedSize;

    /**
     * @param size the fixed number of items, or 0 for any number
     */
    protected AbstractMLNItemContainer(int size)
    {
        _iSize = size;
        _bFixedSize = size > 0;
    }

    public int getSize()
    {
        return _iSize;
    }

    public void setSize(int size)
    {
        _iSize = size;
    }

    /**
     * Takes a Vector of items, and becomes their parent.
     */
    public boolean initialize(Object o, DrawHandler parent)
    {
        if (!(o instanceof Vector) || (_bFixedSize && ((Vector)o).size() != _iSize))
            return false;
        _parent = parent;
        _vMLItems = (Vector)o;
        setSize(_vMLItems.size());
        for (int i = 0; i < _vMLItems.size(); i++)
            ((AbstractMLItem)_vMLItems.elementAt(i))._parent = this;
        computeIndices();
        return true;
    }

    /** Numbers the cursor positions of the items, one after the other. */
    protected void computeIndices()
    {
        _iIndices = new int[_vMLItems.size()];
        _ptLocations = new Point2D.Double[_vMLItems.size()];
        _iLength = 0;
        for (int i = 0; i < _iIndices.length; i++)
        {
            _ptLocations[i] = new Point2D.Double();
            _iIndices[i] = _iLength;
            _iLength += ((AbstractMLItem)_vMLItems.elementAt(i)).getNumCursorPositions();
        }
    }

    /**
     * An item grew by "by" positions, which now end at "from": the items after it move on.
     */
    public void shiftIndexPositions(int from, int by)
    {
        for (int i = 0; i < _iIndices.length; i++)
        {
            if (_iIndices[i] > from - by)
                _iIndices[i] += by;
        }
        _iLength += by;
    }

    public int getIndexOfChild(DrawHandler child)
    {
        int i = _vMLItems.indexOf(child);
        return i < 0 ? 0 : _iIndices[i];
    }

    public int getNumCursorPositions()
    {
        return _iLength;
    }

    /**
     * Parses the content of an element into this new container; null on a parse error.
     */
    protected AbstractMLItem parseInto(StringTokenizer st, AbstractMLItem parent)
    {
        Vector v = MathMLUtils.parseMLItemList("/" + getMLTag() + ">", st, this);
        return v != null && initialize(v, parent) ? this : null;
    }

    public void draw(Graphics2D g)
    {
        for (int i = 0; i < _vMLItems.size(); i++)
        {
            g.translate(_ptLocations[i].x, _ptLocations[i].y);
            ((AbstractMLItem)_vMLItems.elementAt(i)).draw(g);
            g.translate(-_ptLocations[i].x, -_ptLocations[i].y);
        }
    }

    public String getText()
    {
        StringBuffer sb = new StringBuffer("<").append(getMLTag()).append(">");
        for (int i = 0; i < _vMLItems.size(); i++)
            sb.append(' ').append(((AbstractMLItem)_vMLItems.elementAt(i)).getText());
        return sb.append(" </").append(getMLTag()).append('>').toString();
    }

    /**
     * Removes the selection from the items it meets, an item it covers whole where the
     * container takes any number; several items removed come in an mrow. A container of any
     * number of items that the selection covers whole gives them all.
     */
    public String remove(int startPos, int endPos)
    {
        if (getSelectionType(startPos, endPos) == 2 && !_bFixedSize)
        {
            String text = getText();
            _vMLItems.clear();
            computeIndices();
            return text;
        }
        int start = getStart();
        StringBuffer sb = new StringBuffer();
        int count = 0;
        Object[] oa = _vMLItems.toArray();
        for (int i = 0; i < oa.length; i++)
        {
            AbstractMLItem item = (AbstractMLItem)oa[i];
            int type = item.getSelectionType(startPos - start, endPos - start);
            String removed = type == 2 && !_bFixedSize ? item.getText()
                : type > 0 ? item.remove(startPos - start, endPos - start) : null;
            if (type == 2 && !_bFixedSize)
                _vMLItems.removeElement(item);
            if (removed != null)
            {
                sb.append(removed).append(' ');
                count++;
            }
        }
        computeIndices();
        if (count == 0)
            return null;
        return count > 1 ? "<mrow> " + sb + "</mrow>" : sb.toString().trim();
    }

    public String getSelectedText()
    {
        int start = getStart();
        StringBuffer sb = new StringBuffer();
        int count = 0;
        for (int i = 0; i < _vMLItems.size(); i++)
        {
            AbstractMLItem item = (AbstractMLItem)_vMLItems.elementAt(i);
            int type = item.getSelectionType(_iSelStart - start, _iSelEnd - start);
            String selected = type == 2 ? item.getText() : type == 1 ? item.getSelectedText() : null;
            if (selected != null)
            {
                sb.append(selected).append(' ');
                count++;
            }
        }
        if (count == 0)
            return null;
        return count > 1 ? "<mrow> " + sb + "</mrow>" : sb.toString().trim();
    }

    /**
     * Adds to the item at pos; MathML that no item takes comes as new items after it, where the
     * container takes any number.
     */
    public int[] add(String str, int pos, boolean isMathML)
    {
        int rel = pos - getStart();
        for (int i = 0; i < _vMLItems.size(); i++)
        {
            AbstractMLItem item = (AbstractMLItem)_vMLItems.elementAt(i);
            int[] r = item.add(str, rel, isMathML);
            if (r != null)
            {
                r[0] += _iIndices[i];
                r[1] += _iIndices[i];
                shiftIndexPositions(r[1], r[2]);
                return r;
            }
            if (isMathML && !_bFixedSize && rel >= _iIndices[i]
                && rel < _iIndices[i] + item.getNumCursorPositions())
            {
                Vector added = MathMLUtils.parseMLItemList("/mrow>", new StringTokenizer(
                    str.trim() + "</mrow>", "<"), this);
                if (added == null)
                    return null;
                _vMLItems.addAll(i + 1, added);
                int before = _iLength;
                initialize(_vMLItems, _parent);
                int from = i + 1 < _iIndices.length ? _iIndices[i + 1] : before;
                return new int[] {from, from + _iLength - before, _iLength - before};
            }
        }
        return null;
    }

    public void drawCursor(Graphics2D g)
    {
        if (!_bDrawAsTextEdit || !_bDrawCursor)
            return;
        int cursor = _iCursorPos - getStart();
        for (int i = 0; i < _vMLItems.size(); i++)
        {
            AbstractMLItem item = (AbstractMLItem)_vMLItems.elementAt(i);
            if (cursor >= _iIndices[i] && cursor < _iIndices[i] + item.getNumCursorPositions())
            {
                g.translate(_ptLocations[i].x, _ptLocations[i].y);
                item.drawCursor(g);
                g.translate(-_ptLocations[i].x, -_ptLocations[i].y);
                return;
            }
        }
    }

    /** The item at index i. */
    protected AbstractMLItem item(int i)
    {
        return (AbstractMLItem)_vMLItems.elementAt(i);
    }
}
