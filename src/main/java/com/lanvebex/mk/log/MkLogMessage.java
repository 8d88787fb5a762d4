package com.lanvebex.mk.log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A Mk Log message is usually attached to
 * a Mk Log Manager and its printing can be
 * either performed on a given stream or serialized
 * within XML format
 */
public class MkLogMessage {
    /**
     * Value attribute name
     */
    private static final String VALUE_ATTRNAME = "Value";

    /**
     * Message type
     */
    protected MkLogMessageType type;

    /**
     * Message text
     */
    protected String message = "";

    /**
     * Message id (usualy, for warnings and errors)
     */
    protected String msgID = null;

    /**
     * Concerned framework name
     */
    protected String frameworkName = null;

    /**
     * Concerned module name
     */
    protected String moduleName = null;

    /** retriev de Message type information
     */
    public MkLogMessageType getType() {
        return type;
    }

    /** retriev de Message information
     */
    public String getMessage() {
        return message;
    }

    /** retriev del Message id */
    public String getId() {
        return msgID;
    }

    /** sets Message id (only for errors and warnings) */
    public void setId(String id) {
        // Ignored for other types. Since the type never changes after construction, an INFO or
        // FATAL message never carries an id.
        if (this.type == MkLogMessageType.ERROR || this.type == MkLogMessageType.WARNING) {
            this.msgID = id;
        }
    }

    /** retriev del Concerned framework name */
    public String getFrameworkName() {
        return frameworkName;
    }

    /** retriev del Concerned module name */
    public String getModuleName() {
        return moduleName;
    }

    /** creates a MkLogMessage
     * @param type message type
     * @param message message text
     **/
    public MkLogMessage(MkLogMessageType type, String message) {
        // No framework, module or id is set, so toString prints a blank in place of the framework
        // part.
        this.type = type;
        this.message = message;
    }

    /** creates a MkLogMessage
     * @param msgType message type
     * @param e exception
     **/
    public MkLogMessage(MkLogMessageType msgType, Exception e) {
        type = msgType;
        // Falls back from the localized text to the plain message, then to fixed text, so message
        // is never null here.
        message = e.getLocalizedMessage();
        if (message == null) {
            message = e.getMessage();
            if (message == null) {
                message = "Exception occured with no message";
            }
        }
        // The stack trace follows on new lines, so the message spans several lines in both the
        // stream output and the Value attribute.
        message = message.concat("\n");
        // append the stack trace
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        message = message.concat(sw.getBuffer().toString());
    }

    /** creates a MkLogMessage
     * @param msgType message type
     * @param fwName framework name
     * @param message message text
     **/
    public MkLogMessage(MkLogMessageType msgType, String message, String fwName) {
        this.type = msgType;
        this.message = message;
        this.frameworkName = fwName;
    }

    /** creates a MkLogMessage
     * @param msgType message type
     * @param fwName framework name
     * @param moduleName : The Module Name
     * @param message message text
     **/
    public MkLogMessage(MkLogMessageType msgType, String message, String fwName, String moduleName) {
        this.type = msgType;
        this.message = message;
        this.frameworkName = fwName;
        this.moduleName = moduleName;
    }

    /**
     * Adds the message to an xml document
     *
     * @param doc The document to which the message should be added
     * @return xml element representing the message
     */
    public final Element toXML(Document doc) {
        // Only ERROR and WARNING carry Framework, Module and Id. FATAL, INFO and MESSAGE keep only
        // Value, even when a framework was given. Null is returned only for a null type.
        if (type == MkLogMessageType.ERROR) {
            Element elem = doc.createElement("MkmkError");
            elem.setAttribute(VALUE_ATTRNAME, message);
            if (frameworkName != null) {
                elem.setAttribute("Framework", frameworkName);
            }
            if (moduleName != null) {
                elem.setAttribute("Module", moduleName);
            }
            if (msgID != null) {
                elem.setAttribute("Id", msgID);
            }
            return elem;
        } else if (type == MkLogMessageType.FATAL) {
            // A framework or module given to the constructor is not written for this type.
            Element elem = doc.createElement("MkmkFatal");
            elem.setAttribute(VALUE_ATTRNAME, message);
            return elem;
        } else if (type == MkLogMessageType.INFO) {
            Element elem = doc.createElement("MkmkInfo");
            elem.setAttribute(VALUE_ATTRNAME, message);
            return elem;
        } else if (type == MkLogMessageType.MESSAGE) {
            Element elem = doc.createElement("MkmkMessage");
            elem.setAttribute(VALUE_ATTRNAME, message);
            return elem;
        } else if (type == MkLogMessageType.WARNING) {
            Element elem = doc.createElement("MkmkWarning");
            elem.setAttribute(VALUE_ATTRNAME, message);
            if (frameworkName != null) {
                elem.setAttribute("Framework", frameworkName);
            }
            if (moduleName != null) {
                elem.setAttribute("Module", moduleName);
            }
            if (msgID != null) {
                elem.setAttribute("Id", msgID);
            }
            return elem;
        }
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Capacity 255 is only an initial size; longer messages, such as those with a stack trace,
        // still fit.
        StringBuffer sb = new StringBuffer(255);
        if (type == MkLogMessageType.ERROR) {
            sb.append("# mkmk-ERROR: ");
        } else if (type == MkLogMessageType.FATAL) {
            sb.append("# mkmk-FATAL: ");
        } else if (type == MkLogMessageType.INFO) {
            sb.append("# mkmk-INFO: ");
        } else if (type == MkLogMessageType.MESSAGE) {
            sb.append("# mkmk-MESSAGE: ");
        } else if (type == MkLogMessageType.WARNING) {
            sb.append("# mkmk-WARNING: ");
        }
        // With no framework, a single space follows the prefix, giving "# mkmk-INFO:  text". With
        // framework "Fw" and module "Mod" on Unix it gives "# mkmk-ERROR: Fw/Mod: text". A module
        // without a framework is not printed.
        if (frameworkName == null) {
            sb.append(' ');
        } else {
            sb.append(frameworkName);
            if (moduleName != null) {
                sb.append(File.separator).append(moduleName);
            }
            sb.append(": ");
        }

        sb.append(message);

        return sb.toString();
    }

}
