package TelveTra;

import java.util.Hashtable;

/**
 * rsb:text lang="...": text that the scripts of that language get before their own source.
 */
class TextItem
{
	static final MatchNames NAMES = new MatchNames("text", "rsb:text", "api:text", "arc:text");
	private final String language;
	private final String text;

	public TextItem(Element element) throws ConfigException
	{
		// Only the lang attribute is read; the element may carry any of the four names.
		Hashtable<String, String> a = ElementUtils.readAttributes(element, NAMES.nameOf(element), "lang");
		this.language = a.get("lang");
		this.text = element.getText();
	}

	public String getLanguage()
	{
		return language;
	}

	public String getText()
	{
		return text;
	}
}
