package TelveTra;

/**
 * The page types supported in the parquet format.
 */
public class PageTypes
{

  /**
   * Converts a binary page type into it's text.
   * @param pageType The page type information.
   * @return The text representing the page type.
   */
  public static String pageTypeName(int pageType)
  {
    // Maps the numeric codes 0 to 3 to names, and any other code to null.
    switch(pageType)
    {
      case 0:
        return "DATA_PAGE";
      case 1:
        return "INDEX_PAGE";
      case 2:
        return "DICTIONARY_PAGE";
      case 3:
        return "DATA_PAGE_V2";
      default:
        return null;
    }
  }

  /**
   * Converts a text page type into it's binary.
   * @param pageType The page type text.
   * @return The binary representing the page type.
   */
  public static int pageTypeCode(String pageType)
  {
    // The match is case-insensitive. Unknown names return -1, and a null name throws
    // NullPointerException.
    if("data_page".equals(pageType.toLowerCase()))
      return 0;
    else if("index_page".equals(pageType.toLowerCase()))
      return 1;
    else if("dictionary_page".equals(pageType.toLowerCase()))
      return 2;
    else if("data_page_v2".equals(pageType.toLowerCase()))
      return 3;
    else
      return -1;
  }

}
