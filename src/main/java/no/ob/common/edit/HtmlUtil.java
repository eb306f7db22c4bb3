package no.ob.common.edit;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to convert HTML code.
 * 
 */
public final class HtmlUtil {
  public static final String EMPTY_STRING = "";

  private static final String HTML_PATTERN = "(<[^>]+>)";

  /**
   * The shortest legal entity, for example {@code &gt;}.
   */
  private static final int SHORTEST_ENTITY = 4;

  /**
   * The longest legal entity, for example {@code &thetasym;}.
   */
  private static final int LONGEST_ENTITY = 10;

  private static Map<String, Character> ENTITY_MAPPING = new HashMap<String, Character>();

  static {
    // The HTML 4 entities: the names of the characters 160 to 255 in order, then the others as
    // name and code pairs.
    String[] latin = (
        "nbsp iexcl cent pound curren yen brvbar sect uml copy ordf laquo not shy reg macr deg plusmn " +
        "sup2 sup3 acute micro para middot cedil sup1 ordm raquo frac14 frac12 frac34 iquest Agrave " +
        "Aacute Acirc Atilde Auml Aring AElig Ccedil Egrave Eacute Ecirc Euml Igrave Iacute Icirc " +
        "Iuml ETH Ntilde Ograve Oacute Ocirc Otilde Ouml times Oslash Ugrave Uacute Ucirc Uuml Yacute " +
        "THORN szlig agrave aacute acirc atilde auml aring aelig ccedil egrave eacute ecirc euml " +
        "igrave iacute icirc iuml eth ntilde ograve oacute ocirc otilde ouml divide oslash ugrave " +
        "uacute ucirc uuml yacute thorn yuml").split(" ");
    for (int i = 0; i < latin.length; i++) {
      ENTITY_MAPPING.put(latin[i], (char) (160 + i));
    }
    String[] others = (
        "quot 34 amp 38 lt 60 gt 62 OElig 338 oelig 339 Scaron 352 scaron 353 Yuml 376 fnof 402 circ " +
        "710 tilde 732 Alpha 913 Beta 914 Gamma 915 Delta 916 Epsilon 917 Zeta 918 Eta 919 Theta 920 " +
        "Iota 921 Kappa 922 Lambda 923 Mu 924 Nu 925 Xi 926 Omicron 927 Pi 928 Rho 929 Sigma 931 Tau " +
        "932 Upsilon 933 Phi 934 Chi 935 Psi 936 Omega 937 alpha 945 beta 946 gamma 947 delta 948 " +
        "epsilon 949 zeta 950 eta 951 theta 952 iota 953 kappa 954 lambda 955 mu 956 nu 957 xi 958 " +
        "omicron 959 pi 960 rho 961 sigmaf 962 sigma 963 tau 964 upsilon 965 phi 966 chi 967 psi 968 " +
        "omega 969 thetasym 977 upsih 978 piv 982 ensp 8194 emsp 8195 thinsp 8201 zwnj 8204 zwj 8205 " +
        "lrm 8206 rlm 8207 ndash 8211 mdash 8212 lsquo 8216 rsquo 8217 sbquo 8218 ldquo 8220 rdquo " +
        "8221 bdquo 8222 dagger 8224 Dagger 8225 bull 8226 hellip 8230 permil 8240 prime 8242 Prime " +
        "8243 lsaquo 8249 rsaquo 8250 oline 8254 frasl 8260 euro 8364 image 8465 weierp 8472 real " +
        "8476 trade 8482 alefsym 8501 larr 8592 uarr 8593 rarr 8594 darr 8595 harr 8596 crarr 8629 " +
        "lArr 8656 uArr 8657 rArr 8658 dArr 8659 hArr 8660 forall 8704 part 8706 exist 8707 empty " +
        "8709 nabla 8711 isin 8712 notin 8713 ni 8715 prod 8719 sum 8721 minus 8722 lowast 8727 radic " +
        "8730 prop 8733 infin 8734 ang 8736 and 8743 or 8744 cap 8745 cup 8746 int 8747 there4 8756 " +
        "sim 8764 cong 8773 asymp 8776 ne 8800 equiv 8801 le 8804 ge 8805 sub 8834 sup 8835 nsub 8836 " +
        "sube 8838 supe 8839 oplus 8853 otimes 8855 perp 8869 sdot 8901 lceil 8968 rceil 8969 lfloor " +
        "8970 rfloor 8971 lang 9001 rang 9002 loz 9674 spades 9824 clubs 9827 hearts 9829 diams 9830").split(" ");
    for (int i = 0; i < others.length; i += 2) {
      ENTITY_MAPPING.put(others[i], (char) Integer.parseInt(others[i + 1]));
    }
  }

  /**
   * This method converts the HTML entities to Unicode characters and then
   * removes all HTML tags.
   * 
   * @param aHtml
   *          HTML code as String
   * @return String that has been escaped and stripped.
   */
  public static String convertHTML(String aHtml) {
    // Every failure is only logged, and the string reached by then is returned, so a failed step
    // can leave the text trimmed or partly converted.
    try {
      // Trimming happens before entity conversion, so whitespace produced by an entity such as a
      // non-breaking space survives at the ends.
      aHtml = nullValueToEmptyString(aHtml);
      // Entities are converted before tags are stripped, so an encoded tag like &lt;b&gt; becomes
      // <b> and is then removed as well.
      aHtml = convertEntities(aHtml);
      aHtml = stripHTML(aHtml);
      return aHtml;
    } catch (Exception e) {
      Log.e("ConvertHtml", e.getMessage(), e);
    }
    return aHtml;
  }

  /**
   * Convert null values to empty String.
   * 
   * @param aValue
   * 
   * @return converted value
   */
  public static String nullValueToEmptyString(String aValue) {
    if (aValue == null) {
      return EMPTY_STRING;
    } else {
      return aValue.trim();
    }
  }

  /**
   * This method converts all entities to Unicode characters.
   * 
   * @param aValue
   *          html text as String
   * @return String that has all entities converted.
   */
  public static String convertEntities(String aValue) {
    if (aValue == null) {
      return null;
    }

    int ampIndex = aValue.indexOf('&');
    if (ampIndex < 0) {
      return aValue;
    }

    int length = aValue.length();
    StringBuffer strBuf = new StringBuffer(length);

    int index = 0;
    do {
      ampIndex = aValue.indexOf('&', index);
      if (ampIndex < 0) {
        strBuf.append(aValue.substring(index));
        break;
      } else {
        strBuf.append(aValue.substring(index, ampIndex));
      }

      // Takes at most LONGEST_ENTITY - 1 characters after the ampersand, enough for the longest
      // name plus its semicolon.
      String potentialEntity = aValue.substring(ampIndex + 1, Math.min(ampIndex + LONGEST_ENTITY, aValue.length()));
      char entity = potentialEntityToChar(potentialEntity);
      // A zero char means no entity was recognised, so the ampersand is kept as literal text.
      if (entity != 0) {
        strBuf.append(entity);

        // skip past the entity up to its semicolon
        int aux = potentialEntity.indexOf(";", SHORTEST_ENTITY - 2);
        // For "&gt;" the candidate is "gt;" and the semicolon is at 2, so ampIndex moves 3 ahead
        // and the increment below lands just past the semicolon.
        ampIndex += aux + 1;
      } else {
        strBuf.append('&');
      }
      index = ++ampIndex;

    } while (index < length);

    // Every converted entity shortens the text, so an unchanged length means nothing was replaced
    // and the original instance is returned.
    if (strBuf.length() != length) {
      return strBuf.toString();
    }
    return aValue;
  }

  /**
   * This method strips HTML String.
   * 
   * @param aValue
   *          HTML text as String
   * @return String stripped from all HTML tags
   */
  public static String stripHTML(String aValue) {
    if (aValue != null) {
      aValue = aValue.replaceAll(HTML_PATTERN, EMPTY_STRING);
    }
    return aValue;
  }

  /**
   * This method converts the text following an ampersand, up to the
   * semicolon, to a character.
   * 
   * @param aValue
   * @return the converted character, or '\0' if it is no entity.
   */
  private static char potentialEntityToChar(String aValue) {
    // Fewer than 3 characters cannot hold a two-letter name plus its semicolon.
    if (aValue.length() < SHORTEST_ENTITY - 1) {
      return '\0';
    }

    // Searching from position 2 requires a name of at least two characters before the semicolon.
    int index = aValue.indexOf(';', SHORTEST_ENTITY - 2);
    if (index < 2) {
      return '\0';
    }

    aValue = aValue.substring(0, index);
    return entityToChar(aValue);
  }

  /**
   * This method converts an entity name or numeric reference to a character.
   * 
   * @param aString
   * @return the character, or '\0' if unknown.
   */
  public static char entityToChar(String aString) {
    Character ch = ENTITY_MAPPING.get(aString);
    if (ch != null) {
      return ch.charValue();
    }
    // Retries in lower case so that upper-case spellings match the mapping.
    ch = ENTITY_MAPPING.get(aString.toLowerCase());
    if (ch != null) {
      return ch.charValue();
    }
    if (aString.length() < 2) {
      return 0;
    }

    char value;
    try {
      char initialChar = aString.charAt(0);
      switch (initialChar) {
      case '#':
        // A decimal reference such as "#65" or a hex one such as "#x41" yields 'A'; values above
        // 0xFFFF are truncated by the char cast.
        if (aString.charAt(1) == 'x' || aString.charAt(1) == 'X') {
          return (char) Integer.parseInt(aString.substring(2), 16);
        }
        return (char) Integer.parseInt(aString.substring(1));
      case 'x':
      case 'X':
        if (aString.charAt(1) == '#') {
          if (aString.length() < 3) {
            return 0;
          } else {
            aString = aString.substring(2);
            return (char) Integer.parseInt(aString, 16);
          }
        }
      // Also reached when a leading x or X is not followed by '#', giving no entity.
      default:
        value = '\0';
      }
    } catch (NumberFormatException ignore) {
      return '\0';
    }

    return value;
  }

}
