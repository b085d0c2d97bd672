/*
 * Holds one description line's original text, its per-position token constraints and their count.
 */
import java.util.ArrayList;
import java.util.List;

class CandidateDescription{
	public final String original;
	public List<DescriptionToken> tokens = new ArrayList<DescriptionToken>();
	public int CDL = 0;
	
	public CandidateDescription(String original){
		this.original = original;
	}
}
