/*
 * Prints details about one token sequence in a basic document. RUN fills the static fields in a
 * fixed order: first the options, then the target ID is split into file name, language and token
 * IDs, and then that gzipped document is loaded into a map keyed by token ID. Each requested type
 * then reads those fields to print the forms, the attributes, or the whole surrounding sentence
 * with the target tokens marked. The output methods depend on that earlier setup and cannot run
 * before it.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import joptsimple.OptionSet;

import utilities.DocumentToken;
import utilities.IO;
import utilities.OptionsReader;

/**
 * Main INFO functionality.
 */
public class INFO {

    public static String BDsFolder = null;
    public static final String headerStars = "************";
    public static String TARGET_ID = null;
    public static String TARGET_LANGUAGE = null;
    public static String TARGET_BDFN = null;
    public static List<Integer> TARGET_TOKEN_IDs = null;
    public static Map<Integer, DocumentToken> TARGET_BD_HM = null;
    public static List<String> INFO_TYPES = null;

    public static void RUN(OptionSet options) throws Exception {

        readParameters(options);

        parseTargetID();

        // The document is looked up under a language subfolder of the BDs folder, so the language
        // taken from the file name must match the subfolder name.
        String targetBD_Path = BDsFolder + "/" + TARGET_LANGUAGE + "/" + TARGET_BDFN;

        TARGET_BD_HM = parseBD(new File(targetBD_Path));

        for (String TYPE : INFO_TYPES) {

            if (TYPE.equals("FORM")) {

                targetFormOutput();

            } else if (TYPE.equals("ATTRIBUTE")) {

                targetAttributeOutput();

            } else if (TYPE.equals("SENTENCE")) {

                targetSentenceOutput();

            } else if (TYPE.equals("SENTENCEATTRIBUTE")) {

                targetSentenceAttributeOutput();

            } else {
                IO.printErr("Unknown information type: " + TYPE, true);
            }
        }
    }

    private static void readParameters(OptionSet options) throws Exception {

        TARGET_ID = OptionsReader.getOptionArgument("TARGET", options, null);

        BDsFolder = OptionsReader.getOptionArgument("BDs", options, null);

        if (!options.has("TYPE")) {
            IO.printErr("What 'TYPE' of information (FORM, ATTRIBUTE, SENTENCE, SENTENCEATTRIBUTE)?", true);
        } else {
            INFO_TYPES = Arrays.asList(OptionsReader.getOptionArgument("TYPE", options, null).split(" "));
        }
    }

    private static void parseTargetID() {

        // For example, "ep.en.gz:12+13" gives the file ep.en.gz, the language en and the token IDs
        // [12, 13]. The IDs keep their given order, which the FORM output follows.
        String[] comps = TARGET_ID.split(":");

        TARGET_BDFN = comps[0];

        TARGET_LANGUAGE = comps[0].split("\\.")[1];

        TARGET_TOKEN_IDs = new ArrayList<Integer>();

        for (String tidStr : comps[1].split("\\+")) {
            Integer tid = Integer.parseInt(tidStr);

            TARGET_TOKEN_IDs.add(tid);
        }
    }

    private static Map<Integer, DocumentToken> parseBD(File BDFile) throws Exception {

        Map<Integer, DocumentToken> tokenMap = new HashMap<Integer, DocumentToken>();

        List<String> lines = IO.readGZFileLinewise(BDFile);

        for (String line : lines) {

            // Each line holds the token ID, the form and space-separated attribute=value pairs, in
            // that order and separated by tabs. This mirrors the token fields that DocumentToken
            // stores.
            String[] comps = line.trim().split("\t");

            Integer ID = Integer.parseInt(comps[0]);

            String form = comps[1];

            String BD = BDFile.getName();

            Map<String, String> attributes = new HashMap<String, String>();

            for (String avp : comps[2].split(" ")) {

                String[] kv = avp.split("=");

                String att = kv[0];

                String val = kv[1];

                attributes.put(att, val);
            }

            DocumentToken dt = new DocumentToken();
            dt.COUNTER = ID;
            dt.form = form;
            dt.BD = BD;
            dt.attributes = attributes;

            // If a token ID appears twice in the document, the later line replaces the earlier
            // one.
            tokenMap.put(ID, dt);
        }

        return tokenMap;
    }

    private static void targetFormOutput() {

        IO.print(headerStars + " TARGET FORM OUTPUT " + headerStars + "\n\n");

        StringBuffer sb = new StringBuffer();
        // Forms are joined in the order the IDs were given, and the final trim drops the trailing
        // space.
        for (int TARGET_TOKEN_ID : TARGET_TOKEN_IDs) {

            sb.append(TARGET_BD_HM.get(TARGET_TOKEN_ID).form + " ");
        }
        IO.print(sb.toString().trim());

        IO.print("\n\n");
    }

    private static void targetAttributeOutput() {

        IO.print(headerStars + " TARGET ATTRIBUTE OUTPUT " + headerStars + "\n\n");

        for (int TARGET_TOKEN_ID : TARGET_TOKEN_IDs) {

            IO.print(TARGET_BD_HM.get(TARGET_TOKEN_ID).output());
        }

        IO.print("\n\n");
    }

    private static void targetSentenceOutput() {

        IO.print(headerStars + " TARGET SENTENCE OUTPUT " + headerStars + "\n\n");

        String sentenceAttribute = "s";

        // The s attribute holds the sentence ID, and the sentence is taken from the first target
        // token only.
        String targetSentenceValue = TARGET_BD_HM.get(TARGET_TOKEN_IDs.get(0)).attributes.get(sentenceAttribute);

        List<DocumentToken> DTs = new ArrayList<DocumentToken>(TARGET_BD_HM.values());

        // Sorting puts the tokens in DocumentToken's natural order, since the values of a HashMap
        // come back in no fixed order.
        Collections.sort(DTs);

        StringBuffer sb = new StringBuffer();

        for (DocumentToken dt : DTs) {

            if (dt.attributes.get(sentenceAttribute).equals(targetSentenceValue)) {

                // Target tokens are wrapped in double asterisks. For example, targets 2+3 in "the
                // World Cup final" print as "the **World** **Cup** final".
                if (TARGET_TOKEN_IDs.contains(dt.COUNTER)) {
                    sb.append("**");
                    sb.append(dt.form);
                    sb.append("** ");
                } else {
                    sb.append(dt.form + " ");
                }
            }
        }

        IO.print(sb.toString().trim());

        IO.print("\n\n");
    }

    private static void targetSentenceAttributeOutput() {

        IO.print(headerStars + " TARGET SENTENCE ATTRIBUTE OUTPUT" + headerStars + "\n\n");

        String sentenceAttribute = "s";

        String targetSentenceValue = TARGET_BD_HM.get(TARGET_TOKEN_IDs.get(0)).attributes.get(sentenceAttribute);

        List<DocumentToken> DTs = new ArrayList<DocumentToken>(TARGET_BD_HM.values());

        Collections.sort(DTs);

        for (DocumentToken dt : DTs) {

            if (dt.attributes.get(sentenceAttribute).equals(targetSentenceValue)) {

                if (TARGET_TOKEN_IDs.contains(dt.COUNTER)) {
                    IO.print("** " + dt.output());
                } else {
                    IO.print(dt.output());
                }
            }
        }

        IO.print("\n\n");
    }
}
