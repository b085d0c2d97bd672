/*
 * Runs an interactive, letter-driven help menu for the command-line modes, and also prints single
 * help pages on demand. RUN loops over the shared static INPUT: each pass clears the screen,
 * upper-cases INPUT and calls the screen for that letter. Called with false, a screen prints its
 * page and reads the next key back into INPUT, which drives the next pass. Called with true, as
 * MAIN does for a named help topic, a screen prints its page and ends the JVM instead. Only the
 * key Q leaves the loop.
 */
import utilities.IO;

/**
 * Help functions for XCID.
 */
public class HELP {

    /**
     * The only state shared between RUN and the screen methods. It starts as M so that the first
     * pass of RUN shows the main menu, and each screen overwrites it with the raw reply from
     * IO.readInput before RUN upper-cases it.
     */
    public static String INPUT = "M";

    /**
     * Blocks until the user types Q, in either case, showing one page per key. The screens are
     * always called with false here, so each one returns after reading a reply instead of exiting
     * the program.
     */
    public static void RUN() throws Exception {

        while (true) {

            IO.clearScreen();
            // Upper-casing before the comparisons lets a lowercase reply such as r select the same
            // screen as R, since every branch below compares against an upper-case letter.
            INPUT = INPUT.toUpperCase();

            if (INPUT.equals("M")) {

                MAINSCREEN(false);

            } else if (INPUT.equals("R")) {

                RESOURCESCREEN(false);

            } else if (INPUT.equals("C")) {

                CANDIDATESCREEN(false);

            } else if (INPUT.equals("X")) {

                CROSSLINGUALSCREEN(false);

            } else if (INPUT.equals("S")) {

                SCORINGSCREEN(false);

            } else if (INPUT.equals("E")) {

                EXPLORERSCREEN(false);

            } else if (INPUT.equals("I")) {

                INFOSCREEN(false);

            } else if (INPUT.equals("Q")) {
                // Q is the only way out of the loop; control returns to the caller of RUN with
                // INPUT still holding Q.
                break;
            } else {
                // A reply that matches no key redisplays the main menu, which then reads a new
                // reply, so a mistyped key does not end the session.
                MAINSCREEN(false);
            }
        }
    }

    public static void MAINSCREEN(boolean exit) throws Exception {

        IO.print("***** CROSS-LINGUAL COMPOUND IDENTIFICATION (XCID) - HELP *****\n\n\n");

        IO.print("***** HELP FOR RESOURCE COMPILATION <R> *****\n\n");

        IO.print("***** HELP FOR CANDIDATE COMPOUND SELECTION <C> *****\n\n");

        IO.print("***** HELP FOR CROSS-LINGUAL COMPLETION <X> *****\n\n");

        IO.print("***** HELP FOR SCORING CANDIDATE COMPOUNDS <S> *****\n\n");

        IO.print("***** HELP FOR EXPLORING THE COMPOUND RESOURCE <E> *****\n\n");

        IO.print("***** HELP FOR INFORMATION ABOUT GIVEN IDs <I> *****\n\n");

        IO.print("***** EXIT <Q> *****\n\n\n\n");

        // The flag separates the two callers. True comes from the one-shot --HELP path in MAIN and
        // terminates with status 0 right after printing; false comes from RUN and hands control
        // back through INPUT.
        if (exit) {
            System.exit(0);
        } else {
            // Stores the reply for RUN's next pass without checking it here.
            INPUT = IO.readInput();
        }
    }

    /**
     * Explains the five --RESOURCE submodes and their arguments. The keywords printed here (XML,
     * BD, BWA, TERMS, MCS) are the values a user passes after --RESOURCE.
     */
    public static void RESOURCESCREEN(boolean exit) throws Exception {

        IO.print("***** RESOURCE COMPILATION *****\n\n\n");

        IO.print("Description: The resource compiler is designed for a parallel OPUS corpus (e.g., Europarl). The input depends on the submode: e.g., a folder with languages and corresponding (tokenized!) XML files, a folder with language pairs containing IDs and grow-diag-final-and GIZA analysis files, a folder with languages and corresponding basic documents (BDs) or the output of a preprocessing tool for enriching tokens in BDs with attributes (e.g., compound splits from MCS).\n");

        IO.print("\tThere are various submodes:\n" + "\t\t(1) improvement of the tokenization in xml files from OPUS (--RESOURCE XML)\n" + "\t\t(2) creation of basic format documents (--RESOURCE BD)\n" + "\t\t(3) creation of basic format word alignments (--RESOURCE BWA)\n" + "\t\t(4) creation of a list of terms and corpus frequencies for a given BD folder (--RESOURCE TERMS)\n" + "\t\t(5) addition of splitting information provided by the MOP-Compound Splitter (--RESOURCE MCS)\n\n");

        IO.print("Usage:\n");

        IO.print(
                "(1) java -jar XCID.jar --RESOURCE XML --XMLs <OPUS xml folder> --LANGUAGES <list of space-separated languages>\n");

        IO.print(
                "(2) java -jar XCID.jar --RESOURCE BD --XMLs <OPUS xml folder> --OUTPUT <OUTPUT folder for the basic format> --LANGUAGES <list of space-separated languages>\n");

        IO.print(
                "(3) java -jar XCID.jar --RESOURCE BWA --BDs <basic documents' folder> --ALIGNMENTS <OPUS word alignment folder> --OUTPUT <OUTPUT folder for the basic format> --LANGUAGES <list of space-separated languages>");
        IO.print("\toptional: --PIVOT\tFor considering BWAs only for language pairs containing a certain pivot language (e.g., English)\n");

        IO.print(
                "(4) java -jar XCID.jar --RESOURCE TERMS --BDs <basic documents' folder> --OUTPUT <OUTPUT folder for the languages' term-frequency lists> --LANGUAGES <list of space-separated languages>");
        IO.print("\tThe term frequencies will be used as input for the crosslingual word alignment correction (for distinguishing function and content words).\n");
        // Describes the round trip through the external compound splitter: the TERMS output feeds
        // MCS, and the trees file that MCS produces is the --TREES input of submode (5).
        IO.print("\tThe list of terms can be used as collection by MCS. The MCS provides a trees file as output which can be used in submode (5).\n");

        IO.print(
                "(5) java -jar XCID.jar --RESOURCE MCS --BDs <basic documents' folder> --LANGUAGE <the compound-splitting language> --OUTPUT <OUTPUT folder for the compound-split BDs> --TREES <the trees file given as output by the MCS>\n");

        IO.print("optional for all submodes: --VERBOSE\tFor verbose output\n");

        // Every topic screen ends by offering M and Q. Any topic letter also works here, because
        // RUN dispatches on the reply no matter which screen read it.
        IO.print("***** MAIN MENU <M> *****\n\n\n\n");

        IO.print("***** EXIT <Q> *****\n\n\n\n");

        // Same exit handling as MAINSCREEN: true ends the program, and false reads the next key
        // into INPUT.
        if (exit) {
            System.exit(0);
        } else {
            INPUT = IO.readInput();
        }
    }

    public static void CANDIDATESCREEN(boolean exit) throws Exception {

        IO.print("***** CANDIDATE COMPOUND SELECTION *****\n\n\n");

        IO.print("Description: This mode selects potential candidate compounds based on candidate descriptions (CDs), i.e., usually sequences of PoS patterns.\n");

        IO.print("Usage: java -jar XCID.jar --CANDIDATES --CDs < file with candidate descriptions> --BDs <folder with language subfolders of basic documents>  --OUTPUT <output folder> --LANGUAGE <the target language>\n");

        IO.print("optional: --VERBOSE\tFor verbose output\n\n");

        // In CD syntax, a pipe separates alternative values for one attribute, a space separates
        // consecutive tokens, and an ampersand joins two constraints on the same token. For
        // example, [tree=NN] [tree=NN|NNS] matches two tokens in a row, the second either NN or
        // NNS, while [complex=true]&[tree=NN] constrains a single token.
        IO.print("Candidate Descriptions (CDs) file syntax:\n" + "[attribute_i=value_1|...|value_n]\t\tstands for a token having n possible values of the attribute_i\n" + "[attribute_i=value_j] [attribute_i=value_k]\tstands for two tokens with the specified attribute-value pairs\n" + "[attribute_i=value_j] & [attribute_m=value_n]\tstands for one token with two specified attribute-value pairs.\n" + "Usually, the attribute is the PoS annotation layer (e.g., from \"tree\"-tagger) and the values are possible PoS tags (e.g., proper names, common nouns, adjectives, etc. depending on the tag set).\n" + "Each CD is written in one line.\n" + "Examples:\n" + "\t[complex=true]&[tree=NP|NPS|NN|NNS]\tstands for a split proper name or common noun (singular or plural), based on Tree-Tagger\n" + "\t[tree=NP|NPS|NN|NNS|JJ|JJS|JJR|VBG|VVG] [tree=NP|NPS|NN|NNS]\tstands for a adjectival/nominal token followed by a nominal token, based on Tree-Tagger.\n\n\n");

        IO.print("***** MAIN MENU <M> *****\n\n\n\n");

        IO.print("***** EXIT <Q> *****\n\n\n\n");

        if (exit) {
            System.exit(0);
        } else {
            INPUT = IO.readInput();
        }
    }

    /**
     * Covers the two --CROSSLINGUAL submodes. CORRECTIONS takes the output folder of ALIGNMENTS as
     * its --XAs input, so ALIGNMENTS runs first.
     */
    public static void CROSSLINGUALSCREEN(boolean exit) throws Exception {

        IO.print("***** CROSS-LINGUAL COMPLETION *****\n\n\n");

        IO.print("Description: This main mode is responsible for enriching the compound resource with cross-lingual equivalents.\n");

        IO.print(
                "\tThere are two submodes: (1) the collecting of all equivalents based on the word ALIGNMENTS from target language (e.g., English) to a certain aligned language \n" + "\t\t\t\tand (2) the rule-based CORRECTION of various regular word alignment errors.\n");

        IO.print(
                "Usage: java -jar XCID.jar --CROSSLINGUAL ALIGNMENTS --OUTPUT <OUTPUT folder for the cross-lingual alignment files> --CANDIDATEs <folder with language subfolders of candidates> \n" + "\t\t\t--BDs <folder with language subfolders of basic documents> --BWAs <folder with language pair subfolders of basic word alignments> --TL <the target language> \n" + "\t\t\t--ALs <list of space-separated aligned languages>\n");

        IO.print("optional: --VERBOSE\tFor verbose output\n\n\n");

        IO.print(
                "Usage: java -jar XCID.jar --CROSSLINGUAL CORRECTIONS --OUTPUT <OUTPUT folder for the cross-lingual alignment corrections> --XAs <folder with the cross-lingual alignments of previous step> \n" + "\t\t\t--BDs <folder with language subfolders of basic documents> --BWAs <folder with language pair subfolders of basic word alignments> --TL <the target language> \n" + "\t\t\t--TERMs <the folder with all TERM-Frequency-distribution (from resource option) for all aligned languages>\n");

        IO.print("optional: --VERBOSE\tFor verbose output");
        // The threshold is a relative corpus frequency that separates function words from content
        // words in the correction rules printed below.
        IO.print("\t  --threshold\t<the relative corpus frequency of the least frequent function word>\n\n");

        IO.print("The currently implemented rules towards correcting word alignment errors are:\n\n");

        IO.print(
                "(1) Sub-compound filter (filters alignments to closed compounds of larger target compounds; e.g., (Football) 'World Cup' aligned to the German 'Fu\u00dfballweltmeisterschaft')\n\n");

        IO.print("(2) Truncation of border function words (based on word frequency; e.g., the German 'Fu\u00dfballweltmeisterschaft (von)')\n\n");

        IO.print("(3) Addition of internal function words (based on word frequency; e.g., the German 'Ausf\u00fchrungen (von einer) Minute')\n\n");

        IO.print("***** MAIN MENU <M> *****\n\n\n\n");

        IO.print("***** EXIT <Q> *****\n\n\n\n");

        if (exit) {
            System.exit(0);
        } else {
            INPUT = IO.readInput();
        }
    }

    /**
     * Explains --SCORING, which reads the XAC output of the CORRECTIONS submode, and lists the
     * tab-separated columns of each scored file.
     */
    public static void SCORINGSCREEN(boolean exit) throws Exception {

        IO.print("***** SCORING *****\n\n\n");

        IO.print("Description: This main mode scores all candidate compounds from the cross-lingual alignment corrections (i.e., XAC files)\n");

        IO.print("Usage:\n");

        IO.print(
                "java -jar XCID.jar --SCORING --XACs <folder for cross-lingual alignment corrections, separated by languages> --OUTPUT <OUTPUT folder for the basic format> --TL <target language> --BDs <basic documents' folder>\n");

        IO.print("optional: --VERBOSE\tFor verbose output\n\n");

        IO.print("The output are scored files, tab-separated values:");
        // The final column multiplies the three relative frequencies listed before it, so one zero
        // among them gives a score of zero. For example, frequencies 0.5, 0.8 and 1.0 give 0.4.
        IO.print(
                "\tCandidate compound ID\n" + "\tcandidate compound form\n" + "\tnumber of one-word alignments among closed-compounding support languages\n" + "\tnumber of closed-compound alignments among closed-compounding support languages\n" + "\tnumber of closed-compounding support languages\n" + "\trelative frequency of one-word alignments among closed-compounding support languages\n" + "\trelative frequency of closed-compound alignments among closed-compounding support languages\n" + "\tnumber of multi-word alignments among open/non-compounding support languages\n" + "\tnumber of open/non-compounding support languages\n" + "\trelative frequency of multi-word alignments among open/non-compounding support languages\n" + "\tfinal score = product of all relative frequencies above");

        IO.print("***** MAIN MENU <M> *****\n\n\n\n");

        IO.print("***** EXIT <Q> *****\n\n\n\n");

        if (exit) {
            System.exit(0);
        } else {
            INPUT = IO.readInput();
        }
    }

    public static void EXPLORERSCREEN(boolean exit) throws Exception {

        IO.print("***** EXPLORER *****\n\n\n");

        IO.print(
                "Description: This main mode allows for exploring the final resource (based on the scoring files, the cross-lingual corrections and the basic documents.\n" + "It can be used for showing compounds with a specific score and their attributes, as well as the information about aligned equivalents.\n" + "The output can be a file (one file for all score files; NOT gzipped this time!) and on the standard output (screen).");

        IO.print("Usage:\n");

        IO.print(
                "java -jar XCID.jar --EXPLORER --TL <target language> --SCOREs <folder for scoring files> {selective criteria} {additional information}\n");

        // The selective criteria narrow which compounds are shown, while the
        // additional-information options only change what is printed for each compound. --LE and
        // --AL both take language lists but serve these two different roles.
        IO.print("selective criteria:\n" + "\t--ST <score threshold>\tOnly compounds having at least this score\n" + "\t--PP <PoS sequence>\tOnly compounds whose PoS tags match this pattern\n" + "\t--RE <regular expression>\tOnly compounds whose form matches this regular expression\n" + "\t--LE <true language equivalents>\tOnly compounds that have a valid alignment in the specified languages (list of languages).");

        IO.print(
                "Additional information:\n" + "\t--TC <boolean>\tShow the context (i.e., the surrounding sentence) of the target compound\n" + "\t--TA <attributes of the target>\tFor the target compound, show these attributes (list of attributes)\n" + "\t--AL <aligned languages>\tShow the ID and form of these aligned languages (list of languages; not necessarily the same as for --LE!)\n" + "\t--AA <attributes of aligned languages>\tFor the aligned equivalent, show these attributes (list of attributes)\n" + "\t--AC <boolean>\tShow the context (i.e., the surrounding sentence) of the aligned equivalents");

        IO.print("optional: --VERBOSE\tFor verbose output\n" + "\t--OUTPUT\tIf not standard output, the file name for the output.\n\n");

        IO.print("***** MAIN MENU <M> *****\n\n\n\n");

        IO.print("***** EXIT <Q> *****\n\n\n\n");

        if (exit) {
            System.exit(0);
        } else {
            INPUT = IO.readInput();
        }
    }

    /**
     * The four type names printed on this screen are the exact, case-sensitive strings that
     * INFO.RUN compares each requested TYPE against.
     */
    public static void INFOSCREEN(boolean exit) throws Exception {

        IO.print("***** INFO *****\n\n\n");

        IO.print(
                "Description: This main mode provides information for a given ID (e.g., what forms, attributes and context can be retrieved from the database for this ID).\n");

        IO.print("Usage:\n");

        IO.print(
                "java -jar XCID.jar --TARGET <ID of the target compound> --BDs <basic documents' folder> --TYPE <a list of types which will be printed out for the targetID>\n");

        // Both SENTENCE and SENTENCEATTRIBUTE locate the sentence through the s attribute of the
        // first listed token.
        IO.print("Types are:\n" + "\tFORM\tThe form of the word sequence denoted by the targetID\n" + "\tATTRIBUTE\tThe attributes of the word sequence denoted by the targetID\n" + "\tSENTENCE\tThe sentence surrounding the word sequence denoted by the targetID\n" + "\tSENTENCEATTRIBUTE\tThe attributes of the sentence surrounding the word sequence denoted by the targetID\n");

        IO.print("***** MAIN MENU <M> *****\n\n\n\n");

        IO.print("***** EXIT <Q> *****\n\n\n\n");

        if (exit) {
            System.exit(0);
        } else {
            INPUT = IO.readInput();
        }
    }
}
