/*
 * Builds corpus resources from OPUS material in several separate jobs. RUN reads the RESOURCE
 * option and fills the static fields that the chosen job then reads, so a job method called
 * directly needs those fields set first. The document job turns gzipped XML into per-language
 * token files through a SAX handler. The alignment job turns the pair folders' ids and
 * grow-diag-final-and files into per-document files of token-ID pairs, and it needs those token
 * files to map sentence and word numbers. Other jobs rewrite XML tokenization, count term
 * frequencies, add compound splits to the token files, and write tab-separated sentence pairs from
 * the alignment files.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import joptsimple.OptionSet;

import utilities.DocumentToken;
import utilities.FreqDist;
import utilities.IO;
import utilities.OptionsReader;
import utilities.STRING;

/**
 * The class <i>RESOURCE<i> is used to prepare basic documents and alignments
 * 
 * <br>
 * 
 */
public class RESOURCE {

	// GENERAL SWITCHES:

	/**
	 * The VERBOSE switch, to make some more explanations and descriptions during
	 * the program run.
	 */
	public static boolean VERBOSE = false;

	/**
	 * The RESOURCEtype.
	 */
	public static String RESOURCEtype = "";

	/**
	 * Values of the RESOURCE option that RUN compares with equals to choose a job; a value
	 * matching none of them reaches the final error branch.
	 */
	private static final String documentRType = "BD";
	private static final String alignmentRType = "BWA";
	private static final String xmlRType = "XML";
	private static final String TERMSRType = "TERMS";
	private static final String MCSRType = "MCS";

	// for PS
	private static final String PSType = "PS";

	// INPUT PARAMETERS:

	/**
	 * The folder with the OPUS documents in gzipped XML format.
	 */
	public static String OPUS_XMLs = "";

	/**
	 * The folder with the basic documents.
	 */
	public static String BASIC_DOCUMENTS = "";

	/** The folder with the corresponding word alignments from OPUS. */
	public static String OPUS_WORD_ALIGNMENTS = "";

	/** The output folder. */
	public static String OUTPUT = "";

	// THE LANGUAGES OF INTEREST:
	/**
	 * The list of languages that is used in the overall experimental procedure.
	 */
	public static List<String> LANGUAGES = null;

	// for MCS
	public static String LANGUAGE = null;

	/**
	 * For considering only word alignments that affect this pivot language.
	 */
	public static String PIVOT = null;

	/** The MCS output (.trees) file. */
	public static String TREESFN = null;

	// **********************************************************************************************
	/**
	 * The main manager.
	 * 
	 * @param options The options.
	 * @throws Exception An exception that occured.
	 */
	// **********************************************************************************************
	public static void RUN(final OptionSet options) throws Exception {
		// THE VERBOSE SWITCH:
		VERBOSE = options.has("VERBOSE");

		// FIRST STEP: ACCESSING THE RESOURCES (INPUTS AND PARAMETERS):
		RESOURCEtype = OptionsReader.getOptionArgument("RESOURCE", options, null);

		// DOCUMENT RESOURCE: CREATION
		if (RESOURCEtype.equals(documentRType)) {
			// The folder must hold one subfolder per language code, because CREATE_DOCUMENTS lists
			// OPUS_XMLs/language.
			OPUS_XMLs = OptionsReader.getOptionArgument("XMLs", options, null);
			IO.printInfo("OPUS XML Documents folder: " + OPUS_XMLs, false, VERBOSE);

			OUTPUT = OptionsReader.getOptionArgument("OUTPUT", options, null);
			IO.printInfo("Output folder: " + OUTPUT, false, VERBOSE);

			// The codes are split on runs of whitespace; Arrays.asList gives a fixed-size list,
			// which Collections.sort can still reorder in place.
			LANGUAGES = Arrays
					.asList(OptionsReader.getOptionArgument("LANGUAGES", options, null).split("\\s+"));
			// Sorting fixes the pair names built later as first-second, so "fr en de" yields the
			// pairs de-en, de-fr and en-fr.
			Collections.sort(LANGUAGES);
			IO.printInfo("LANGUAGES for the basic documents (BDs): " + LANGUAGES, false, VERBOSE);

			CREATE_DOCUMENTS();
		}

		// word alignment RESOURCE: CREATION
		else if (RESOURCEtype.equals(alignmentRType)) {
			BASIC_DOCUMENTS = OptionsReader.getOptionArgument("BDs", options, null);
			IO.printInfo("Basic Documents folder: " + BASIC_DOCUMENTS, false, VERBOSE);

			OPUS_WORD_ALIGNMENTS = OptionsReader.getOptionArgument("ALIGNMENTS", options, null);
			IO.printInfo("Opus Word Alignments folder: " + OPUS_WORD_ALIGNMENTS, false,
					VERBOSE);

			OUTPUT = OptionsReader.getOptionArgument("OUTPUT", options, null);
			IO.printInfo("Output folder: " + OUTPUT, false, VERBOSE);

			LANGUAGES = Arrays
					.asList(OptionsReader.getOptionArgument("LANGUAGES", options, null).split("\\s+"));
			Collections.sort(LANGUAGES);
			// PIVOT stays null unless the option is given, and null lets CREATE_WORD_ALIGNMENTS
			// process every pair.
			if (options.has("PIVOT")) {
				PIVOT = OptionsReader.getOptionArgument("PIVOT", options, null);
			}

			IO.printInfo("LANGUAGES for the basic word alignments' (BWAs') language pairs: " + LANGUAGES,
					false, VERBOSE);

			CREATE_WORD_ALIGNMENTS();
		}

		// OPUS XML Tokenization improvement: CREATION
		else if (RESOURCEtype.equals(xmlRType)) {
			// The same OPUS_XMLs/language layout is expected as for the document job; results go
			// to OUTPUT/improvedXMLs.
			OPUS_XMLs = OptionsReader.getOptionArgument("XMLs", options, null);
			IO.printInfo("OPUS XML Documents folder: " + OPUS_XMLs, false, VERBOSE);

			LANGUAGES = Arrays
					.asList(OptionsReader.getOptionArgument("LANGUAGES", options, null).split("\\s+"));
			Collections.sort(LANGUAGES);

			OUTPUT = OptionsReader.getOptionArgument("OUTPUT", options, null);
			IO.printInfo("Output folder: " + OUTPUT, false, VERBOSE);
			IMPROVE_TOKENIZATION_IN_XMLs();
		}

		// TERMS RESOURCE: CREATION
		else if (RESOURCEtype.equals(TERMSRType)) {
			// Each language subfolder of this folder is read whole, and every line of every file
			// is counted.
			BASIC_DOCUMENTS = OptionsReader.getOptionArgument("BDs", options, null);
			IO.printInfo("Basic Documents folder: " + BASIC_DOCUMENTS, false, VERBOSE);

			OUTPUT = OptionsReader.getOptionArgument("OUTPUT", options, null);
			IO.printInfo("Output folder: " + OUTPUT, false, VERBOSE);

			LANGUAGES = Arrays
					.asList(OptionsReader.getOptionArgument("LANGUAGES", options, null).split("\\s+"));
			Collections.sort(LANGUAGES);

			EXTRACT_TERMS_and_FREQs();
		}

		// Morphological Compound Splitting: CORPUS
		else if (RESOURCEtype.equals(MCSRType)) {
			BASIC_DOCUMENTS = OptionsReader.getOptionArgument("BDs", options, null);
			IO.printInfo("Basic Documents folder: " + BASIC_DOCUMENTS, false, VERBOSE);

			OUTPUT = OptionsReader.getOptionArgument("OUTPUT", options, null);
			IO.printInfo("Output folder: " + OUTPUT, false, VERBOSE);

			// A single code, unlike LANGUAGES; only BASIC_DOCUMENTS/LANGUAGE is annotated.
			LANGUAGE = OptionsReader.getOptionArgument("LANGUAGE", options, null);
			IO.printInfo("Compound-splitting language: " + LANGUAGE, false, VERBOSE);

			// A tab-separated file whose columns 3, 4, 6 and 7 SPLIT_TERMS_IN_BDS reads.
			TREESFN = OptionsReader.getOptionArgument("TREES", options, null);
			IO.printInfo("MCS OUTPUT (.trees) file: " + TREESFN, false, VERBOSE);

			SPLIT_TERMS_IN_BDS();
		}

		// for PS:
		else if (RESOURCEtype.equals(PSType)) {

			// GENERAL:
			LANGUAGES = Arrays
					.asList(OptionsReader.getOptionArgument("LANGUAGES", options, null).split("\\s+"));
			Collections.sort(LANGUAGES);

			// LANGUAGE PAIRS:
			List<String> languagePairs = new ArrayList<>();
			// Every pair i<j of the sorted list is formed once, so n languages give n(n-1)/2
			// pairs, for example three pairs for three languages.
			for (int i = 0; i < LANGUAGES.size() - 1; i++) {
				for (int j = i + 1; j < LANGUAGES.size(); j++) {
					languagePairs.add(LANGUAGES.get(i) + "-" + LANGUAGES.get(j));
				}
			}

			// FILENAMES:
			String BWAFN = OptionsReader.getOptionArgument("BWAs", options, null);
			// Used to find both token files named inside each alignment file's name.
			BASIC_DOCUMENTS = OptionsReader.getOptionArgument("BDs", options, null);

			// PARSING BWAs:
			OUTPUT = OptionsReader.getOptionArgument("OUTPUT", options, null);
			for (String LP : languagePairs) {

				// One output file per pair, named OUTPUT.l1-l2.tsv; it is created before the pair
				// folder is checked, so a missing folder leaves it empty.
				BufferedWriter BW = new BufferedWriter(new FileWriter(OUTPUT + "." + LP + ".tsv"));

				// l1-l2:
				String l1 = LP.split("-")[0];
				// Splitting on "-" takes the pair apart, so language codes must not contain a
				// hyphen.
				String l2 = LP.split("-")[1];

				// File:
				File BWAFolder = new File(BWAFN + "/" + LP);

				// A pair without a folder under the BWAs path is passed over without a message.
				if (BWAFolder.exists()) {

					// FILE by FILE:
					for (File F : BWAFolder.listFiles()) {

						// IN-FILE NAMES:
						String[] fileNameComps = F.getName().split("\\.\\.");
						// Alignment file names have the form source..target..l1..l2.BWA.gz, as
						// CREATE_WORD_ALIGNMENTS writes them, so parts 0 and 1 are the two token
						// file names.
						String BD1FN = BASIC_DOCUMENTS + "/" + l1 + "/" + fileNameComps[0];
						String BD2FN = BASIC_DOCUMENTS + "/" + l2 + "/" + fileNameComps[1];

						// PARSING:
						Map<String, DocumentToken> BD1 = CROSSLINGUAL.parseBD(new File(BD1FN),
								false);
						// Both maps are queried below with the two tab-separated ID strings of
						// each alignment line.
						Map<String, DocumentToken> BD2 = CROSSLINGUAL.parseBD(new File(BD2FN),
								false);

						// ALIGNMENTS:
						List<String> lines = IO.readGZFileLinewise(F);

						// FOR COLLECTION:
						List<String> currentSentenceL1 = new ArrayList<>();
						// The two lists grow in step, one entry per alignment link, so a word with
						// several links repeats: links 5-7 and 5-8 add L1 word 5 twice and L2
						// words 7 and 8.
						List<String> currentSentenceL2 = new ArrayList<>();

						// Rows are grouped by the sentence of the L1 token; null marks that no row
						// has started yet.
						String currentSentenceID_L1 = null;
						// LINE BY LINE:
						for (String line : lines) {
							// A line with too few columns, an unknown token or no "s" attribute
							// throws before the lists change and is skipped without a message.
							try {
								String[] lineComps = line.trim().split("\t");

								// L1 word:
								String ID_1 = lineComps[0];
								DocumentToken DT1 = BD1.get(ID_1);
								// L2 word:
								String ID_2 = lineComps[1];
								DocumentToken DT2 = BD2.get(ID_2);
								// The L2 form is read before the sentence check, so a missing L2
								// token throws before anything is written or added.
								String l2_form = DT2.form;

								// SENTENCE ID OF THE L1 WORD:
								String l1_s_ID = DT1.attributes.get("s");

								// NEW SENTENCE:
								if (!l1_s_ID.equals(currentSentenceID_L1)) {

									// The first link of a file only starts a sentence; later
									// changes of sentence write the collected row and then clear
									// both lists.
									if (currentSentenceID_L1 != null) {

										// WRITE SENTENCE:
										String l1_sentence = STRING.joinCollection(" ",
												currentSentenceL1);
										String l2_sentence = STRING.joinCollection(" ",
												currentSentenceL2);
										BW.write(
												l1_sentence + "\t" + l2_sentence + "\n");

										// CLEAR OLD IDs and WORDs:
										currentSentenceL1.clear();
										currentSentenceL2.clear();
									}
								}
								// ADD WORD TO CURRENT SENTENCE:
								currentSentenceID_L1 = l1_s_ID;
								currentSentenceL1.add(DT1.form);
								currentSentenceL2.add(l2_form);

							} catch (Exception e) {
							}
						}

						// The last collected sentence is written after the loop; a file with no
						// usable lines still yields a row holding only a tab.
						String l1_sentence = STRING.joinCollection(" ", currentSentenceL1);
						String l2_sentence = STRING.joinCollection(" ", currentSentenceL2);
						BW.write(l1_sentence + "\t" + l2_sentence + "\n");

						// Flushed after each alignment file; the writer is closed only once the
						// whole pair is done.
						BW.flush();
					}

				}
				BW.close();

			}
		} else {
			// Reached for any RESOURCE value not matched above.
			IO.printErr("What kind of RESOURCE (BD or BWA or XML or PS)?", true);
		}

	}

	// **********************************************************************************************
	/**
	 * Creation of documents.
	 * 
	 * @throws Exception An exception that occured.
	 */
	// **********************************************************************************************
	public static void CREATE_DOCUMENTS() throws Exception {

		// mkdir creates only this one level, so OUTPUT itself must already exist.
		IO.printInfo("CREATING DOCUMENTS...", true, VERBOSE);
		File outputDocFolder = new File(OUTPUT + "/basicDocuments");
		if (!outputDocFolder.exists()) {
			outputDocFolder.mkdir();
		}

		// PROCESS LANGUAGE BY LANGUAGE:
		for (String language : LANGUAGES) {

			File outputDocLangFolder = new File(outputDocFolder.getAbsolutePath() + "/" + language);
			if (!outputDocLangFolder.exists()) {
				outputDocLangFolder.mkdir();
			}

			IO.printInfo("Creating documents for " + language + "...", true, VERBOSE);
			try {
				// If this folder is missing, listFiles returns null and reading its length throws;
				// the per-language catch logs that and the next language goes on.
				File folder = new File(OPUS_XMLs + "/" + language);

				File[] documentFiles = folder.listFiles();
				int total = documentFiles.length;
				IO.printInfo("\t" + total + " documents to be parsed", false, VERBOSE);
				int counter = 0;
				for (File documentFile : documentFiles) {
					IO.printInfo("Parsing " + (++counter) + ". " + documentFile.getAbsolutePath(),
							true, VERBOSE);

					// Only names ending in .gz are parsed; other files are reported and passed
					// over.
					if (!documentFile.getName().endsWith(".gz")) {
						IO.printErr("File " + documentFile.getName()
								+ " is not a gzipped file and will be skipped.", false);
					} else {
						// UNZIPPING FILE:
						try {
							// The decompressed copy is written beside the source, parsed, and
							// deleted after parsing.
							String uncompressedXMLFN = documentFile.getAbsolutePath()
									.replace(".gz", "");
							IO.decompressGzipFile(documentFile.getAbsolutePath(),
									uncompressedXMLFN);
							File uncompressedXML = new File(uncompressedXMLFN);

							// XML PARSING:
							SAXParserFactory factory = SAXParserFactory.newInstance();

							SAXParser saxParser = factory.newSAXParser();
							// A new handler per file, since its tokens list is read after parse
							// and would otherwise gather tokens from earlier files.
							OPUSHandler handler = new OPUSHandler();
							saxParser.parse(uncompressedXML, handler);

							// FINALIZING:
							uncompressedXML.delete();

							// Each token becomes one output line in the order the handler
							// collected them.
							List<String> outlines = new ArrayList<>();
							for (DocumentToken t : handler.tokens) {
								outlines.add(t.output());
							}

							// WRITE OUTPUT:
							String outputFN = outputDocLangFolder.getAbsolutePath() + "/"
									+ uncompressedXMLFN
											.replace(".xml", "." + language + ".BD.gz")
											.substring(uncompressedXMLFN.lastIndexOf("/") + 1);
							// For /data/en/doc1.xml.gz the temporary file is /data/en/doc1.xml and
							// the output is OUTPUT/basicDocuments/en/doc1.en.BD.gz.
							IO.writeGZFileLinewise(outlines, new File(outputFN));
						} catch (Exception e) {
							// A failing file is logged and the loop goes on with the next file of
							// the same language.
							IO.printException(e,
									"An error occured when parsing the file "
											+ documentFile.getName()
											+ "\n" + e.getLocalizedMessage() + "\n"
											+ e.getMessage() + "\n" + e.toString() + "\n"
											+ e.getStackTrace().toString(),
									false);
						}
					}
				}

			} catch (Exception e) {
				// Reached when the language folder cannot be listed, ending that language only.
				IO.printException(e, "Parsing documents for " + language, false);
			}

		}
	}

	// **********************************************************************************************
	/**
	 * Creation of word alignments.
	 * 
	 * @throws Exception An exception that occured.
	 */
	// **********************************************************************************************
	public static void CREATE_WORD_ALIGNMENTS() throws Exception {

		// As in CREATE_DOCUMENTS, only this one folder level is created.
		IO.printInfo("CREATING ALIGNMENTS...", true, VERBOSE);
		File outputWAFolder = new File(OUTPUT + "/basicWordAlignments");
		if (!outputWAFolder.exists()) {
			outputWAFolder.mkdir();
		}

		// LANGUAGE PAIR BY LANGUAGE PAIR:
		for (int i = 0; i < LANGUAGES.size() - 1; i++) {
			for (int j = i + 1; j < LANGUAGES.size(); j++) {
				// language1 sorts before language2, matching the first-second names of the pair
				// folders read from OPUS_WORD_ALIGNMENTS.
				String language1 = LANGUAGES.get(i);
				String language2 = LANGUAGES.get(j);
				String languagePair = language1 + "-" + language2;

				// ONLY IN CASE OF NO PIVOT OR PIVOT:
				if ((PIVOT == null) || (language1.equals(PIVOT)) || language2.equals(PIVOT)) {

					IO.printInfo("\tPROCESSING THE LANGUAGE PAIR: " + languagePair, true,
							VERBOSE);

					// FOLDER:
					File outputWALangPairFolder = new File(
							outputWAFolder.getAbsolutePath() + "/" + languagePair);
					// An existing pair folder counts as finished work, so a rerun carries on with
					// pairs not yet done; a pair is rebuilt only after its folder is deleted.
					if (!outputWALangPairFolder.exists()) {
						outputWALangPairFolder.mkdir();
					} else {
						if (outputWALangPairFolder.exists()) {
							IO.printInfo("The folder '"
									+ outputWALangPairFolder.getAbsolutePath()
									+ "' already exists. This language pair will be skipped!",
									false, true);
							continue;
						}
					}

					BufferedReader BR_IDs = IO
							.loadGZBufferedReader(new File(OPUS_WORD_ALIGNMENTS + "/"
									+ languagePair + "/" + "ids.gz"));
					// Both files are read in lockstep: line n of ids.gz and line n of this file
					// describe the same sentence pair.
					BufferedReader BR_GDFA = IO
							.loadGZBufferedReader(new File(OPUS_WORD_ALIGNMENTS + "/"
									+ languagePair + "/" + "aligned.grow-diag-final-and.gz"));
					// Stays null until the first source document opens a writer.
					BufferedWriter BW_WA = null;

					// NEEDED:
					String sourceDocumentName = "";
					// Sentence ID to word number to overall token ID, as built by
					// readBasicFormatDocument, extended with merged sentence keys.
					Map<String, Map<Integer, Integer>> sourceDocumentMap = null;
					Map<String, Map<Integer, Integer>> targetDocumentMap = null;

					// COUNTER:
					int passedSentencePairs = 0;
					int illegalSentencePairs = 0;
					int totalCounter = 0;

					// PROCESSING:
					String IDLine;
					while ((IDLine = BR_IDs.readLine()) != null) {

						totalCounter++;

						// Columns are the source document path, the target document path, and the
						// source and target sentence IDs, the last two space-separated when a side
						// spans several sentences.
						String[] comps = IDLine.split("\t");

						// For language1 de, a path ending in /123.xml.gz becomes 123.de.BD.gz, the
						// name CREATE_DOCUMENTS gives its output.
						String sourceDoc = comps[0].substring(comps[0].lastIndexOf("/") + 1)
								.replace(".xml.gz", "." + language1 + ".BD.gz");
						String targetDoc = comps[1].substring(comps[1].lastIndexOf("/") + 1)
								.replace(".xml.gz", "." + language2 + ".BD.gz");

						// TRAIN NEXT FILE:
						if (!sourceDoc.equals(sourceDocumentName)) {

							if (BW_WA != null) {
								BW_WA.close();
							}

							// Names join both token file names, then both languages, with "..",
							// the separator RUN's PS branch splits on.
							BW_WA = IO
									.loadGZBufferedWriter(
											new File(outputWALangPairFolder.getAbsolutePath() + "/"
													+ sourceDoc + ".." + targetDoc + ".." + language1
													+ ".." + language2 + ".BWA.gz"));

							// Both maps are rebuilt for each new source document and the merged
							// entries of the previous one are dropped.
							sourceDocumentMap = readBasicFormatDocument(BASIC_DOCUMENTS + "/"
									+ language1 + "/" + sourceDoc);
							targetDocumentMap = readBasicFormatDocument(BASIC_DOCUMENTS + "/"
									+ language2 + "/" + targetDoc);

							sourceDocumentName = sourceDoc;

						}

						// CHANGE TOKEN IDs
						String sourceSentence = comps[2];
						// A side covering several sentences, such as "3 4", gets an entry under
						// that exact string so the lookups below can find it.
						if (sourceSentence.contains(" ")) {
							addMergedSentence(sourceDocumentMap, sourceSentence);
						}

						String targetSentence = comps[3];
						if (targetSentence.contains(" ")) {
							addMergedSentence(targetDocumentMap, targetSentence);
						}

						// Each ids line consumes one alignment line, which keeps the two files in
						// step.
						String GDFALine = BR_GDFA.readLine();
						// Links have the form i-j with 0-based positions, such as "0-0 1-2"; an
						// empty line splits into one empty link that fails to parse, so a pair
						// with no links is counted as illegal.
						String[] WAs = GDFALine.trim().split(" ");

						List<String> outlines = new ArrayList<>();
						// AN ILLEGAL ALIGNMENT SKIPS THE WHOLE SENTENCE PAIR:
						boolean legal = true;
						for (String WA : WAs) {

							String[] IDs = WA.split("-");
							try {
								// Plus one converts to the word numbers of the id attributes,
								// which start at 1; the link 1-2 maps source word 2 to target word
								// 3.
								int sourceToken = Integer.parseInt(IDs[0]) + 1;
								int targetToken = Integer.parseInt(IDs[1]) + 1;

								// An unknown sentence gives a null map and an unknown word a null
								// Integer; both throw here, and so does a bad number above, all
								// landing in the catch.
								int overallSourceToken = sourceDocumentMap.get(sourceSentence)
										.get(sourceToken);
								int overallTargetToken = targetDocumentMap.get(targetSentence)
										.get(targetToken);

								String OUTLINE = overallSourceToken + "\t" + overallTargetToken
										+ "\n";

								outlines.add(OUTLINE);

							} catch (Exception e) {
								// Lines are collected before writing, so an illegal link keeps
								// every link of that pair out of the file.
								IO.printInfo(
										"******************************************************************",
										false, VERBOSE);
								IO.printInfo("Illegal word alignments detected", false,
										VERBOSE);
								IO.printInfo("\t" + IDLine, false, VERBOSE);
								IO.printInfo("\t" + GDFALine, false, VERBOSE);
								IO.printInfo("Creating an alignment file is skipped", true,
										VERBOSE);
								IO.printInfo(
										"******************************************************************",
										false, VERBOSE);
								// break leaves the link loop, and legal=false skips the write and
								// the passed count.
								illegalSentencePairs++;
								legal = false;
								break;
							}
						}

						if (legal) {
							for (String outline : outlines) {
								BW_WA.write(outline);
							}

							passedSentencePairs++;
							// Progress is reported every 10000 ids lines.
							if (totalCounter % 10000 == 0) {
								IO.print("PASSED / ILLEGAL / TOTAL:\t" + passedSentencePairs + " / "
										+ illegalSentencePairs + " / " + totalCounter);
							}
						}

					}

					// Closes the writer of the last source document, which the switch above never
					// reaches.
					if (BW_WA != null) {
						BW_WA.close();
					}
					BR_IDs.close();
					BR_GDFA.close();
					// For a pair processed to the end, PASSED plus ILLEGAL equals TOTAL, since
					// each ids line lands in exactly one count.
					IO.print("FINAL\t" + languagePair + "\tPASSED / ILLEGAL / TOTAL:\t"
							+ passedSentencePairs + " / " + illegalSentencePairs + " / "
							+ totalCounter);

				} else {
					IO.printInfo("\tSKIPPING THE LANGUAGE PAIR: " + languagePair
							+ " due to PIVOT: " + PIVOT, true, VERBOSE);
				}

			}
		}

	}

	// **********************************************************************************************
	/**
	 * Reading basic format document.
	 * 
	 * @param fileName The file name
	 * @return The processed basic format document.
	 * @throws Exception An exception that occured.
	 */
	// **********************************************************************************************
	private static Map<String, Map<Integer, Integer>> readBasicFormatDocument(
			final String fileName) throws Exception {

		// Sentence ID to word number to overall token ID for one token file.
		Map<String, Map<Integer, Integer>> MAP = new HashMap<>();

		BufferedReader br = IO.loadGZBufferedReader(new File(fileName));
		String s;
		while ((s = br.readLine()) != null) {
			// Column 0 holds the overall token ID and column 2 holds space-separated attribute
			// pairs; id="w3.2" yields sentence "3" and word 2.
			String[] comps = s.trim().split("\t");
			Integer overallID = Integer.parseInt(comps[0]);

			String[] comps2 = comps[2].split(" ");

			// GETTING ID:
			String sentID = null;
			Integer wordID = null;
			for (String avp : comps2) {
				// Only the first attribute starting with id="w is used; the rest of the column is
				// ignored.
				if (avp.startsWith("id=\"w")) {
					String[] stringIDs = avp.replace("id=\"w", "").replace("\"", "").split("\\.");
					sentID = stringIDs[0];
					wordID = Integer.parseInt(stringIDs[1]);
					break;
				}
			}

			// A line without such an attribute is stored under null keys, where lookups by real
			// sentence IDs never reach it.
			if (!MAP.containsKey(sentID)) {
				MAP.put(sentID, new HashMap<>());
			}
			MAP.get(sentID).put(wordID, overallID);

		}
		br.close();

		return MAP;
	}

	// **********************************************************************************************
	/**
	 * Adds an entry for a sentence merged from several sentences, mapping its
	 * consecutive word IDs to the overall token IDs.
	 * 
	 * @param basicFormatDocument The basic-format document
	 * @param sentenceIDs         The sentence IDs.
	 */
	// **********************************************************************************************
	private static void addMergedSentence(
			final Map<String, Map<Integer, Integer>> basicFormatDocument,
			final String sentenceIDs) {

		// Sentence IDs in the order listed, which fixes how word numbers are shifted.
		String[] sentIDs = sentenceIDs.split(" ");

		int offset = 0;

		Map<Integer, Integer> map = new HashMap<>();

		// TRAIN EACH UNDERLYING SENTENCE:
		int maxValue = 0;
		for (String sentID : sentIDs) {
			// A sentence ID missing from the document gives a null map here, and the exception
			// leaves CREATE_WORD_ALIGNMENTS, ending the run.
			for (Integer wordID : basicFormatDocument.get(sentID).keySet()) {
				// The offset grows by the largest word ID of each sentence, so words of later sentences
				// continue the numbering. For example, sentences "3 4" with 5 and 4 words map to
				// 1..5 and 6..9. Every listed sentence ID must be present in the document.
				if (wordID > maxValue) {
					maxValue = wordID;
				}
				map.put(wordID + offset, basicFormatDocument.get(sentID).get(wordID));
			}
			offset += maxValue;
			maxValue = 0;
		}
		// Stored under the exact joined string from the ids line, so "3 4" and "4 3" are different
		// entries.
		basicFormatDocument.put(sentenceIDs, map);
	}

	// **********************************************************************************************
	/**
	 * Fixes tokenization errors in the OPUS XML documents
	 * 
	 * @throws Exception An exception that occured.
	 */
	// **********************************************************************************************
	public static void IMPROVE_TOKENIZATION_IN_XMLs() throws Exception {

		// Only one folder level is created here, so OUTPUT must already exist.
		IO.printInfo("IMPROVING TOKENIZATION IN OPUS XMLs...", true, VERBOSE);
		File outputXMLFolder = new File(OUTPUT + "/improvedXMLs");
		if (!outputXMLFolder.exists()) {
			outputXMLFolder.mkdir();
		}

		// PROCESS LANGUAGE BY LANGUAGE:
		Pattern wordContent = Pattern.compile(".*>(.+)</w>.*");
		// Captures whatever follows the last "</w>", such as " more words" in <w id="w2.3">end</w>
		// more words.
		Pattern afterWordContent = Pattern.compile(".*</w>(.*)");

		// These flags only choose the log message written when a sentence closes; they do not
		// change the output.
		boolean changed_due_to_MW;
		boolean changed_due_to_add;

		for (String language : LANGUAGES) {

			File outputXMLLANGFolder = new File(outputXMLFolder.getAbsolutePath() + "/" + language);
			if (!outputXMLLANGFolder.exists()) {
				outputXMLLANGFolder.mkdir();
			}

			IO.printInfo("Improving tokenization in OPUS XMLs for " + language + "...", true,
					VERBOSE);
			try {
				File folder = new File(OPUS_XMLs + "/" + language);

				File[] xmlFiles = folder.listFiles();
				int total = xmlFiles.length;
				IO.printInfo("\t" + total + " xmls to be checked", false, VERBOSE);
				for (File xmlFile : xmlFiles) {

					// Only names ending in xml.gz are rewritten; others are reported and passed
					// over.
					if (!xmlFile.getName().endsWith("xml.gz")) {
						IO.printErr(
								"File " + xmlFile.getName() + " is not a gzipped xml file...",
								false);
					} else {

						// CHECK TOKENIZATION:
						List<String> InLines = IO.readGZFileLinewise(xmlFile);
						List<String> OutLines = new ArrayList<>();

						// The sentence ID, token counter and buffered w lines carry across input
						// lines until the next sentence resets them.
						int currentSentenceID = 0;

						List<String> currentSentenceLines = new ArrayList<>();
						int currentTokenID = 0;

						changed_due_to_MW = false;
						changed_due_to_add = false;

						// Branches are tested in order and the first match handles the line, so a
						// line holding both <s and </s> never reaches the opening-tag branch.
						for (String inLine : InLines) {

							// NO W/S-TAG THEN WRITE:
							if (!inLine.contains("<w") && !inLine.contains("<s")
									&& !inLine.contains("</s>")
									&& inLine.trim().endsWith(">")) {
								OutLines.add(inLine);
							}

							// COMPLETE SENTENCE IN ONE LINE:
							else if (inLine.contains("<s") && inLine.contains("</s>")) {
								IO.printInfo(
										"TOKENIZATION OF COMPLETE SENTENCE:\t" + inLine,
										false, VERBOSE);

								// GET ID:
								String openingStag = inLine.substring(0,
										inLine.indexOf(">") + 1);
								// The ID is the text between the first id=" and the next quote; a
								// value that is not an integer throws, and the per-language catch
								// ends that language.
								String sIDstring = openingStag.split("id=\"")[1];
								sIDstring = sIDstring.substring(0, sIDstring.indexOf("\""));

								currentSentenceID = Integer.parseInt(sIDstring);
								currentSentenceLines = new ArrayList<>();
								currentTokenID = 0;

								// GETTING TOKENS:
								String body1 = inLine.substring(inLine.indexOf(">") + 1)
										.trim();
								String[] COMPS = body1.split("</s>");
								String trueBody = COMPS[0]; // includes all tokens and between
															// tokens
								String afterBody;
								if (COMPS.length > 1) {
									afterBody = COMPS[1];
								} else {
									afterBody = "";
								}

								String[] tokens = trueBody.split("\\s+");

								// WRITE TO OUTPUT FILE:
								OutLines.add(openingStag); // <s>
								for (String token : tokens) {
									currentTokenID++;

									String addTokenLine = "<w id=\"w" + currentSentenceID + "."
											+ currentTokenID + "\">" + token + "</w>";
									OutLines.add(addTokenLine);
								}
								OutLines.add("</s>");
								// Added even when empty, which puts an empty line in the output.
								OutLines.add(afterBody);
							}

							// OPENING S-TAG:
							// <s id="2">Text
							else if (inLine.contains("<s")) {

								// GET ID:
								String openingStag = inLine.substring(0,
										inLine.indexOf(">") + 1);
								String sIDstring = openingStag.split("id=\"")[1];
								sIDstring = sIDstring.substring(0, sIDstring.indexOf("\""));

								currentSentenceID = Integer.parseInt(sIDstring);
								// REFRESH OTHER DATA HANDLERS:
								currentSentenceLines = new ArrayList<>();
								currentTokenID = 0;

								changed_due_to_MW = false;
								changed_due_to_add = false;

								// REST OF LINE:
								// HERE MAY BE MORE TOKENS:
								if (!inLine.trim().endsWith(">")) {
									// For <s id="2">Hello there the tag is written alone, followed
									// by w2.1 Hello and w2.2 there.
									String[] sentenceTagLineComps = inLine.trim().split(">");
									String body = sentenceTagLineComps[0] + ">";
									OutLines.add(body); // e.g. <s id="2">

									// add ADDITIONAL TOKENS:
									String[] addTokens = sentenceTagLineComps[1].split("\\s+");
									changed_due_to_add = true;
									for (String addToken : addTokens) {
										currentTokenID++;

										String addTokenLine = "<w id=\"w" + currentSentenceID
												+ "." + currentTokenID + "\">" + addToken
												+ "</w>";
										OutLines.add(addTokenLine);
									}
								} else {
									// write as it is:
									OutLines.add(inLine);
								}

								// SIMPLE COHERENCE CHECKS:
								if (inLine.contains("<w")) {
									IO.printErr(
											"Alert!! S-Tag and W-Tag in one common line! "
													+ xmlFile.getAbsolutePath() + "\n"
													+ inLine,
											false);
								}
							}

							// IF NOT CLOSING S-TAG --> W-TAG:
							// OPENING <w ...> AND CLOSING </w>
							else if (inLine.contains("<w")) {

								// STORING ALL <W>S of a SENTENCE
								currentSentenceLines.add(inLine);

								if (!inLine.contains("</w")) {
									IO.printErr(
											"Alert!! no closing w-Tag for an opening W-Tag in one common line! "
													+ xmlFile.getAbsolutePath() + "\n"
													+ inLine,
											false);
								}

							}

							// CLOSING S-TAG:
							else if (inLine.contains("</s")) {

								// Each buffered line takes the next number, continuing after any
								// words added from the opening line.
								for (String wordLine : currentSentenceLines) {
									currentTokenID++;

									// MATCH WORD CONTENT:
									Matcher wordContent_matcher = wordContent
											.matcher(wordLine);
									boolean MATCH = wordContent_matcher.matches();
									if (!MATCH) {
										IO.printErr(
												"NO MATCH with wordContent_matcher for line: '"
														+ wordLine
														+ "' in file " + xmlFile
																.getAbsolutePath(),
												false);

										// ADAPT ID and WRITE LINE:
										String adaptedID_wordLine = wordLine.replaceAll(
												"id=\"w" + currentSentenceID + ".(\\d+)",
												"id=\"w" + currentSentenceID + "."
														+ currentTokenID);
										OutLines.add(adaptedID_wordLine);
									} else {
										String token = wordContent_matcher.group(1);

										// CHECK FOR ADDITIONAL TOKENS:
										Matcher afterWordContent_matcher = afterWordContent
												.matcher(wordLine);
										boolean MATCH2 = afterWordContent_matcher.matches();
										if (!MATCH2) {
											IO.printErr(
													"NO MATCH with afterWordContent_matcher for line: '"
															+ wordLine
															+ "' in file " + xmlFile
																	.getAbsolutePath(),
													false);

											// ADAPT ID and WRITE LINE:
											String adaptedID_wordLine = wordLine.replaceAll(
													"id=\"w" + currentSentenceID + ".(\\d+)",
													"id=\"w" + currentSentenceID + "."
															+ currentTokenID);
											OutLines.add(adaptedID_wordLine);
										} else {
											String afterWordToken = afterWordContent_matcher
													.group(1).trim();

											// DO NOTING IF APPROPRIATE TOKENIZATION:
											if ((!token.contains(" "))
													&& (afterWordToken.length() == 0)) {
												// ADAPT ID and WRITE LINE:
												String adaptedID_wordLine = wordLine
														.replaceAll(
																"id=\"w" + currentSentenceID +
																		".(\\d+)",
																"id=\"w" + currentSentenceID
																		+ "." + currentTokenID);
												OutLines.add(adaptedID_wordLine);
											}

											// NOW CHANGES IN TOKENIZATION:
											else {
												// SPLITTING OF MULTI-WORDS:
												if (token.contains(" ")) {
													changed_due_to_MW = true;

													String[] elements = token.split(" ");

													for (String addToken : elements) {

														// ADAPT ID and WRITE LINE:
														String adaptedID_wordLine = wordLine
																.replaceAll(
																		"id=\"w"
																				+ currentSentenceID
																				+ ".(\\d+)",
																		"id=\"w"
																				+ currentSentenceID
																				+ "."
																				+ currentTokenID);
														String replacedContent_adaptedID_wordLine = adaptedID_wordLine
																.replaceAll(
																		">.+</w>",
																		">" + addToken
																				+ "</w>");

														OutLines.add(
																replacedContent_adaptedID_wordLine);

														currentTokenID++;
													}
													// The loop has already moved past the last number
													// used, and the next buffered line adds one before
													// use, so this step back keeps the numbers without
													// gaps.
													currentTokenID--; // DUE TO INC AT START OF LOOP
												}

												// AFTER CONTENT TOKENIZATION:
												else {
													changed_due_to_add = true;

													// ADAPT ID and WRITE LINE:
													String adaptedID_wordLine = wordLine
															.replaceAll(
																	"id=\"w" + currentSentenceID +
																			".(\\d+)",
																	"id=\"w" + currentSentenceID
																			+ "."
																			+ currentTokenID);

													int lastIndexOfClosed = adaptedID_wordLine
															.lastIndexOf(">");
													String addaptedID_afterContentRemoved_wordLine = adaptedID_wordLine
															.substring(0,
																	lastIndexOfClosed + 1);
													OutLines.add(
															addaptedID_afterContentRemoved_wordLine);

													// ADDITIONAL TOKENS ITERATIVELY:
													for (String addToken : afterWordToken
															.split("\\s+")) {
														currentTokenID++;

														String addTokenLine = "<w id=\"w"
																+ currentSentenceID + "."
																+ currentTokenID + "\">"
																+ addToken + "</w>";
														OutLines.add(addTokenLine);
													}
												}
											}
										}
									}

								}
								// NOW CLOSE CURRENT S-TAG:
								OutLines.add(inLine);

								if (inLine.contains("<w") || inLine.contains("</w")) {
									IO.printErr(
											"Alert!! closed-S-Tag and W-Tag in one common line! "
													+ xmlFile.getAbsolutePath() + "\n"
													+ inLine,
											false);
								}

								// When both kinds of change happened, the added-words message
								// wins.
								if (changed_due_to_add) {
									IO.printInfo(
											"CHANGED DUE TO ADD FOR "
													+ xmlFile.getAbsolutePath()
													+ "\t sentence " + currentSentenceID,
											false, VERBOSE);
								} else if (changed_due_to_MW) {
									IO.printInfo("CHANGED DUE TO MW FOR "
											+ xmlFile.getAbsolutePath() + "\t sentence "
											+ currentSentenceID, false, VERBOSE);
								}
							}

							// HERE AFTER S-ELEMENT MAY BE TOKENS TOO:
							else if (!inLine.trim().endsWith(">")
									&& inLine.trim().length() > 0) {
								String[] lineComps = inLine.trim().split(">");
								String body = lineComps[0] + ">";
								OutLines.add(body);

								// add ADDITIONAL TOKENS:
								String[] addTokens = lineComps[1].trim().split("\\s+");
								changed_due_to_add = true;
								for (String addToken : addTokens) {
									currentTokenID++;

									String addTokenLine = "<w id=\"w" + currentSentenceID + "."
											+ currentTokenID + "\">" + addToken + "</w>";
									OutLines.add(addTokenLine);
								}
							}
						}

						// WRITE XML:
						String outputFN = outputXMLLANGFolder.getAbsolutePath() + "/"
								+ xmlFile.getName();
						IO.writeGZFileLinewise(OutLines, new File(outputFN));
					}
				}

			} catch (Exception e) {
				IO.printException(e, "Parsing documents for " + language, false);
			}

		}
	}

	// **********************************************************************************************
	/**
	 * Extract terms and frequencies in the basic documents for each language.
	 * 
	 * @throws Exception An exception that occured.
	 */
	// **********************************************************************************************
	public static void EXTRACT_TERMS_and_FREQs() throws Exception {
		// Only one folder level is created, so the parent of OUTPUT must exist.
		File outputFolder = new File(OUTPUT);
		if (!outputFolder.exists()) {
			outputFolder.mkdir();
		}

		for (String LANG : LANGUAGES) {
			// FD of the general term list:
			FreqDist<String> FD = new FreqDist<>();
			// A missing language folder makes listFiles return null, and the length call throws
			// out of the method.
			File[] BDs = new File(BASIC_DOCUMENTS + "/" + LANG).listFiles();
			IO.printInfo(BDs.length + " basic documents for counting " + LANG + " terms", false,
					VERBOSE);
			int counter = 0;

			for (File BD : BDs) {
				counter++;
				List<String> lines = IO.readGZFileLinewise(BD);
				for (String line : lines) {
					// Column 1 of a token line is the form that is counted; a line with fewer than
					// two columns throws.
					String[] comps = line.split("\t");
					String term = comps[1];

					FD.count(term);
				}
				// Progress is reported every 100 files.
				if (counter % 100 == 0) {
					IO.printInfo(counter + " BDs counted; " + FD.B() + " terms counted", true,
							VERBOSE);
				}
			}

			// OUTPUT:
			BufferedWriter BW = new BufferedWriter(new FileWriter(new File(
					outputFolder.getAbsolutePath() + "/" + "BD_TERM_FD." + LANG + ".tsv")));
			// One line per distinct term, count then term, in the order getElementsRankedReverse
			// returns.
			for (String term : FD.getElementsRankedReverse()) {
				BW.write(FD.getCount(term) + "\t" + term + "\n");
			}
			BW.close();
		}
	}

	// **********************************************************************************************
	/**
	 * Annotates the tokens of the basic documents with the compound splits from
	 * the MCS trees file, and marks complex terms in the corpus.
	 * 
	 * @throws Exception An exception that occured.
	 */
	// **********************************************************************************************
	public static void SPLIT_TERMS_IN_BDS() throws Exception {
		// CODES:
		final String LSF2 = "LSF2";
		// Names of the attributes added to each token; complex is set on every token, the others
		// only where the trees file gives them.
		final String LSF3 = "LSF3";
		final String LSF4 = "LSF4";
		final String B3 = "B3";
		final String B4 = "B4";
		final String complex = "complex";
		final String TRUE = "true";
		final String FALSE = "false";

		// LANGUAGE-BASED FOLDER:
		File outputDocFolder = new File(OUTPUT + "/basicDocumentsCS");
		if (!outputDocFolder.exists()) {
			outputDocFolder.mkdir();
		}
		File outputDocLangFolder = new File(outputDocFolder.getAbsolutePath() + "/" + LANGUAGE);
		if (!outputDocLangFolder.exists()) {
			outputDocLangFolder.mkdir();
		}

		// READ TREES FILE:
		IO.printInfo("Reading the trees file", true, VERBOSE);
		// Maps a term to attribute name to value; the lookup below needs an exact, case-sensitive
		// match on the token form.
		HashMap<String, HashMap<String, String>> Term2SplitMap = new HashMap<>();
		BufferedReader BR = new BufferedReader(new FileReader(TREESFN));
		String S;
		while ((S = BR.readLine()) != null) {
			// Columns used are 3 for k, 4 for the term, 6 for the LSF string and 7 for the B
			// string; rows with k below 2 are ignored.
			String[] comps = S.trim().split("\t");
			// TERM and LSF number:
			int k = Integer.parseInt(comps[3]);
			if (k < 2) {
				continue;
			}

			// NEW TERM:
			String term = comps[4];
			if (!Term2SplitMap.containsKey(term)) {
				Term2SplitMap.put(term, new HashMap<>());
			}
			HashMap<String, String> HM = Term2SplitMap.get(term);

			// PROCESS NEW TERM:
			String LSF = comps[6].replace("[ ", "[").replace(" ]", "]").replace("] [", "][")
					.replace(" ", "~");
			String B = comps[7].replace(" ", "~");
			// k 2 stores only LSF2; k above 4 stores nothing but still enters the term, so its
			// tokens are marked complex with no split values; a later row with the same term and k
			// overwrites the earlier value.
			if (k == 2) {
				HM.put(LSF2, LSF);
			} else if (k == 3) {
				HM.put(LSF3, LSF);
				HM.put(B3, B);
			} else if (k == 4) {
				HM.put(LSF4, LSF);
				HM.put(B4, B);
			}
		}
		BR.close();
		IO.printInfo(".trees file successfully read", true, VERBOSE);

		// LOOP OVER BDs:
		IO.printInfo("Loop over all BDs", true, VERBOSE);
		// A missing language folder makes listFiles return null and the loop throws.
		File[] BDs = new File(BASIC_DOCUMENTS + "/" + LANGUAGE).listFiles();

		for (File BD : BDs) {
			IO.printInfo("SPLITTING " + BD.getName() + "...", true, VERBOSE);
			List<DocumentToken> DTs = CANDIDATES.BasicDocumentReader(BD);

			for (DocumentToken DT : DTs) {

				String form = DT.form;

				// IF NOT IN TERM2SPLITMAP, NOT SPLIT:
				if (!Term2SplitMap.containsKey(form)) {
					DT.attributes.put(complex, FALSE);
				} else {
					DT.attributes.put(complex, TRUE);
					// SPLITTING:
					HashMap<String, String> HM = Term2SplitMap.get(form);
					for (String att : HM.keySet()) {
						DT.attributes.put(att, HM.get(att));
					}
				}
			}

			// WRITE NEW BD FILE:
			BasicDocumentWriter(DTs, new File(
					outputDocLangFolder.getAbsolutePath() + "/" + BD.getName()));
			IO.printInfo("\tdone!", true, VERBOSE);
		}
	}

	/**
	 * Writes one line per token from output(), in list order, to a gzip writer, and closes it;
	 * SPLIT_TERMS_IN_BDS uses it to save annotated token files under their original names.
	 */
	public static void BasicDocumentWriter(final List<DocumentToken> DTs, final File BD)
			throws Exception {
		BufferedWriter BW = IO.loadGZBufferedWriter(BD);
		for (DocumentToken DT : DTs) {
			BW.write(DT.output() + "\n");
		}
		BW.close();
	}
}
