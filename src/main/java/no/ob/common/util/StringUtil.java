package no.ob.common.util;

public class StringUtil {


  /**
   * Convert a string containing 2 hex chars per byte to bytes and 
   * again to a string. Thus reducing the string length by half.  
   * @param hs Hex string.
   * @return Converted string.
   */
  public static String asciCnv(final String hs) {
    int val;
    // Two hex characters give one byte; an odd trailing character is ignored.
    byte vals[] = new byte[hs.length()/2];
    for (int i=0, j=0; i< vals.length; i++) {
      val = (getHexChar(hs.charAt(j++)) & 0x0F) << 4;
      val |= (getHexChar(hs.charAt(j++)) & 0x0F);
      vals[i] = (byte) val;
    }
    return new String(vals);
  }

  /**
   * Return a number in the range 0-15 representing a  single hex character.
   * @param b Char 0-9, A-F
   * @return A number in the range 0-15.
   */
  public static int getHexChar(char b) {
    // Only digits and upper-case A-F map into 0-15; lower-case letters give values above 15, which
    // asciCnv masks to four bits.
    return b > '@' ? (b-'A')+10 : b-'0';
  }

}
