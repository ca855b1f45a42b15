/*
 * Translates English function error messages into Japanese using a fixed lookup table. It also
 * wraps the shared Messages helpers so that callers get formatted text, or a ProcessingException,
 * passed through this translator. The table is filled once in the constructor and only read after
 * that. A lookup succeeds only on the exact template text with its {0} placeholders still in
 * place, so a message whose placeholders were already filled in is returned unchanged.
 */
package TelveTra;

import java.util.Hashtable;

public class FunctionMessages implements MessageTranslator
{

    /**
     * Shared instance that format and formatError pass to Messages; it is a public non-final
     * static, so reassigning it changes the translator those two methods use.
     */
    public static FunctionMessages INSTANCE = new FunctionMessages();
    private Hashtable<String, String> messages = null;
    
    /**
     * Each construction builds a fresh table rather than sharing the one held by INSTANCE.
     */
    protected FunctionMessages()
    {
        messages = new Hashtable<String, String>();
        // Keys must match the caller's English string character for character; a key that differs
        // by one letter or a trailing period is never found, and the English text is returned
        // instead.
        messages.put("You must set one parameter.", "1つのパラメータを設定する必要があります。");
        messages.put("You must provide an integer. Provided [{0}].", "整数を設定する必要があります。[{0}]が提供されています。");
        messages.put("Invalid date part string [{0}].", "datepartの文字列が無効です。[{0}]。");
        messages.put("At least one parameter is required.", "少なくとも1つのパラメータを設定する必要があります。");
        messages.put("You must set three parameters.", "3つのパラメータを設定する必要があります。");
        messages.put("The value is not a valid datetime. Provided [{0}].", "値は有効な日時ではありません。[{0}]が提供されています。");
        messages.put("Year is not yet supported.", "年はまだサポートされていません。");
        messages.put("Quarter is not yet supported.", "四半期はまだサポートされていません。");
        messages.put("Month is not yet supported.", "月はまだサポートされていません。");
        messages.put("Dayofyear is not yet supported.", "年間積算日はまだサポートされていません。");
        messages.put("Week is not yet supported.", "週はまだサポートされていません。");
        messages.put("Weekday is not yet supported.", "曜日はまだサポートされていません。");
        messages.put("Microsecond is not yet supported.", "マイクロ秒はまだサポートされていません。");
        messages.put("Nanosecond is not yet supported.", "ナノ秒はまだサポートされていません。");
        messages.put("Year is not a valid value.", "年の値が無効です。");
        messages.put("Month is not a valid value.", "月の値が無効です。");
        messages.put("Day is not a valid value.", "日付の値が無効です。");
        messages.put("TZoffset is not yet supported.", "TZoffsetはまだサポートされていません。");
        messages.put("The date part cannot be null.", "datepartの値をnullにすることはできません。");
        messages.put("Invalid date-time string.", "値は有効な日時文字列ではありません！");
        messages.put("Invalid date-part string.", "datepartの文字列が無効です！");
        messages.put("You must set at least two parameters.", "少なくとも2つのパラメータを設定する必要があります。");
        messages.put("You can set at most three parameters.", "最大で3つのパラメータを設定することができます。");
        messages.put("The datefirst parameter must be an integer from 1 to 7.", "datefirstパラメータの値は、1～7間の整数値である必要があります。");
        messages.put("Precision parameter is not valid.", "有効桁数の値が無効です。");
        messages.put("Fraction is not valid.", "小数部分の値が無効です。");
        messages.put("Seconds is not a valid value.", "秒の値が無効です。");
        messages.put("Minutes is not a valid value.", "分の値が無効です。");
        messages.put("Hour is not a valid value.", "時間の値が無効です。");
        messages.put("Eight parameters are required.", "8つのパラメータを設定する必要があります。");
        messages.put("Milliseconds are not a valid value.", "ミリ秒の値が無効です！");
        messages.put("You must set seven parameters.", "7つのパラメータを設定する必要があります。");
        messages.put("The value for month_to_add must be an integer.", "month_to_addは整数値である必要があります。");
        messages.put("tart_date is not a valid date.", "tart_dateは有効な日付ではありません。");
        messages.put("The value for start_date is not a valid date.", "start_dateは有効な日付ではありません。");
        messages.put("You must set two parameters.", "最大で2つのパラメータを設定することができます。");
        messages.put("The count value requires a positive number.", "集計する値に正数を設定する必要があります。");
        messages.put("Unable to cast [{0}] to a float.", "[{0}]を浮動小数点数にキャストできません。");
        messages.put("Unable to cast [{0}] to an integer.", "[{0}]を整数にキャストできません。");
        messages.put("Unable to cast [{0}] to number.", "[{0}]を数値にキャストできません。");
        messages.put("This argument requires a positive number. Provided: [{0}].", "この引数に正数を設定する必要があります。[{0}]が提供されています。");
        messages.put("You must provide a positive number for the repeat count.", "繰り返して集計するために正数を設定する必要があります。");
        messages.put("You must provide a positive number for the characters to count.", "集計する文字の値に正数を設定する必要があります。");
        messages.put("You must set five parameters.", "5つのパラメータを設定する必要があります。");
        messages.put("You must provide a positive number for the decimal parameter.", "小数のパラメータの値に正数を設定する必要があります。");
        messages.put("You must provide a number to convert.", "変換する数値を設定する必要があります。");
        messages.put("You must specify an integer for the start position.", "開始位置の値に整数を指定する必要があります。");
        messages.put("You must specify an integer for the length.", "長さの値に整数を指定する必要があります。");
        messages.put("You must specify a positive number for the length.", "長さの値に正数を指定する必要があります。");
        messages.put("No parameters are accepted.", "引数はありません。");
        messages.put("Two parameters are required.", "2つのパラメータを設定する必要があります。");
        
        
    }

    /**
     * Calls equals on localeName, so a null locale throws NullPointerException instead of falling
     * back to English.
     */
    @Override
    public String translate(String localeName, String message) {
        
        String translatedMessage = message;
        
        // Only the Japanese locale is looked up; for example, translate("en", "Two parameters are
        // required.") returns that same string.
        if (localeName.equals(Messages.JAPANESE_LOCALE)) {
            // Hashtable.get throws NullPointerException on a null key, so a null message fails
            // here for the Japanese locale, while other locales return it unchanged.
            String localMessage = messages.get(message);
            // The Japanese text replaces the message only when StringUtils2.isEmpty does not flag
            // it; otherwise the English message is kept.
            if (!StringUtils2.isEmpty(localMessage)) {
                translatedMessage = localMessage;
            }
        }
        return translatedMessage;
    }
    
    /**
     * Placeholder substitution is delegated to Messages, using this class's shared translator.
     */
    public static String format(String message, Object ... objects) {
        return Messages.format(INSTANCE, message, objects);
    }

    /**
     * Builds the exception but does not throw it; the caller must throw the returned
     * ProcessingException.
     */
    public static ProcessingException formatError(String errorCode, String message, Object... objects) {
        return Messages.formatError(INSTANCE, errorCode, message, objects);
    }
}
