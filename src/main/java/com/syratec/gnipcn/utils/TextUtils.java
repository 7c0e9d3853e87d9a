package com.syratec.gnipcn.utils;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class TextUtils {
  
  /**
   * Splits a string into its different tokens
   * 
   * @param srcString
   * @param tokenizer
   * @return
   */
  public String[] tokenizeText (String srcString, String tokenizer) {
    // The backslash makes a single punctuation character literal: "|" splits "a|b" into "a" and
    // "b". A letter would turn into a regex class instead. Trailing empty tokens are dropped.
    return srcString.split("\\" + tokenizer);
  }
  
  /**
   * Obtain a String out of a FileInputStream you pass to the method
   * 
   * @param inputStream
   * @param encoding
   * @return
   * @throws IOException
   */
  public String inputStreamToString(FileInputStream inputStream, String encoding) throws IOException {
    if (encoding == null || encoding.trim().isEmpty()) {
      // A null or blank encoding falls back to UTF-8. The stream is not closed here.
      return IOUtils.toString(inputStream, "UTF-8");
    } else {
      return IOUtils.toString(inputStream, encoding);
    }
  }
}
