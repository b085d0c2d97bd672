/*
 * Entry point that parses the command line and hands control to a single mode. The options are
 * checked in a fixed priority, so if several mode flags are given, only the first one found in
 * this order runs.
 */
import joptsimple.OptionSet;

import utilities.IO;
import utilities.OptionsReader;

/**
 * This is the main file of XCID.
 */
public class MAIN {

    public static void main(String[] args) throws Exception {

        OptionSet options = OptionsReader.parseOptions(args);

        if (options.has("RESOURCE")) {

            RESOURCE.RUN(options);

        } else if (options.has("CANDIDATES")) {

            CANDIDATES.RUN(options);

        } else if (options.has("CROSSLINGUAL")) {

            CROSSLINGUAL.RUN(options);

        } else if (options.has("SCORING")) {

            SCORING.RUN(options);

        } else if (options.has("EXPLORER")) {

            EXPLORER.RUN(options);

        } else if (options.has("INFO")) {

            INFO.RUN(options);

        } else if (options.has("HELP")) {

            // A HELP argument is matched case-insensitively by prefix, so "re" or "resources"
            // opens the resource page and that page then exits. Without an argument, the
            // interactive menu starts.
            if (options.hasArgument("HELP")) {

                String helpArg = OptionsReader.getOptionArgument("HELP", options, null);

                if (helpArg.toUpperCase().startsWith("RE")) {

                    HELP.RESOURCESCREEN(true);

                } else if (helpArg.toUpperCase().startsWith("CAND")) {

                    HELP.CANDIDATESCREEN(true);

                } else if (helpArg.toUpperCase().startsWith("CROSS")) {

                    HELP.CROSSLINGUALSCREEN(true);

                } else if (helpArg.toUpperCase().startsWith("SCOR")) {

                    HELP.SCORINGSCREEN(true);

                } else if (helpArg.toUpperCase().startsWith("EXPLOR")) {

                    HELP.EXPLORERSCREEN(true);

                } else if (helpArg.toUpperCase().startsWith("INFO")) {

                    HELP.INFOSCREEN(true);

                } else {
                    IO.printErr("Unknown help argument: " + helpArg, true);
                }

            } else {

                HELP.RUN();
            }
        } else {

            IO.printErr("What to do?", true);
        }
    }
}
