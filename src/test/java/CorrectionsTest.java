/*
 * Runs every mode up to CROSSLINGUAL CORRECTIONS on the shared corpus through
 * Pipeline.corrections, then checks the corrected alignment file and its log line by line. A
 * second run on a separate directory holding only an empty XA file checks that an empty input
 * gives an empty corrected file. The class rule gives one temporary folder to the whole class, so
 * the second run reuses the basic documents, word alignments and terms built by the first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CROSSLINGUAL CORRECTIONS with the target language en, which sorts after de and before fr.
 */
public class CorrectionsTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rulesCorrectTheAlignmentsInBothPairOrders() throws Exception {
	File dir = tmp.getRoot();
	Pipeline.corrections(dir);
	// The corrected file's name is the XA file's name with .XACs added; the test reads that file
	// with .gz appended and its log with .LOG.gz appended.
	String XACs = "crosslingualAlignmentCorrections/en/ep-1.en.BD.gz.candidates.gz.XAs.gz.XACs";
	String ruledOut = "#RULED~OUT#MULTIPLE~BACKALIGNMENT~FILTER";
	String noWordAlignment = "fr#NO~EQUIVALENT~AVAILABLE#MISSING~WORD~ALIGNMENT";
	// "World Cup": the de word and fr "coupe" are also aligned to "is" right after it.
	assertEquals(Arrays.asList("ep-1.en.BD.gz:2+3\tWorld Cup\tde" + ruledOut + "\tfr" + ruledOut,
		"ep-1.en.BD.gz:5\tgreat\tde#ep-1.de.BD.gz:4#toll\t" + noWordAlignment,
		"ep-1.en.BD.gz:9+10\tfootball matches\tde#ep-1.de.BD.gz:8#Fußballspiele\tfr#ep-1.fr.BD.gz:16+17+18#matchs~de~football"),
		Pipeline.gz(new File(dir, XACs + ".gz")));

	List<String> log = Pipeline.gz(new File(dir, XACs + ".LOG.gz"));
	// Splitting with limit -1 keeps trailing empty parts, so the number of parts minus one is the
	// number of times the marker occurs: 2, once for de and once for fr on the World Cup line.
	assertEquals(2, log.get(0).split("\\(RULED OUT DUE TO MULTIPLE BACKALIGNMENT FILTER\\)", -1).length - 1);
	assertTrue(log.get(1), log.get(1).contains(noWordAlignment + " (NO CHANGES AS NO XA AVAILABLE)"));
	// For fr, truncation first drops les (15) from 15+16+18, then addition fills the gap with de
	// (17), which gives the 16+17+18 that the first assertion expects.
	assertTrue(log.get(2), log.get(2).contains("fr#ep-1.fr.BD.gz:15+16+18#les~matchs~football (APPLICATION OF THE frequency-based FC TRUNCATION) "
		+ "fr#ep-1.fr.BD.gz:16+18#matchs~football\tfr#ep-1.fr.BD.gz:16+18#matchs~football (APPLICATION OF THE frequency-based FC ADDITION) "
		+ "fr#ep-1.fr.BD.gz:16+17+18#matchs~de~football"));
	assertTrue(log.get(2), log.get(2).contains("de#ep-1.de.BD.gz:8#Fußballspiele (NO CHANGE FOR THE APPLICATION OF THE frequency-based FC TRUNCATION)\t"
		+ "de#ep-1.de.BD.gz:8#Fußballspiele (NO CHANGE FOR THE APPLICATION OF THE frequency-based FC ADDITION)"));

	// A document without candidates leaves its XA file empty.
	Pipeline.write(new File(dir, "empty/en/ep-1.en.BD.gz.candidates.gz.XAs.gz"), "");
	// Only --XAs and --OUTPUT point at the empty directory; documents, word alignments and terms
	// come from the first run.
	Pipeline.ok("--CROSSLINGUAL", "CORRECTIONS", "--OUTPUT", dir + "/empty", "--XAs", dir + "/empty", "--BDs", dir + "/basicDocuments",
		"--BWAs", dir + "/basicWordAlignments", "--TL", "en", "--TERMs", dir + "/terms");
	assertEquals(Arrays.asList(), Pipeline.gz(new File(dir, "empty/crosslingualAlignmentCorrections/en/ep-1.en.BD.gz.candidates.gz.XAs.gz.XACs.gz")));
    }
}
