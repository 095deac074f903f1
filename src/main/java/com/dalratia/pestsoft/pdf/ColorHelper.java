/*
 * Decodes hex colour strings into AWTColor values once, at class load, for a fixed set of shared
 * constants. The PDF code reads them through toColor and can compare them by reference, since each
 * constant is a single instance.
 */
package com.dalratia.pestsoft.pdf;

import com.tom_roush.harmony.awt.AWTColor;

class ColorHelper {
  static ColorHelper BLACK = new ColorHelper("000000");
  static ColorHelper WHITE = new ColorHelper("ffffff");
  static ColorHelper GREEN = new ColorHelper("339900");
  static ColorHelper ORANGE = new ColorHelper("ff9900");
  static ColorHelper RED = new ColorHelper("ff0000");
  static ColorHelper PINK = new ColorHelper("cc33ff");

  private final AWTColor color;
  private ColorHelper(final String colorString) {
    this.color = decodeHtmlColorString(colorString);
  }

  /**
   * Strips one leading '#' and one trailing ';', then chooses by length: 1 digit for a grey, 3
   * digits for one digit per channel, 6 digits for two; "339900" gives 51, 153, 0. Other lengths
   * throw IllegalArgumentException, and non-hex characters make parseInt throw
   * NumberFormatException.
   */
  private static AWTColor decodeHtmlColorString(String htmlColorString) {
    if (htmlColorString.startsWith("#")) {
      htmlColorString = htmlColorString.substring(1);
    }

    if (htmlColorString.endsWith(";")) {
      htmlColorString = htmlColorString.substring(0, htmlColorString.length() - 1);
    }

    switch (htmlColorString.length()) {
      case 1:
        // Short forms are used unscaled, so "f" gives 15 on each channel.
        int singleValue = Integer.parseInt(htmlColorString.substring(0, 1), 16);
        return new AWTColor(singleValue, singleValue, singleValue);
      case 3:
        int rshort = Integer.parseInt(htmlColorString.substring(0, 1), 16);
        int gshort = Integer.parseInt(htmlColorString.substring(1, 2), 16);
        int bshort = Integer.parseInt(htmlColorString.substring(2, 3), 16);
        return new AWTColor(rshort, gshort, bshort);
      case 6:
        int r = Integer.parseInt(htmlColorString.substring(0, 2), 16);
        int g = Integer.parseInt(htmlColorString.substring(2, 4), 16);
        int b = Integer.parseInt(htmlColorString.substring(4, 6), 16);
        return new AWTColor(r, g, b);
    }

    throw new IllegalArgumentException("Invalid color: " + htmlColorString);
  }

  AWTColor toColor() {
    return color;
  }
}
