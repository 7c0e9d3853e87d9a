package org.braretro.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class TextUtils {

    /**
     * Tokenize the given 'srcString' using the provided 'tokenizer'.
     *
     * @param srcString as the source String to tokenize.
     * @param tokenizer as the tokenizer to use.
     * @return the tokenized String as an array containing the different Strings obtained by splitting
     * the 'srcString'.
     */
    public String[] tokenizeText(String srcString, String tokenizer) {
        // The tokenizer is quoted so it is matched literally by the regex
        return srcString.split(Pattern.quote(tokenizer));
    }

    /**
     * @param inputStream as the inputStream to parse.
     * @param encoding as the encoding to use for parsing the inputStream; UTF-8 is used when it is null or blank.
     *
     * @return the String contained in the given 'inputStream'.
     *
     * @throws IOException if an I/O error occurs in converting the inputStream into a String.
     *
     * @see org.apache.commons.io.IOUtils#toString(java.io.InputStream, String)
     */
    public String inputStreamToString(final FileInputStream inputStream, final String encoding) throws IOException {
        // A blank encoding such as "  " falls back to UTF-8 just like null.
        if (encoding != null && !encoding.trim().isEmpty()) {
            return IOUtils.toString(inputStream, encoding);
        }
        else {
            return IOUtils.toString(inputStream, "UTF-8");
        }
    }

    /*
     * Maps the given type alias to its exchange type ("direct", "fanout" or "topic"), or null if unknown.
     */
    public String typesConversor(String type){

    	// A null type throws NullPointerException from the switch; matching is case-sensitive.
    	switch (type) {
		// Aliases: "routing" and "keys" map to "direct", "broadcast" to "fanout", "topics" and
		// "patterns" to "topic".
		case "direct":
		case "routing":
		case "keys":
			type = "direct";
			break;
		case "fanout":
		case "broadcast":
			type = "fanout";
			break;
		case "topics":
			type = "topic";
			break;
		case "topic":
		case "patterns":
			type = "topic";
			break;
		default:
			// Returns null rather than throwing, so callers must check the result.
			return null;
		}
    	return type;
    }
}
