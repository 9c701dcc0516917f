/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.impl.index.xpath;

import java.util.ArrayList;

/**
 * A query over document paths: terms /A/B, /A/B='TEXT' and /A/B[@ATTR='VALUE'], joined by AND and
 * OR (AND binds tighter) and grouped by parentheses. unroll() gives it in conjunctive normal form:
 * an "and" clause of "or" clauses of literals whose names are the terms as documents write them.
 * Anything else throws IllegalArgumentException.
 */
public class XPath {

    final String text;
    int pos;
    // conjunctive normal form: a list of disjunctions, each a list of literal strings
    final ArrayList cnf;

    public XPath(String xpath) {
	if (xpath == null) {
	    throw new IllegalArgumentException("No XPath.");
	}
	text = xpath;
	cnf = parseOr();
	skipSpace();
	if (pos < text.length()) {
	    throw error("Unexpected text");
	}
    }

    public Expression.LogicalExpression unroll() {
	Expression.Clause and = new Expression.Clause("and");
	for (int i = 0; i < cnf.size(); i++) {
	    ArrayList literals = (ArrayList) cnf.get(i);
	    Expression.Clause or = new Expression.Clause("or");
	    for (int j = 0; j < literals.size(); j++) {
		or.addSubexpression(new Expression.Literal(literals.get(j)));
	    }
	    and.addSubexpression(or);
	}
	return and;
    }

    IllegalArgumentException error(String what) {
	return new IllegalArgumentException(what + " at " + pos + " in XPath: " + text);
    }

    ArrayList parseOr() {
	ArrayList left = parseAnd();
	while (keyword("OR")) {
	    ArrayList right = parseAnd();
	    // (a1 and a2) or (b1 and b2) = (a1 or b1) and (a1 or b2) and (a2 or b1) and (a2 or b2)
	    ArrayList product = new ArrayList();
	    for (int i = 0; i < left.size(); i++) {
		for (int j = 0; j < right.size(); j++) {
		    ArrayList disjunction = new ArrayList((ArrayList) left.get(i));
		    ArrayList other = (ArrayList) right.get(j);
		    for (int k = 0; k < other.size(); k++) {
			if (!disjunction.contains(other.get(k))) {
			    disjunction.add(other.get(k));
			}
		    }
		    product.add(disjunction);
		}
	    }
	    left = product;
	}
	return left;
    }

    ArrayList parseAnd() {
	ArrayList left = parseFactor();
	while (keyword("AND")) {
	    left.addAll(parseFactor());
	}
	return left;
    }

    ArrayList parseFactor() {
	skipSpace();
	if (pos < text.length() && text.charAt(pos) == '(') {
	    pos++;
	    ArrayList inner = parseOr();
	    skipSpace();
	    if (pos >= text.length() || text.charAt(pos) != ')') {
		throw error("Missing )");
	    }
	    pos++;
	    return inner;
	}
	ArrayList disjunction = new ArrayList();
	disjunction.add(parsePath());
	ArrayList conjunction = new ArrayList();
	conjunction.add(disjunction);
	return conjunction;
    }

    String parsePath() {
	StringBuilder path = new StringBuilder();
	skipSpace();
	if (pos >= text.length() || text.charAt(pos) != '/') {
	    throw error("Path expected");
	}
	while (pos < text.length() && text.charAt(pos) == '/') {
	    pos++;
	    path.append('/').append(parseName());
	}
	skipSpace();
	if (pos < text.length() && text.charAt(pos) == '[') {
	    pos++;
	    skipSpace();
	    expect('@');
	    String attr = parseName();
	    skipSpace();
	    expect('=');
	    String value = parseQuoted();
	    skipSpace();
	    expect(']');
	    path.append("[@").append(attr).append("='").append(value).append("']");
	} else if (pos < text.length() && text.charAt(pos) == '=') {
	    pos++;
	    path.append("='").append(parseQuoted()).append("'");
	}
	return path.toString();
    }

    String parseName() {
	int start = pos;
	while (pos < text.length()) {
	    char c = text.charAt(pos);
	    if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == ':')) {
		break;
	    }
	    pos++;
	}
	if (pos == start) {
	    throw error("Name expected");
	}
	return text.substring(start, pos);
    }

    String parseQuoted() {
	skipSpace();
	if (pos >= text.length() || (text.charAt(pos) != '\'' && text.charAt(pos) != '"')) {
	    throw error("Quoted value expected");
	}
	char quote = text.charAt(pos++);
	int end = text.indexOf(quote, pos);
	if (end == -1) {
	    throw error("Unclosed quote");
	}
	String value = text.substring(pos, end);
	pos = end + 1;
	return value;
    }

    void expect(char c) {
	if (pos >= text.length() || text.charAt(pos) != c) {
	    throw error("'" + c + "' expected");
	}
	pos++;
    }

    void skipSpace() {
	while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
	    pos++;
	}
    }

    /** Consumes the keyword when it stands next, as a whole word. */
    boolean keyword(String word) {
	skipSpace();
	int end = pos + word.length();
	if (text.startsWith(word, pos) && (end == text.length() || !Character.isLetterOrDigit(text.charAt(end)))) {
	    pos = end;
	    return true;
	}
	return false;
    }
}
