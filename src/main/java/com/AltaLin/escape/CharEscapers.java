/*
 * Percent-encodes strings for a URI query: escapeUriQuery hands every call to one shared,
 * stateless anonymous Escaper, which walks the string's UTF-8 bytes and builds a new string.
 */
package com.AltaLin.escape;

import java.nio.charset.StandardCharsets;

/**
 * Escapers for the contexts that the app writes text into.
 */
public final class CharEscapers {
  /** Keeps ASCII letters, digits and -_.~; writes each other byte of the UTF-8 form as %XX. */
  private static final Escaper URI_QUERY_ESCAPER = new Escaper() {
    @Override
    public String escape(String s) {
      StringBuilder escaped = new StringBuilder();
      for (byte b : s.getBytes(StandardCharsets.UTF_8)) {
        // Masking turns the signed byte into 0 to 255, so é, whose bytes are C3 A9, gives %C3%A9
        // rather than a negative code.
        char c = (char) (b & 0xFF);
        if (c < 128 && Character.isLetterOrDigit(c) || "-_.~".indexOf(c) >= 0) {
          escaped.append(c);
        } else {
          escaped.append(String.format("%%%02X", (int) c));
        }
      }
      return escaped.toString();
    }
  };

  private CharEscapers() {}

  /** @param s A value to be written into a URI's query
   * @return s escaped for that context */
  public static String escapeUriQuery(String s) {
    return URI_QUERY_ESCAPER.escape(s);
  }
}
