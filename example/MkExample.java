/*
 * The example parses its command line, then uses the shared log manager to open an XML log and
 * fill two steps. The first step looks up each requested tool and jar in the tool resources. The
 * second maps each positional framework name to its responsible. Messages reach the console as
 * they are logged, but the XML file is written only at the end, to the path given by -log.
 */
import com.lanvebex.mk.context.MkToolResources;
import com.lanvebex.mk.log.MkLogManager;
import com.lanvebex.mk.log.MkLogMessage;
import com.lanvebex.mk.log.MkLogMessageType;
import com.lanvebex.mk.util.MkCmdLineAnalyser;
import com.lanvebex.mk.util.MkResponsibleMngr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Example of the library in use, as a build tool would use it: reads its command line, looks up
 * tools and a jar in the install folders of MkmkROOT_PATH, maps frameworks to their responsibles,
 * and logs it all to the console and to an XML file.
 */
public class MkExample {

    /**
     * Runs the example.
     * @param args the command line; positional values are framework names
     */
    public static void main(String[] args) throws Exception {
        MkCmdLineAnalyser cmd = new MkCmdLineAnalyser("Looks up tools, a jar and the responsibles of the frameworks named first, and logs them");
        cmd.setExeName("MkExample");
        cmd.addValuedSwitch("log", "XML log file to write", "file");
        cmd.setMandatory("log");
        cmd.addListValuedSwitch("tools", "tools to look up", "tool");
        cmd.addValuedSwitch("jar", "jar to look up", "name");
        cmd.addValuedSwitch("org", "organisation file", "file");
        cmd.addListValuedSwitch("resp", "responsible files", "file");
        // If parsing fails, the reason and the usage are printed and the program exits with status
        // 1. Because -h makes parse succeed while skipping the mandatory and choice checks, help
        // is tested only after this.
        if (!cmd.parse(args)) {
            System.err.println(cmd.getErrorReason());
            cmd.printUsage(System.err);
            System.exit(1);
        }
        if (cmd.helpRequested()) {
            cmd.printUsage(System.out);
            return;
        }

        MkLogManager log = MkLogManager.getInstance();
        // The XML log must be started before any step, since saveXML writes no file if startXMLLog
        // was never called.
        log.startXMLLog("MkExample");

        log.startStep("Lookup");
        MkToolResources resources = MkToolResources.getInstance();
        if (cmd.hasSwitch("tools")) {
            for (String tool : cmd.getListValuedSwitch("tools")) {
                // Unlike get, which checks the tools folders only directly, locateIn also searches
                // below them. A null result turns the message into a WARNING.
                File found = resources.locateIn(tool);
                log.logMessage(new MkLogMessage(found == null ? MkLogMessageType.WARNING : MkLogMessageType.MESSAGE,
                        tool + ": direct " + resources.get(tool) + ", per tools folder " + resources.getToolDirectories(tool)
                        + ", below " + found));
            }
        }
        String jarName = cmd.getValuedSwitch("jar");
        if (jarName != null) {
            File jar = resources.findJar(jarName);
            log.logMessage(new MkLogMessage(jar == null ? MkLogMessageType.WARNING : MkLogMessageType.MESSAGE,
                    jarName + ": " + (jar == null ? "not found" : jar.getPath())));
        }

        // Starting a new step also closes "Lookup", so no endStep call is needed between the two.
        log.startStep("Responsibles");
        List<File> respFiles = new ArrayList<File>();
        if (cmd.hasSwitch("resp")) {
            for (String name : cmd.getListValuedSwitch("resp")) {
                respFiles.add(new File(name));
            }
        }
        MkResponsibleMngr responsibles = MkResponsibleMngr.getInstance();
        // Without -org, a null organisation file is passed. A missing responsible file is logged
        // as an error and skipped.
        responsibles.Init(cmd.hasSwitch("org") ? new File(cmd.getValuedSwitch("org")) : null, respFiles);
        for (String fw : cmd.getValues()) {
            String trigram = responsibles.getFwRespTrigram(fw);
            // A null trigram means no responsible is known, so the warning is wrapped in a make
            // and the XML gets a Make element holding a MakeWarning for fw.
            if (trigram == null) {
                log.beginMake("Responsibles", fw, "", "", "", "");
                log.logMakeWarning(fw);
                log.logMessage(new MkLogMessage(MkLogMessageType.WARNING, "no responsible", fw));
                log.endMake();
            } else {
                // When the responsible's organisation is unknown, getFwRespOrg returns the trigram
                // itself.
                log.logMessage(new MkLogMessage(MkLogMessageType.MESSAGE,
                        "responsible " + trigram + ", organisation " + responsibles.getFwRespOrg(fw), fw));
            }
        }
        log.endStep();

        // This is never null here, because parse fails when the mandatory -log is missing.
        String logFile = cmd.getValuedSwitch("log");
        log.saveXML(logFile);
        System.out.println("XML log written to " + logFile);
    }
}
