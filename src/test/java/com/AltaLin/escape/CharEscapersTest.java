/*
 * Checks that unreserved ASCII passes through unchanged while space, reserved signs and both UTF-8
 * bytes of é become uppercase %XX.
 */
package com.AltaLin.escape;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CharEscapersTest {
  @Test
  public void escapeUriQueryKeepsUnreservedAndEncodesTheRest() {
    assertEquals("aZ09-_.~", CharEscapers.escapeUriQuery("aZ09-_.~"));
    assertEquals("%20%26%3D%2B%2F%C3%A9", CharEscapers.escapeUriQuery(" &=+/é"));
  }
}
