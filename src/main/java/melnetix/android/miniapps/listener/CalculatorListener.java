/*
 * Turns calculator key presses into edits of the Calculator's expression text and works out the
 * expression on the equal key. Digit and operator keys append their button text, and result_shown,
 * kept across clicks, makes the first digit after a result start a new expression. Other keys
 * clear, delete, add a point or brackets, or check the text and show the result or an error.
 */
package melnetix.android.miniapps.listener;

import android.view.View;
import android.widget.Button;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.apps.Calculator;
import melnetix.android.miniapps.util.Util;

public class CalculatorListener implements View.OnClickListener,
		View.OnLongClickListener {

	private Calculator calculator;
	private Button[] buttons_number;
	private Button[] buttons_operator;
	/**
	 * True only right after the equal key showed a result; any later click clears it again.
	 */
	private boolean result_shown;

	public CalculatorListener(Calculator calc, Button[] buttons_number,
			Button[] buttons_operator) {
		this.calculator = calc;
		this.buttons_number = buttons_number;
		this.buttons_operator = buttons_operator;

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Each click runs through both button loops and then the switch, comparing its id with
		// every number and operator button.
		for (int i = 0; i < Calculator.NUMBER_BUTTONS; i++) {
			if (id == buttons_number[i].getId()) {
				if (result_shown) {
					calculator.setText("");
					result_shown = false;
				}
				calculator.setText(calculator.getText()
						+ buttons_number[i].getText().toString());
			}
		}

		for (int i = 0; i < Calculator.NUMBER_OPERATORS; i++) {
			if (id == buttons_operator[i].getId()) {
				if (calculator.isEmpty()) {
					// On an empty expression only operators whose text occurs in "*-/" are
					// appended, so "-" can start a negative number while a leading "+" is dropped.
					if (!("*-/".indexOf(buttons_operator[i].getText()
							.toString()) == -1)) {
						calculator.setText(calculator.getText()
								+ buttons_operator[i].getText().toString());
					}

				} else {
					calculator.setText(calculator.getText()
							+ buttons_operator[i].getText().toString());
				}
				if (result_shown) {
					result_shown = false;
				}
			}
		}

		// Any other key edits the shown result, so a digit after it appends again.
		result_shown = false;
		switch (v.getId()) {
		case R.id.button_clear:
			calculator.setText("");
			break;

		case R.id.button_delete:
			// Delete removes the last character, and on empty text it does nothing.
			if (!(calculator.isEmpty())) {
				String whole = calculator.getText();
				calculator.setText(whole.substring(0, whole.length() - 1));
			}
			break;

		case R.id.bpoint:
			calculator.setText(calculator.getText()
					+ ((Button) v).getText().toString());
			break;
		case R.id.bclip_open:
			calculator.setText(calculator.getText() + "(");
			break;
		case R.id.bclip_close:
			calculator.setText(calculator.getText() + ")");
			break;
		case R.id.bequal:
			if (!(calculator.isEmpty())) {
				// The text is refused before it is worked out when brackets are unbalanced, it
				// ends with an operator or it has a double operator; for example "(2+3" has one
				// "(" and no ")", so it gives Syntax Error.
				if (Util.countLetter(calculator.getText(),
						'(') != Util.countLetter(calculator.getText(), ')')
						|| calculator.endsWithOperator(calculator.getText())
						|| calculator.doubleOperator(calculator.getText())) {
					calculator.showError("Syntax Error");
				} else {
					double result = calculator.calculate(calculator.getText());
					// calculate gives NaN for text that is no expression.
					if (Double.isNaN(result)) {
						calculator.showError("Syntax Error");
					} else if (Double.isInfinite(result)) {
						calculator.showError("Infinity Error");
					} else {
						// When intPossible is true the result is cast to int and shown without a
						// fraction; otherwise String.valueOf(double) is used.
						calculator.setText(calculator.intPossible(result) ? String
								.valueOf((int) result) : String
								.valueOf(result));
						result_shown = true;
					}
				}
			}
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		calculator.setText("");
		result_shown = false;
		// Returning false leaves the long press unconsumed, so Android still delivers the click to
		// onClick when the finger lifts.
		return false;
	}

}
