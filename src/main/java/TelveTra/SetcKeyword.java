/*
 * Tag keyword that answers to four names. Evaluation returns the inherited value when it is
 * non-null, otherwise the text of node, otherwise the empty string.
 */
package TelveTra;

public class SetcKeyword extends KeywordBase
{
  static final MatchNames KEYWORDS = new MatchNames("setc", "rsb:setc", "api:setc", "arc:setc");
  private String keyword = null;

  public SetcKeyword(Element tag) throws ConfigException {
    super(tag);
    // Stores the spelling that matched, so getKeyword reports the name the tag actually used.
    keyword = KEYWORDS.match(tag);
  }

  @Override
  public String getKeyword() {
    return keyword;
  }

  @Override
  protected String evaluate(RequestContext context) throws ProcessingException {
    String result = "";
    if((value == null) && (node != null))
      result = node.getText();
    else if(value != null)
      result = value;
    return result;
  }
}
