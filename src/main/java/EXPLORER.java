/*
 * Scans the scored entry files of one target language and keeps the entries that pass a score
 * threshold, a regular expression, a PoS pattern and a required-languages filter, then writes one
 * rendered line per kept entry to a file or to the console. RUN first copies the options into
 * static fields through readCriteria. For each score file it parses the matching basic document
 * (BD) of the target language and the BDs of every language in LE and AL. getEntrySelection reads
 * those per-file static maps to attach target tokens, sentence context and aligned tokens before
 * filtering, so the BD parsing must finish first.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import joptsimple.OptionSet;

import utilities.DocumentToken;
import utilities.IO;
import utilities.OptionsReader;

public class EXPLORER {
	// OPTIONS
	
	public static boolean VERBOSE = false; 
	
	// selective options
	public static String RE = null;
	public static String PP = null;
	/**
	 * Score threshold; with the default 0, only entries scoring below zero fail it.
	 */
	public static double ST = 0;
	public static List<String> LE = null;
	
	// additional information
	public static boolean TC = false;
	public static boolean AC = false;
	
	public static List<String> TA = null;
	public static List<String> AA = null;
	public static List<String> AL = null;
	
	public static List<String> langs;

	public static String ScoreFolder = null; 
	public static String TARGETLANGUAGE = null;
	public static String BASIC_DOCUMENTS = null;
	public static String XACFOLDER = null;
	
	/**
	 * Attribute keys tried in this order for each token; the first one present supplies the PoS
	 * tag.
	 */
	public static final String[] POSattributes = {"tree","hun","pos"};
	/**
	 * Markers in XAC files that mean no aligned ID exists; getID2Lang2ID drops them.
	 */
	public static final String NO_EQUIVALENT_AVAILABLE = "NO~EQUIVALENT~AVAILABLE";
	public static final String RULE_OUT = "RULED~OUT";
	
	public static String OUTPUT = null;
	public static BufferedWriter BW = null;
	
	// OTHERS
	public static Map<String,DocumentToken> CurrentSF_BDMap = null;
	public static Map<String,Map<String,DocumentToken>> AL2BDMap = null;

	public static List<ENTRY> entries = new ArrayList<ENTRY>();
	
	public static void RUN(OptionSet options) throws Exception {
		/** OPTIONS READING */
		EXPLORER.VERBOSE = options.has("VERBOSE");
		
		/** Folders/files */
		EXPLORER.ScoreFolder = OptionsReader.getOptionArgument("SCOREs", options, null);
		EXPLORER.XACFOLDER = OptionsReader.getOptionArgument("XACs", options, null);
		EXPLORER.BASIC_DOCUMENTS = OptionsReader.getOptionArgument("BDs", options, null);
		EXPLORER.TARGETLANGUAGE = OptionsReader.getOptionArgument("TL", options, null);
		
		/** output */
		EXPLORER.OUTPUT = options.has("OUTPUT") ? OptionsReader.getOptionArgument("OUTPUT", options, null) : null;
		
		// The writer opens only when OUTPUT is given; otherwise each rendered entry goes through
		// IO.print.
		if(OUTPUT != null) {
			EXPLORER.BW = new BufferedWriter(new FileWriter(EXPLORER.OUTPUT));
		}
		// Must run before the loop, since LE and AL decide which aligned BDs get parsed for each
		// score file.
		EXPLORER.readCriteria(options);
		
		/** collect ScoreFiles */
		File[] scoreFiles = new File(EXPLORER.ScoreFolder+"/"+EXPLORER.TARGETLANGUAGE).listFiles();
		
		IO.printInfo("There are "+scoreFiles.length+" Scoring-Files to be parsed.", true, EXPLORER.VERBOSE);
		
		int SF_counter = 0;
		
		for(File SF : scoreFiles) {
			SF_counter++;
			IO.printInfo(SF_counter+". Scanning the File "+SF.getName()+".", true, EXPLORER.VERBOSE);
			
			// initiate BD parsing
			IO.printInfo("\tReading the BD files (target and cross-lingual)", true, EXPLORER.VERBOSE);
			// The BD name is the score file name with ".SCORED." reduced to ".", e.g.
			// "doc.SCORED.en.BD.gz" becomes "doc.en.BD.gz".
			String BDName = SF.getName().replace(".SCORED.", ".");
			EXPLORER.CurrentSF_BDMap = CROSSLINGUAL.parseBD(new File(EXPLORER.BASIC_DOCUMENTS+"/"+EXPLORER.TARGETLANGUAGE+"/"+BDName),false);
			
			// Rebuilt for every score file, so aligned BDs from an earlier file never carry over.
			EXPLORER.AL2BDMap = new HashMap<String,Map<String,DocumentToken>>();
			
			// Holds LE followed by AL; a language listed in both is parsed twice and its map entry
			// is simply overwritten.
			langs = new ArrayList<String>();
			
			if(EXPLORER.LE != null) {
				langs.addAll(EXPLORER.LE);
			}
			
			if(EXPLORER.AL != null) {
				langs.addAll(EXPLORER.AL);
			}
			
			for(String lang : langs) {
				// The target language code in the BD name's language slot is replaced by the
				// aligned language. Languages without such a file get no map entry.
				File al_BD = new File(EXPLORER.BASIC_DOCUMENTS+"/"+lang+"/"+BDName.replace("."+EXPLORER.TARGETLANGUAGE+".BD.gz", "."+lang+".BD.gz"));
				
				if(al_BD.exists()) {
					EXPLORER.AL2BDMap.put(lang, CROSSLINGUAL.parseBD(al_BD,false));	
				}
			}
						
			// obtain the entry if fulfilling the criteria
			IO.printInfo("\tDetermining the entries based on the selective criteria", true, EXPLORER.VERBOSE);
			
			List<ENTRY> SF_entries = getEntrySelection(SF);
		
			if(!SF_entries.isEmpty()) {
				for(ENTRY e : SF_entries) {
					String AUSGABE = e.AUSGABE(EXPLORER.TA,EXPLORER.TARGETLANGUAGE,EXPLORER.TC,EXPLORER.AA,EXPLORER.AL,EXPLORER.AC);
					
					if(EXPLORER.BW != null) {
						EXPLORER.BW.write(AUSGABE+"\n");
					} else {
						IO.print(AUSGABE);
					} 
				}
			}
		}
		
		// Closing flushes the buffered output, so anything still buffered would be lost without
		// this call.
		if(EXPLORER.BW != null) {
			EXPLORER.BW.close();
		}
	}
	
	/**
	 * Each option is assigned only when present, so absent ones keep their defaults (null, 0 or
	 * false). List options split on single spaces, e.g. "de fr" gives [de, fr].
	 */
	private static void readCriteria(OptionSet options) throws Exception {
		if(options.has("ST")) EXPLORER.ST = Double.parseDouble(OptionsReader.getOptionArgument("ST", options, null));
		
		if(options.has("PP")) EXPLORER.PP = OptionsReader.getOptionArgument("PP", options, null);
		if(options.has("LE")) EXPLORER.LE = Arrays.asList(OptionsReader.getOptionArgument("LE", options, null).split(" "));
		if(options.has("RE")) EXPLORER.RE = OptionsReader.getOptionArgument("RE", options, null);
		
		// report
		if(EXPLORER.VERBOSE) {
			IO.printInfo("Selective criteria:",false,EXPLORER.VERBOSE);
			// The threshold is printed only when it is above zero.
			IO.printInfo("\tScore threshold (ST):\t"+ST,false,EXPLORER.VERBOSE && EXPLORER.ST > 0);
			IO.printInfo("\tPoS pattern (PP):\t"+EXPLORER.PP,false,EXPLORER.VERBOSE && EXPLORER.PP != null);
			IO.printInfo("\tRegular expression (RE):\t"+EXPLORER.RE,false,EXPLORER.VERBOSE && EXPLORER.RE != null);
			IO.printInfo("\tLanguage equivalents (LE):\t"+EXPLORER.LE,false,EXPLORER.VERBOSE && EXPLORER.LE != null);
		}
		
		EXPLORER.TC = options.has("TC");
		EXPLORER.AC = options.has("AC");
		
		if(options.has("TA")) EXPLORER.TA = Arrays.asList(OptionsReader.getOptionArgument("TA", options, null).split(" "));
		if(options.has("AA")) EXPLORER.AA = Arrays.asList(OptionsReader.getOptionArgument("AA", options, null).split(" "));
		if(options.has("AL")) EXPLORER.AL = Arrays.asList(OptionsReader.getOptionArgument("AL", options, null).split(" "));
		
		// report
		if(EXPLORER.VERBOSE) {
			IO.printInfo("Additional information:",false,EXPLORER.VERBOSE);
			IO.printInfo("\tTarget's context (TC):\t"+EXPLORER.TC,false,EXPLORER.VERBOSE && EXPLORER.TC);
			IO.printInfo("\tAlignments' contexts (AC):\t"+EXPLORER.AC,false,EXPLORER.VERBOSE && EXPLORER.AC);
			IO.printInfo("\tTarget's attributes (TA):\t"+EXPLORER.TA,false,EXPLORER.VERBOSE && EXPLORER.TA != null);
			IO.printInfo("\tAlignments' attributes (AA):\t"+EXPLORER.AA,false,EXPLORER.VERBOSE && EXPLORER.AA != null);
			IO.printInfo("\tAligned languages (AL):\t"+EXPLORER.AL,false,EXPLORER.VERBOSE && EXPLORER.AL != null);
		}
	}
	
	/**
	 * The second colon-separated field of the entry ID lists BD counters joined by "+", e.g.
	 * "d1:12+13" yields the tokens at keys "12" and "13". A counter missing from the map adds
	 * null.
	 */
	private static List<DocumentToken> getEntryTokens(ENTRY e, Map<String,DocumentToken> BDMap) {
		List<DocumentToken> entryTokens = new ArrayList<DocumentToken>();
		
		String[] counters = e.ID.split(":")[1].split("\\+");
		
		for(String counter : counters) {
			entryTokens.add(BDMap.get(counter));
		}
		
		return entryTokens;
	}
	
	/**
	 * Each line is tab-separated: field 0 is the entry ID, field 1 is skipped, and every later
	 * field reads "lang#alignedID". A repeated ID merges into the same inner map, and a later
	 * value for a language replaces the earlier one.
	 */
	private static Map<String,Map<String,String>> getID2Lang2ID(String XAC_FN) throws Exception {
		Map<String,Map<String,String>> MAP = new HashMap<String,Map<String,String>>();
		
		List<String> lines = IO.readGZFileLinewise(new File(XAC_FN));
		
		for(String l : lines) {
			String[] comps = l.trim().split("\t");
			String ID = comps[0];
			
			if(!MAP.containsKey(ID)) MAP.put(ID, new HashMap<String,String>());
			
			for(int i=2;i<comps.length;i++) {
				String[] triple = comps[i].split("#");
				
				String lang = triple[0];
				String al_ID = triple[1];
				
				// Skipping the markers means a language absent from the inner map stands for "no
				// equivalent", which the LE filter relies on.
				if(al_ID.equals(NO_EQUIVALENT_AVAILABLE) || al_ID.equals(RULE_OUT)) {
					continue;
				} else {
					MAP.get(ID).put(lang, al_ID);
				}
			}
		}
		
		return MAP;
	}
	
	private static List<ENTRY> getEntrySelection(File SF) throws Exception {
		List<ENTRY> SF_entries = new ArrayList<ENTRY>();
		
		BufferedReader BR = IO.loadGZBufferedReader(SF);
		
		String S;
		
		// Reading stops at the first entry below ST, so lines after it are never read, even if
		// they score higher.
		while((S=BR.readLine()) != null) {
			String[] comps = S.trim().split("\t");
			
			ENTRY entry = new ENTRY(comps,EXPLORER.TARGETLANGUAGE);

			if(entry.SCORE >= EXPLORER.ST) {
				SF_entries.add(entry);
			} else {
				break;
			}
		}
		
		BR.close();
		
		// These early returns avoid loading the XAC file when nothing is left to enrich.
		if(SF_entries.size() == 0) return SF_entries;
		
		// start selection streak --------------
		
		// RE
		if(EXPLORER.RE != null) {
			List<ENTRY> RE_entries = new ArrayList<ENTRY>();
			
			for(ENTRY e : SF_entries) {
				// String.matches needs the whole form to match, not just a substring.
				if(e.form.matches(EXPLORER.RE)) {
					RE_entries.add(e);
				}
			}
			
			SF_entries = RE_entries;
		}
		
		if(SF_entries.size() == 0) return SF_entries;
		
		// obtain the crosslingual file
		String XAC_FN = EXPLORER.XACFOLDER+"/"+EXPLORER.TARGETLANGUAGE+"/"+SF_entries.get(0).BDName+".candidates.gz.XAs.gz.XACs.gz";
		Map<String,Map<String,String>> ID2Lang2ID = getID2Lang2ID(XAC_FN);
		
		for(ENTRY e : SF_entries) {
			// Tokens are attached before the PP filter, which reads e.DTs.
			e.DTs = getEntryTokens(e,EXPLORER.CurrentSF_BDMap);
				
			if(EXPLORER.TC) {
				e.sentenceDTs = getSentenceDTs(e.DTs,EXPLORER.CurrentSF_BDMap);
			}
			
			Map<String,String> lang2ID = ID2Lang2ID.get(e.ID);
			e.Lang2ID = lang2ID;
			
			// Aligned tokens are attached only when the entry has an aligned ID and that
			// language's BD was found and parsed in RUN.
			for(String lang : EXPLORER.langs) {
				if(lang2ID.containsKey(lang) && EXPLORER.AL2BDMap.containsKey(lang)) {
					String ID = lang2ID.get(lang);

					List<DocumentToken> al_DTs = new ArrayList<DocumentToken>();
					String[] counters = ID.split(":")[1].split("\\+");
					
					for(String counter : counters) {
						al_DTs.add(EXPLORER.AL2BDMap.get(lang).get(counter));
					}
					
					e.lang2DTs.put(lang,al_DTs);
					
					// Aligned sentence context is always collected here, regardless of the AC
					// flag.
					List<DocumentToken> al_sentence_DTs = getSentenceDTs(al_DTs,EXPLORER.AL2BDMap.get(lang)); 
					e.lang2sentenceDTs.put(lang,al_sentence_DTs);
				}
			}
		}
		
		// PP
		if(EXPLORER.PP != null) {
			List<ENTRY> PP_entries = new ArrayList<ENTRY>();
			
			for(ENTRY e : SF_entries) {
				// The PoS sequence takes, for each token, the first available tag with quotes
				// stripped, joined by spaces. Tags "NN" and "\"VB\"" give "NN VB", which must
				// equal PP exactly. A token with none of the attributes adds nothing.
				StringBuffer PoSSeq_SB = new StringBuffer();
				
				for(DocumentToken e_dt : e.DTs) {
					for(String PA : EXPLORER.POSattributes) {
						if(e_dt.attributes.containsKey(PA)) {
							PoSSeq_SB.append(e_dt.attributes.get(PA).replaceAll("\"", "")+" ");
							break;
						}
					}
				}
				
				String PoSSeq = PoSSeq_SB.toString().trim();
				
				if(PoSSeq.equals(EXPLORER.PP)) {
					PP_entries.add(e);
				}
			}
			
			SF_entries = PP_entries;
		}
		
		if(SF_entries.size() == 0) return SF_entries;
		
		// LE
		if(EXPLORER.LE != null) {
			List<ENTRY> LE_entries = new ArrayList<ENTRY>();
			
			for(ENTRY e : SF_entries) {
				// An entry passes only if every LE language has an aligned ID; whether that
				// language's BD was parsed does not matter here.
				boolean noEquivalent = false;
				
				for(String lang : EXPLORER.LE) {
					if(!e.Lang2ID.containsKey(lang)) {
						noEquivalent = true;
						break;
					}
				}
				
				if(!noEquivalent) LE_entries.add(e);
			}
			
			SF_entries = LE_entries;
		}
		
		return SF_entries;
	}
	
	/**
	 * The sentence start is derived from the first token's "id" attribute, whose part after the
	 * first dot is read as its 1-based position in the sentence. For example, counter 57 with id
	 * "s4.3" gives a start of 57-3+1=55.
	 */
	private static List<DocumentToken> getSentenceDTs(List<DocumentToken> dts, Map<String,DocumentToken> BDMap) throws Exception {
		List<DocumentToken> sentenceDTs = new ArrayList<DocumentToken>();
		
		String sID= dts.get(0).attributes.get("s");
		int startCounter = dts.get(0).COUNTER;
		int endCounter = dts.get(dts.size()-1).COUNTER;
		
		int startSentCounter = startCounter-Integer.parseInt(dts.get(0).attributes.get("id").split("\\.")[1])+1;
		int endSentCounter = endCounter;
		
		// Every later counter up to the map size is scanned, and the last one with the same
		// sentence id becomes the sentence end. This relies on counter keys running from "1"
		// without gaps.
		for(int i=(endSentCounter+1);i<=BDMap.size();i++) {
			String nextSID = BDMap.get(""+i).attributes.get("s");
			
			if(sID.equals(nextSID)) {
				endSentCounter = i;
			}
		}
		
		// Collects every counter from the sentence start to the last same-sentence counter,
		// including the entry's own tokens.
		for(int j=startSentCounter;j<=endSentCounter;j++) {
			sentenceDTs.add(BDMap.get(""+j));
		}
		
		return sentenceDTs;
	}
}
