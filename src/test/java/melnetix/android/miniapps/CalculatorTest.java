/*
 * Presses the calculator's buttons from a key string and reads its display. It checks evaluation,
 * operator rules, error messages, and that an error text clears itself.
 */
package melnetix.android.miniapps;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melnetix.android.miniapps.apps.App;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	/**
	 * KEYS and BUTTONS run in parallel: the index of a key in KEYS picks the button, e.g. '=' at
	 * index 17 picks R.id.bequal. A key not in KEYS gives index -1 and throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String KEYS = "0123456789+-*/.()=CD";
	private static final int[] BUTTONS = { R.id.b0, R.id.b1, R.id.b2, R.id.b3, R.id.b4, R.id.b5, R.id.b6, R.id.b7,
			R.id.b8, R.id.b9, R.id.bplus, R.id.bminus, R.id.bmultiply, R.id.bdivide, R.id.bpoint, R.id.bclip_open,
			R.id.bclip_close, R.id.bequal, R.id.button_clear, R.id.button_delete };

	private App calculator;

	@Before
	public void openCalculator() {
		Host.freshProcess();
		calculator = Host.openApp(Host.startWindowService(Host.openSettings()), 0);
	}

	/** Taps the calculator's buttons for these keys (C clear, D delete) and returns the display. */
	private String press(String keys) {
		for (char key : keys.toCharArray())
			calculator.findViewbyId(BUTTONS[KEYS.indexOf(key)]).performClick();
		return ((TextView) calculator.findViewbyId(R.id.editText)).getText().toString();
	}

	@Test
	public void worksOutExpressionsAndShowsErrors() {
		// The entry shows as typed until =, which then gives 12 + 3*3 = 21.
		assertEquals("12+3*(4-1)", press("12+3*(4-1)"));
		assertEquals("21", press("="));
		assertEquals("3.5", press("C7/2="));
		assertEquals("Syntax Error", press("C7/="));
		assertEquals("Syntax Error", press("C(2+3="));
		assertEquals("Infinity Error", press("C1/0="));
		// D drops the last digit, turning 1.25 into 1.2, and the next operator goes on from it:
		// 1.2*3.75 = 4.5.
		assertEquals("1.2", press("C1.25D"));
		assertEquals("4.5", press("*3.75="));
		assertEquals("", press("C"));
	}

	@Test
	public void checksOperatorsAndWholeResults() {
		assertEquals("Syntax Error", press("3+*2="));
		assertEquals("-6", press("C3*-2="));
		for (String operator : new String[] { "+", "-", "*", "/" })
			assertEquals("Syntax Error", press("C5" + operator + "="));
		assertEquals("4", press("C8/2="));
		// 10^10 shows in Java's double form, 1.0E10, while 8/2 above drops its .0 and shows 4.
		assertEquals("1.0E10", press("C100000*100000="));
		// after a result a digit starts anew, an operator goes on with it
		assertEquals("7", press("C2*3=7"));
		assertEquals("12", press("C2*3=*2="));
	}

	@Test
	public void clearingAResultLetsTheNextEntryStartWithAParenthesis() {
		// 4*2+3 gives 11 and C clears it; the next entry may then start with "(": (2-5)*3 = -9.
		assertEquals("-9", press("4*2+3=C(2-5)*3="));
		// The same entry must still work after a long click on delete.
		calculator.findViewbyId(R.id.button_delete).performLongClick();
		assertEquals("-9", press("(2-5)*3="));
	}

	@Test
	public void inputThatPassesTheChecksButIsNoNumberShowsAnError() {
		assertEquals("Syntax Error", press("1..2="));
		assertEquals("Syntax Error", press("C()="));
		assertEquals("Infinity Error", press("C0-1/0="));
		// the error stays readable while the window goes on drawing, and goes after 1.5 s
		Host.idle(1000);
		assertEquals("Infinity Error", press(""));
		Host.idle(600);
		assertEquals("", press(""));
	}
}
