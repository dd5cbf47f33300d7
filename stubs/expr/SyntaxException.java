/*
 * Stand-in for the expression library's SyntaxException (no served package provides the package
 * `expr`). Thrown by Parser.parse for input that is not an expression.
 */
package expr;

public class SyntaxException extends Exception {

	public SyntaxException(String message) {
		super(message);
	}
}
