/*
 * Applies one index change to the base index's directory: "add" writes the change's document and
 * "del" deletes whatever its search matches, while other operations leave the index untouched.
 */
package nlk.IndexServer.index;

import nlk.indexer.BaseIndex;
import nlk.indexer.IndexChangeDocument;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.Similarity;

/**
 *  This class applies index changes (adds and deletes) to its index directory.
 *
 */

public class ChangeIndex extends BaseIndex {
    private Logger logger = Logger.getLogger(ChangeIndex.class);


    public ChangeIndex(String indexDirectory, Analyzer analyzer,
                       Similarity similarity) {
        super(indexDirectory, false, analyzer, similarity);
    }


    /**
     * Operation strings are compared exactly and case-sensitively; "macl" only prints a notice and
     * anything else is logged at debug level, so neither throws.
     */
    public void handleIndexChangeDocument(IndexChangeDocument iCD) {
        if (iCD.getOperation().equals("add")) {
            this.writeIndex(iCD.getDoc());
        } else if (iCD.getOperation().equals("del")) {
            this.delete(iCD.getSearch());
        } else if (iCD.getOperation().equals("macl")) {
            System.out.println("Updating the MACL should be handled before we get here.");
        } else {
            logger.debug("Operation not understood " + iCD.getOperation());
        }
    }
}
