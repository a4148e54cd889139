/*
 * Parses MathML node text into a tree of items, with one plain 12 pt Dialog font as the parse
 * parameter. The tests then check drawing inside a concept map, decoding of special characters,
 * editing a table by cursor positions, and writing back to text followed by parsing again. The
 * helpers params and table build the font parameter and take the table out of the top-level row
 * that parsing returns. Tests that edit the table parse TABLE anew, so no test sees another's
 * changes.
 */
package nlk.util.nodeTextHandlers.MathML;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Collections;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;

import org.junit.Test;

/**
 * MathML in the text of a node: a table of a text with a special character, a fraction, a root
 * and a sum with its limits.
 */
public class MathMLTest
{
    /**
     * A table of two rows and two cells each, whose first cell holds an escaped less-than that the
     * later tests check decoded and encoded again.
     */
    static final String TABLE = MathMLUtils.MathMLStart
        + "<mtable><mtr><mtd><mtext>a &lt; b</mtext></mtd><mtd><mfrac><mtext>1</mtext><mtext>2</mtext></mfrac></mtd></mtr>"
        + "<mtr><mtd><msqrt><mtext>y</mtext></msqrt></mtd><mtd><munderover><sum/><mtext>i</mtext><mtext>n</mtext></munderover></mtd></mtr>"
        + "</mtable>" + MathMLUtils.MathMLEnd;

    static Vector params()
    {
        // parseMathML takes its parameters as a Vector, and a single plain 12 pt font is enough
        // here.
        return new Vector(Collections.singleton(new Font("Dialog", Font.PLAIN, 12)));
    }

    static MLTable table(AbstractMLItem math)
    {
        // Parsing wraps the content in an MLRow, and the table is that row's first item.
        return (MLTable)((MLRow)math)._vMLItems.firstElement();
    }

    @Test
    public void aTableInANodesTextRenders() throws Exception
    {
        ConceptMap map = new ConceptMap();
        GraphicalConceptMap gcm = new GraphicalConceptMap(map);
        Concept c = new Concept(TABLE);
        map.addConceptRef(c);
        GraphicalConcept gc = new GraphicalConcept(c);
        // The concept is placed at (100, 60) in a 200 by 120 image, and the pixel loop below reads
        // only inside its bounds.
        gc.setX(100);
        gc.setY(60);
        c.addGraphicalRepRef(gcm, gc);
        BufferedImage img = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
        DrawingContext dc = new DrawingContext();
        dc.graphics = (Graphics2D)img.getGraphics();
        dc.graphics.setColor(Color.white);
        dc.graphics.fillRect(0, 0, 200, 120);
        // The white fill means any pixel whose colour is 0 was drawn by the node.
        dc.graphics.setClip(0, 0, 200, 120);
        gcm.drawEntity(dc);
        Rectangle r = gc.getBounds(dc);
        // The height must be above 2 * 14 plus the table's row separation, and the width must stay
        // under 150.
        assertTrue(r.width < 150 && r.height > 2 * 14 + MLTable.TABLE_SEPARATION_VALUE);
        int black = 0;
        for (int x = r.x; x < r.x + r.width; x++)
            for (int y = r.y; y < r.y + r.height; y++)
                black += (img.getRGB(x, y) & 0xffffff) == 0 ? 1 : 0;
        // More than 20 pixels of colour 0 inside the bounds show that the node's content was
        // drawn.
        assertTrue(black > 20);

        MLTable t = table(MathMLUtils.parseMathML(TABLE, params()));
        // Walks from the table to its first row, then that row's first cell, then the cell's text
        // item.
        MLText text = (MLText)((MLMtd)((MLMtr)t._vMLItems.elementAt(0))._vMLItems.elementAt(0))._vMLItems.firstElement();
        // The text item holds the decoded character, and getText encodes it again when writing
        // back.
        assertEquals("a < b", text._text);
        assertTrue(t.getText().indexOf("<mtext>a &lt; b</mtext>") > 0);
        // The second row starts at the first row's y, plus the first item's height, plus
        // TABLE_SEPARATION_VALUE.
        assertEquals(t._ptLocations[0].y + t.item(0)._bounds.height + MLTable.TABLE_SEPARATION_VALUE,
                     t._ptLocations[1].y, 0.001);
    }

    @Test
    public void specialCharactersDecodeUnlessEscapedAndBadMathMLDoesNotParse()
    {
        assertEquals("a<b \u03a3 &foo; \\&lt;", MathMLUtils.decodeSpecialCharacters("a&lt;b &Sigma; &foo; \\&lt;"));
        assertEquals("&nbsp;x&lt;y&nbsp;", MathMLUtils.encodeSpecialCharacters(" x<y "));
        assertTrue(MathMLUtils.isMathML(" <mtable>"));
        assertNull(MathMLUtils.parseMathML("<mtable></mtable>", params()));
        assertNull(MathMLUtils.parseMathML(MathMLUtils.MathMLStart + "<mbogus/>" + MathMLUtils.MathMLEnd, params()));
        assertNull(MathMLUtils.parseMathML(MathMLUtils.MathMLStart + "<mtable><mtext>x</mtext></mtable>"
                                           + MathMLUtils.MathMLEnd, params()));
    }

    @Test
    public void textAddedToACellMovesTheRowsAfterAndARemovedRowLeavesAnEmptyOne()
    {
        MLTable t = table(MathMLUtils.parseMathML(TABLE, params()));
        // _iIndices holds the cursor position where each row starts, so inserting "cd" at position
        // 1, inside the first cell's text, should shift the second row's start and the total count
        // by 2.
        int second = t._iIndices[1], length = t.getNumCursorPositions();
        int[] added = t.add("cd", 1, false);
        // The result runs from 1 to 1 + 2 = 3, the span the inserted characters now take.
        assertEquals(1, added[0]);
        assertEquals(3, added[1]);
        assertEquals(second + 2, t._iIndices[1]);
        assertEquals(length + 2, t.getNumCursorPositions());
        // "a < b" with "cd" inserted after its first character becomes "acd < b".
        assertEquals("acd < b", ((MLText)((MLMtd)((MLMtr)t.item(0)).item(0)).item(0))._text);

        // Removing from position 0 up to the second row's start takes the whole first row,
        // returned as markup starting with <mtr>. The table still has two rows, with an empty row
        // of two cells where the removed one was.
        String removed = t.remove(0, t._iIndices[1]);
        assertTrue(removed.startsWith("<mtr>"));
        assertEquals(2, t._vMLItems.size());
        assertEquals(2, ((MLMtr)t.item(0)).getSize());
        assertEquals("<mtr> <mtd> <mtext></mtext> </mtd> <mtd> <mtext></mtext> </mtd> </mtr>", t.item(0).getText());
    }

    /** Fences other than parentheses are written back and read again. */
    @Test
    public void fencesKeepTheirOpenAndCloseWhenWrittenBack()
    {
        String math = MathMLUtils.MathMLStart + "<mfenced open=\"[\" close=\"&lt;\"><mtext>x</mtext></mfenced>"
            + MathMLUtils.MathMLEnd;
        // The mfenced is written back to text and parsed again, and the fence is reached through
        // two nested MLRows.
        String text = MathMLUtils.getText(MathMLUtils.parseMathML(math, params()));
        MLFenced fenced = (MLFenced)((MLRow)((MLRow)MathMLUtils.parseMathML(text, params())).item(0)).item(0);
        assertEquals("[", fenced._open);
        // The close attribute, written as &lt;, reads back as the decoded "<".
        assertEquals("<", fenced._close);
    }

    /** A space written back keeps its width, also where it had an end tag, and a line break. */
    @Test
    public void aSpaceKeepsItsWidthAndLineBreakWhenWrittenBack()
    {
        String math = MathMLUtils.MathMLStart + "<mspace width=\"2em\"></mspace><mtext>x</mtext>"
            + MathMLUtils.MathMLNewLine + MathMLUtils.MathMLEnd;
        // After parsing and writing back, the space becomes self-closing with its width kept, and
        // the text and the line break marker follow it.
        String text = MathMLUtils.getText(MathMLUtils.parseMathML(math, params()));
        assertTrue(text, text.indexOf("<mspace width=\"2em\"/> <mtext>x</mtext> " + MathMLUtils.MathMLNewLine) > 0);
    }
}
