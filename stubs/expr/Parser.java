/*
 * Stand-in for the expression library's Parser (no served package provides the package `expr`):
 * hands the parsing on to exp4j. Division is plain double division, so a division by zero gives
 * Infinity instead of exp4j's ArithmeticException.
 */
package expr;

import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.operator.Operator;

public class Parser {

	private static final Operator DIVISION = new Operator("/", 2, true, Operator.PRECEDENCE_DIVISION) {
		@Override
		public double apply(double... args) {
			return args[0] / args[1];
		}
	};

	public static Expr parse(String input) throws SyntaxException {
		try {
			return new Expr(new ExpressionBuilder(input).operator(DIVISION).build());
		} catch (IllegalArgumentException e) {
			throw new SyntaxException(e.getMessage());
		}
	}
}
