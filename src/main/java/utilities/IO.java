package utilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Console messages and the reading and writing of the (gzipped, UTF-8) files of all modes.
 */
public class IO {

    private static BufferedReader input = null;

    public static void print(String text) {
	System.out.println(text);
    }

    /**
     * With exit true the program ends with status 1 after the message.
     */
    public static void printErr(String message, boolean exit) {
	System.err.println(message);
	if (exit) {
	    System.exit(1);
	}
    }

    /**
     * Printed only when verbose is true; with time true the line starts with the current date and
     * time.
     */
    public static void printInfo(String info, boolean time, boolean verbose) {
	if (verbose) {
	    print(time ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\t" + info : info);
	}
    }

    public static void printException(Exception e, String message, boolean exit) {
	System.err.println(message);
	e.printStackTrace();
	if (exit) {
	    System.exit(1);
	}
    }

    public static BufferedReader loadGZBufferedReader(File file) throws Exception {
	return new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(file)), StandardCharsets.UTF_8));
    }

    public static BufferedWriter loadGZBufferedWriter(File file) throws Exception {
	return new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(file)), StandardCharsets.UTF_8));
    }

    public static List<String> readGZFileLinewise(File file) throws Exception {
	return readLines(loadGZBufferedReader(file));
    }

    public static List<String> readFileLinewise(File file) throws Exception {
	return readLines(Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8));
    }

    private static List<String> readLines(BufferedReader br) throws Exception {
	List<String> lines = new ArrayList<String>();
	String s;
	while ((s = br.readLine()) != null) {
	    lines.add(s);
	}
	br.close();
	return lines;
    }

    /**
     * The first line of the first gzipped file that has one, or "" when none has.
     */
    public static String readFirstLine(List<File> files) throws Exception {
	for (File file : files) {
	    BufferedReader br = loadGZBufferedReader(file);
	    String line = br.readLine();
	    br.close();
	    if (line != null) {
		return line;
	    }
	}
	return "";
    }

    public static void writeGZFileLinewise(List<String> lines, File file) throws Exception {
	BufferedWriter bw = loadGZBufferedWriter(file);
	for (String line : lines) {
	    bw.write(line + "\n");
	}
	bw.close();
    }

    public static void decompressGzipFile(String gzFile, String outFile) throws Exception {
	try (InputStream in = new GZIPInputStream(new FileInputStream(gzFile))) {
	    Files.copy(in, Paths.get(outFile), StandardCopyOption.REPLACE_EXISTING);
	}
    }

    /**
     * The ID that the later modes read back, e.g. "ep-1.en.BD.gz:9+10": the BD file's name and the
     * tokens' counters joined by "+".
     */
    public static String getID(File BD, List<DocumentToken> tokens) {
	List<String> counters = new ArrayList<String>();
	for (DocumentToken token : tokens) {
	    counters.add(token.COUNTER + "");
	}
	return BD.getName() + ":" + String.join("+", counters);
    }

    public static List<String> getForms(List<DocumentToken> tokens) {
	List<String> forms = new ArrayList<String>();
	for (DocumentToken token : tokens) {
	    forms.add(token.form);
	}
	return forms;
    }

    public static void clearScreen() {
	System.out.print("\033[H\033[2J");
	System.out.flush();
    }

    /**
     * The next line typed on standard input. At its end there is no next key, and "Q" (the menu's
     * exit) is given.
     */
    public static String readInput() throws Exception {
	if (input == null) {
	    input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
	}
	String line = input.readLine();
	return line == null ? "Q" : line;
    }
}
