package nlk.code.owlexport;

/**
 * A task of the ontology export that a progress dialog can cancel (nlk.code.Cancelable).
 */
public interface Cancelable extends nlk.code.Cancelable {
}
