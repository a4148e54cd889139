package nlk.comment;

/**
 * The comments of the nodes of a map: the node property under which a node keeps the text
 * that is shown as its comment (for an imported ontology, the URI of the resource it stands for).
 */
public class CommentMod
{
    public static final String COMMENT_DISPLAY = "COMMENT_DISPLAY";
}
