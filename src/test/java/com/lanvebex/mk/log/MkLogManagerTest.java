package com.lanvebex.mk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * MkLogManager and MkLogMessage: the XML build log and the console log.
 */
public class MkLogManagerTest {

    /**
     * Line separator of the streams
     */
    private static final String NL = System.lineSeparator();

    /**
     * Temporary folder for the XML log
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * What the manager prints on its out stream
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * What the manager prints on its error stream
     */
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();

    /**
     * A fresh manager, printing to out and err
     */
    private MkLogManager log;

    /**
     * Builds the manager.
     */
    @Before
    public void setUp() {
        log = new MkLogManager();
        log.setOutStream(new PrintStream(out, true));
        log.setErrStream(new PrintStream(err, true));
    }

    /**
     * Saves the log and reads it back.
     * @return the Application element
     */
    private Element save() throws Exception {
        File file = new File(tmp.getRoot(), "log.xml");
        log.saveXML(file);
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
    }

    /**
     * Writes the element names below an element, as "A B(C D)".
     * @param elem the element
     * @return its children's names, each with its own children in brackets
     */
    private static String tree(Element elem) {
        StringBuilder sb = new StringBuilder();
        for (Node n = elem.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                sb.append(sb.length() > 0 ? " " : "").append(n.getNodeName());
                String children = tree((Element) n);
                sb.append(children.isEmpty() ? "" : "(" + children + ")");
            }
        }
        return sb.toString();
    }

    /**
     * Steps, makes and messages are saved as a tree below Application, with their attributes.
     */
    @Test
    public void savesTheBuildAsXml() throws Exception {
        log.startXMLLog("mkapp");
        log.startStep("Build");
        log.beginMake("Build", "FwA", "ModA.m", "ext", "a.c", "cc a.c");
        log.logMakeError("a.c");
        log.logMakeWarning("b.c");
        MkLogMessage error = new MkLogMessage(MkLogMessageType.ERROR, "bad", "FwA", "ModA.m");
        error.setId("E1");
        log.logMessage(error);
        log.startStep("Check");
        log.logSystError("disk", "full");
        log.logMessage(new MkLogMessage(MkLogMessageType.INFO, "done"));
        log.endStep();

        Element app = save();
        assertEquals("Step(DateBegin Make(MakeError MakeWarning MkmkError) DateEnd) "
                + "Step(DateBegin SystError MkmkInfo DateEnd)", tree(app));
        assertEquals("mkapp", app.getAttribute("Name"));
        assertEquals("linux_a64", app.getAttribute("MkmkOS_NAME"));
        assertEquals("unix", app.getAttribute("MkmkOS_Type"));
        assertEquals("Check", ((Element) app.getElementsByTagName("Step").item(1)).getAttribute("Name"));
        Element make = (Element) app.getElementsByTagName("Make").item(0);
        assertEquals("FwA", make.getAttribute("Framework"));
        assertEquals("a.c", make.getAttribute("File"));
        assertEquals("b.c", ((Element) app.getElementsByTagName("MakeWarning").item(0)).getAttribute("File"));
        Element mkError = (Element) app.getElementsByTagName("MkmkError").item(0);
        assertEquals("bad", mkError.getAttribute("Value"));
        assertEquals("ModA.m", mkError.getAttribute("Module"));
        assertEquals("E1", mkError.getAttribute("Id"));
        assertEquals("full", ((Element) app.getElementsByTagName("SystError").item(0)).getAttribute("Value_2"));
    }

    /**
     * Nothing is saved before startXMLLog; a make and an INFO message outside a step are dropped.
     */
    @Test
    public void dropsWhatIsOutsideAStep() throws Exception {
        File file = new File(tmp.getRoot(), "log.xml");
        log.saveXML(file);
        assertFalse(file.exists());

        log.startXMLLog("mkapp");
        log.beginMake("Build", "FwA", "ModA.m", "ext", "a.c", "cc a.c");
        log.logMakeError("a.c");
        log.logMessage(new MkLogMessage(MkLogMessageType.INFO, "dropped"));
        log.logMessage(new MkLogMessage(MkLogMessageType.WARNING, "kept"));
        log.endStep();
        assertEquals("MkmkWarning", tree(save()));
    }

    /**
     * Step lines and MESSAGE go to the out stream, WARNING, ERROR and FATAL to the error stream.
     */
    @Test
    public void printsOnTheConsole() {
        log.startStep("Build");
        log.logMessage(new MkLogMessage(MkLogMessageType.MESSAGE, "compiling", "FwA", "ModA.m"));
        log.logMessage(new MkLogMessage(MkLogMessageType.WARNING, "old api", "FwA"));
        log.logMessage(new MkLogMessage(MkLogMessageType.ERROR, "bad"));
        log.logMessage(new MkLogMessage(MkLogMessageType.FATAL, new IllegalStateException("broken")));
        log.endStep();

        String[] lines = out.toString().split(NL);
        assertEquals(3, lines.length);
        assertTrue(lines[0].matches("## start step: Build   at \\d\\d/\\d\\d/\\d{4}-\\d\\d:\\d\\d:\\d\\d"));
        assertEquals("# mkmk-MESSAGE: FwA/ModA.m: compiling", lines[1]);
        assertTrue(lines[2].startsWith("## end   step: Build   at "));
        assertTrue(err.toString().startsWith("# mkmk-WARNING: FwA: old api" + NL + "# mkmk-ERROR:  bad" + NL
                + "# mkmk-FATAL:  broken\njava.lang.IllegalStateException: broken" + NL
                + "\tat com.lanvebex.mk.log.MkLogManagerTest.printsOnTheConsole("));
    }

    /**
     * Clearing one stream silences that stream alone.
     */
    @Test
    public void aClearedStreamSilencesOnlyItself() {
        log.setErrStream(null);
        log.logMessage(new MkLogMessage(MkLogMessageType.ERROR, "lost"));
        log.logMessage(new MkLogMessage(MkLogMessageType.MESSAGE, "kept"));
        log.setErrStream(new PrintStream(err, true));
        log.setOutStream(null);
        log.logMessage(new MkLogMessage(MkLogMessageType.WARNING, "kept too"));
        log.logMessage(new MkLogMessage(MkLogMessageType.MESSAGE, "lost"));
        assertEquals("# mkmk-MESSAGE:  kept" + NL, out.toString());
        assertEquals("# mkmk-WARNING:  kept too" + NL, err.toString());
    }
}
