/*
 * Stand-in for the outside P2P platform (net.ixnerix): not the platform itself.
 */
package net.ixnerix.impl.index.xpath;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A logical expression over path literals: clauses ("and"/"or") hold sub-expressions in the order
 * they were added.
 */
public class Expression {

    public static abstract class LogicalExpression {
    }

    public static class Clause extends LogicalExpression {

	final String operator;
	final Vector subexpressions = new Vector();

	public Clause(String operator) {
	    this.operator = operator;
	}

	public void addSubexpression(LogicalExpression e) {
	    subexpressions.addElement(e);
	}

	public Enumeration getSubexpressions() {
	    return subexpressions.elements();
	}
    }

    public static class Literal extends LogicalExpression {

	final Object name;

	public Literal(Object name) {
	    this.name = name;
	}

	public Object getName() {
	    return name;
	}
    }
}
