/*
 * Holds one parsed document token (form, COUNTER position, attribute map); output() renders it as
 * a tab-separated line and compareTo orders tokens by COUNTER ascending.
 */
package utilities;

import java.util.Map;

@SuppressWarnings("rawtypes")
public class DocumentToken implements Comparable {

    public String form; 
    public String BD;

    public int COUNTER = -1;

    public Map<String,String> attributes; 

    public String toString() {
	return "DocumentToken [form=" + this.form + ", COUNTER=" + this.COUNTER + ", attributes=" + this.attributes + "]";
    }

    public String output() {
	StringBuffer sb = new StringBuffer(this.COUNTER + "\t" + this.form + "\t");
	if (this.attributes != null) {
	    for (String att : this.attributes.keySet()) {
		// Whitespace runs in a value become ~ and double quotes are dropped, so each value stays
		// one quoted field.
		sb.append(att + "=\"" + this.attributes.get(att).replaceAll("\\s+", "~").replace("\"", "") + "\" ");
	    }
	}
	return sb.toString().trim();
    }

    @Override
    public int compareTo(Object o) {
	DocumentToken other = ((DocumentToken)o);
	if (this.COUNTER > other.COUNTER) return 1;
	else if (this.COUNTER < other.COUNTER) return -1;
	return 0;
    }
}
