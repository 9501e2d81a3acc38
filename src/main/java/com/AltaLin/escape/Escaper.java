package com.AltaLin.escape;

/**
 * Each subclass decides which characters need escaping for its own context.
 */
public abstract class Escaper {
  /** @param s The String to be escaped
   * @return A String that has had all necessary characters escaped for the
   * current context */
  public abstract String escape(String s);
}
