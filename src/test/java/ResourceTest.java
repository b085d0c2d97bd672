/*
 * Builds basic documents and word alignments once for the class, then runs each RESOURCE submode
 * through Pipeline and checks what it wrote. The checks cover improved XML, token counters in
 * basic documents, word alignments (including merged sentences and a pivot language), term
 * frequencies, compound splits and parallel sentences. The class folder is shared, so terms,
 * compound-split documents and parallel sentences written by one test stay under dir, while messy,
 * merged and pivot get folders of their own.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The RESOURCE submodes, run through MAIN on the tests' corpus.
 */
public class ResourceTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    static File dir;

    @BeforeClass
    public static void build() throws Exception {
	dir = tmp.getRoot();
	Pipeline.basicDocuments(dir);
	Pipeline.wordAlignments(dir);
    }

    @Test
    public void xmlGivesOneWElementAToken() throws Exception {
	File messy = tmp.newFolder("messy");
	// Two kinds of mess: a w element holding two words, and a sentence with text but no w
	// elements; the period outside the third w also has to become a token.
	Pipeline.write(new File(messy, "en/ep-2.xml.gz"), "<text>\n<s id=\"1\">\n<w id=\"w1.1\">New York</w>\n<w id=\"w1.2\">is</w>\n"
		+ "<w id=\"w1.3\">big</w> .\n</s>\n<s id=\"2\">Hello there !</s>\n</text>");
	Pipeline.ok("--RESOURCE", "XML", "--XMLs", messy.getPath(), "--OUTPUT", messy.getPath(), "--LANGUAGES", "en");
	// Each word gets a w of its own, with ids renumbered within each sentence as
	// w<sentence>.<position>, so York becomes w1.2 and is shifts to w1.3.
	assertEquals(Arrays.asList("<text>", "<s id=\"1\">", "<w id=\"w1.1\">New</w>", "<w id=\"w1.2\">York</w>", "<w id=\"w1.3\">is</w>",
		"<w id=\"w1.4\">big</w>", "<w id=\"w1.5\">.</w>", "</s>", "<s id=\"2\">", "<w id=\"w2.1\">Hello</w>", "<w id=\"w2.2\">there</w>",
		"<w id=\"w2.3\">!</w>", "</s>", "", "</text>"), Pipeline.gz(new File(messy, "improvedXMLs/en/ep-2.xml.gz")));
    }

    @Test
    public void basicDocumentsNumberTokensAcrossTheDocument() throws Exception {
	List<String> lines = Pipeline.gz(new File(dir, "basicDocuments/en/ep-1.en.BD.gz"));
	// Eleven lines: six en tokens in sentence 1 and five in sentence 2, counted on through the
	// document, so We is 7.
	assertEquals(11, lines.size());
	String[] we = lines.get(6).split("\t");
	assertEquals("7", we[0]);
	assertEquals("We", we[1]);
	// Compared as sets, so the order of the attributes is not checked.
	assertEquals(new HashSet<>(Arrays.asList("s=\"2\"", "id=\"w2.1\"", "tree=\"PP\"", "SPEAKER-ID=\"1\"", "SPEAKER-NAME=\"Mr~President\"")),
		new HashSet<>(Arrays.asList(we[2].split(" "))));
    }

    @Test
    public void wordAlignmentsJoinTheDocumentsCounters() throws Exception {
	// Each 0-based OPUS link becomes a pair of document counters; de sentence 2 starts at 6 and en
	// sentence 2 at 7, so link 2-3 gives 8 and 10.
	assertEquals(Arrays.asList("1\t1", "2\t2", "2\t3", "2\t4", "3\t4", "4\t5", "5\t6", "6\t7", "7\t8", "8\t9", "8\t10", "9\t11"),
		Pipeline.gz(new File(dir, "basicWordAlignments/de-en/ep-1.de.BD.gz..ep-1.en.BD.gz..de..en.BWA.gz")));
	// The second de-fr sentence pair links a missing word and is left out whole.
	assertEquals(Arrays.asList("1\t6", "2\t7", "2\t9", "3\t10", "4\t11", "5\t12"),
		Pipeline.gz(new File(dir, "basicWordAlignments/de-fr/ep-1.de.BD.gz..ep-1.fr.BD.gz..de..fr.BWA.gz")));

	// A merged sentence: de sentences 1, 2 and 3 of 2, 1 and 1 words against en sentence 1.
	File merged = tmp.newFolder("merged");
	Pipeline.write(new File(merged, "BDs/de/m.de.BD.gz"), "1\tA\ts=\"1\" id=\"w1.1\"\n2\tB\ts=\"1\" id=\"w1.2\"\n3\tC\ts=\"2\" id=\"w2.1\"\n4\tD\ts=\"3\" id=\"w3.1\"");
	Pipeline.write(new File(merged, "BDs/en/m.en.BD.gz"), "1\ta\ts=\"1\" id=\"w1.1\"\n2\tb\ts=\"1\" id=\"w1.2\"\n3\tc\ts=\"1\" id=\"w1.3\"\n4\td\ts=\"1\" id=\"w1.4\"");
	// Several de sentence ids against one en sentence: the links index the de words of all three
	// sentences in order, so 2-2 reaches C of sentence 2 and 3-3 reaches D of sentence 3.
	Pipeline.write(new File(merged, "al/de-en/ids.gz"), "de/m.xml.gz\ten/m.xml.gz\t1 2 3\t1");
	Pipeline.write(new File(merged, "al/de-en/aligned.grow-diag-final-and.gz"), "0-0 1-1 2-2 3-3");
	Pipeline.ok("--RESOURCE", "BWA", "--BDs", merged + "/BDs", "--ALIGNMENTS", merged + "/al", "--OUTPUT", merged.getPath(), "--LANGUAGES", "de en");
	assertEquals(Arrays.asList("1\t1", "2\t2", "3\t3", "4\t4"), Pipeline.gz(new File(merged, "basicWordAlignments/de-en/m.de.BD.gz..m.en.BD.gz..de..en.BWA.gz")));

	File pivot = tmp.newFolder("pivot");
	// With fr as pivot only pairs that contain fr are written, so there is no de-en directory.
	Pipeline.ok("--RESOURCE", "BWA", "--BDs", dir + "/basicDocuments", "--ALIGNMENTS", dir + "/al", "--OUTPUT", pivot.getPath(),
		"--LANGUAGES", "en de fr", "--PIVOT", "fr");
	assertEquals(new HashSet<>(Arrays.asList("de-fr", "en-fr")),
		new HashSet<>(Arrays.asList(new File(pivot, "basicWordAlignments").list())));
    }

    @Test
    public void termsAreCountedMostFrequentFirst() throws Exception {
	Pipeline.ok("--RESOURCE", "TERMS", "--BDs", dir + "/basicDocuments", "--OUTPUT", dir + "/terms", "--LANGUAGES", "fr");
	List<String> lines = Arrays.asList(Pipeline.read(new File(dir, "terms/BD_TERM_FD.fr.tsv")).split("\n"));
	// fr has 19 tokens: the period three times, de and les twice each and twelve other forms once,
	// hence 15 lines; de and les tie, so only their set is checked.
	assertEquals("3\t.", lines.get(0));
	assertEquals(new HashSet<>(Arrays.asList("2\tde", "2\tles")), new HashSet<>(lines.subList(1, 3)));
	assertEquals(15, lines.size());
	assertTrue(lines.get(14).startsWith("1\t"));
    }

    @Test
    public void compoundSplitsMarkComplexTerms() throws Exception {
	Pipeline.compoundSplits(dir, "de");
	List<String> lines = Pipeline.gz(new File(dir, "basicDocumentsCS/de/ep-1.de.BD.gz"));
	// Line index 1 is counter 2, Fußballweltmeisterschaft, whose three parts give LSF3 and B3, the
	// latter joined with ~.
	List<String> world = Arrays.asList(lines.get(1).split("\t")[2].split(" "));
	assertTrue(world.containsAll(Arrays.asList("complex=\"true\"", "LSF3=\"[Fußball][Welt][Meisterschaft]\"", "B3=\"Fußball~Welt~Meisterschaft\"")));
	// LSF2 carries the form Spiele, as in the bracketed column of the trees line, not the lemma
	// Spiel.
	assertTrue(lines.get(7).contains("LSF2=\"[Fußball][Spiele]\"") && lines.get(7).contains("complex=\"true\""));
	// Wir (counter 6) has only a one-part line in the trees file and is marked complex false.
	assertTrue(lines.get(5).startsWith("6\tWir\t") && lines.get(5).contains("complex=\"false\""));
	// Die has no trees line at all, so it is marked complex false and has no LSF attribute.
	assertTrue(lines.get(0).contains("complex=\"false\"") && !lines.get(0).contains("LSF"));
    }

    @Test
    public void parallelSentencesHoldTheAlignedWords() throws Exception {
	// One file per language pair is written beside the output path, as ps.<pair>.tsv, with one
	// line per sentence pair.
	Pipeline.ok("--RESOURCE", "PS", "--LANGUAGES", "en de fr", "--BWAs", dir + "/basicWordAlignments", "--BDs", dir + "/basicDocuments",
		"--OUTPUT", dir + "/ps");
	// A word is repeated once for each of its links: Fußballweltmeisterschaft is linked to World,
	// Cup and is, so it appears three times, and is appears twice because two de words link to it.
	assertEquals("Die Fußballweltmeisterschaft Fußballweltmeisterschaft Fußballweltmeisterschaft ist toll .\tThe World Cup is is great .\n"
		+ "Wir mögen Fußballspiele Fußballspiele .\tWe like football matches .\n", Pipeline.read(new File(dir, "ps.de-en.tsv")));
	// Only the first de-fr sentence pair survives in the word alignments, and unlinked words drop
	// out, so du is missing on the fr side.
	assertEquals("Die Fußballweltmeisterschaft Fußballweltmeisterschaft ist toll .\tLa coupe monde est super .\n",
		Pipeline.read(new File(dir, "ps.de-fr.tsv")));
    }
}
