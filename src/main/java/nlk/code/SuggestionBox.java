/*
 * Keeps two lists in step: _sorted holds the deduplicated, sorted suggestions, and _model is what
 * the JList shows. Suggestions added unsorted go only into _model. Clicks on the list and the
 * arrow moves turn the JList selection into listener calls. show builds or reuses the JWindow for
 * the map window and places it with resetLocation, so resetLocation does nothing before the first
 * show.
 */
package nlk.code;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import nlk.base.GraphicalNode;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;

/**
 * A list of suggestions shown in a small window under a node of a map (or at the map window's
 * corner). The suggestions are kept sorted, those added with addSuggestionNoSort after them. A
 * click or the arrows select a suggestion, a double click or selectCurrent chooses it; the
 * listeners are told of both.
 */
public class SuggestionBox
{
    private DefaultListModel _model = new DefaultListModel();
    /**
     * Only bulk suggestions go here, so the model can hold entries this Vector lacks.
     */
    private Vector _sorted = new Vector();
    private Vector _listeners = new Vector();
    private JList _list = new JList(_model);
    private JWindow _window = null;
    private CMapWnd _wnd = null;
    private GraphicalNode _node = null;

    public SuggestionBox()
    {
        _list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        _list.setVisibleRowCount(8);
        _list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e)
            {
                // A double click first arrives as a one-click event, so listeners hear
                // suggestionSelected before suggestionChosen.
                if (e.getClickCount() > 1)
                    selectCurrent();
                else
                    selected();
            }
        });
    }

    public SuggestionBox(Vector suggestions)
    {
        this();
        addAllSuggestions(suggestions);
    }

    public void addSuggestionListener(SuggestionListener l)
    {
        _listeners.addElement(l);
    }

    public void addAllSuggestions(Vector suggestions)
    {
        // Duplicates are checked only against _sorted, not against entries added with
        // addSuggestionNoSort.
        for (int i = 0; i < suggestions.size(); i++)
            if (!_sorted.contains(suggestions.elementAt(i)))
                _sorted.addElement(suggestions.elementAt(i));
        // The elements must be mutually Comparable, or the sort throws ClassCastException.
        Collections.sort(_sorted);
        for (int i = 0; i < _sorted.size(); i++)
        {
            // Merges the sorted list into the model by inserting each entry where the model
            // differs, which pushes unsorted entries to the end. Example: model [b, x] and sorted
            // [a, b]: at i=0, b differs from a, so a is inserted, giving [a, b, x]; at i=1, b
            // matches.
            if (i < _model.size() && !_model.elementAt(i).equals(_sorted.elementAt(i)))
                _model.insertElementAt(_sorted.elementAt(i), i);
            else if (i >= _model.size())
                _model.addElement(_sorted.elementAt(i));
        }
    }

    public void addSuggestionNoSort(String suggestion)
    {
        _model.addElement(suggestion);
    }

    public void clearSuggestions()
    {
        _sorted.clear();
        _model.clear();
    }

    /** Selects the first suggestion that starts with the text. */
    public void scrollTo(String text)
    {
        for (int i = 0; i < _model.size(); i++)
        {
            // The match ignores case and works on toString; with no match the selection stays, and
            // empty text matches the first entry.
            if (_model.elementAt(i).toString().toLowerCase().startsWith(text.toLowerCase()))
            {
                _list.setSelectedIndex(i);
                _list.ensureIndexIsVisible(i);
                return;
            }
        }
    }

    public void selectionUp()
    {
        move(-1);
    }

    public void selectionDown()
    {
        move(1);
    }

    private void move(int by)
    {
        // With no selection the index is -1, so either move lands on 0; an empty model also gives
        // 0, which setSelectedIndex ignores.
        int i = Math.max(0, Math.min(_model.size() - 1, _list.getSelectedIndex() + by));
        _list.setSelectedIndex(i);
        _list.ensureIndexIsVisible(i);
        selected();
    }

    private void selected()
    {
        Object s = _list.getSelectedValue();
        // The null check in the loop condition means listeners hear nothing when nothing is
        // selected.
        for (int i = 0; s != null && i < _listeners.size(); i++)
            ((SuggestionListener)_listeners.elementAt(i)).suggestionSelected(s.toString());
    }

    /** Chooses the selected suggestion. */
    public void selectCurrent()
    {
        Object s = _list.getSelectedValue();
        for (int i = 0; s != null && i < _listeners.size(); i++)
            ((SuggestionListener)_listeners.elementAt(i)).suggestionChosen(s.toString());
    }

    /** Shows the box under the node of the map window, or at the window's corner for no node. */
    public void show(CMapWnd wnd, GraphicalNode node)
    {
        _wnd = wnd;
        _node = node;
        // A JWindow's owner is fixed at construction, so a different map window needs a new
        // window; the list is then moved into the new scroll pane.
        if (_window == null || _window.getOwner() != wnd)
        {
            if (_window != null) _window.dispose();
            _window = new JWindow(wnd);
            _window.getContentPane().add(new JScrollPane(_list));
        }
        // The window is packed before it is placed, so it has its size when it shows.
        _window.pack();
        resetLocation();
        _window.setVisible(true);
    }

    /** Moves the box back under its node. */
    public void resetLocation()
    {
        if (_window == null || _wnd == null)
            return;
        CMapComponent cmc = _wnd.getCMapComponentInFocus();
        Point p = new Point(0, 0);
        Component c = _wnd.getContentPane();
        // The node's bottom-left corner is mapped from map to component coordinates and then to
        // the screen. Without a node or a focused component, the content pane's origin is used.
        if (_node != null && cmc != null)
        {
            Rectangle r = _node.getBounds(cmc.getDrawingContext());
            p = cmc.MapToComponent(new Point(r.x, r.y + r.height));
            c = cmc;
        }
        SwingUtilities.convertPointToScreen(p, c);
        _window.setLocation(p);
    }

    public void setVisible(boolean visible)
    {
        if (_window != null)
            _window.setVisible(visible);
    }

    public void hideAndDispose()
    {
        if (_window != null)
            _window.dispose();
        // Clearing the field makes the next show build a new window.
        _window = null;
    }
}
