import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import joptsimple.OptionSet;

import utilities.DocumentToken;
import utilities.IO;
import utilities.OptionsReader;

public class CANDIDATES {
	public static  boolean VERBOSE = false;
	public static  String OUTPUT = null;
	public static  String BDsFolder = null;
	public static  String LANGUAGE = null;
	public static final String sentenceAttribute = "s";
	public static  List<CandidateDescription> CDs = new ArrayList<CandidateDescription>();
	
	
	/**
	 * 1. Step: Reading all candidate descriptions
	 * 2. Step: Reading of all basic documents (BDs)
	 */
	public static void RUN(OptionSet options) throws Exception{
		VERBOSE = options.has("VERBOSE");
		BDsFolder = OptionsReader.getOptionArgument("BDs", options, null);
		LANGUAGE = OptionsReader.getOptionArgument("LANGUAGE", options, null);
		File[] BDs = new File(BDsFolder+"/"+LANGUAGE).listFiles();
		OUTPUT = OptionsReader.getOptionArgument("OUTPUT", options, null);		
		File outputCandidateFolder = new File(OUTPUT+"/candidates");
		if (outputCandidateFolder.exists() == false){
			// mkdir creates one level only, so the candidates folder must exist before its
			// language subfolder is made.
			outputCandidateFolder.mkdir();
		}
		File outputCandidateLanguageFolder = new File(OUTPUT+"/candidates/"+LANGUAGE);
		if (outputCandidateLanguageFolder.exists() == false){
			outputCandidateLanguageFolder.mkdir();
		}
		IO.printInfo("Reading and parsing all Candidate Descriptions (CDs)", true, VERBOSE);
		String CDsFN = OptionsReader.getOptionArgument("CDs", options, null);
		// CDs is static and only appended to, so descriptions are parsed before the document loop,
		// and repeated calls keep earlier ones.
		CandidateDescriptionReader(CDsFN);		
		IO.printInfo("Processing all basic documents (BDs)", true, VERBOSE);
		for (File BD:BDs){
			List<DocumentToken> documentTokens = BasicDocumentReader(BD);
			String outputFN = outputCandidateLanguageFolder.getAbsolutePath()+"/"+BD.getName()+".candidates.gz";
			BufferedWriter BW = IO.loadGZBufferedWriter(new File(outputFN));
			// The list loses its head each round, so index 0 is the current start and DTsPointer
			// the tokens left. With 5 tokens a 3-token description is tried at starts 0, 1 and 2,
			// then skipped.
			int DTsPointer = documentTokens.size();
			while(DTsPointer > 0){
				for (CandidateDescription CD:CDs){
					if (CD.CDL > DTsPointer){
						continue;
					}
					// subList is a view; it is fully used before remove(0) changes the list
					// underneath it.
					List<DocumentToken> sublist = documentTokens.subList(0, CD.CDL);
					if (matches(sublist, CD)){
						BW.write(candidateOutput(BD, sublist, CD)+"\n");
					}
				}
				documentTokens.remove(0);				
				DTsPointer--;
			}
			BW.close();
			IO.printInfo("File "+BD.getName()+" is processed", true, VERBOSE);
		}
	}
	
	
	/**
	 * First Step: We read and parse candidate descriptions from a file.
	 * 
	 * @param CDsFN Path to the candidate descriptions file.
	 * @throws Exception
	 */
	private static void CandidateDescriptionReader(String CDsFN) throws Exception{
		List<String> LINES = IO.readFileLinewise(new File(CDsFN));	
		for (String LINE:LINES){
			CandidateDescription CD = new CandidateDescription(LINE);					
			try{
				// "[pos=NN|NE] & [case=nom] [pos=VV]" gives two tokens; the first allows pos NN or
				// NE and case nom.
				List<String> tokens = Arrays.asList(LINE.split("\\]\\s+\\["));			
				for (String token:tokens){
					DescriptionToken DT = new DescriptionToken();
					List<String> AVPairs = Arrays.asList(token.split("\\]\\s*&\\s*\\["));	
					for (String AVPair:AVPairs){
						// A pair without "=", an empty line included, throws here, so the whole
						// line is reported and not added.
						String[] comps = AVPair.replace("]", "").replace("[", "").split("=");
						String attribute = comps[0];
						Set<String> values = new HashSet<String>(Arrays.asList(comps[1].split("\\|")));
						DT.attributes.put(attribute, values);
					}
					CD.tokens.add(DT);
				}
				CD.CDL = tokens.size();
				CDs.add(CD);
			} catch (Exception e){
				IO.printErr("Syntax error for the candidate description:\n'"+LINE+"'", false);
			}
		}
		IO.printInfo(CDs.size()+" candidate descriptions successfully parsed", true, VERBOSE);
	}
	
	
	/** 
	 * Second step: We analyse the basics documents (BDs) to obtain candidates.
	 *  
	 * @param BD Basic document.
	 * @return Complete documents in loaded as List of tokens.
	 * @throws Exception
	 */
	public static List<DocumentToken> BasicDocumentReader(File BD) throws Exception{
		List<DocumentToken> tokens = new ArrayList<DocumentToken>();
		BufferedReader br = IO.loadGZBufferedReader(BD);
		String s;
		while ((s=br.readLine())!=null){
			// Each line holds counter, form and space-separated attr="value" pairs, tab-separated;
			// quotes are removed from values.
			String[] comps = s.split("\t");
			int counter = Integer.parseInt(comps[0]);			
			String form = comps[1];
			String[] avPairs = comps[2].split(" ");
			Map<String,String> attributes = new HashMap<String,String>();
			for(String avp:avPairs){
				String[] comps2 = avp.split("=");
				String attribute = comps2[0];
				try{
					String value = comps2[1].replace("\"", "");
					attributes.put(attribute, value);
				}catch(Exception e){
					// A pair without "=" ends the whole program with exit status 1.
					IO.print("ERROR with line: "+s);
					System.exit(1);
				}
				
			}
			DocumentToken dt = new DocumentToken();
			dt.COUNTER = counter;
			dt.form = form;
			dt.attributes = attributes;			
			tokens.add(dt);						
		}
		br.close();
		return tokens;
	}


	
	
	/** 
	 * We return whether in a (list of) token(s) the previously parsed description CD can be found
	 *  
	 * @param dts List of documents tokens.
	 * @param CD Candidate description to be matched to dts.
	 * @return Whether the candidate can be found in the tokens.
	 */
	private static boolean matches(List<DocumentToken> dts, CandidateDescription CD){
		// Every description attribute must exist on the document token with a value from its
		// allowed set; extra document attributes are ignored, and an attribute-free description
		// token matches anything. The caller ensures dts holds at least CDL tokens.
		int pointer = 0;
		while (pointer<CD.CDL){			
			DocumentToken dt = dts.get(pointer);
			DescriptionToken DescrToken = CD.tokens.get(pointer);
			for (String descrAttribute:DescrToken.attributes.keySet()){
				if (dt.attributes.containsKey(descrAttribute) == false){
					return false;
				}
				Set<String> descrValues = DescrToken.attributes.get(descrAttribute);
				String dtValue = dt.attributes.get(descrAttribute);
				if (descrValues.contains(dtValue) == false){
					return false;
				}
			}
			pointer++;
		}
		return true;
	}
	
	
	
	/** 
	 * We return the textual representation of the formerly found candidate.
	 */
	private static String candidateOutput(File BD, List<DocumentToken> dts, CandidateDescription CD){
		String ID = IO.getID(BD, dts);
		String form = String.join(" ", IO.getForms(dts));		
		String originalCDLine = CD.original;
		return ID+"\t"+form+"\t"+originalCDLine;
		
	}
	
	
	
	
	
	
}
