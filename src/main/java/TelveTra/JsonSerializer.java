/*
 * Turns a JsonObject's non-null key/value pairs into a flat JSON object string. It also splits a
 * complex value into a flat token list, using a TextBuffer that reports to the nested listener.
 * The StringBuilder and the TextBuffer are created on first use and reused by later calls, so
 * calls on one instance share those buffers.
 */
package TelveTra;

import java.util.ArrayList;
import java.util.List;

final class JsonSerializer {

	private StringBuilder json;
	private TextBuffer textParser;

	public String toJson(JsonObject jsonObject) throws Exception {
		if (jsonObject == null) {
			return null;
		}

        if (json == null) {
            json = new StringBuilder(100);
        } else {
            // Clearing the reused builder keeps output from an earlier call out of this result.
            json.setLength(0);
        }
        json.append('{');

		String[] keys = jsonObject.getKeys();
		for (int i = 0; keys != null && i < keys.length; i++) {
			String key = keys[i];
			String val = jsonObject.get(key);
			if (val != null) {
				// A length of 1 means only the opening brace is written, so the comma goes before
				// every pair but the first.
				if (json.length() > 1) {
                    json.append(',');
				}
				StringUtils2.appendQuoted(key, true, json);
                json.append(':');
				StringUtils2.appendQuoted(val, true, json);
			}
		}

		// If every value was null, only "{" was written (length 1), so null is returned instead of
		// an empty object.
		if (json.length() > 1) {
            json.append('}');
			return json.toString();
		} else {
			return null;
		}
	}

	public List<String> parseTokens(String complexValue) throws Exception {
		if (StringUtils2.isNullOrEmpty(complexValue)) {
			return null;
		}

		// The parser is configured once; later calls only reset it.
		if (textParser == null) {
			textParser = new TextBuffer();
			textParser.setStrict(false);
			textParser.config("CacheContent=false");
			textParser.config("FireEventsOnBrackets=false");
			textParser.config("StringProcessingOptions=3");
		} else {
			textParser.reset();
		}

		ParseListener pl = new ParseListener();
		textParser.setListener(pl);
		textParser.setText(complexValue);

		Exception error = pl.getError();
		if (error != null) {
			// Only the last error reported to onError is kept and thrown.
			throw error;
		}

		return pl.getTokens();
	}

	class ParseListener implements TextBufferListener {

		private final List<String> tokens = new ArrayList<>();
		private final StringBuilder token = new StringBuilder(100);
		private Exception error;
		private String key;

		public Exception getError() {
			return error;
		}

		public List<String> getTokens() {
			return tokens;
		}

        @Override
        public void onCharacters(String character) {
            token.append(character);
        }

        @Override
        public void onStartDocument() {
        }

        @Override
        public void onEndElement(String openBracket) {
            // Each element adds two entries, key then text, e.g. [a, 1, b, 2], so the list always
            // has even size.
            tokens.add(key);
            tokens.add(token.toString());
        }

		@Override
		public void onError(int code, String message) {
			error = new Exception(message);
		}

		@Override
		public void onComment(String openBrace) {
		}

		@Override
		public void onInstruction(String openParenthesis) {
		}

        @Override
        public void onEndDocument() {
        }

		@Override
		public void onStartElement(String openSquareBracket) {
			this.key = openSquareBracket;
			// Clearing the buffer stops one element's text from carrying into the next.
			token.setLength(0);
		}

	}

}
