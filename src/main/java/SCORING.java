import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import joptsimple.OptionSet;

import utilities.DocumentToken;
import utilities.IO;
import utilities.OptionsReader;

/**
 * Runs one scoring pass over the XAC files of a single target language. All settings are static
 * and are overwritten by each call to RUN.
 */
public class SCORING {

    public static String XACFOLDER = "";
    public static boolean VERBOSE 		= false;

    public static String OUTPUT 		= "";
    public static String TARGETLANGUAGE = null;

    public static List<String> ALIGNED_LANGUAGES = null;

    public static String BD_FOLDER 	= "";
    public static Map<String,File> BDFN2BD = new HashMap<String,File>();

    public static final String NO_EQUIVALENT_AVAILABLE 	= "NO~EQUIVALENT~AVAILABLE";
    public static final String MISSING_DOCUMENT		 	= "MISSING~DOCUMENT";
    public static final String RULE_OUT		 			= "RULED~OUT";  
    public static final String TILDE = "~";

    public static final String LSF2	= "LSF2";

    public static String outputSCORINGLANG_FN = null;

    public static Set<String> OSLs = new HashSet<String>();
    public static Set<String> CSLs = new HashSet<String>();


    public static void RUN(OptionSet options) throws Exception {

	IO.printInfo("Starting with the reading of all parameters for the scoring of the compound candidates...", true, VERBOSE);

	// This is set only after the first message has been printed, so that message uses the value
	// VERBOSE held before this call.
	VERBOSE				= options.has("VERBOSE");
	SCORING.XACFOLDER	= OptionsReader.getOptionArgument("XACs", options, null);
	SCORING.OUTPUT		= OptionsReader.getOptionArgument("OUTPUT", options, null);
	SCORING.BD_FOLDER				= OptionsReader.getOptionArgument("BDs", options, null);
	SCORING.TARGETLANGUAGE	= OptionsReader.getOptionArgument("TL", options, null);

	File INPUTFOLDER 	= new File(XACFOLDER + "/" + TARGETLANGUAGE);
	File[] ANYFILES 	= INPUTFOLDER.listFiles();
	List<File> XACFILES = new ArrayList<File>();
	// Every entry in the language folder except names containing "LOG" is read as a gzipped XAC
	// file.
	for (File f : ANYFILES) {
	    if (!f.getName().contains("LOG")) {
		XACFILES.add(f);
	    }
	}

	// mkdir creates a single level only, so OUTPUT must already exist, and SCORINGs must be
	// created before its language subfolder.
	File outputSCORINGFolder = new File(OUTPUT + "/" + "SCORINGs");
	if (!outputSCORINGFolder.exists()) {	    
	    outputSCORINGFolder.mkdir();
	}

	File outputSCORINGLANGFolder = new File(OUTPUT + "/" + "SCORINGs" + "/" + TARGETLANGUAGE);
	if (!outputSCORINGLANGFolder.exists()) {
	    outputSCORINGLANGFolder.mkdir();
	}
	SCORING.outputSCORINGLANG_FN = outputSCORINGLANGFolder.getAbsolutePath();

	// parse XAC file for the aligned languages
	// The aligned languages come from the first line of the first non-empty file that listFiles
	// returned. Columns 0 and 1 are skipped, and the first two characters of each later column
	// are taken as the language code.
	String[] comps = IO.readFirstLine(XACFILES).split("\t");
	SCORING.ALIGNED_LANGUAGES = new ArrayList<String>();
	for (int i=2; i < comps.length; i++) {
	    String lang = comps[i].substring(0, 2);
	    ALIGNED_LANGUAGES.add(lang);
	}

	Collections.sort(ALIGNED_LANGUAGES);

	//Load the required BDs
	for (String AL : ALIGNED_LANGUAGES) {
	    File[] BDs = new File(BD_FOLDER + "/" + AL ).listFiles();	    
	    for (File BD : BDs) {
		// Keyed by file name alone. If two languages hold a file with the same name, the language
		// that sorts later wins.
		BDFN2BD.put(BD.getName(), BD);
	    }
	}

	// The languages split into two groups. CSL alignments feed the one-word and compositional
	// ratios, and OSL alignments feed the multiword ratio.
	OSLs.add("fr");
	OSLs.add("it");
	OSLs.add("pt");
	OSLs.add("es");

	CSLs.add("da");
	CSLs.add("de");
	CSLs.add("nl");
	CSLs.add("sv");

	IO.printInfo("PARAMETERS:" + "\n" +
		"VERBOSE:\t" + SCORING.VERBOSE + "\n" +
		"OUTPUT:\t" + SCORING.OUTPUT + "\n" +
		"TARGETLANGUAGE\t" + SCORING.TARGETLANGUAGE + "\n" + 
		"ALIGNED_LANGUAGES\t" + SCORING.ALIGNED_LANGUAGES + "\n" + 
		"XACFOLDER:\t" 	+ SCORING.XACFOLDER + "\n" + 
		"BDFOLDER\t" + SCORING.BD_FOLDER + "\n" + 
		"outputSCORINGLANGFolder\t" + outputSCORINGLANGFolder.getAbsolutePath(), false, VERBOSE);

	IO.printInfo("Starting with scoring all XAC Files...", true, VERBOSE);	

	int fileCounter = 0;
	for (File XACF : XACFILES) {	    
	    fileCounter++;
	    IO.printInfo("\t" + fileCounter + ". " + XACF.getName() + " is processed...", true, VERBOSE);

	    scoreFile(XACF);

	}

	IO.printInfo("Scoring finished.", true, VERBOSE);	
    }

    /**
     * Reads the file three times: once for the CSLs present, once to load one BD per CSL, and once
     * to score every line. The output is written sorted by descending score.
     */
    private static void scoreFile(File XACF) throws Exception {

	BufferedReader BR = IO.loadGZBufferedReader(XACF);
	// The split takes a regex, so each '.' matches any character. For example, "abc.BD.gz" becomes
	// "abc.BD.SCORED.gz". A name without the pattern keeps its full name and gets the suffix
	// appended.
	String outfileName = XACF.getName().split(".BD.gz")[0] + ".BD.SCORED.gz";
	BufferedWriter BW = IO.loadGZBufferedWriter(new File(outputSCORINGLANG_FN + "/" + outfileName));
	String S;
	String ID;
	String candidateForm;
	HashMap<Double, List<String>> score2outline = new HashMap<Double, List<String>>();

	S = BR.readLine();
	// An empty input still produces an empty output file.
	if (S== null) {	
	    BR.close();
	    BW.close();
	    return;
	}

	Map<String,Map<String,DocumentToken>> lang2BDMap = new HashMap<String,Map<String,DocumentToken>>();
	List<String> this_XACs_CSLs = new ArrayList<String>();

	// read first line to get the corresponding XA file's target languages
	for (String triple : S.split("\t")) {

	    // Only the first line decides which CSLs this file needs.
	    if (triple.contains("#")) {
		// an alignment was found

		String[] tripleComps = triple.split("#");
		String tripleLang = tripleComps[0];
		if (CSLs.contains(tripleLang)) {
		    this_XACs_CSLs.add(tripleLang);
		}
	    }

	}
	BR.close();
	BR = IO.loadGZBufferedReader(XACF);

	Set<String> missingCSLs = new HashSet<String>();
	//second pass to load the required CSL files
	while ((S=BR.readLine()) != null) {

	    for (String triple : S.split("\t")) {

		if (triple.contains("#")) {
		    // an alignment was found

		    String[] tripleComps = triple.split("#");
		    if (tripleComps.length < 3) {
			continue;
		    }

		    String tripleLang = tripleComps[0];
		    String tripleID = tripleComps[1];
		    String tripleForm = tripleComps[2];

		    if (this_XACs_CSLs.contains(tripleLang)) {
			if (tripleForm.equals(MISSING_DOCUMENT)) {
			    missingCSLs.add(tripleLang);
			    //this CSL file was missing, so no alignment was identified
			} else if (tripleID.equals(NO_EQUIVALENT_AVAILABLE) || tripleID.equals(RULE_OUT)) {
			    //no need to consider this

			} else {
			    String tripleBDName = tripleID.split(":")[0];			    
			    // The ID part before ':' names the BD file. A later line for the same language
			    // replaces the BD loaded earlier.
			    lang2BDMap.put(tripleLang, CROSSLINGUAL.parseBD(new File(BD_FOLDER + "/" + tripleLang + "/" + tripleBDName), false));
			}
		    }
		}
	    }

	    // Stops reading as soon as every needed CSL is either loaded or marked missing. If that
	    // never happens, the whole file is read.
	    if (lang2BDMap.keySet().size() + missingCSLs.size() == this_XACs_CSLs.size()) {
		// all required docs were loaded
		break;
	    }
	}

	BR.close();
	BR = IO.loadGZBufferedReader(XACF);

	// by now, all required docs should have been loaded
	while ((S=BR.readLine()) != null) {

	    int OSL_alignment_counter = 0;
	    int CSL_alignment_counter = 0;

	    int OSL_MW_counter = 0;
	    int CSL_OW_counter = 0;
	    int CSL_CC_counter = 0;

	    // Each line needs at least an ID column and a form column.
	    String[] COMPS 	= S.trim().split("\t");
	    ID 			= COMPS[0];
	    candidateForm	= COMPS[1];

	    for (int i=2; i < COMPS.length; i++) {

		String[] XAtriple = COMPS[i].split("#");
		if (XAtriple.length != 3) {
		    // this XA entry does not have the required format
		    // skip it
		    continue;
		}

		String XA_lang  = XAtriple[0];
		String XA_ID = XAtriple[1];
		String XA_form  = XAtriple[2];

		// These markers are left out of both counters and denominators, so they do not lower the
		// ratios.
		if (XA_ID.equals(NO_EQUIVALENT_AVAILABLE) || XA_ID.equals(RULE_OUT)) {
		    // no need to score this
		    continue;
		}
				
		if (OSLs.contains(XA_lang)) {
		    OSL_alignment_counter++;
		    
		    if (XA_form.contains(TILDE)) {
			// we have a MW equivalent
			OSL_MW_counter++;
		    } 
		    
		} else if (CSLs.contains(XA_lang)) {
		    CSL_alignment_counter++;
		    
		    if (! XA_form.contains(TILDE)) {
			// we potentially have an OW equivalent

			CSL_OW_counter++;
			// this is only a heuristic, since the form is already a OW compound,
			// but we still need to check whether the coresponding entry in the original document
			// is compositional or not.
			
			if (lang2BDMap.containsKey(XA_lang)) {

			    Map<String,DocumentToken> BDMap = lang2BDMap.get(XA_lang);
			    // The ID part after ':' is the token key within the loaded BD.
			    String XA_counter = XA_ID.split(":")[1];

			    if (BDMap.containsKey(XA_counter)) {

				DocumentToken thisDT = BDMap.get(XA_counter);

				// A token counts as compositional only if its BD could be loaded and the token
				// carries the LSF2 attribute. A form without a tilde counts as OW even when its BD
				// is missing.
				if (thisDT.attributes.containsKey(LSF2)) {
				     
				    CSL_CC_counter++;
				    
				}
			    }	
			}
		    }
		}
		
	    }

	    // In theory, when scoring, four different areas have to be taken into account:
	    // OW - a OW representation is available in a CSL, i.e. Chunks
	    // CC - this chunk is compositional in that CSL
	    // OS - a equivalent is available in a OSL
	    // ME - this equivalent is a MW expression in a OSL
	    
	    double OW_rel 	= ( ((double)CSL_OW_counter) 	/ (CSL_alignment_counter 	> 0 ? CSL_alignment_counter : 1)	);
	    // A zero denominator is replaced by 1, which makes the ratio 0. For example, 4 CSL
	    // alignments with 3 OW and 2 CC, plus 2 OSL alignments with 1 MW, give 0.75 * 0.5 * 0.5 =
	    // 0.1875. Any zero factor makes the product 0.
	    double CC_rel 	= ( ((double)CSL_CC_counter) 	/ (CSL_alignment_counter 	> 0 ? CSL_alignment_counter : 1)	);
	    double MW_rel	= ( ((double)OSL_MW_counter) 	/ (OSL_alignment_counter	> 0 ? OSL_alignment_counter : 1) 	);
	    
	    double PRODUCT = OW_rel * CC_rel * MW_rel;
		    
		    
	    StringBuffer OUTLINE_sb = new StringBuffer(ID + "\t" + candidateForm + "\t");
	    OUTLINE_sb.append(CSL_OW_counter + "\t");
	    OUTLINE_sb.append(CSL_CC_counter + "\t");
	    OUTLINE_sb.append(CSL_alignment_counter + "\t");
	    OUTLINE_sb.append(OW_rel + "\t");
	    OUTLINE_sb.append(CC_rel + "\t");
	    OUTLINE_sb.append(OSL_MW_counter + "\t");
	    OUTLINE_sb.append(OSL_alignment_counter + "\t");
	    OUTLINE_sb.append(MW_rel + "\t");
		    
	    OUTLINE_sb.append(PRODUCT + "\n");

	    String OUTLINE = OUTLINE_sb.toString();

	    // Lines with an identical score share one bucket and keep their input order.
	    if (!score2outline.containsKey(PRODUCT)) {
		score2outline.put(PRODUCT, new ArrayList<String>());
	    }
	    score2outline.get(PRODUCT).add(OUTLINE);
	  
	}

	BR.close();


	// output ordered

	List<Double> SCORES = new ArrayList<Double>(score2outline.keySet());
	// Writes the highest score first.
	Collections.sort(SCORES, Collections.reverseOrder());
	for (Double score : SCORES) {
	    for (String outline : score2outline.get(score)) {
		BW.write(outline);
	    }
	}

	BW.close();
    }
}
