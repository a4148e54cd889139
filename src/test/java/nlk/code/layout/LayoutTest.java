/*
 * Tests of the automatic layout module. One loads ServiceMod through Core and checks the menu and
 * the algorithm option that its layout service reads. One runs ServiceParser's main against the
 * folder holding LayoutOptions.xml and checks what it prints. One runs Layout on a sample map
 * whose concepts all start at x = 0 and checks that every concept ends at its own position. The
 * last two change global state (System.out, user.dir, files in the working folder) and restore it
 * in finally blocks.
 */
package nlk.code.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;

import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

import nlk.base.ConceptMap;
import nlk.base.ConceptMapTest;
import nlk.base.GraphicalNode;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ResourceInfo;

import org.junit.Test;

public class LayoutTest {

    @Test
    public void serviceModReadsItsMenusAndOptionsFromLayoutOptions() throws Exception {
        Core core = new Core(null);
        core.loadModules(new String[] {ServiceMod.class.getName()});
        // The first menu the service read is taken as the layout GUI's menu, and getServiceOptions
        // must find options under that menu's name.
        Menu menu = (Menu) ServiceMod.getLayoutMod().layoutService.getMenus().elementAt(0);
        assertEquals("nlk.code.layout.LayoutGUI", menu.getClassname());
        assertNotNull(ServiceMod.getServiceOptions(menu.getMenuname()));
        Option algorithm = (Option) ServiceMod.getLayoutMod().layoutService.getOptions().elementAt(0);
        assertEquals("algorithm", algorithm.getName());
        // The algorithm option must offer exactly five values in the options file.
        assertEquals(5, algorithm.getValues().size());
    }

    @Test
    public void serviceParserReadsLayoutOptionsOfTheStartupFolder() throws Exception {
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        String dir = System.getProperty("user.dir");
        System.setOut(new java.io.PrintStream(printed));
        try {
            // user.dir is pointed at the folder of the LayoutOptions.xml test resource, so
            // ServiceParser reads that file as its startup folder; going through toURI decodes
            // escaped characters in the resource path.
            System.setProperty("user.dir", new File(getClass().getResource("/nlk/code/layout/LayoutOptions.xml").toURI()).getParent());
            ServiceParser.main(new String[0]);
        } finally {
            System.setOut(out);
            System.setProperty("user.dir", dir);
        }
        // Carriage returns are stripped so the two expected "Done." lines compare equal where the
        // line separator is \r\n.
        assertEquals("Done.\nDone.\n", printed.toString().replace("\r", ""));
    }

    @Test
    public void graphvizPlacesEveryNodeApartWithTheChosenSettings() throws Exception {
        ConceptMap cm = ConceptMapTest.sampleMap();
        cm.setResourceInfoRef(new ResourceInfo("Lunch", "", "ann", "ann", new MIMEType("x-cmap", "x-storable")));
        // all on one spot, one label with a quote and a backslash: graphviz still places them apart
        ((Node) cm.getConceptRefs().nextElement()).setLabel("Bob \"the\" cook \\");
        for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements();)
            ((GraphicalNode) ((Node) e.nextElement()).getSelectedGraphicalRepRef()).setX(0);
        Hashtable options = new Hashtable();
        options.put("algorithm", "neato");
        options.put("timeout", "20");
        Layout layout = new Layout(new LayoutSettings(options));
        // The string "20" from the options table must come out as the int timeout 20.
        assertEquals(20, layout._settings.timeout);
        try {
            assertNotNull(layout.layoutToCM(cm));
        } finally {
            // The .dot files that the layout leaves in the working folder are removed even when
            // layoutToCM throws.
            new File("conceptMap.dot").delete();
            new File("autoLayout.dot").delete();
        }
        HashSet places = new HashSet();
        int nodes = 0;
        for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements(); nodes++) {
            GraphicalNode gn = (GraphicalNode) ((Node) e.nextElement()).getSelectedGraphicalRepRef();
            places.add(gn.getX() + "," + gn.getY());
        }
        // Positions are kept as "x,y" strings in a set, so its size equals the node count only
        // when no two concepts share a spot; nodes > 1 keeps the check from passing on a single
        // node.
        assertEquals(nodes, places.size());
        assertTrue(nodes > 1);
    }
}
