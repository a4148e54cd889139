package core.util;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * The message and confirmation dialogs of the client.
 */
public class CoreOptionPane
{
    private String _title;
    private String _message;
    private Component _parent;
    private String[] _options;
    private String _initialOption;

    /**
     * A question with a button for each option, to show with showMessage().
     */
    public CoreOptionPane(String title, String message, Component parent, String[] options,
                          String initialOption)
    {
        _title = title;
        _message = message;
        _parent = parent;
        _options = options;
        _initialOption = initialOption;
    }

    /**
     * Shows the question.
     *
     * @return the index of the chosen option, or JOptionPane.CLOSED_OPTION
     */
    public int showMessage()
    {
        return showMessage(_parent, _title, _message, _options, _initialOption,
                           JOptionPane.QUESTION_MESSAGE);
    }

    /**
     * Shows a message with no parent.
     *
     * @param type a JOptionPane message type, such as JOptionPane.ERROR_MESSAGE
     */
    public static void showMessage(String title, String message, int type)
    {
        showMessage(null, title, message, type);
    }

    /**
     * Shows a message over the parent.
     */
    public static void showMessage(Component parent, String title, String message, int type)
    {
        JOptionPane.showMessageDialog(parent, message, title, type);
    }

    /**
     * Shows a message with a button for each option.
     *
     * @return the index of the chosen option, or JOptionPane.CLOSED_OPTION
     */
    public static int showMessage(Component parent, String title, String message, String[] options,
                                  String initialOption, int type)
    {
        return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, type,
                                            null, options, initialOption);
    }

    /**
     * Shows a message over the parent, with the arguments in the order of JOptionPane.
     */
    public static void showMessageDialog(Component parent, Object message, String title, int type)
    {
        JOptionPane.showMessageDialog(parent, message, title, type);
    }

    /**
     * Asks a yes, no or cancel question.
     *
     * @return JOptionPane.YES_OPTION (the same as OK_OPTION), NO_OPTION, CANCEL_OPTION or
     *         CLOSED_OPTION
     */
    public static int showConfirmDialog(Component parent, Object message)
    {
        return JOptionPane.showConfirmDialog(parent, message);
    }
}
