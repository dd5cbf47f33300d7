/*
 * Stand-in for the expression library's Parser (no served package provides the package `expr`):
 * hands the parsing on to exp4j. Division is plain double division, so a division by zero gives
 * Infinity instead of exp4j's ArithmeticException. As a parser does, it refuses every input that is
 * not an expression with a SyntaxException; exp4j finds some of them (a missing operand, "()") only
 * when it evaluates, so parse evaluates once.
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
			Expr expr = new Expr(new ExpressionBuilder(input).operator(DIVISION).build());
			expr.value();
			return expr;
		} catch (RuntimeException e) {
			throw new SyntaxException(e.getMessage());
		}
	}
}
