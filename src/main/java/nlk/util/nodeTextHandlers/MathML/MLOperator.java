package nlk.util.nodeTextHandlers.MathML;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;
import java.util.Vector;

/**
 * A large operator (as sum, drawn &amp;Sigma;): its own tag, drawn as the character of its
 * entity, half as large again as the text.
 */
public class MLOperator extends MLNone
{
    protected String _tag, _entity;
    protected Font _font;

    public MLOperator(String tag, String entity)
    {
        _tag = tag;
        _entity = entity;
    }

    public String getMLTag()
    {
        return _tag;
    }

    protected MLNone create()
    {
        return new MLOperator(_tag, _entity);
    }

    public void layoutItem(Vector layoutParams)
    {
        _font = getFont(scaled(layoutParams, 1.5f));
        String c = MathMLUtils.decodeSpecialCharacters(_entity);
        LineMetrics lm = _font.getLineMetrics(c, getFontRenderContext());
        _bounds.width = _font.getStringBounds(c, getFontRenderContext()).getWidth();
        _baseline = lm.getAscent();
        _decent = lm.getDescent();
        _bounds.height = _baseline + _decent;
    }

    public void draw(Graphics2D g)
    {
        g.setFont(_font);
        g.drawString(MathMLUtils.decodeSpecialCharacters(_entity), 0, (float)_baseline);
    }
}
