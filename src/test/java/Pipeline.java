import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import utilities.IO;

/**
 * Runs MAIN in a JVM of its own (modes keep static state and call System.exit), and writes the
 * tests' small OPUS-style corpus: one document ep-1 in en, de and fr, with its word alignments.
 */
class Pipeline {

    final int status;
    final String out;
    final String err;

    private Pipeline(int status, String out, String err) {
	this.status = status;
	this.out = out;
	this.err = err;
    }

    static Pipeline run(String input, String... args) throws Exception {
	List<String> command = new ArrayList<String>(Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
		"-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"), "MAIN"));
	command.addAll(Arrays.asList(args));
	File out = File.createTempFile("xcid", ".out");
	File err = File.createTempFile("xcid", ".err");
	Process p = new ProcessBuilder(command).redirectOutput(out).redirectError(err).start();
	try (OutputStream in = p.getOutputStream()) {
	    in.write(input.getBytes(StandardCharsets.UTF_8));
	}
	// A run that never ends (the menu reading no Q, say) fails instead of hanging the build.
	boolean ended = p.waitFor(20, TimeUnit.SECONDS);
	p.destroyForcibly().waitFor();
	Pipeline result = ended ? new Pipeline(p.exitValue(), read(out), read(err)) : new Pipeline(-1, "", "did not end");
	out.delete();
	err.delete();
	return result;
    }

    /** Runs MAIN and expects status 0. */
    static Pipeline ok(String... args) throws Exception {
	Pipeline result = run("", args);
	assertEquals(result.err, 0, result.status);
	return result;
    }

    static String read(File f) throws Exception {
	return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    static void write(File f, String text) throws Exception {
	f.getParentFile().mkdirs();
	if (f.getName().endsWith(".gz")) {
	    // An empty text gives an empty file, as a document without candidates leaves it.
	    IO.writeGZFileLinewise(text.isEmpty() ? new ArrayList<String>() : Arrays.asList(text.split("\n")), f);
	} else {
	    Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
    }

    // ----------------------------------------------------------------------------------------
    // THE CORPUS: form/tag tokens, a sentence a string. fr starts with a sentence that the others
    // lack, so its sentence ids 2 and 3 match the others' 1 and 2.
    static final String[][] SENTENCES = {
	    { "en", "The/DT World/NN Cup/NN is/VBZ great/JJ ./SENT", "We/PP like/VVP football/NN matches/NNS ./SENT" },
	    { "de", "Die/ART Fußballweltmeisterschaft/NN ist/VAFIN toll/ADJD ./$.", "Wir/PPER mögen/VVFIN Fußballspiele/NN ./$." },
	    { "fr", "Merci/ADV de/PRP les/PRO aider/VER ./SENT", "La/DET coupe/NOM du/PRP monde/NOM est/VER super/ADJ ./SENT",
		    "Nous/PRO aimons/VER les/DET matchs/NOM de/PRP football/NOM ./SENT" } };

    /** Per pair: the sentence ids of both languages, then OPUS's 0-based word links per sentence pair. */
    static final String[][] ALIGNMENTS = {
	    { "de-en", "1\t1", "0-0 1-1 1-2 1-3 2-3 3-4 4-5", "2\t2", "0-0 1-1 2-2 2-3 3-4" },
	    // "great" (en 4) stays unaligned; "coupe" is aligned to "Cup" and "is".
	    { "en-fr", "1\t2", "0-0 1-3 2-1 3-4 3-1 5-6", "2\t3", "0-0 1-1 2-5 3-2 3-3 4-6" },
	    // The second sentence pair links a word that its fr sentence lacks.
	    { "de-fr", "1\t2", "0-0 1-1 1-3 2-4 3-5 4-6", "2\t3", "0-0 1-1 2-3 2-5 3-9" } };

    /** xml/<lang>/ep-1.xml.gz and al/<pair>/ids.gz and aligned.grow-diag-final-and.gz under dir. */
    static void corpus(File dir) throws Exception {
	for (String[] language : SENTENCES) {
	    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<text>\n<SPEAKER ID=\"1\" NAME=\"Mr President\">\n<P>\n");
	    for (int s = 1; s < language.length; s++) {
		xml.append("<s id=\"" + s + "\">\n");
		String[] tokens = language[s].split(" ");
		for (int w = 0; w < tokens.length; w++) {
		    int slash = tokens[w].lastIndexOf('/');
		    xml.append("<w id=\"w" + s + "." + (w + 1) + "\" tree=\"" + tokens[w].substring(slash + 1) + "\">"
			    + tokens[w].substring(0, slash) + "</w>\n");
		}
		xml.append("</s>\n");
	    }
	    write(new File(dir, "xml/" + language[0] + "/ep-1.xml.gz"), xml + "</P>\n</SPEAKER>\n</text>");
	}
	for (String[] pair : ALIGNMENTS) {
	    String[] l = pair[0].split("-");
	    StringBuilder ids = new StringBuilder();
	    StringBuilder links = new StringBuilder();
	    for (int i = 1; i < pair.length; i += 2) {
		ids.append(l[0] + "/ep-1.xml.gz\t" + l[1] + "/ep-1.xml.gz\t" + pair[i] + "\n");
		links.append(pair[i + 1] + "\n");
	    }
	    write(new File(dir, "al/" + pair[0] + "/ids.gz"), ids.toString());
	    write(new File(dir, "al/" + pair[0] + "/aligned.grow-diag-final-and.gz"), links.toString());
	}
    }

    // ----------------------------------------------------------------------------------------
    // THE MODES, as a user runs them one after the other on the corpus in dir:
    static void basicDocuments(File dir) throws Exception {
	corpus(dir);
	ok("--RESOURCE", "BD", "--XMLs", dir + "/xml", "--OUTPUT", dir.getPath(), "--LANGUAGES", "en de fr");
    }

    static void wordAlignments(File dir) throws Exception {
	ok("--RESOURCE", "BWA", "--BDs", dir + "/basicDocuments", "--ALIGNMENTS", dir + "/al", "--OUTPUT", dir.getPath(), "--LANGUAGES", "en de fr");
    }

    static final String CANDIDATE_DESCRIPTIONS = "[tree=NN|NNS] [tree=NN|NNS]\n[tree=JJ]&[s=1]\nno description\n";

    static Pipeline candidates(File dir) throws Exception {
	write(new File(dir, "CDs.txt"), CANDIDATE_DESCRIPTIONS);
	return ok("--CANDIDATES", "--CDs", dir + "/CDs.txt", "--BDs", dir + "/basicDocuments", "--OUTPUT", dir.getPath(), "--LANGUAGE", "en");
    }

    static void crosslingualAlignments(File dir) throws Exception {
	ok("--CROSSLINGUAL", "ALIGNMENTS", "--OUTPUT", dir.getPath(), "--CANDIDATEs", dir + "/candidates", "--BDs", dir + "/basicDocuments",
		"--BWAs", dir + "/basicWordAlignments", "--TL", "en", "--ALs", "de fr");
    }

    /** Up to the corrections; fr words seen twice or more count as function words. */
    static void corrections(File dir) throws Exception {
	basicDocuments(dir);
	wordAlignments(dir);
	candidates(dir);
	crosslingualAlignments(dir);
	ok("--RESOURCE", "TERMS", "--BDs", dir + "/basicDocuments", "--OUTPUT", dir + "/terms", "--LANGUAGES", "de fr");
	ok("--CROSSLINGUAL", "CORRECTIONS", "--OUTPUT", dir.getPath(), "--XAs", dir + "/crosslingualAlignments", "--BDs", dir + "/basicDocuments",
		"--BWAs", dir + "/basicWordAlignments", "--TL", "en", "--TERMs", dir + "/terms", "--threshold", "0.08");
    }

    /** The trees file for de: two split terms, and a line of one part that is left out. */
    static void compoundSplits(File dir, String language) throws Exception {
	write(new File(dir, language + ".trees"), !language.equals("de") ? "" : "1\t_\t_\t2\tFußballspiele\t_\t[ Fußball ] [ Spiele ]\tFußball Spiel\n"
		+ "2\t_\t_\t3\tFußballweltmeisterschaft\t_\t[ Fußball ] [ Welt ] [ Meisterschaft ]\tFußball Welt Meisterschaft\n"
		+ "3\t_\t_\t1\tWir\t_\t[ Wir ]\tWir\n");
	ok("--RESOURCE", "MCS", "--BDs", dir + "/basicDocuments", "--OUTPUT", dir.getPath(), "--LANGUAGE", language, "--TREES", dir + "/" + language + ".trees");
    }

    static List<String> gz(File f) throws Exception {
	return IO.readGZFileLinewise(f);
    }
}
