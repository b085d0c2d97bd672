/*
 * Builds the command-line parser with joptsimple and reads single option values from the parsed
 * set. parseOptions declares every recognised option name as a bare flag, an option with a
 * required argument or one with an optional argument, and returns the parsed OptionSet;
 * getOptionArgument then pulls one string value per option, falling back to a default or reporting
 * the absence.
 */
package utilities;

import joptsimple.OptionParser;
import joptsimple.OptionSet;

public class OptionsReader {

    public static OptionSet options = null;

    public static OptionSet parseOptions(String[] args) {

	OptionParser parser = new OptionParser();

	// Options accepted with no argument, such as VERBOSE and the mode switches below, can only be
	// tested with has on the resulting set.
	parser.accepts("VERBOSE");
	parser.accepts("RESOURCE").withRequiredArg().ofType(String.class);
	parser.accepts("HELP").withOptionalArg().ofType( String.class );

	parser.accepts("CANDIDATES");
	parser.accepts("CROSSLINGUAL").withOptionalArg().ofType( String.class );
	parser.accepts("SCORING");
	parser.accepts("EXPLORER");
	parser.accepts("INFO");

	parser.accepts("XMLs").withRequiredArg().ofType(String.class);
	parser.accepts("BDs").withRequiredArg().ofType(String.class);
	parser.accepts("TERMs").withRequiredArg().ofType(String.class);
	parser.accepts("ALIGNMENTS").withRequiredArg().ofType(String.class);
	parser.accepts("LANGUAGES").withRequiredArg().ofType(String.class);
	parser.accepts("LANGUAGE").withRequiredArg().ofType(String.class);
	parser.accepts("PIVOT").withRequiredArg().ofType(String.class);
	parser.accepts("TREES").withRequiredArg().ofType(String.class);
	parser.accepts("OUTPUT").withRequiredArg().ofType(String.class);
	parser.accepts("CDs").withRequiredArg().ofType(String.class);
	parser.accepts("BDs").withRequiredArg().ofType(String.class);
	parser.accepts("OUTPUT").withRequiredArg().ofType(String.class);
	parser.accepts("CANDIDATEs").withRequiredArg().ofType(String.class);
	parser.accepts("BWAs").withRequiredArg().ofType(String.class);
	parser.accepts("TL").withRequiredArg().ofType(String.class);
	parser.accepts("ALs").withRequiredArg().ofType(String.class);
	parser.accepts("threshold").withRequiredArg().ofType(String.class);
	parser.accepts("TARGET").withRequiredArg().ofType(String.class);

	parser.accepts("BDs").withRequiredArg().ofType(String.class);
	parser.accepts("XAs").withRequiredArg().ofType(String.class);
	parser.accepts("XACs").withRequiredArg().ofType(String.class);
	parser.accepts("SCOREs").withRequiredArg().ofType(String.class);

	parser.accepts("TYPE").withRequiredArg().ofType(String.class);
	parser.accepts("RE").withRequiredArg().ofType(String.class);
	parser.accepts("PP").withRequiredArg().ofType(String.class);
	parser.accepts("ST").withRequiredArg().ofType(String.class);
	parser.accepts("LE").withRequiredArg().ofType(String.class);

	parser.accepts("TC");
	parser.accepts("AC");
	parser.accepts("TA").withRequiredArg().ofType(String.class);
	parser.accepts("AA").withRequiredArg().ofType(String.class);
	parser.accepts("AL").withRequiredArg().ofType(String.class);
	parser.accepts("SCOREs").withRequiredArg().ofType(String.class);

	// joptsimple throws an OptionException here when args contain an undeclared option or an
	// option missing its required argument.
	OptionSet options = parser.parse(args);

	return options;
    }


    /**
     * Return the argument that belongs to the named option if the option is available, else return defaultValue.
     * If the option is not set and no default value is given either, report an error and return null.
     * @param option
     * @param options
     * @param defaultValue 
     */
    public static String getOptionArgument(String option, OptionSet options, String defaultValue) {

	// A missing option with a null default is reported through IO.printErr and yields null, so
	// callers such as SCORING receive null for that setting.
	if (!options.has(option) && defaultValue == null) {

	    IO.printErr("No " + option +  " provided.", true);
	    return null;
	}
	if (options.has(option)) {

	    // Only the first value is used when an option is given more than once: with --TL de --TL
	    // en this returns de. An option declared without an argument has no values, so it must not
	    // be read here.
	    return options.valuesOf(option).get(0).toString();

	} else {

	    return defaultValue;
	}
    }
}
