package nlk.code;

/**
 * Told by a SuggestionBox of the suggestion the user moves to (selected) and of the one the user
 * takes (chosen).
 */
public interface SuggestionListener
{
    public void suggestionSelected(String suggestion);

    public void suggestionChosen(String suggestion);
}
