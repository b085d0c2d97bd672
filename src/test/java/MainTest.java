/*
 * Starts MAIN in a JVM of its own through Pipeline.run and checks the exit status and console text
 * for HELP and for starts that lack a mode or a needed option.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * HELP and the start without a mode.
 */
public class MainTest {

    @Test
    public void helpShowsItsScreens() throws Exception {
	Pipeline scoring = Pipeline.run("", "--HELP", "scor");
	assertEquals(0, scoring.status);
	assertTrue(scoring.out.startsWith("***** SCORING *****"));

	Pipeline unknown = Pipeline.run("", "--HELP", "nothing");
	assertEquals(1, unknown.status);
	assertTrue(unknown.err.contains("Unknown help argument: nothing"));

	// The menu gets r, x and q as input; the index checks require the menu text first, then the
	// resource compilation screen, then the cross-lingual completion screen.
	Pipeline menu = Pipeline.run("r\nx\nq\n", "--HELP");
	assertEquals(0, menu.status);
	int main = menu.out.indexOf("HELP FOR RESOURCE COMPILATION <R>");
	int resource = menu.out.indexOf("***** RESOURCE COMPILATION *****");
	int crosslingual = menu.out.indexOf("***** CROSS-LINGUAL COMPLETION *****");
	assertTrue(menu.out, 0 <= main && main < resource && resource < crosslingual);
    }

    @Test
    public void withoutAModeOrItsOptionsNothingRuns() throws Exception {
	Pipeline none = Pipeline.run("");
	assertEquals(1, none.status);
	assertTrue(none.err.contains("What to do?"));

	// --CANDIDATES is given without --LANGUAGE, so the run must end with status 1 and this message
	// alone on standard error.
	Pipeline missing = Pipeline.run("", "--CANDIDATES", "--BDs", "BDs");
	assertEquals(1, missing.status);
	assertEquals("No LANGUAGE provided.", missing.err.trim());
    }
}
