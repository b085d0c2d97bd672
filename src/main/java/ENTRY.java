/*
 * Holds one scored candidate read from split fields, and AUSGABE renders it as one tab-separated
 * line with optional attribute, sentence-context and cross-language fields. DTs and sentenceDTs
 * start null and the language maps start empty, and AUSGABE reads them, so callers fill them
 * first.
 */
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utilities.DocumentToken;

class ENTRY{
	public final String ID;
	public final String BDName;
	public final String form;
	public final String TL;
	public final double SCORE;	
	public List<DocumentToken> DTs = null;
	public List<DocumentToken> sentenceDTs = null;
	public Map<String,List<DocumentToken>> lang2DTs = new HashMap<String,List<DocumentToken>>();
	public Map<String,List<DocumentToken>> lang2sentenceDTs = new HashMap<String,List<DocumentToken>>();
	public Map<String, String> Lang2ID = null;
	
	/**
	 * comps[0] is the ID, and its text before the first colon is the basic document name; comps[1]
	 * is the form and comps[10] the score, so fewer than eleven fields throws.
	 */
	public ENTRY(String[] comps, String TL){
		this.ID = comps[0];
		this.BDName = comps[0].split(":")[0]; 
		this.form = comps[1];
		this.SCORE = Double.parseDouble(comps[10]);
		this.TL = TL;
	}
	
	
	/**
	 * The output starts with ID, form and score; TA and AA name attributes, TC and AC switch on
	 * sentence context, and AL lists further languages.
	 */
	public String AUSGABE(List<String> TA, String TL, boolean TC, List<String> AA, List<String> AL, boolean AC){ 
		StringBuffer SB = new StringBuffer();
		SB.append(ID+"\t");
		SB.append(form+"\t");
		SB.append(SCORE+"\t");
		
		/**** TARGET LANGUAGE (TL) ATTRIBUTES ****/
		
		if (TA != null){
			for (String att : TA){
				SB.append(TL+"-"+att+"=");
				// Each attribute gives one field such as TL-att=v1 _ v3, with one value per
				// candidate token and _ where the token lacks it.
				for (DocumentToken dt:DTs){
					if (DTs.indexOf(dt)!=0){
						SB.append(" ");
					}
					if (dt.attributes.containsKey(att)){
						SB.append(dt.attributes.get(att));
					} else {
						SB.append("_");
					}
				}
				SB.append("\t");
			}			
		}
		
		/**** TARGET LANGUAGE (TL) CONTEXT ****/
		
		if (TC){
			StringBuffer targetContextSB = new StringBuffer();
			targetContextSB.append(TL+"-sentence=");		
			for (DocumentToken sdt:sentenceDTs){
				if (sentenceDTs.indexOf(sdt)!=0){
					targetContextSB.append(" ");
				}	
				// Candidate tokens inside the sentence are wrapped in double asterisks.
				if (DTs.contains(sdt)){					
					targetContextSB.append("**");
					targetContextSB.append(sdt.form);
					targetContextSB.append("**");
				} else {
					targetContextSB.append(sdt.form);
				}
			}
			SB.append(targetContextSB.toString()+"\t");
		}
		
		/**** ADDITIONAL LANGUAGEs (AL) ATTRIBUTES, CONTEXT and inter-language relations (IDs) ****/
		
		if (AL!=null){
			for (String l:AL){
				// Languages without aligned tokens add no fields.
				if (lang2DTs.containsKey(l)){
					List<DocumentToken> l_dts = lang2DTs.get(l);
					// TL in the name's language slot is replaced, e.g. "x.de.BD.gz" with TL "de" and
					// l "en" gives "x.en.BD.gz".
					String XArepresentation = CROSSLINGUAL.createXARepresentation(l_dts,l,this.BDName.replace("."+TL+".BD.gz","."+l+".BD.gz"));
					// The result is split on #: element 1 is the ID, and element 2 is the form
					// with ~ standing for spaces.
					String[] triple = XArepresentation.split("#");
					String ID = triple[1];
					String form = triple[2].replaceAll("~", " ");
					SB.append(l+"-ID="+ID+"\t");
					SB.append(l+"-form="+form+"\t");													
					/* attributes: */					
					if (AA != null){	
						for (String a : AA){
							SB.append(l+"-"+a+"=");
							for (DocumentToken dt:l_dts){
								if (l_dts.indexOf(dt)!=0){
									SB.append(" ");
								}
								if (dt.attributes.containsKey(a)){
									SB.append(dt.attributes.get(a));
								} else {
									SB.append("_");
								}
							}
							SB.append("\t");
						}
					}
					/* context: */
					if (AC){
						// Assumes a sentence list exists for every language present in lang2DTs.
						List<DocumentToken> sentenceDTs = lang2sentenceDTs.get(l);
						StringBuffer ALContextSB = new StringBuffer();
						ALContextSB.append(l+"-sentence=");
						for (DocumentToken sdt:sentenceDTs){
							if (sentenceDTs.indexOf(sdt)!=0){
								ALContextSB.append(" ");
							}
							if (l_dts.contains(sdt)){
								ALContextSB.append("{");
								ALContextSB.append(sdt.form);
								ALContextSB.append("}");
							} else {
								ALContextSB.append(sdt.form);
							}
						}
						SB.append(ALContextSB.toString()+"\t");
					}
				}
			}
		}	
		// Trimming removes the trailing tab left by the last field.
		return SB.toString().trim();
	}
}
