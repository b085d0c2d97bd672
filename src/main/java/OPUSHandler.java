/*
 * Builds a list of tokens from an OPUS XML document as a SAX parser reads it. Each w element
 * becomes a token numbered from 1 in document order. The token carries the w element's attributes,
 * the ID of the latest s element under the key s, and the attributes of an enclosing SPEAKER
 * element prefixed with "SPEAKER-". A caller reads the public tokens list after parsing.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import utilities.DocumentToken;

class OPUSHandler extends DefaultHandler {

    private final String wordTag = "w";
    private final String sentenceTag = "s";
    private final String speakerTag = "SPEAKER";
    private int tokenCounter = 0;
    /**
     * Non-null only between the start and end of a w element, so text outside words is ignored.
     */
    private StringBuffer currentContent = null;
    private String currentSentenceID = null;
    private Map<String, String> speakerATTS = null;
    public List<DocumentToken> tokens = new ArrayList<DocumentToken>();
    private DocumentToken currentToken = null;

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) {

        if (qName.equals(speakerTag)) {

            // SPEAKER is encountered, save attributes
            speakerATTS = attributesToMAP(atts);

        } else if (qName.equals(wordTag)) {

            // w is beginning a new token

            currentToken = new DocumentToken();

            currentToken.COUNTER = ++tokenCounter;

            currentContent = new StringBuffer();

            currentToken.attributes = attributesToMAP(atts);

            // The sentence ID is not cleared when a sentence ends, so it also overwrites any
            // attribute of the w element that is itself named s.
            currentToken.attributes.put(sentenceTag, currentSentenceID);

            if (speakerATTS != null) {

                for (String speakerAtt : speakerATTS.keySet()) {

                    currentToken.attributes.put("SPEAKER-" + speakerAtt, speakerATTS.get(speakerAtt));
                }
            }

        } else if (qName.equals(sentenceTag)) {

            // s is beginning

            currentSentenceID = atts.getValue("id");
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {

        if (currentContent != null) {
            currentContent.append(new String(ch, start, length));
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) {

        if (qName.equals(wordTag)) {

            currentToken.form = currentContent.toString().trim();

            tokens.add(currentToken);

            currentToken = null;

            currentContent = null;

        } else if (qName.equals(speakerTag)) {

            speakerATTS = null;
        }
    }

    public static Map<String, String> attributesToMAP(Attributes atts) {

        Map<String, String> map = new HashMap<String, String>();

        for (int i = 0; i < atts.getLength(); i++) {

            String attName = atts.getQName(i);

            String value = atts.getValue(i);

            map.put(attName, value);
        }

        return map;
    }
}
