/*
 * Maps each attribute name to the values one token position accepts.
 */
import java.util.HashMap;
import java.util.Set;

class DescriptionToken{
	public HashMap<String,Set<String>> attributes = new HashMap<String,Set<String>>();
	
	public DescriptionToken(){
		
	}
	
}
