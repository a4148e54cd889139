package nlk.code;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * A glass pane that shows that work is going on: it dims the window, turns a wheel of bars and
 * shows a text, and takes the mouse while it is shown. start() fades it in over the ramp delay,
 * stop() fades it out and hides it.
 */
public class InfiniteProgressPanel extends JComponent implements ActionListener
{
    private String _text;
    private int _barsCount;
    private float _shield;
    private int _rampDelay;
    private Timer _timer;
    private int _step = 0;
    private float _alpha = 0;
    private boolean _rampUp = true;

    /**
     * @param text the text under the wheel
     * @param barsCount the number of bars of the wheel
     * @param shield how much the window is dimmed, 0 to 1
     * @param fps the frames a second
     * @param rampDelay the time in ms of the fading in and out
     */
    public InfiniteProgressPanel(String text, int barsCount, float shield, float fps, int rampDelay)
    {
        _text = text;
        _barsCount = barsCount;
        _shield = shield;
        _rampDelay = rampDelay;
        _timer = new Timer((int)(1000 / fps), this);
        addMouseListener(new MouseAdapter() {});
        setVisible(false);
    }

    public void start()
    {
        _rampUp = true;
        _alpha = 0;
        setVisible(true);
        _timer.start();
    }

    public void stop()
    {
        _rampUp = false;
    }

    public void actionPerformed(ActionEvent e)
    {
        _step++;
        float ramp = _rampDelay <= 0 ? 1 : (float)_timer.getDelay() / _rampDelay;
        _alpha = Math.max(0, Math.min(1, _alpha + (_rampUp ? ramp : -ramp)));
        if (!_rampUp && _alpha == 0)
        {
            _timer.stop();
            setVisible(false);
        }
        repaint();
    }

    protected void paintComponent(Graphics g)
    {
        Graphics2D g2 = (Graphics2D)g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, _alpha * _shield));
        g2.setColor(Color.white);
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, _alpha));
        int cx = getWidth() / 2, cy = getHeight() / 2;
        for (int i = 0; i < _barsCount; i++)
        {
            int shade = 255 - 200 * ((i + _step) % _barsCount) / _barsCount;
            g2.setColor(new Color(shade, shade, shade));
            double a = 2 * Math.PI * i / _barsCount;
            g2.drawLine(cx + (int)(12 * Math.cos(a)), cy + (int)(12 * Math.sin(a)),
                        cx + (int)(24 * Math.cos(a)), cy + (int)(24 * Math.sin(a)));
        }
        g2.setColor(Color.darkGray);
        g2.drawString(_text, cx - g2.getFontMetrics().stringWidth(_text) / 2, cy + 44);
        g2.dispose();
    }
}
