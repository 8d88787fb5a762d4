package com.lanvebex.mk.log;

import com.lanvebex.mk.context.MkContext;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** An Mk Log Manager is responsible for
 * handling logs messages. Usualy, its output is done in xml format
 * in order to offer a reliable way of automated generated output.
 *
 * If an log-stream can be specified, log messages can also directly be written.
 */
public class MkLogManager {

    /**
     * Name of the File attribute
     */
    private static final String MAKEEW_ATTR_FILE = "File";

    /**
     * Name of the MakeWarning element in the xml structure
     */
    private static final String MAKEWARNING_ELTNAME = "MakeWarning";

    /**
     * Name of the MakeError element in the xml structure
     */
    private static final String MAKEERROR_ELTNAME = "MakeError";

    /**
     * Name of the Value_2 attribute
     */
    private static final String SYSTERROR_ATTR_VALUE2 = "Value_2";

    /**
     * Name of the Value_1 attribute
     */
    private static final String SYSTERROR_ATTR_VALUE1 = "Value_1";

    /**
     * Name of the SystError element in the xml structure
     */
    private static final String SYSTERROR_ELTNAME = "SystError";

    /**
     * Name of the File attribute
     */
    private static final String MAKE_ATTR_FILENAME = "File";

    /**
     * Name of the Extend attribute
     */
    private static final String MAKE_ATTR_EXT = "Extend";

    /**
     * Name of the Module attribute
     */
    private static final String MAKE_ATTR_MODNAME = "Module";

    /**
     * Name of the Framework attribute
     */
    private static final String MAKE_ATTR_FWNAME = "Framework";

    /**
     * Name of the BuildStep attribute
     */
    private static final String MAKE_ATTR_BSNAME = "BuildStep";

    /**
     * Name of the Make element in the xml structure
     */
    private static final String MAKE_ELTNAME = "Make";

    /**
     * Name of the Value attribute
     */
    private static final String DATE_ATTR_VALUE = "Value";

    /**
     * Name of the DateEnd element in the xml structure
     */
    private static final String DATEEND_ELTNAME = "DateEnd";

    /**
     * Name of the DateBegin element in the xml structure
     */
    private static final String DATEBEGIN_ELTNAME = "DateBegin";

    /**
     * Name of the Name attribute
     */
    private static final String STEP_ATTR_NAME = "Name";

    /**
     * Name of the Step element in the xml structure
     */
    private static final String STEP_ELTNAME = "Step";

    /**
     * Name of the Name attribute
     */
    private static final String APPLICATION_ATTR_NAME = "Name";

    /**
     * Name of the Application element in the xml structure
     */
    private static final String APPLICATION_ELTNAME = "Application";

    /**
     * Possible states of the log manager; used for protection
     */
    private enum LogMngState {
        /**
         * Log managager is logging on application level
         */
        APPLICATION,

        /**
         * Log manager is logging on step level
         */
        STEP,

        /**
         * Log manager is logging on make level
         */
        MAKE
    }

    /**
     * current state of the log manager
     */
    private LogMngState state = LogMngState.APPLICATION;

    /**
     * last step name
     */
    private String lastStepName = "";

    /**
     * stream to use for normal text outputs
     */
    protected PrintStream outStream;

    /**
     * stream to use for error text outputs
     */
    protected PrintStream errStream;

    /**
     * The option to verbose debug messages : By default, it will be set to false
     */
    protected boolean verbose = false;

    /** singleton instance of the manager */
    protected static MkLogManager singleton;

    /**
     * constructor of MkLogManager
     */
    protected MkLogManager() {
        // Both streams default to the console. Clearing one silences only that stream.
        outStream = System.out;
        errStream = System.err;
    }

    /** Returns the singleton instance of the manager:
     * @return singleton instance of the manager
     */
    public static MkLogManager getInstance() {
        // One manager per process; every logging method then locks on this instance.
        synchronized (MkLogManager.class) {
            if (singleton == null) {
                singleton = new MkLogManager();
            }
            return singleton;
        }
    }

    /** Sets the out stream to use for normal text outputs:
     * @param outStream out stream to use for normal text outputs
     */
    public void setOutStream(PrintStream outStream) {
        this.outStream = outStream;
    }

    /** Sets the error stream to use for error text outputs:
     * @param errStream error stream to use for error text outputs
     */
    public void setErrStream(PrintStream errStream) {
        this.errStream = errStream;
    }

    /** xml document */
    private Document xmlDocument = null;

    /** current xml element */
    private Element currentXMLElement = null;

    /** Starts the logging to xml format:
     * @param appName name of the application
     */
    public void startXMLLog(String appName) throws ParserConfigurationException {
        // Replaces any earlier document. Until this is called, every XML branch is skipped, but
        // the step/make state tracking still runs. The new document starts at application level,
        // so a step or make left open before it is not closed into it.
        state = LogMngState.APPLICATION;
        DocumentBuilderFactory dbfFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = dbfFactory.newDocumentBuilder();
        xmlDocument = docBuilder.newDocument();
        //create xml application element
        currentXMLElement = xmlDocument.createElement(APPLICATION_ELTNAME);
        currentXMLElement.setAttribute(APPLICATION_ATTR_NAME, appName);

        //insert application element
        xmlDocument.appendChild(currentXMLElement);
        // set mkmkENV infos
        MkContext cntxt = MkContext.getInstance();
        // The OS attributes and schema declarations are written only when all five environment
        // values were read; otherwise the root carries only Name.
        if (cntxt.isInitSucced()) {
            currentXMLElement.setAttribute("MkmkOS_Type", cntxt.getMkmkOSTYPE());
            currentXMLElement.setAttribute("MkmkOS_NAME", cntxt.getMkmkOSNAME());
            currentXMLElement.setAttribute("MkmkOS_Buildtime", cntxt.getMkmkOSBUILDTIME());
            currentXMLElement.setAttribute("MkmkOS_BitMode", cntxt.getMkmkOSBitMode());
            // add namespace mkmk schema
            currentXMLElement.setAttribute("xmlns", "http://www.3ds.com/tools/config");
            currentXMLElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            currentXMLElement.setAttribute("xsi:schemaLocation", "http://www.3ds.com/tools/config mkmkXMLOutput.xsd");

        }
    }

    /** Saves in xml format:
     * @param xmlFile filename to save xml file
     */
    public void saveXML(String xmlFile) throws TransformerException {
        // Does nothing before startXMLLog, so no file is written.
        if (xmlDocument != null) {
            TransformerFactory transformfactory = TransformerFactory.newInstance();
            Transformer transformer = transformfactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // INDENT alone does not fix the width; this extension key asks the default transformer
            // for two spaces per level.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            DOMSource source = new DOMSource(xmlDocument);
            StreamResult result = new StreamResult(xmlFile);
            transformer.transform(source, result);
        }
    }

    /** Saves in xml format:
     * @param xmlFile file to save xml file
     */
    public void saveXML(File xmlFile) throws TransformerException {
        saveXML(xmlFile.getPath());
    }

    /** Start a new step:
     **/
    public void startStep(String stepName) {
        // Any open make is closed first, then any open step, so steps never nest: each Step
        // element is a direct child of Application.
        synchronized (this) {
            String strTime = getCurrentTime();
            // if in make state -> end make
            if (state == LogMngState.MAKE) {
                endMake();
            }
            // if in step state -> end step
            if (state == LogMngState.STEP) {
                endStep();
            }

            //xml
            if (xmlDocument != null) {
                //create step element
                Element stepElement = xmlDocument.createElement(STEP_ELTNAME);
                //insert step element
                currentXMLElement.appendChild(stepElement);
                // Step becomes the current element, so DateBegin, Make elements and messages land
                // inside it until endStep.
                currentXMLElement = stepElement;
                currentXMLElement.setAttribute(STEP_ATTR_NAME, stepName);

                //create datebegin element
                Element dateStartElement = xmlDocument.createElement(DATEBEGIN_ELTNAME);
                dateStartElement.setAttribute(DATE_ATTR_VALUE, strTime);
                //insert datebegin element
                currentXMLElement.appendChild(dateStartElement);
            }
            if (outStream != null) {
                outStream.println("## start step: " + stepName + "   at " + strTime);
            }
            state = LogMngState.STEP;
            lastStepName = stepName;
        }
    }

    /** End a new step
     **/
    public void endStep() {
        synchronized (this) {
            // Closes an open make first, so ending a step from inside a make still leaves a
            // consistent tree.
            String strTime = getCurrentTime();
            // if in make state -> end make
            if (state == LogMngState.MAKE) {
                endMake();
            }
            // if not in step state -> leave
            if (state != LogMngState.STEP) {
                // A call outside a step is a no-op, so the current element never moves above the
                // Application root.
                return;
            }
            //xml
            if (xmlDocument != null) {
                //create dateEnd element
                Element dateEndElement = xmlDocument.createElement(DATEEND_ELTNAME);
                dateEndElement.setAttribute(DATE_ATTR_VALUE, strTime);
                //insert dateEnd element
                currentXMLElement.appendChild(dateEndElement);
                // Returns to the Application element that startStep descended from.
                currentXMLElement = (Element) currentXMLElement.getParentNode();
            }
            if (outStream != null) {
                // The step name is not passed here, so the one saved by startStep is printed.
                outStream.println("## end   step: " + lastStepName + "   at " + strTime);
            }
            state = LogMngState.APPLICATION;
        }
    }

    /** Begin a new make
     **/
    public void beginMake(String buildStep, String framework, String module, String extend, String file, String command) {
        // A make directly after another make closes the first one, so Make elements never nest
        // inside each other.
        synchronized (this) {
            // if in make state -> end make
            if (state == LogMngState.MAKE) {
                endMake();
            }
            // if not in step state -> leave
            if (state == LogMngState.APPLICATION) {
                // A make is ignored unless a step is open; nothing is recorded for it.
                return;
            }
            // xml
            if (xmlDocument != null) {
                //create make element
                Element makeElement = xmlDocument.createElement(MAKE_ELTNAME);
                //insert make element
                currentXMLElement.appendChild(makeElement);
                // Make becomes the current element, so make errors, warnings and messages attach
                // to it.
                currentXMLElement = makeElement;
                currentXMLElement.setAttribute(MAKE_ATTR_BSNAME, buildStep);
                currentXMLElement.setAttribute(MAKE_ATTR_FWNAME, framework);
                currentXMLElement.setAttribute(MAKE_ATTR_MODNAME, module);
                currentXMLElement.setAttribute(MAKE_ATTR_EXT, extend);
                currentXMLElement.setAttribute(MAKE_ATTR_FILENAME, file);
            }
            state = LogMngState.MAKE;
        }
    }

    /** End a make
     **/
    public void endMake() {
        // Only moves back to the step; no end time is written for a make, and nothing is printed.
        synchronized (this) {
            // if not in make -> leave
            if (state != LogMngState.MAKE) {
                return;
            }
            if (xmlDocument != null) {
                // The parent is always the enclosing Step, because beginMake only descends from a
                // step.
                currentXMLElement = (Element) currentXMLElement.getParentNode();
            }
            state = LogMngState.STEP;
        }
    }

    /** Logs a make error
     * @param file name of File returning mkError
     **/
    public void logMakeError(String file) {
        synchronized (this) {
            // Dropped unless a make is open. It goes only to XML, never to the streams.
            if (state != LogMngState.MAKE) {
                return;
            }
            //xml
            if (xmlDocument != null) {
                //create make error element
                Element errElement = xmlDocument.createElement(MAKEERROR_ELTNAME);
                //insert make error element
                currentXMLElement.appendChild(errElement);
                errElement.setAttribute(MAKEEW_ATTR_FILE, file);
            }
        }
    }

    /** Logs a make warning
     * @param file name of File returning mkWarninging
     **/
    public void logMakeWarning(String file) {
        synchronized (this) {
            if (state != LogMngState.MAKE) {
                return;
            }
            //xml
            if (xmlDocument != null) {
                //create make warning element
                Element warnElement = xmlDocument.createElement(MAKEWARNING_ELTNAME);
                //insert make warning element
                currentXMLElement.appendChild(warnElement);
                warnElement.setAttribute(MAKEEW_ATTR_FILE, file);
            }
        }
    }

    /** Logs a message:
     * @param msg message to log
     */
    public void logMessage(MkLogMessage msg) {
        // INFO messages are dropped at application level. Other types are kept there and attach to
        // the root element.
        synchronized (this) {

            // Skip info messages outside of step and make mode
            if (msg.getType() == MkLogMessageType.INFO && state == LogMngState.APPLICATION) {
                return;
            }
            if (xmlDocument != null) {
                Element msgXML = msg.toXML(xmlDocument);
                // toXML returns null for a type it does not map, and such a message is left out of
                // the XML.
                if (null != msgXML) {
                    currentXMLElement.appendChild(msgXML);
                }
            }

            // FATAL, WARNING and ERROR go to errStream, and MESSAGE and INFO go to outStream.
            // Each is printed whenever its own stream is set.
            // outstream
            switch (msg.getType()) {
                case FATAL:
                case WARNING:
                case ERROR:
                    if (errStream != null) {
                        errStream.println(msg.toString());
                    }
                    break;

                default:
                    if (outStream != null) {
                        outStream.println(msg.toString());
                    }
                    break;
            }
        }
    }

    /** Logs a system error
     * @param value1 name of file in error
     * @param value2 (optional) additional error informations
     **/
    public void logSystError(String value1, String value2) {
        // Attaches to whatever element is current, whatever the state, and goes only to XML.
        synchronized (this) {
            //xml
            if (xmlDocument != null) {
                //create syst error element
                Element systErrElement = xmlDocument.createElement(SYSTERROR_ELTNAME);
                //insert syst error element
                currentXMLElement.appendChild(systErrElement);
                systErrElement.setAttribute(SYSTERROR_ATTR_VALUE1, value1);
                systErrElement.setAttribute(SYSTERROR_ATTR_VALUE2, value2);
            }
        }
    }

    /** Returns the current time
     **/
    protected String getCurrentTime() {
        synchronized (this) {
            // Format is month/day/four-digit year, a dash, then 24-hour time with seconds. A new
            // formatter is built on each call; the lock is reentrant when called from startStep or
            // endStep.
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy-HH:mm:ss");
            return sdf.format(cal.getTime());
        }
    }
}
