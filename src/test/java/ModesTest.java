/*
 * Builds basic documents, word alignments and candidates once for the class, then checks the
 * output of CANDIDATES, CROSSLINGUAL ALIGNMENTS, SCORING and INFO. The candidates test reads the
 * file and error text that build left behind. The alignment test adds a language it with empty
 * directories and writes to a folder of its own. The scoring test writes its own corrected
 * alignments and basic documents instead of using the corpus. Each mode runs through Pipeline, so
 * each one starts in a fresh JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * CANDIDATES, CROSSLINGUAL ALIGNMENTS, SCORING and INFO, run through MAIN.
 */
public class ModesTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    static File dir;
    /**
     * Kept so that a test can read the error text of the candidates run made in build.
     */
    static Pipeline candidates;

    @BeforeClass
    public static void build() throws Exception {
	dir = tmp.getRoot();
	Pipeline.basicDocuments(dir);
	Pipeline.wordAlignments(dir);
	candidates = Pipeline.candidates(dir);
    }

    @Test
    public void candidatesListEveryMatch() throws Exception {
	// Each line holds the ID of counters, the form and the description that matched; the third
	// description, 'no description', yields no line and is reported as a syntax error.
	assertEquals(Arrays.asList("ep-1.en.BD.gz:2+3\tWorld Cup\t[tree=NN|NNS] [tree=NN|NNS]", "ep-1.en.BD.gz:5\tgreat\t[tree=JJ]&[s=1]",
		"ep-1.en.BD.gz:9+10\tfootball matches\t[tree=NN|NNS] [tree=NN|NNS]"),
		Pipeline.gz(new File(dir, "candidates/en/ep-1.en.BD.gz.candidates.gz")));
	assertTrue(candidates.err, candidates.err.contains("Syntax error for the candidate description:\n'no description'"));
    }

    @Test
    public void crosslingualAlignmentsGiveAColumnAPair() throws Exception {
	// it: a language with no alignment file for the document.
	new File(dir, "basicDocuments/it").mkdir();
	// Only empty directories exist for it, so ep-1 has no it document and every line ends with
	// MISSING~DOCUMENT for it.
	new File(dir, "basicWordAlignments/en-it").mkdir();
	File out = tmp.newFolder("XAs");
	// --ALs lists fr en it de, yet the columns come out as de, fr, it, and en, the target
	// language, gets no column.
	Pipeline.ok("--CROSSLINGUAL", "ALIGNMENTS", "--OUTPUT", out.getPath(), "--CANDIDATEs", dir + "/candidates", "--BDs", dir + "/basicDocuments",
		"--BWAs", dir + "/basicWordAlignments", "--TL", "en", "--ALs", "fr en it de");
	String noDocument = "\tit#NO~EQUIVALENT~AVAILABLE#MISSING~DOCUMENT";
	assertEquals(Arrays.asList(
		"ep-1.en.BD.gz:2+3\tWorld Cup\tde#ep-1.de.BD.gz:2#Fußballweltmeisterschaft\tfr#ep-1.fr.BD.gz:7+9#coupe~monde" + noDocument,
		"ep-1.en.BD.gz:5\tgreat\tde#ep-1.de.BD.gz:4#toll\tfr#NO~EQUIVALENT~AVAILABLE#MISSING~WORD~ALIGNMENT" + noDocument,
		"ep-1.en.BD.gz:9+10\tfootball matches\tde#ep-1.de.BD.gz:8#Fußballspiele\tfr#ep-1.fr.BD.gz:15+16+18#les~matchs~football" + noDocument),
		Pipeline.gz(new File(out, "crosslingualAlignments/en/ep-1.en.BD.gz.candidates.gz.XAs.gz")));
    }

    @Test
    public void scoringRanksByTheProductOfTheRatios() throws Exception {
	File s = tmp.newFolder("scoring");
	File XACs = new File(s, "XACs/en/ep-1.en.BD.gz.candidates.gz.XAs.gz.XACs.gz");
	// Lines are expected in the order of their last column, 1.0, 0.25 and 0.0, and that column
	// equals the product of the three ratio columns: for football matches 1.0 × 0.5 × 0.5 = 0.25.
	Pipeline.write(XACs,
		"ep-1.en.BD.gz:9+10\tfootball matches\tde#ep-1.de.BD.gz:1#Fußballspiele\tfr#ep-1.fr.BD.gz:1+2+3#matchs~de~football\tit#ep-1.it.BD.gz:1#partite\tnl#ep-1.nl.BD.gz:1#voetbalwedstrijden\n"
		+ "ep-1.en.BD.gz:2+3\tWorld Cup\tde#RULED~OUT#MULTIPLE~BACKALIGNMENT~FILTER\tfr#ep-1.fr.BD.gz:4+5#coupe~monde\tit#NO~EQUIVALENT~AVAILABLE#MISSING~WORD~ALIGNMENT\tnl#ep-1.nl.BD.gz:2+3#wereld~beker\n"
		+ "ep-1.en.BD.gz:7+8\tball game\tde#ep-1.de.BD.gz:1#Fußballspiele\tfr#ep-1.fr.BD.gz:6+7#jeu~de\tit#ep-1.it.BD.gz:2+3#gioco~palla\tnl#NO~EQUIVALENT~AVAILABLE#MISSING~DOCUMENT");
	// ep-3: de's document is missing on every line, and nl's is needed only on the last one.
	String missing = "\tde#NO~EQUIVALENT~AVAILABLE#MISSING~DOCUMENT\tnl#";
	Pipeline.write(new File(s, "XACs/en/ep-3.en.BD.gz.candidates.gz.XAs.gz.XACs.gz"),
		"ep-3.en.BD.gz:1\tone" + missing + "NO~EQUIVALENT~AVAILABLE#MISSING~WORD~ALIGNMENT\nep-3.en.BD.gz:2\ttwo" + missing
		+ "NO~EQUIVALENT~AVAILABLE#MISSING~WORD~ALIGNMENT\nep-3.en.BD.gz:3\tthree" + missing + "ep-3.nl.BD.gz:1#voetbalwedstrijden");
	Pipeline.write(new File(s, "BDs/de/ep-1.de.BD.gz"), "1\tFußballspiele\ts=\"1\" LSF2=\"[Fußball][Spiele]\"");
	Pipeline.write(new File(s, "BDs/nl/ep-1.nl.BD.gz"), "1\tvoetbalwedstrijden\ts=\"1\"\n2\twereld\ts=\"1\"\n3\tbeker\ts=\"1\"");
	Pipeline.write(new File(s, "BDs/nl/ep-3.nl.BD.gz"), "1\tvoetbalwedstrijden\ts=\"1\" LSF2=\"[voetbal][wedstrijden]\"");
	// fr and it get directories with no ep-1 file in them; only de and nl have basic documents.
	new File(s, "BDs/fr").mkdir();
	new File(s, "BDs/it").mkdir();
	// The output file takes the name of the corrected file up to .BD and adds .SCORED.gz in place
	// of the candidates, XA and XAC suffixes.
	Pipeline.ok("--SCORING", "--XACs", s + "/XACs", "--OUTPUT", s.getPath(), "--TL", "en", "--BDs", s + "/BDs");
	assertEquals(Arrays.asList("ep-1.en.BD.gz:7+8\tball game\t1\t1\t1\t1.0\t1.0\t2\t2\t1.0\t1.0",
		"ep-1.en.BD.gz:9+10\tfootball matches\t2\t1\t2\t1.0\t0.5\t1\t2\t0.5\t0.25",
		"ep-1.en.BD.gz:2+3\tWorld Cup\t0\t0\t1\t0.0\t0.0\t1\t1\t1.0\t0.0"),
		Pipeline.gz(new File(s, "SCORINGs/en/ep-1.en.BD.SCORED.gz")));
	// Only the third ep-3 line is checked; it has an nl equivalent and an nl document, and its
	// last two ratio columns are 0.0.
	assertEquals("ep-3.en.BD.gz:3\tthree\t1\t1\t1\t1.0\t1.0\t0\t0\t0.0\t0.0", Pipeline.gz(new File(s, "SCORINGs/en/ep-3.en.BD.SCORED.gz")).get(2));

	// A document without candidates leaves its file empty.
	Pipeline.write(new File(s, "XACs/de/ep-2.de.BD.gz.candidates.gz.XAs.gz.XACs.gz"), "");
	// --TL de selects XACs/de, whose only file is empty.
	Pipeline.ok("--SCORING", "--XACs", s + "/XACs", "--OUTPUT", s.getPath(), "--TL", "de", "--BDs", s + "/BDs");
	assertEquals(Arrays.asList(), Pipeline.gz(new File(s, "SCORINGs/de/ep-2.de.BD.SCORED.gz")));
    }

    @Test
    public void infoPrintsWhatItIsAskedFor() throws Exception {
	String target = "ep-1.en.BD.gz:9+10";
	String out = Pipeline.ok("--INFO", "--TARGET", target, "--BDs", dir + "/basicDocuments", "--TYPE", "FORM ATTRIBUTE SENTENCE SENTENCEATTRIBUTE").out;
	// Splitting on the twelve-asterisk TARGET header gives the text before the first header in
	// part 0 and the four requested types, in the order given, in parts 1 to 4.
	String[] parts = out.split("\\*{12} TARGET ");
	assertEquals(5, parts.length);
	assertTrue(parts[1], parts[1].contains("\nfootball matches\n"));
	// Attributes cover only the target's tokens 9 and 10, not We from the same sentence.
	assertTrue(parts[2], parts[2].contains("\n9\tfootball\t") && parts[2].contains("\n10\tmatches\t") && !parts[2].contains("We"));
	assertTrue(parts[3], parts[3].contains("\nWe like **football** **matches** .\n"));
	// Sentence attributes list every token of sentence 2, counters 7 to 11, with the target's
	// lines marked by **; great is in sentence 1 and must be absent.
	assertTrue(parts[4], parts[4].contains("\n7\tWe\t") && parts[4].contains("\n** 9\tfootball\t") && parts[4].contains("\n11\t.\t")
		&& !parts[4].contains("great"));

	// LEMMA is not an accepted type, so the run ends with status 1.
	Pipeline unknown = Pipeline.run("", "--INFO", "--TARGET", target, "--BDs", dir + "/basicDocuments", "--TYPE", "FORM LEMMA");
	assertEquals(1, unknown.status);
	assertTrue(unknown.err.contains("Unknown information type: LEMMA"));
    }
}
