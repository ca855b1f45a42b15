package TelveTra;

import java.util.Enumeration;

/**
 * A condition that tests whether the attribute's value is not
 * equal to the given value.<br> 
 * <b>Parameters:</b><br>
 * <i>attr</i> Name of the attribute to be tested.<br>
 * <i>value</i> Reference value for the attribute test.<br><br>
 * <i>item</i> Name of the item to read the value from.<br><br>
 * <i>action</i> Action to perform.<br>
 * <i>case</i> 'ignore' or 'insensitive' makes the comparison case-insensitive.<br>
 */
class NotEqualsCondition
		extends ConditionBase {

	/**
	 * Element names accepted for this condition; nameFor picks the one used, which then appears in
	 * error messages.
	 */
	static final MatchNames NAMES = 
			new MatchNames("notequals", "rsb:notequals", 
			"api:notequals", "arc:notequals", "notequal");
	private String name = null;


	/**
	 * Attribute names match case-insensitively and any other name throws ConfigException; attr and
	 * value are required, item and action optional, and a repeated attribute keeps its last value.
	 */
	public NotEqualsCondition(Element context) throws ConfigException {
		this.context = context;
		this.name = NAMES.nameFor(context);
		this.cachedValue = null;

		String caseValue = null;

		int i = 0;
		Enumeration attributeEnum = 
				this.context.attributes.elements();
		while (attributeEnum.hasMoreElements()) {
			Attribute xmlAttribute = (Attribute)attributeEnum.nextElement();
			String attrName = xmlAttribute.getName();
			String attrValue = xmlAttribute.getValue();

			if (attrName.equalsIgnoreCase("attr")) {
				this.attribute = new Expression2(attrValue, this.context);
			} else if (attrName.equalsIgnoreCase("value")) {
				this.value = new Expression2(attrValue, this.context);
			} else if (attrName.equalsIgnoreCase("item")) {
				this.item = new Expression2(attrValue, this.context);
			} else if (attrName.equalsIgnoreCase("action")) {
				this.action = attrValue;
			} else if (attrName.equalsIgnoreCase("case")) {
				caseValue = attrValue;
			} else {
				throw new ConfigException(this.name, "Unknown attribute " + attrName + ".", this.context);
			}
			i++;
		}

		// case set to ignore or insensitive, in any letter case, selects notequalsignorecase; any
		// other case value keeps notequals.
		this.operator = "notequals";
		if ((caseValue != null) && ((caseValue.equalsIgnoreCase("ignore")) || (caseValue.equalsIgnoreCase("insensitive")))) {
			this.operator = "notequalsignorecase";
		}
		if ((this.attribute == null) || (this.value == null)) {
			throw new ConfigException(this.name, "Attribute 'attr' and 'value' must be specified for " + this.name + ".", this.context);
		}
	}

	@Override
	public String getName() {
		return this.name;
	}
}
