package core.util;

/**
 * Something that shows the progress of a long task, such as CoreProgressDialog.
 */
public interface ProgressReporter
{
    public void updateUpperMessage(String msg);

    public void updateLowerMessage(String msg);

    public void updatePercentageCompleted(int percent);
}
