/*
 * Runs one of two batch passes over tokenized basic documents (BDs), chosen by the CROSSLINGUAL
 * option. ALIGNMENTS maps each target-language candidate (one or more token IDs) through the
 * per-language-pair word-alignment files (BWAs) into every aligned language. It writes one gzipped
 * row per candidate with one "AL#ID#forms" column per pair. CORRECTIONS reads those rows back,
 * rules out alignments whose back-alignment reaches a noun-, adjective- or verb-tagged neighbour
 * of the candidate, trims frequent border tokens and fills short gaps with frequent tokens, then
 * writes corrected rows and a log. RUN must fill the static configuration before either pass, and
 * both passes share the BDFN2BD and BDFN2LP2BWA lookups built from folder listings.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import joptsimple.OptionSet;

import utilities.DocumentToken;
import utilities.FreqDist;
import utilities.IO;
import utilities.OptionsReader;

public class CROSSLINGUAL {

    /**
     * Set only from the presence of the VERBOSE option and passed to every IO.printInfo call.
     */
    public static boolean VERBOSE = false;
    /**
     * RUN compares this against the two task constants below; any other value only prints an
     * error.
     */
    public static String TASK = "";
    private final static String taskALIGNMENTSType = "ALIGNMENTS";
    private final static String taskCORRECTIONS = "CORRECTIONS";

    /**
     * Root folder whose TARGETLANGUAGE subfolder holds the gzipped candidate files read by
     * ALIGNMENTS.
     */
    public static String CANDIDATES = "";

    /**
     * Root folder with one subfolder per language code, each holding gzipped BD files; the bare
     * file names become the keys of BDFN2BD.
     */
    public static String BASIC_DOCUMENTS = "";
    public static String TERMSfolder = "";
    /**
     * Root folder with one subfolder per LANGUAGE_PAIRS entry; each file is named "<BD1>..<BD2>",
     * with the BDs in the pair's language order.
     */
    public static String BASIC_WORD_ALIGNMENTS = "";
    public static String OUTPUT = "";
    public static String TARGETLANGUAGE = null;
    /**
     * Sorted, and in ALIGNMENTS cleared of the target language, so LANGUAGE_PAIRS and the output
     * columns follow this order.
     */
    public static List<String> ALIGNED_LANGUAGES = null;
    /**
     * Each entry is the target and one aligned language, sorted alphabetically and joined by "-",
     * e.g. TL "en" with "de" gives "de-en".
     */
    public static List<String> LANGUAGE_PAIRS = new ArrayList();

    /**
     * BD file name to BD file, across all aligned languages (and the target language in
     * CORRECTIONS).
     */
    public static Map<String, File> BDFN2BD = new HashMap();
    /**
     * BD file name to pair to BWA file; each BWA is stored under both of its BD names, and a later
     * file for the same name and pair replaces an earlier one.
     */
    public static Map<String, Map<String, File>> BDFN2LP2BWA = new HashMap();

    /**
     * Written as "AL#NO~EQUIVALENT~AVAILABLE#<reason>"; CORRECTIONS copies any column containing
     * this marker unchanged.
     */
    public final static String NO_EQUIVALENT_AVAILABLE = "NO~EQUIVALENT~AVAILABLE";
    public final static String MISSING_DOCUMENT = "MISSING~DOCUMENT";
    public final static String MISSING_WORD_ALIGNMENT = "MISSING~WORD~ALIGNMENT";
    /**
     * Root folder whose TARGETLANGUAGE subfolder holds the ALIGNMENTS output read by CORRECTIONS.
     */
    public static String XAs = "";

    /**
     * Attribute names checked in this order for a part-of-speech tag; the first one present on a
     * token is used.
     */
    public static String[] POSattributes = { "tree", "hun", "pos" };
    public static HashMap<String, FreqDist<String>> lang2termFD = new HashMap();
    /**
     * A term whose looked-up relative frequency is below this value counts as a content word; the
     * "threshold" option replaces it.
     */
    public static double threshold = .0006962;
    public static HashMap<String, Map<String, Double>> lang2termProb = new HashMap();
    /**
     * Largest token distance between consecutive aligned tokens that addingInternalFunctionWords
     * still fills, i.e. gaps of one or two tokens.
     */
    public static int contentWordGapWindowSize = 3;


    /**
     * Copies the options of the chosen task into the static fields and then starts that pass.
     */
    public static void RUN(OptionSet options) throws Exception {
        VERBOSE = (options.has("VERBOSE"));
        TASK = OptionsReader.getOptionArgument("CROSSLINGUAL", options, null);
        if (TASK.equals(taskALIGNMENTSType)) {
            IO.printInfo("Starting the retrieval of cross-lingual alignments...", true, VERBOSE);

            OUTPUT = OptionsReader.getOptionArgument("OUTPUT", options, null);
            CANDIDATES = OptionsReader.getOptionArgument("CANDIDATEs", options, null);

            BASIC_DOCUMENTS = OptionsReader.getOptionArgument("BDs", options, null);
            BASIC_WORD_ALIGNMENTS = OptionsReader.getOptionArgument("BWAs", options, null);

            IO.printInfo("PARAMETERS:\n" +
                    "OUTPUT:\t" + OUTPUT + "\nCANDIDATES:\t" + CANDIDATES + "\nBDs\t" + BASIC_DOCUMENTS + "\nBWAs\t" + BASIC_WORD_ALIGNMENTS, false, VERBOSE);

            TARGETLANGUAGE = OptionsReader.getOptionArgument("TL", options, null);
            // Whitespace-separated codes; e.g. TL "en" and ALs "fr en de" give [de, fr] after the
            // removal and the sort.
            ALIGNED_LANGUAGES = new ArrayList<>(Arrays.asList( OptionsReader.getOptionArgument("ALs", options, null).split("\\s+") ));
            ALIGNED_LANGUAGES.remove(TARGETLANGUAGE);
            Collections.sort(ALIGNED_LANGUAGES);

            for (String AL: ALIGNED_LANGUAGES) {
                List<String> LP = new ArrayList();
                LP.add(TARGETLANGUAGE);
                LP.add(AL);
                Collections.sort(LP);
                LANGUAGE_PAIRS.add( String.join("-", LP) );
            }
            IO.printInfo("TL\t" + TARGETLANGUAGE + "\nALs\t" + ALIGNED_LANGUAGES, false, VERBOSE);
            ALIGNMENTS();
        } else if (TASK.equals(taskCORRECTIONS)) {
            IO.printInfo("Starting the correction of cross-lingual word alignments...", true, VERBOSE);

            OUTPUT = OptionsReader.getOptionArgument("OUTPUT", options, null);
            XAs = OptionsReader.getOptionArgument("XAs", options, null);

            BASIC_DOCUMENTS = OptionsReader.getOptionArgument("BDs", options, null);
            BASIC_WORD_ALIGNMENTS = OptionsReader.getOptionArgument("BWAs", options, null);
            TERMSfolder = OptionsReader.getOptionArgument("TERMs", options, null);

            // Without this option the default threshold stays in effect.
            if (options.has("threshold")) {
                threshold = Double.parseDouble(OptionsReader.getOptionArgument("threshold", options, null));
            }

            IO.printInfo("PARAMETERS:\n" +
                    "OUTPUT:\t" + OUTPUT + "\nXAs:\t" + XAs + "\nBDs\t" + BASIC_DOCUMENTS + "\nBWAs\t" + BASIC_WORD_ALIGNMENTS, false, VERBOSE);

            // No ALs option is read here; CORRECTIONS takes the aligned languages from the first
            // XA row.
            TARGETLANGUAGE = OptionsReader.getOptionArgument("TL", options, null);

            CORRECTIONS();
        } else {
            IO.printErr("What kind of CROSSLINGUAL TASK (" + taskALIGNMENTSType + " or " + taskCORRECTIONS + ")?", true);
        }
    }

    /**
     * Builds the BWA and BD lookups, then writes one XA row per candidate line, looking up each
     * pair's BWA and aligned BD for the candidate's document.
     */
    private static void ALIGNMENTS() throws Exception {
        IO.printInfo("Defining all input and output folders...", true, VERBOSE);
        File INPUTFOLDER = new File(CANDIDATES + "/" + TARGETLANGUAGE);
        File[] CANDIDATEFILES = INPUTFOLDER.listFiles();

        // mkdir creates only the last folder level, so OUTPUT must already exist and the outer
        // folder has to be made before the language subfolder.
        File outputXAFolder = new File(OUTPUT + "/" + "crosslingualAlignments");
        if (!outputXAFolder.exists()) {
            outputXAFolder.mkdir();
        }

        File outputXALANGFolder = new File(OUTPUT + "/" + "crosslingualAlignments/" + TARGETLANGUAGE);
        if (!outputXALANGFolder.exists()) {
            outputXALANGFolder.mkdir();
        }

        IO.printInfo("Reading the folders for BWAs and BDs...", true, VERBOSE);
        // Reading BWAs
        for (String LP: LANGUAGE_PAIRS) {
            File[] BWAs = new File(BASIC_WORD_ALIGNMENTS + "/" + LP ).listFiles();
            for (File BWA: BWAs ){
                // Splits on the literal "..", e.g. "a.gz..b.gz" gives ["a.gz", "b.gz"].
                String[] comps = BWA.getName().split("\\.\\.");
                String BDFN1 = comps[0];
                String BDFN2 = comps[1];

                if (!BDFN2LP2BWA.containsKey(BDFN1)) { BDFN2LP2BWA.put(BDFN1, new HashMap()); }
                BDFN2LP2BWA.get(BDFN1).put(LP, BWA);

                if (!BDFN2LP2BWA.containsKey(BDFN2)) { BDFN2LP2BWA.put(BDFN2, new HashMap()); }
                BDFN2LP2BWA.get(BDFN2).put(LP, BWA);
            }
        }

        // Reading BDs
        for (String AL: ALIGNED_LANGUAGES){
            // Only aligned-language BDs are registered here, since target tokens are never looked
            // up by ID in this pass.
            File[] BDs = new File(BASIC_DOCUMENTS + "/" + AL).listFiles();
            for (File BD: BDs ) {
                BDFN2BD.put(BD.getName(), BD);
            }
        }

        for (File CF: CANDIDATEFILES) {
            IO.printInfo("Processing the CF " + CF.getName(), true, VERBOSE);
            // The remainder must equal a BD name that appears in a BWA file name, or every pair
            // reports a missing document.
            String BDFN = CF.getName().replace(".candidates.gz", "");

            // Parsing the BWAs for the current BD X all the Aligned Languages
            Map<String, Map<String, List<String>>> LP2BWAMap = new HashMap();
            Map<String, Map<String, DocumentToken>> LP2BDMap = new HashMap();

            for (String LP: LANGUAGE_PAIRS) {
                // A pair with no BWA for this document gets no map entry, which the row loop later
                // reports as MISSING_DOCUMENT.
                if (BDFN2LP2BWA.containsKey(BDFN) && BDFN2LP2BWA.get(BDFN).containsKey(LP) ){

                    // Retrieving the idx of the TL and of the aligned language
                    int idxOfTL = LPidx(TARGETLANGUAGE, LP);
                    // For pairs built from the target language LPidx gives 0 or 1, so this selects
                    // the other column, e.g. "de-en" with TL "en" gives idxOfTL 1, idxOfAL 0.
                    int idxOfAL = 1 - idxOfTL; // trick!

                    // Reading the current BWA file
                    File BWAFile = BDFN2LP2BWA.get(BDFN).get(LP);

                    // Retrieving the (name of) the relevant BD file that provides the source IDs
                    String AlignedBDFN = BWAFile.getName().split("\\.\\.")[idxOfAL];
                    // The aligned BD is the BWA name component at the aligned language's position,
                    // not a name derived from BDFN.
                    File AlignedBD = BDFN2BD.get( AlignedBDFN );

                    LP2BWAMap.put(LP, parseBWA(BWAFile, idxOfTL, idxOfAL));
                    // Forms are enough here, so attributes are not parsed.
                    LP2BDMap.put(LP, parseBD(AlignedBD, true));
                }
            }

            // Opening the streams
            BufferedReader BR = IO.loadGZBufferedReader(CF);
            BufferedWriter BW = IO.loadGZBufferedWriter(new File(outputXALANGFolder + "/" + CF.getName() + ".XAs.gz") );
            String s;

            // Processing all "lines" (= out-of-context tokens) in the CF
            while ((s=BR.readLine()) != null) {
                // Only the first two tab columns (candidate ID and form) are used.
                String[] comps = s.split("\t");
                String candidateID = comps[0];
                String form = comps[1];
                StringBuffer sb = new StringBuffer(candidateID);
                sb.append("\t"); sb.append(form); // Starting the output row

                // The token IDs follow the colon, joined by "+", e.g. "doc.gz:12+13" gives ["12",
                // "13"], the keys of the BWA map.
                String[] tokenIDs = candidateID.split(":")[1].split("\\+");

                for (String LP: LANGUAGE_PAIRS) {
                    String AL = LPcomplementLanguage(TARGETLANGUAGE, LP);
                    Map<String, List<String>> BWAMap = LP2BWAMap.get(LP);
                    if (BWAMap == null) { // CORNER CASE: Missing document
                        sb.append("\t"); sb.append(AL + "#"); sb.append(NO_EQUIVALENT_AVAILABLE + "#");
                        sb.append(MISSING_DOCUMENT);
                        continue;
                    }
                    Map<String, DocumentToken> BDMap = LP2BDMap.get(LP);

                    // Retrieving the aligned IDs for (each) source token
                    List<String> alignedIDs = new ArrayList();
                    // IDs from every source token are concatenated; a token without any alignment
                    // adds nothing.
                    for (String tokenID : tokenIDs ) {
                        if (BWAMap.containsKey(tokenID)) {
                            alignedIDs.addAll( BWAMap.get(tokenID) );
                        }
                    }

                    // Retrieving the alignedDTs determined by the document tokens provided by the BDs
                    Set<DocumentToken> alignedDTsSet = new HashSet<>();
                    // The set merges tokens reached from several source tokens; the list is then
                    // sorted by DocumentToken's natural ordering, which also fixes the order of
                    // the joined forms.
                    for (String alignedID: alignedIDs) {
                        alignedDTsSet.add(BDMap.get(alignedID));
                    }

                    List<DocumentToken> alignedDTs = new ArrayList(alignedDTsSet);
                    Collections.sort(alignedDTs);

                    if (alignedDTs.isEmpty()) { // CORNER CASE: Missing alignments
                        sb.append("\t"); sb.append(AL + "#"); sb.append(NO_EQUIVALENT_AVAILABLE + "#");
                        sb.append(MISSING_WORD_ALIGNMENT);
                        continue;
                    }

                    // Retrieving the canonical IDs
                    File AlignedBD = BDFN2BD.get(alignedDTs.get(0).BD);
                    // All tokens here come from one parsed BD, so the first token's BD name
                    // identifies the file that IO.getID receives.
                    String alignedEquivalentID = IO.getID(AlignedBD, alignedDTs);

                    // Generating the forms
                    List<String> forms = new ArrayList();
                    for (DocumentToken DT: alignedDTs) {
                        forms.add(DT.form);
                    }

                    // Appends the column "AL#ID#form~form".
                    sb.append( "\t" ); sb.append( AL + "#" );
                    sb.append(alignedEquivalentID + "#");
                    sb.append(String.join("~", forms));
                }
                // One output line per input line, with the pair columns in LANGUAGE_PAIRS order.
                BW.write( sb.toString() + "\n" );
            }
            BW.close(); BR.close();
        }
    }

    /**
     * Rebuilds the pairs from the XA files, loads term frequencies and the BWA/BD lookups, then
     * filters and adjusts each alignment column, writing a corrected file and a log file per XA
     * file.
     */
    private static void CORRECTIONS() throws Exception {
        IO.printInfo("Defining all input and output folders...", true, VERBOSE);
        File INPUTFOLDER = new File(XAs + "/" + TARGETLANGUAGE);
        File[] XAFILES = INPUTFOLDER.listFiles();

        // mkdir creates only one level, so the outer folder is made before the language subfolder
        // and OUTPUT must exist.
        File outputXACFolder = new File(OUTPUT + "/" + "crosslingualAlignmentCorrections");
        if (!outputXACFolder.exists()) {
            outputXACFolder.mkdir();
        }

        File outputXACLANGFolder = new File(OUTPUT + "/" + "crosslingualAlignmentCorrections/" + TARGETLANGUAGE);
        if (!outputXACLANGFolder.exists()) {
            outputXACLANGFolder.mkdir();
        }

        // Defining/Retrieving the aligned languages X all language pairs, from the first non-empty XA file
        BufferedReader br;
        String s;
        // From index 2 on, each column starts with a two-character language code, e.g.
        // "de#doc:4#Haus" gives "de"; longer codes would be cut to two characters.
        String[] comps = IO.readFirstLine(Arrays.asList(XAFILES)).split("\t");
        ALIGNED_LANGUAGES = new ArrayList();
        for (int i = 2; i < comps.length; i++) {
            String lang = comps[i].substring(0, 2);
            ALIGNED_LANGUAGES.add(lang);
        }
        Collections.sort(ALIGNED_LANGUAGES);
        for (String AL: ALIGNED_LANGUAGES) {
            List<String> LP = new ArrayList();
            LP.add(TARGETLANGUAGE);
            LP.add(AL);
            Collections.sort(LP);
            LANGUAGE_PAIRS.add( String.join("-", LP) );
        }

        // Getting the term frequency distributions
        IO.printInfo("Reading all term frequencies...", true, VERBOSE);
        // Each file line, after trimming, is "count<TAB>term"; the counts are added to that
        // language's distribution.
        for (String l: ALIGNED_LANGUAGES) {
            lang2termFD.put(l, new FreqDist());
            br = new BufferedReader( new FileReader( TERMSfolder + "/BD_TERM_FD." + l + ".tsv" ) );
            while ((s=br.readLine()) != null) {
                String[] tfd_comps = s.trim().split("\t");
                int freq = Integer.parseInt(tfd_comps[0]);
                String term = tfd_comps[1];
                lang2termFD.get(l).count(term, freq);
            }
            br.close();

            FreqDist<String> FD = lang2termFD.get(l);
            // Probabilities are taken once per language, after all its counts are read;
            // isContentWord uses only this map.
            lang2termProb.put(l, FD.getProbabilities());
        }

        // Reading the folders for BWA & BD folders
        IO.printInfo("Reading the folders for BWAs and BDs...", true, VERBOSE);
        // Reading BWAs
        for (String LP: LANGUAGE_PAIRS) {
            File[] BWAs = new File(BASIC_WORD_ALIGNMENTS + "/" + LP ).listFiles();
            for (File BWA: BWAs ){
                comps = BWA.getName().split("\\.\\.");
                String BDFN1 = comps[0];
                String BDFN2 = comps[1];

                if (!BDFN2LP2BWA.containsKey(BDFN1)) { BDFN2LP2BWA.put(BDFN1, new HashMap()); }
                BDFN2LP2BWA.get(BDFN1).put(LP, BWA);

                if (!BDFN2LP2BWA.containsKey(BDFN2)) { BDFN2LP2BWA.put(BDFN2, new HashMap()); }
                BDFN2LP2BWA.get(BDFN2).put(LP, BWA);
            }
        }

        // Reading aligned BDs
        for (String AL: ALIGNED_LANGUAGES){
            File[] BDs = new File(BASIC_DOCUMENTS + "/" + AL).listFiles();
            for (File BD: BDs ) {
                BDFN2BD.put(BD.getName(), BD);
            }
        }

        // Reading target BDs
        File[] BDs = new File(BASIC_DOCUMENTS + "/" + TARGETLANGUAGE).listFiles();
        // Unlike ALIGNMENTS, target-language BDs are registered too, since candidate tokens are
        // read here.
        for (File BD: BDs ) {
            BDFN2BD.put(BD.getName(), BD);
        }

        // Iterating over the XA files
        int XAF_COUNTER = 0;
        for (File XAF : XAFILES) {
            XAF_COUNTER++;
            IO.printInfo( XAF_COUNTER + ". Processing the XA File " + XAF.getName(), true, VERBOSE );
            IO.printInfo("\tReading the corresponding basic document", true, VERBOSE);

            // Parsing the current source BD
            String BDFN = XAF.getName().replace(".candidates.gz.XAs.gz", "");
            // Removing the suffix undoes ALIGNMENTS' naming "<BD>.candidates.gz" plus ".XAs.gz";
            // attributes are parsed because the filter reads POS tags.
            Map<String, DocumentToken> TL_BD_Map = parseBD(new File( BASIC_DOCUMENTS + "/" + TARGETLANGUAGE + "/" +  BDFN ), false);

            // Parsing the BWAs for the current source BD X all the Aligned Languages
            IO.printInfo("\tParsing all BDs and BWAs (for all language pairs) for the current XA file", true, VERBOSE);
            Map<String, Map<String, List<String>>> LP2BWAMap = new HashMap();
            Map<String, Map<String, List<String>>> LP2inverseBWAMap = new HashMap();
            Map<String, Map<String, DocumentToken>> LP2BDMap = new HashMap();


            for (String LP: LANGUAGE_PAIRS) {
                if (BDFN2LP2BWA.containsKey(BDFN) && BDFN2LP2BWA.get(BDFN).containsKey(LP) ){

                    // Retrieving the idx of the TL and of the aligned language
                    int idxOfTL = LPidx(TARGETLANGUAGE, LP);
                    int idxOfAL = 1 - idxOfTL; // trick!

                    // Reading the current BDandBWA files
                    File BWAFile = BDFN2LP2BWA.get(BDFN).get(LP);

                    // Retrieving the (name of) the relevant BD file that provides the source IDs
                    String AlignedBDFN = BWAFile.getName().split("\\.\\.")[idxOfAL];
                    File AlignedBD = BDFN2BD.get(AlignedBDFN);

                    Map<String, List<String>> BWAMap = parseBWA(BWAFile, idxOfTL, idxOfAL);

                    LP2BWAMap.put(LP, BWAMap);
                    // Parsed with attributes as well, though only forms and counters of aligned
                    // tokens are used below.
                    LP2BDMap.put(LP, parseBD(AlignedBD, false));

                    Map<String, List<String>> inverseBWAMap = new HashMap();

                    // Inverts the map, e.g. lines (TL 5, AL 7) and (TL 6, AL 7) give {5:[7],
                    // 6:[7]} and the inverse {7:[5, 6]}.
                    for (String key: BWAMap.keySet()) {
                        for ( String value: BWAMap.get(key) ) {
                            if (!inverseBWAMap.containsKey(value)) { inverseBWAMap.put(value, new ArrayList()); }
                            inverseBWAMap.get(value).add(key);
                        }
                    }

                    LP2inverseBWAMap.put(LP, inverseBWAMap);
                }
            }

            BufferedReader BR = IO.loadGZBufferedReader(XAF);
            // The corrected rows and the log are written side by side, one line each per input
            // line.
            BufferedWriter BW = IO.loadGZBufferedWriter(new File(outputXACLANGFolder + "/" + XAF.getName() + ".XACs.gz") );
            BufferedWriter BWlog = IO.loadGZBufferedWriter(new File(outputXACLANGFolder + "/" + XAF.getName() + ".XACs.LOG.gz") );

            IO.printInfo("\tReading the lines...", true, VERBOSE);
            while ((s=BR.readLine()) != null) {
                StringBuffer sb_OUT = new StringBuffer();
                StringBuffer sb_LOG = new StringBuffer();
                comps = s.trim().split("\t");
                String HEADER = comps[0] + "\t" + comps[1];
                sb_OUT.append( HEADER ); sb_LOG.append( HEADER + "\t");
                List<DocumentToken> candidateTokens = new ArrayList();
                // The candidate's tokens from the target BD, in the order of the IDs in its first
                // column.
                for (String tokenID: Arrays.asList(comps[0].split(":")[1].split("\\+") )) {
                    candidateTokens.add(TL_BD_Map.get(tokenID));
                }

                for (int i = 2; i < comps.length; i++ ) {
                    String XA = comps[i];
                    // Marker columns are copied through as they are; only real alignments are
                    // filtered and adjusted.
                    if (!XA.contains(NO_EQUIVALENT_AVAILABLE)) {
                        String[] XA_comps = XA.split("#");
                        String XA_lang = XA_comps[0];

                        List<String> XA_LPlist = new ArrayList();
                        // Rebuilds the sorted pair key from the column's language so the pair's
                        // maps can be found.
                        XA_LPlist.add(TARGETLANGUAGE); XA_LPlist.add(XA_lang); Collections.sort(XA_LPlist);
                        String XA_LP = String.join("-", XA_LPlist);

                        String XA_ID = XA_comps[1];
                        // The BD name from the column is reused only to write the adjusted IDs.
                        String BDName = XA_ID.split(":")[0];

                        // Aligned tokens are resolved in the BD that the pair's BWA names for this
                        // document.
                        Map<String, DocumentToken> XA_BDMap = LP2BDMap.get(XA_LP);

                        // Assigning the correct BWAmaps
                        // parseBWA keys the map by the target-language column in either pair
                        // order, so the parsed map serves as TL-to-AL and its inverse as AL-to-TL.
                        Map<String, List<String>> BWAMap_TL2AL = LP2BWAMap.get(XA_LP);
                        // parseBWA keys its map by the target-language column, so the inverse
                        // gives the target IDs for each aligned ID.
                        Map<String, List<String>> BWAMap_AL2TL = LP2inverseBWAMap.get(XA_LP);

                        // Parsing the current cross-lingual alignment
                        List<DocumentToken> XA_DTs = new ArrayList();
                        // The IDs after the colon, as in "doc.gz:4+5", are keys of the aligned BD
                        // map.
                        for (String tokenID: Arrays.asList(XA_ID.split(":")[1].split("\\+") )) {
                            XA_DTs.add(XA_BDMap.get(tokenID));
                        }

                        // A false result rules out the whole column; the truncation and addition
                        // steps only run otherwise.
                        boolean MBAF_valid = multipleBackAlignmentFilter(candidateTokens, TL_BD_Map, XA_DTs, XA_BDMap, BWAMap_TL2AL, BWAMap_AL2TL);

                        if (!MBAF_valid) {
                            String XA_output = XA_lang + "#RULED~OUT#MULTIPLE~BACKALIGNMENT~FILTER";
                            sb_OUT.append( "\t" + XA_output);
                            sb_LOG.append(XA + " (RULED OUT DUE TO MULTIPLE BACKALIGNMENT FILTER)\t" );
                        } else {
                            sb_LOG.append(XA + " (NO TRIGGER FOR MULTIPLE BACKALIGNMENT FILTER)\t");
                            /****** Applying the frequency-based FC truncation ******/
                            List<DocumentToken> truncatedFCs = truncatingBorderFunctionWords(candidateTokens, TL_BD_Map, XA_DTs, XA_BDMap, BWAMap_TL2AL, BWAMap_AL2TL, XA_lang);

                            // Truncation runs before addition, so gaps are filled between the
                            // tokens that remain after the border words are dropped.
                            if (!XA_DTs.equals(truncatedFCs)) {
                                String XAString = createXARepresentation(XA_DTs, XA_lang, BDName);
                                String updatedXA = createXARepresentation(truncatedFCs, XA_lang, BDName);
                                sb_LOG.append(XAString + " (APPLICATION OF THE frequency-based FC TRUNCATION) " + updatedXA + "\t");
                                XA_DTs = truncatedFCs;
                            } else {
                                sb_LOG.append(XA + " (NO CHANGE FOR THE APPLICATION OF THE frequency-based FC TRUNCATION)\t" );
                            }
                            /***********************************************************/

                            /****** Applying the frequency-based FC addition ******/
                            List<DocumentToken> addedFCs = addingInternalFunctionWords(candidateTokens, TL_BD_Map, XA_DTs, XA_BDMap, BWAMap_TL2AL, BWAMap_AL2TL, XA_lang);

                            if (!XA_DTs.equals(addedFCs)) {
                                String XAString = createXARepresentation(XA_DTs, XA_lang, BDName);
                                String updatedXA = createXARepresentation(addedFCs, XA_lang, BDName);
                                sb_LOG.append( XAString + " (APPLICATION OF THE frequency-based FC ADDITION) " +  updatedXA + " \t");
                                XA_DTs = addedFCs;
                            } else {
                                String updatedXA = createXARepresentation(XA_DTs, XA_lang, BDName);
                                sb_LOG.append(updatedXA + " (NO CHANGE FOR THE APPLICATION OF THE frequency-based FC ADDITION)\t" );
                            }
                            /***********************************************************/
                            String updatedXA = createXARepresentation(addedFCs, XA_lang, BDName);
                            sb_OUT.append( "\t" + updatedXA);
                        }
                    } else {
                        sb_OUT.append( "\t" + XA);
                        sb_LOG.append(XA + " (NO CHANGES AS NO XA AVAILABLE)\t" );
                    }
                }

                // Each log column ends in a tab, so a log line has a trailing tab before its
                // newline.
                sb_OUT.append("\n"); sb_LOG.append("\n");
                BW.write( sb_OUT.toString() ); BWlog.write( sb_LOG.toString() );

                sb_OUT = new StringBuffer(); sb_LOG = new StringBuffer();
            }
            BW.close(); BWlog.close(); BR.close();
        }
    }

    /**
     * Prefix/suffix test on the pair string, e.g. ("en", "de-en") gives 1 and ("de", "de-en")
     * gives 0; -1 if neither matches.
     */
    private static int LPidx(String language, String LP){
        if (LP.startsWith(language)) { return 0; }
        if (LP.endsWith(language)) { return 1; }
        return -1;
    }

    /**
     * Removes the language and every hyphen, e.g. ("en", "de-en") gives "de".
     */
    private static String LPcomplementLanguage(String language, String LP) {
        return LP.replace(language, "").replace("-", "");
    }

    /**
     * Each line holds tab-separated IDs; the target column is the key and the aligned IDs are
     * collected in file order, duplicates kept, so one target ID can map to several aligned IDs.
     */
    private static Map<String, List<String>> parseBWA(File BWAFile, int idxOfTL, int idxOfAL) throws Exception{
        Map<String, List<String>> map = new HashMap();
        List<String> lines = IO.readGZFileLinewise(BWAFile);
        for (String line : lines) {
            String[] comps = line.trim().split("\t");
            String TL_ID = comps[idxOfTL];
            String AL_ID = comps[idxOfAL];

            if (!map.containsKey(TL_ID)) {
                map.put(TL_ID, new ArrayList());
            }

            map.get(TL_ID).add(AL_ID);
        }
        return map;
    }

    /**
     * Each line is "ID<TAB>form[<TAB>attributes]"; the ID must parse as an int, and the map keeps
     * the ID string as written, so lookups by COUNTER+"" match only unpadded IDs.
     */
    public static Map<String, DocumentToken> parseBD(File BDFile, boolean onlyBasic) throws Exception{
        Map<String, DocumentToken> map = new HashMap();
        List<String> lines = IO.readGZFileLinewise(BDFile);
        for (String line : lines) {
            String[] comps = line.trim().split("\t");
            String ID = comps[0];
            String form = comps[1];
            String BD = BDFile.getName();

            Map<String, String> attributes = new HashMap();

            if (!onlyBasic) {
                // Space-separated att="val" pairs with quotes removed, e.g. pos="NN" gives pos to
                // NN.
                String[] AVPs = comps[2].split(" ");
                for (String AVP : AVPs) {
                    String[] comps2 = AVP.split("=");
                    String att = comps2[0];
                    String val = comps2[1].replaceAll("\"", "");
                    attributes.put(att, val);
                }
            }

            DocumentToken dt = new DocumentToken();
            dt.COUNTER = Integer.parseInt(ID);
            dt.form = form;
            dt.BD = BD;
            dt.attributes = attributes;

            map.put(ID, dt);
        }
        return map;
    }

    /**
     * Builds "lang#BD:c1+c2#f1~f2", e.g. counters 4, 5 with forms "das", "Haus" in BD "doc" and
     * "de" give "de#doc:4+5#das~Haus"; the list must not be empty.
     */
    public static String createXARepresentation(List< DocumentToken> tokens, String language, String BDName) {
        StringBuffer sb = new StringBuffer(language + "#");

        String ID = BDName + ":" + tokens.get(0).COUNTER;
        for (int i = 1; i < tokens.size(); i++) {
            ID = ID + "+" + tokens.get(i).COUNTER;
        }
        sb.append(ID + "#");

        String form = tokens.get(0).form;
        for (int i = 1; i < tokens.size(); i++) {
            form = form + "~" + tokens.get(i).form;
        }
        sb.append(form);
        return sb.toString();
    }

    /***
     * This filter checks for the complete range of XA_DTs if the backalignments lead to any TL token immediately
     * before and after the ones provided in the candidateTokens (as the right/left boundaries of the tokens provided in the XA_DTs
     * may not be in sync with those provided in the candidateTokens).
     */
    private static boolean multipleBackAlignmentFilter(List<DocumentToken> candidateTokens, Map<String, DocumentToken> TL_BD_Map, List<DocumentToken> XA_DTs,
                                                       Map<String, DocumentToken> XA_BDMap, Map<String, List<String>> BWAMap_TL2AL, Map<String, List<String>> BWAMap_AL2TL) {
        // The candidate span runs from the first to the last candidate token's counter, so
        // candidate tokens are taken as listed in ascending order.
        int targetStartIDX = candidateTokens.get(0).COUNTER;
        int targetEndIDX = candidateTokens.get( (candidateTokens.size() - 1) ).COUNTER;

        for (DocumentToken XA_dt: XA_DTs) {
            String counter = XA_dt.COUNTER + "";
            List<String> backAlignedToken_IDs = null;
            if (BWAMap_AL2TL.containsKey(counter)) {
                backAlignedToken_IDs = BWAMap_AL2TL.get(counter);
            }
            // Returns true as soon as any aligned token lacks a back-alignment, so later aligned
            // tokens are not checked.
            if (backAlignedToken_IDs == null) { // Corner Case: No backalignment available
                return true;
            }

            for (String ID: backAlignedToken_IDs) {
                DocumentToken backAlignedToken = TL_BD_Map.get(ID);

                if (backAlignedToken == null) { // CORNER CASE: ID is missing?!?
                    continue;
                }

                // Only target tokens directly next to the span count, e.g. span 10..11 checks
                // counters 9 and 12.
                if (backAlignedToken.COUNTER == targetStartIDX - 1 || backAlignedToken.COUNTER == targetEndIDX + 1) {
                    // Without any listed attribute the tag defaults to "NN", which rules the
                    // alignment out.
                    String PoS = "NN";

                    for (String P: POSattributes) {
                        if (backAlignedToken.attributes.containsKey(P)) {
                            PoS = backAlignedToken.attributes.get(P); break;
                        }
                    }

                    // Tags starting with N, J or V rule out the alignment; any other tag lets the
                    // loop go on.
                    if (PoS.startsWith("N") || PoS.startsWith("J") || PoS.startsWith("V")) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Looks up the term's exact form in the aligned language's table; e.g. with threshold
     * .0006962, a value of .0001 counts as a content word and .01 does not.
     */
    private static boolean isContentWord(String term, String language) {
        /* Checking the relative frequency of the input token */
        double relFreq = lang2termProb.get(language).get(term);
        if (relFreq < threshold) { return true; }
        return false;
    }

    /**
     * Keeps the inner tokens and keeps the first and last token only if they are content words,
     * e.g. "the~house~of" becomes "house" when "the" and "of" are frequent.
     */
    private static List<DocumentToken> truncatingBorderFunctionWords(List<DocumentToken> candidateTokens, Map<String, DocumentToken> TL_BD_Map, List<DocumentToken> XA_DTs, Map<String, DocumentToken> XA_BDMap, Map<String, List<String>> BWAMap_TL2AL, Map<String, List<String>> BWAMap_AL2TL, String AL) {
        List<DocumentToken> filteredTokens = new ArrayList();

        DocumentToken firstToken = XA_DTs.get(0);
        if (isContentWord(firstToken.form, AL)){filteredTokens.add(firstToken); }

        for (int i = 1; i < XA_DTs.size() - 1; i++) {
            filteredTokens.add( XA_DTs.get(i) );
        }

        DocumentToken lastToken = XA_DTs.get(XA_DTs.size() - 1);
        // With one token the first and last are the same object, so it is judged only once.
        if (!firstToken.equals(lastToken)) {
            if (isContentWord(lastToken.form, AL)) { filteredTokens.add(lastToken); }
        }

        // If every token was dropped, e.g. one frequent token or two frequent ones, the input list
        // is returned unchanged.
        if (filteredTokens.size() == 0) { filteredTokens = XA_DTs; } // CORNER CASE: Cannot remove any token

        return filteredTokens;
    }

    /**
     * Walks consecutive pairs and inserts the frequent (non-content) tokens lying between them
     * when the gap is small, e.g. counters 4 and 6 with a frequent token 5 give 4, 5, 6.
     */
    private static List<DocumentToken> addingInternalFunctionWords(List<DocumentToken> candidateTokens, Map<String, DocumentToken> TL_BD_Map, List<DocumentToken> XA_DTs, Map<String, DocumentToken> XA_BDMap, Map<String, List<String>> BWAMap_TL2AL, Map<String, List<String>> BWAMap_AL2TL, String AL) {
        List<DocumentToken> alteredTokens = new ArrayList();

        for (int i = 0; i < XA_DTs.size() - 1; i++) {
            DocumentToken A = XA_DTs.get(i);
            DocumentToken B = XA_DTs.get(i + 1);
            // A distance of 1 means adjacent tokens; a negative distance (unsorted input) never
            // fills.
            int distance = B.COUNTER - A.COUNTER;

            if (!alteredTokens.contains(A)) { alteredTokens.add(A); }

            // With a window of 3, only distances 2 and 3 fill, i.e. one or two missing tokens.
            if (distance > 1 && distance < contentWordGapWindowSize + 1) {
                int startIndex = A.COUNTER + 1;
                int endIndex = B.COUNTER - 1;

                for (int j = startIndex; j <= endIndex; j++) {
                    DocumentToken DT = XA_BDMap.get(j+"");
                    // Gap tokens that are content words are skipped, so a gap can remain in the
                    // result.
                    if (!isContentWord(DT.form, AL)) { alteredTokens.add(DT); }
                }
            }

            if (!alteredTokens.contains(B)) { alteredTokens.add(B); }
        }

        // Ensures the last token is present; for a one-token list the loop never runs, so this
        // adds that token.
        if (!alteredTokens.contains( XA_DTs.get( (XA_DTs.size() -1) ) )) { alteredTokens.add( XA_DTs.get( (XA_DTs.size() -1) ) ); }
        return alteredTokens;
    }
}
