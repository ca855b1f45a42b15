/*
 * Holds one prefixed XML namespace declaration as prefix, uri and the rebuilt declaration text.
 * declare sets it from parts, and parse extracts it from "xmlns:prefix=\"uri\"" text; rejected
 * input leaves all three fields null.
 */
package TelveTra;

class XmlNamespace {
  String prefix = null;
  String declaration = null;
  String uri = null;

  public XmlNamespace() {
  }

  public XmlNamespace(String text) {
    parse(text);
  }

  /**
   * Clearing first means a null or empty argument leaves the object empty and returns null.
   */
  public String declare(String newPrefix, String newUri) {
    clear();
    if (newPrefix == null || newUri == null || newPrefix.equals("") || newUri.equals("")) {
      return null;
    }
    prefix = newPrefix;
    uri = newUri;
    declaration = "xmlns:" + newPrefix + "=\"" + newUri + "\"";
    return declaration;
  }

  private void clear() {
    prefix = null;
    uri = null;
    declaration = null;
  }

  public void parse(String text) {
    clear();
    if (text == null || text.equals(""))
      return;
    int length = text.length();
    // The text must start with "xmlns:" and have at least one more character.
    if (length <= 6 || !text.substring(0, 6).equals("xmlns:"))
      return;
    boolean inPrefix = true;

    for (int i = 6; i < length; ++i)
    {
      char ch = text.charAt(i);
      if (ch == '=')
      {
        // After '=', an opening quote is skipped and length shrinks by one so the closing quote is
        // not copied; for example, xmlns:Ab="urn:x" gives prefix "ab" and uri "urn:x".
        if (text.charAt(i + 1) == '"')
        {
          ++i;
          --length;
        }
        inPrefix = false;
      }
      else if (inPrefix)
      {
        if (prefix == null)
        {
          prefix = "";
        }
        if ((ch >= 'A') && (ch <= 'Z'))
        {
          // Upper-case letters are lowered by adding 32; lower-case letters and digits are kept as
          // they are.
          prefix += (char)(ch + ' ');
        }
        else
        {
          if ((ch < 'a') || (ch > 'z'))
          {
            if ((ch >= '0') && (ch <= '9'))
            {
              prefix += ch;
            }
            else
            {
              // Any other character ends the whole parse, so "xmlns:a-b=..." leaves no uri and is
              // cleared.
              break;
            }
          }
          else
          {
            prefix += ch;
          }
        }
      }
      else
      {
        if (uri == null)
        {
          uri = "";
        }
        uri += ch;
      }
    }
    if ((prefix == null) || (uri == null))
    {
      clear();
    }
    else
    {
      declaration = ("xmlns:" + prefix + "=\"" + uri + "\"");
    }
  }
}
