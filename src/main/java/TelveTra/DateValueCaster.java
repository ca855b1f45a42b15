/*
 * Formats a java.sql.Date or DateValue as text with the context's date format, or yyyy-MM-dd when
 * none is set, in the context's time zone; null returns null and any other type throws.
 */
package TelveTra;

import java.sql.Date;

class DateValueCaster implements ValueCaster {

	@Override
	public Object convert(Object input, ConversionContext context) throws Exception {
		if (null == input) {
			return null;
		}
		String dateFormat = "yyyy-MM-dd";
		if (!StringUtils2.isNullOrEmpty(context.dateFormat)) {
			dateFormat = context.dateFormat;
		}
		if (input instanceof java.sql.Date) {
			return DateValue.fromMillis(((java.sql.Date)input).getTime()).format(dateFormat, context.timeZone);
		} else if (input instanceof DateValue) {
			return ((DateValue)input).format(dateFormat, context.timeZone);
		}
		throw new ProcessingException("DateValueCast","The column type() is not the same as the object type(" + input.getClass().getName() + ")");
	}

}
