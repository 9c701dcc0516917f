package vsis.im.model;

/**
 * Diese Klasse ist zuständig für die Funktionen Strings zu konvertieren.
 */
public class StringConverter {
	/**
	 * All methods are static; the protected constructor blocks instantiation outside the package
	 * and subclasses.
	 */
	protected StringConverter() {
	}

	/**
	 * Konvertiert Strings mit verschiednen Zeichen zur Darstellung im HTML-Format.
	 * @param content Inhalt des übergebenen Strings.
	 * @return Der konvertierte String.
	 */
	public static String contentToHTML(String content) {
		// Each listed character becomes one entity, and everything else is copied unchanged. '&'
		// is escaped too, so text already containing "&lt;" becomes "&amp;lt;", and hTMLToContent
		// turns that back into "&lt;".
		StringBuffer html = new StringBuffer();
		for (int i = 0; i < content.length(); i++) {
			if (content.charAt(i) == '"') {
				html.append("&quot;");
			} else if (content.charAt(i) == '\'') {
				html.append("&apos;");
			} else if (content.charAt(i) == '&') {
				html.append("&amp;");
			} else if (content.charAt(i) == '<') {
				html.append("&lt;");
			} else if (content.charAt(i) == '>') {
				html.append("&gt;");
			} else if (content.charAt(i) == '\u00f6') {
				html.append("&ouml;");
			} else if (content.charAt(i) == '\u00d6') {
				html.append("&Ouml;");
			} else if (content.charAt(i) == '\u00fc') {
				html.append("&uuml;");
			} else if (content.charAt(i) == '\u00dc') {
				html.append("&Uuml;");
			} else if (content.charAt(i) == '\u00e4') {
				html.append("&auml;");
			} else if (content.charAt(i) == '\u00c4') {
				html.append("&Auml;");
			} else {
				html.append(content.charAt(i));
			}
		}
		return html.toString();
	}

	/**
	 * Konvertiert Strings mit Sonderzeichen zum darstellung in normalen Zeichen.
	 * @param html Inhalt des übergebenen Strings im HTML-Format.
	 * @return Der konvertierte String
	 */
	public static String hTMLToContent(String html) {
		StringBuffer content = new StringBuffer();
		for (int i = 0; i < html.length(); i++) {
			if (html.charAt(i) == '&') {
				// The index moves by the entity length minus one because the loop adds one: "&lt;"
				// has 4 chars, so i += 3. Each entity decodes to the character contentToHTML
				// encodes into it.
				if (html.startsWith("&quot;", i)) {
					content.append('"');
					i += 5;
				} else if (html.startsWith("&apos;", i)) {
					content.append("'");
					i += 5;
				} else if (html.startsWith("&amp;", i)) {
					content.append('&');
					i += 4;
				} else if (html.startsWith("&lt;", i)) {
					content.append('<');
					i += 3;
				} else if (html.startsWith("&gt;", i)) {
					content.append('>');
					i += 3;
				} else if (html.startsWith("&ouml;", i)) {
					content.append('\u00f6');
					i += 5;
				} else if (html.startsWith("&Ouml;", i)) {
					content.append('\u00d6');
					i += 5;
				} else if (html.startsWith("&auml;", i)) {
					content.append('\u00e4');
					i += 5;
				} else if (html.startsWith("&Auml;", i)) {
					content.append('\u00c4');
					i += 5;
				} else if (html.startsWith("&uuml;", i)) {
					content.append('\u00fc');
					i += 5;
				} else if (html.startsWith("&Uuml;", i)) {
					content.append('\u00dc');
					i += 5;
				} else {
					// An unknown entity or a lone '&' is copied as is, and the rest of it follows
					// as plain characters.
					content.append(html.charAt(i));
				}
			} else {
				content.append(html.charAt(i));
			}
		}
		return content.toString();
	}
}
