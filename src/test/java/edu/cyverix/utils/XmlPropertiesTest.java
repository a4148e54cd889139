package edu.cyverix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import us.quadenia.util.Base64FormatException;
import us.quadenia.util.Base64Transcoders;

public class XmlPropertiesTest
{
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /** main stores Integer 1000 as Base64 object data, which a new repository reads back. */
    @Test
    public void mainStoresAnObjectThatReadsBack() throws Exception
    {
        String file = new File(_tmp.getRoot(), "p.xml").getPath();
        XmlProperties.main(new String[] {file});
        assertEquals(new Integer(1000), new XmlProperties(file).get("myKey"));
    }

    /** Each save of a file read back indents it afresh: no blank lines pile up. */
    @Test
    public void savingAgainAddsNoBlankLines() throws Exception
    {
        File file = new File(_tmp.getRoot(), "p.xml");
        new XmlProperties(file.getPath()).put("a", "1");
        new XmlProperties(file.getPath()).put("b", "2");
        new XmlProperties(file.getPath()).put("a", " ");
        String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        assertFalse(text, text.matches("(?s).*\\n\\s*\\n.*"));
        assertEquals(" ", new XmlProperties(file.getPath()).get("a"));
    }

    /** A value that can't be serialized is refused and leaves the stored one in the file. */
    @Test
    public void aValueThatCannotBeSerializedKeepsTheStoredOne() throws Exception
    {
        String file = new File(_tmp.getRoot(), "p.xml").getPath();
        new XmlProperties(file).put("k", new Integer(1));
        Vector value = new Vector();
        value.add(new Object());
        try
        {
            new XmlProperties(file).put("k", value);
            fail();
        }
        catch (XmlPropertiesException expected) {}
        assertEquals(new Integer(1), new XmlProperties(file).get("k"));
    }

    @Test
    public void textThatIsNotBase64IsRefused() throws Exception
    {
        try
        {
            Base64Transcoders.convertB64StringToObject("not*base64");
            fail();
        }
        catch (Base64FormatException expected) {}
    }
}
