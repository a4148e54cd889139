package nlk.util;

import core.util.I18N;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes only the digits of a non-negative integer.
 */
public class IntegerTextField extends JTextField
{
    public IntegerTextField(int value, int columns)
    {
        super(new PlainDocument()
            {
                public void insertString(int offs, String str, AttributeSet a)
                    throws BadLocationException
                {
                    for (int i = 0; str != null && i < str.length(); i++)
                    {
                        if (!Character.isDigit(str.charAt(i)))
                        {
                            Toolkit.getDefaultToolkit().beep();
                            return;
                        }
                    }
                    super.insertString(offs, str, a);
                }
            }, String.valueOf(value), columns);
    }

    /**
     * @param i18n the caller's strings; the field shows no text of its own
     */
    public IntegerTextField(I18N i18n, int value, int columns)
    {
        this(value, columns);
    }

    /**
     * Returns the value, or 0 while the field is empty or its value is out of range.
     */
    public int getValue()
    {
        try
        {
            return Integer.parseInt(getText());
        }
        catch (NumberFormatException xcp)
        {
            return 0;
        }
    }

    public void setValue(int value)
    {
        setText(String.valueOf(value));
    }
}
