/*
 * Builds scorings once for the class by running corrections, compound splits for de and fr, and
 * SCORING, and then queries EXPLORER with different options. explore passes the target language,
 * scorings, corrected alignments and plain basic documents every time, adds the test's own options
 * last, and returns standard output split into lines. One test checks which entries each selection
 * option keeps. The other checks the fields written to a file, and that a language whose basic
 * documents are moved away adds no fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * EXPLORER on the scorings of the whole pipeline: football matches 1.0, then World Cup and great 0.0.
 */
public class ExplorerTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    static File dir;

    @BeforeClass
    public static void build() throws Exception {
	dir = tmp.getRoot();
	Pipeline.corrections(dir);
	Pipeline.compoundSplits(dir, "de");
	Pipeline.compoundSplits(dir, "fr");
	// SCORING reads basicDocumentsCS, the compound-split documents, while explore reads the plain
	// basicDocuments.
	Pipeline.ok("--SCORING", "--XACs", dir + "/crosslingualAlignmentCorrections", "--OUTPUT", dir.getPath(), "--TL", "en", "--BDs",
		dir + "/basicDocumentsCS");
    }

    static List<String> explore(String... options) throws Exception {
	List<String> args = new ArrayList<String>(Arrays.asList("--EXPLORER", "--TL", "en", "--SCOREs", dir + "/SCORINGs", "--XACs",
		dir + "/crosslingualAlignmentCorrections", "--BDs", dir + "/basicDocuments"));
	args.addAll(Arrays.asList(options));
	// Output is split on newlines, so a run that prints nothing but a line break gives a list
	// holding one empty string.
	return Arrays.asList(Pipeline.ok(args.toArray(new String[0])).out.split("\n"));
    }

    @Test
    public void criteriaSelectTheEntries() throws Exception {
	String footballMatches = "ep-1.en.BD.gz:9+10\tfootball matches\t1.0";
	// With 0.5 only football matches is kept, since the other two entries score 0.0.
	assertEquals(Arrays.asList(footballMatches), explore("--ST", "0.5"));
	assertEquals(Arrays.asList(footballMatches), explore("--RE", "f.*"));
	// World Cup is tagged NN NN; football matches is NN NNS and so does not match.
	assertEquals(Arrays.asList("ep-1.en.BD.gz:2+3\tWorld Cup\t0.0"), explore("--PP", "NN NN"));
	// World Cup's de equivalent is ruled out.
	assertEquals(Arrays.asList(footballMatches, "ep-1.en.BD.gz:5\tgreat\t0.0"), explore("--LE", "de"));
    }

    @Test
    public void fieldsShowAttributesAndWholeSentences() throws Exception {
	File output = new File(dir, "explored.tsv");
	// With --OUTPUT the entries go to the file, so standard output holds only one empty line.
	assertEquals(Arrays.asList(""), explore("--TA", "tree", "--TC", "--AL", "de fr", "--AA", "tree", "--AC", "--OUTPUT", output.getPath()));
	// Target words are starred and aligned words braced; World Cup has no aligned-language fields,
	// and great has none for fr, where it has no equivalent.
	assertEquals("ep-1.en.BD.gz:9+10\tfootball matches\t1.0\ten-tree=NN NNS\ten-sentence=We like **football** **matches** .\t"
		+ "de-ID=ep-1.de.BD.gz:8\tde-form=Fußballspiele\tde-tree=NN\tde-sentence=Wir mögen {Fußballspiele} .\t"
		+ "fr-ID=ep-1.fr.BD.gz:16+17+18\tfr-form=matchs de football\tfr-tree=NOM PRP NOM\tfr-sentence=Nous aimons les {matchs} {de} {football} .\n"
		+ "ep-1.en.BD.gz:2+3\tWorld Cup\t0.0\ten-tree=NN NN\ten-sentence=The **World** **Cup** is great .\n"
		+ "ep-1.en.BD.gz:5\tgreat\t0.0\ten-tree=JJ\ten-sentence=The World Cup is **great** .\t"
		+ "de-ID=ep-1.de.BD.gz:4\tde-form=toll\tde-tree=ADJD\tde-sentence=Die Fußballweltmeisterschaft ist {toll} .\n", Pipeline.read(output));

	// A language whose basic document is missing adds no fields.
	File fr = new File(dir, "basicDocuments/fr"), away = new File(dir, "fr");
	// The fr directory is moved out of basicDocuments; the finally block moves it back so any test
	// run after this one still finds it.
	assertTrue(fr.renameTo(away));
	try {
	    assertEquals("ep-1.en.BD.gz:9+10\tfootball matches\t1.0\tde-ID=ep-1.de.BD.gz:8\tde-form=Fußballspiele", explore("--AL", "de fr").get(0));
	} finally {
	    away.renameTo(fr);
	}
    }
}
