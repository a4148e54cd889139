/*
 * Queries a remote SOAP cluster-stability service for one term and presents the returned clusters
 * either as indented console text or as a Swing tree. Both call and main read the service URL from
 * a system property, but only call has a fallback address. Both then pass it to
 * runClusterStabilityQuery, which gets a binding stub from the service locator, runs the query and
 * prints the results through dumpResults, dumpClusterStabilityInfo, dumpTermSet and
 * printlnIndented. Service and remote errors are wrapped in a plain Exception with the cause kept;
 * call and main print that error and stop. treeResults is separate: it sorts clusters with
 * ClusterSizeComparator and builds one tree node per cluster.
 */
package nlk.code;

import com.pragati.qapisrv.impl.axisstubs.ClusterStabilityInfo;
import com.pragati.qapisrv.impl.axisstubs.IClusterStabilityQueryServiceLocator;
import com.pragati.qapisrv.impl.axisstubs.QapisrvSoapBindingStub;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.rpc.ServiceException;

public class CQClient {
    /**
     * Each nesting level adds one copy of this block, so level 2 is indented by eight spaces.
     */
    private static final String INDENT_BLOCK = "    ";
    /**
     * Key of the system property that holds the service endpoint; call falls back to a built-in
     * address when it is unset, main does not.
     */
    private static final String PROPNAME_SERVICE_URL = "com.pragati.qapisamp.properties.serviceURL";

    /**
     * Builds the prefix by repeated concatenation; a level of zero or below prints the text with
     * no indent.
     */
    private void printlnIndented(int level, String str) {
        String indent = "";
        for (int i = 0; i < level; ++i) {
            indent += INDENT_BLOCK;
        }
        System.out.println(indent + str);
    }

    /**
     * Prints a header at the given level, each term one level deeper and the closing brace back at
     * the level; an empty array prints just the header and the brace. Example: level 1,
     * "unstable", ["a"] prints "    unstable terms {", "        a", "    }".
     */
    private void dumpTermSet(int level, String which, String[] terms) {
        printlnIndented(level, which + " terms {");
        for (int i = 0; i < terms.length; ++i) {
            printlnIndented(level + 1, terms[i]);
        }
        printlnIndented(level, "}");
    }

    /**
     * Prints both ids, then the three term sets in a fixed order (previously stabilized, freshly
     * stabilized, unstable), all one level inside the cluster braces.
     */
    private void
    dumpClusterStabilityInfo(int level, ClusterStabilityInfo info) {
        printlnIndented(level, "cluster {");
        printlnIndented
            (level + 1, "clustering id  = " + info.getClusteringID());
        printlnIndented
            (level + 1, "cluster id     = " + info.getClusterID());
        dumpTermSet
            (level + 1, "previously stabilized",
             info.getPreviouslyStabilizedTerms());
        dumpTermSet
            (level + 1, "freshly stabilized",
             info.getFreshlyStabilizedTerms());
        dumpTermSet(level + 1, "unstable", info.getUnstableTerms());
        printlnIndented(level, "}");
    }

    /**
     * Starting at level 0 puts each cluster at level 1 and its terms at level 3.
     */
    private void dumpResults(ClusterStabilityInfo[] results) {
        int level = 0;
        printlnIndented(level, "results {");
        for (int i = 0; i < results.length; ++i) {
            dumpClusterStabilityInfo(level + 1, results[i]);
        }
        printlnIndented(level, "}");
    }

    /**
     * Returns a parent labelled "<which> terms" with one leaf per term, in array order; an empty
     * array gives a node with no children.
     */
    private DefaultMutableTreeNode
    treeTermSet(String which, String[] terms) {
        DefaultMutableTreeNode node =
            new DefaultMutableTreeNode(which + " terms");
        for (int i = 0; i < terms.length; ++i) {
            node.add(new DefaultMutableTreeNode(terms[i]));
        }
        return node;
    }

    /**
     * Children of the cluster node come in this order: freshly stabilized terms as direct leaves
     * with no group node, then the previously stabilized group, the unstable group, and the
     * clustering id node last.
     */
    private DefaultMutableTreeNode
    treeClusterStabilityInfo(ClusterStabilityInfo info) {
        DefaultMutableTreeNode result =
            new DefaultMutableTreeNode("cluster " + info.getClusterID());
        // Created here but added only at the end, so it is shown below the term groups.
        DefaultMutableTreeNode node = new DefaultMutableTreeNode
            ("clustering id  = " + info.getClusteringID());
        String[] freshlyStabilizedTerms = info.getFreshlyStabilizedTerms();
        for (int i = 0; i < freshlyStabilizedTerms.length; ++i) {
            result.add(new DefaultMutableTreeNode(freshlyStabilizedTerms[i]));
        }
        result.add(treeTermSet
                   ("previously stabilized",
                    info.getPreviouslyStabilizedTerms()));
        result.add(treeTermSet
                   ("unstable", info.getUnstableTerms()));
        result.add(node);
        return result;
    }

    // compare clusters numerically by size
    public class ClusterSizeComparator implements Comparator {
        /**
         * Orders clusters by how many freshly stabilized terms they hold, smallest first. For
         * example, 3 against 5 gives -1. Equal counts give 0, and Collections.sort is stable, so
         * ties keep their input order. Arguments of any other type fail the casts with
         * ClassCastException.
         */
        public int compare(Object a, Object b) {
            ClusterStabilityInfo infoA = (ClusterStabilityInfo) a;
            ClusterStabilityInfo infoB = (ClusterStabilityInfo) b;
            int aSize = infoA.getFreshlyStabilizedTerms().length;
            int bSize = infoB.getFreshlyStabilizedTerms().length;
            if (aSize < bSize) {
                return -1;
            } else if (aSize > bSize) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Builds the tree from a sorted copy, so the caller's array keeps its order; the cluster with
     * the fewest freshly stabilized terms comes first under the "Results" root.
     */
    public JTree treeResults(ClusterStabilityInfo[] results) {
        DefaultMutableTreeNode top =
            new DefaultMutableTreeNode("Results");
        DefaultTreeModel model = new DefaultTreeModel(top);

        // copy results to an array list to be sorted
        ArrayList resultVec = new ArrayList();
        // make room
        resultVec.ensureCapacity(results.length);
        for (int i = 0; i < results.length; ++i) {
            resultVec.add(results[i]);
        }
        // sort the results
        Collections.sort(resultVec, new ClusterSizeComparator());

        for (int i = 0; i < results.length; ++i) {
            top.add
                (treeClusterStabilityInfo((ClusterStabilityInfo)
                                          resultVec.get(i)));
        }

        JTree tree = new JTree(model);
        // expand the rows present before expansion
        int r = tree.getRowCount();
        // Runs bottom-up because expanding a row inserts rows beneath it, which would shift the
        // indexes of rows not yet expanded. Only the rows counted before the loop are expanded, so
        // the term groups they reveal stay collapsed.
        for (int i = r - 1; i >= 0; --i) {
            tree.expandPath(tree.getPathForRow(i));
        }

        return tree;
    }

    private ClusterStabilityInfo[]
        runClusterStabilityQuery(URL serviceURL, String queryTerm)
        throws Exception
    {
        QapisrvSoapBindingStub binding;
        try {
            // Use the service locator to get a stub.
            binding = (QapisrvSoapBindingStub)
                new IClusterStabilityQueryServiceLocator().getqapisrv(serviceURL);
        }
        catch (ServiceException jre) {
            // Wrapping in Exception with the cause kept gives callers a single checked type for
            // both failure points.
            throw new Exception
                ("error while attempting to locate service", jre);
        }

        ClusterStabilityInfo[] results = null;
        try {
            results = binding.query(queryTerm);
            // A null reply skips only the count line.
            if (results != null) {
                System.out.println ("There are " + results.length +
                                    " results to print.");
            }
        }
        catch (RemoteException re) {
            throw new Exception
                ("while attempting to invoke query", re);
        }

        // Runs on every successful query, so main's console output comes from here.
        dumpResults (results);
        return results;
    }

    /**
     * Follows the same steps as main but returns the results to the caller. It uses the built-in
     * address when the property is unset, and returns null on a malformed URL or any query
     * failure.
     */
    public ClusterStabilityInfo[] call(String query) {
        URL serviceURL = null;
        String serviceURLStr = System.getProperty
            (PROPNAME_SERVICE_URL, "http://qapisrv.example:8080/qapisrv-3.3.7-r1/services/qapisrv");
        try {
            serviceURL = new URL(serviceURLStr);
        }
        catch (MalformedURLException mue) {
            System.err.println
                ("bad service url '" + serviceURLStr + "', aborting");
            return null;
        }

        ClusterStabilityInfo[] results = null;
        try {
            results = runClusterStabilityQuery(serviceURL, query);
        }
        catch (Exception e) {
            System.err.println("error invoking query:");
            e.printStackTrace();
            return null;
        }

        System.out.println("SUCCESS!!!");
        return results;
    }


    /**
     * An unset property reaches new URL as null and ends in the same "bad service url" path, so
     * the URL is checked before the argument count.
     */
    public static void main (String[] args) {
        String serviceURLStr = System.getProperty
            (PROPNAME_SERVICE_URL);
        URL serviceURL = null;
        try {
            serviceURL = new URL(serviceURLStr);
        }
        catch (MalformedURLException mue) {
            System.err.println
                ("bad service url '" + serviceURLStr + "', aborting");
            System.err.println
                ("(HINT: try specifying -Dcom.pragati.qapisamp.properties.serviceURL=<URL> on the java command line)");
            return;
        }

        // Exactly one argument is required; it is passed to the service unchanged as the query
        // term.
        if (args.length != 1) {
            System.err.println("Usage: qapisamp QUERYTERM");
            System.err.println
                ("Invoke cluster stability query web service with parameter QUERYTERM.");
            return;
        }

        String query = args[0];
        try {
            // The returned array is discarded; the text printed inside runClusterStabilityQuery is
            // the only output.
            new CQClient().runClusterStabilityQuery(serviceURL, query);
        }
        catch (Exception e) {
            System.err.println("error invoking query:");
            e.printStackTrace();
            return;
        }

        System.out.println("SUCCESS!!!");
    }
}
