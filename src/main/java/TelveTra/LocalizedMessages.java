/*
 * Translates known English message templates into Japanese. The table maps each template, word for
 * word, to its translation. getMessage swaps the text only when the key equals Messages.LANGUAGE
 * and a non-empty translation exists, and it returns the input otherwise. formatMessage passes
 * this provider, the key, the template and the parameters to Messages.create to build the
 * ProcessingException.
 */
package TelveTra;

import java.util.Hashtable;

public class LocalizedMessages implements MessageProvider
{
   public static LocalizedMessages INSTANCE = new LocalizedMessages();
   private Hashtable<String, String> messages = null;

   protected LocalizedMessages() {
      this.messages = new Hashtable<String, String>();
      // Keys must match the caller's template exactly, including punctuation and the {n}
      // placeholders, which stay in the translation so parameters can still be filled in.
      this.messages.put("The inputs could not be processed. An invalid attribute name '{0}' was used.", "入力値は処理できませんでした。無効な属性名'{0}'が使用されました。");
      this.messages.put("The operation {0} expects one of the following as a value for the attribute {1}'. The eligible values are: {2}.", "操作{0}は、属性{1}のために以下のいずれかを必要とします。有効値:{2}");
      this.messages.put("The operation {0} expects a single value for the attribute {1}. More than one value was provided.", "操作{0}は、属性{1}のために1つのみの値を必要とします。1つ以上の値が指定されました。");
      this.messages.put("The attribute {0} is required by {1}.", "{1}は、属性{0}を必要とします。");
      // Differs from the template two entries up only by the apostrophe after {1}, so both
      // spellings get the same translation.
      this.messages.put("The operation {0} expects one of the following as a value for the attribute {1}. The eligible values are: {2}.", "操作{0}は、属性{1}のために以下のいずれかを必要とします。有効値:{2}");
      this.messages.put("At least one attribute matching {0} is required to call the operation {1}.", "操作{1}を呼び出すには、{0}に一致する最低1つの属性が必要です。");
      this.messages.put("Trying to access an array as a value. Please use name# to get the count, or name#1 to reference a value.", "値として配列にアクセスしようとしています。カウントを取得するにはname#を使用し、または値を参照するにはname#1を使用してください。");
      this.messages.put("Trying to access the value of an attribute that does not exist.", "存在していない属性の値にアクセスしようとしています。");
   }

   @Override
   public String getMessage(String key, String message) {
      String res = message;
      if (key.equals(Messages.LANGUAGE)) {
         String alt = (String)this.messages.get(message);
         if (!StringUtils2.isNullOrEmpty(alt)) {
            res = alt;
         }
      }

      return res;
   }

   public static ProcessingException formatMessage(String key, String message, Object... params) {
      return Messages.create(INSTANCE, key, message, params);
   }
}
