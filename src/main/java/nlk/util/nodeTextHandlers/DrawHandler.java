package nlk.util.nodeTextHandlers;

/**
 * A part of the text of a node that lays itself out and draws itself, as the items of a MathML
 * text do. The cursor positions of a part are numbered from 0; a part's children take theirs
 * one after the other.
 */
public interface DrawHandler
{
    /**
     * The cursor position of this part where the child's positions begin.
     */
    public int getIndexOfChild(DrawHandler child);
}
