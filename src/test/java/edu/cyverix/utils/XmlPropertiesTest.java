package edu.cyverix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;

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
