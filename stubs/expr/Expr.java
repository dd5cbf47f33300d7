/*
 * Stand-in for the expression library's Expr (no served package provides the package `expr`): a
 * parsed expression that hands its evaluation on to exp4j.
 */
package expr;

import net.objecthunter.exp4j.Expression;

public class Expr {

	private final Expression expression;

	Expr(Expression expression) {
		this.expression = expression;
	}

	public double value() {
		return expression.evaluate();
	}
}
