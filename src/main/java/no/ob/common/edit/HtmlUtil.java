package no.ob.common.edit;

import android.util.Log;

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

  private static Map<String, Character> ENTITY_MAPPING;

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

    int semicolonIndex = index;
    aValue = aValue.substring(0, semicolonIndex);
    char entity = entityToChar(aValue);
    return entity;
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
        // A decimal reference such as "#65" yields 'A'; values above 0xFFFF are truncated by the
        // char cast.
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
