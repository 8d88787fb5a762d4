package com.lanvebex.mk.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.lanvebex.mk.log.MkLogManager;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/**
 * MkContext in the pom's second test run, where MkmkOS_NAME is empty.
 */
public class MkContextUnsetTest {

    /**
     * Temporary folder for the XML log
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reading stops at the empty value: the later ones stay unread, and neither the tool lookup nor
     * the XML log gets them.
     */
    @Test
    public void stopsAtTheFirstEmptyValue() throws Exception {
        MkContext context = MkContext.getInstance();
        assertEquals("64", context.getMkmkOSBitMode());
        assertNull(context.getMkmkOSNAME());
        assertNull(context.getMkmkOSTYPE());
        assertNull(context.getMkmkInstallPath());
        assertFalse(context.isInitSucced());

        assertNull(MkToolResources.getInstance().get("mktool"));

        MkLogManager log = MkLogManager.getInstance();
        log.startXMLLog("mkapp");
        File file = tmp.newFile("log.xml");
        log.saveXML(file);
        Element app = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        assertEquals("mkapp", app.getAttribute("Name"));
        assertFalse(app.hasAttribute("MkmkOS_Type"));
    }
}
