/*
 * Extends the jargs command-line parser with a usage listing. Each option passed through addHelp
 * gets one formatted help line. printUsage writes the optional description, a usage header and
 * those lines, in the order they were added, to standard error.
 */
package de.zenvarix.isbs.util.cmdline;

import jargs.gnu.CmdLineParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AutoHelpParser extends CmdLineParser {

    private final List optionHelpStrings = new ArrayList();
    private final String programName;
    private final String description;

    public AutoHelpParser(String programName) {
        this(programName, null);
    }

    public AutoHelpParser(String programName, String description) {
        this.programName = programName;
        this.description = description;
    }

    /**
     * Only records help text and does not register the option, returning it unchanged so the call
     * can be chained with registration; the short form appears only when non-null, e.g. short v
     * and long verbose give " -v, --verbose: text".
     */
    public Option addHelp(Option option, String helpString) {
        StringBuilder buf = new StringBuilder();
        if (null != option.shortForm()) {
            buf.append(" -").append(option.shortForm()).append(", ");
        }
        buf.append("--").append(option.longForm()).append(": ").append(helpString);
        
        optionHelpStrings.add(buf.toString());
        return option;
    }


    public void printUsage() {
        if (description != null) {
            System.err.println(description);
        }
        System.err.println("Usage: " + programName + " [OPTIONS]");
        System.err.println();

        for (Iterator i = optionHelpStrings.iterator(); i.hasNext();) {
            System.err.println(i.next());
        }
        System.err.println();
    }
}
