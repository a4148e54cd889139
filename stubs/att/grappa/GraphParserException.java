/*
 * Part of the stand-in for att.grappa, a graph viewer that no registry serves: a syntax error in
 * the dot input.
 */
package att.grappa;

public class GraphParserException extends RuntimeException {
	public GraphParserException(String message) {
		super(message);
	}
}
