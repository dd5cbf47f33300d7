/*
 * Evaluates arithmetic entered on a button pad and shows it in one text field. onCreate fills the
 * digit and operator arrays and hands them, with this instance, to a single CalculatorListener.
 * That listener handles every button: equals, point, brackets, delete (click and long click) and
 * clear. The listener then relies on the helpers here. calculate parses the display text with the
 * expr parser, and the string checks report whether a result can be shown whole and whether
 * operators clash.
 */
package melnetix.android.miniapps.apps;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import expr.Expr;
import expr.Parser;
import expr.SyntaxException;

import melnetix.android.miniapps.R;
import melnetix.android.miniapps.listener.CalculatorListener;
import melnetix.android.miniapps.util.Sizes;
import melnetix.android.miniapps.util.Util;

public class Calculator extends App{

	public static final int ITEM_ID=1;
	public static final int NUMBER_BUTTONS=10, NUMBER_OPERATORS=4, NUMBER_SPECIAL=3;
	private TextView textField;
	private Expr calculation;
	private CalculatorListener mListener;
	private Button[] buttons_number, buttons_operator;
	
	@Override
	public void onCreate(Context context, Intent i) {
		super.onCreate(context, i);
		Util.checkAppCompatTheme(context);
		textField=(TextView) findViewbyId(R.id.editText);

		// Each digit sits at the index of its value, so buttons_number[7] is the 7 button.
		buttons_number=new Button[NUMBER_BUTTONS];
		buttons_number[0]=(Button)findViewbyId(R.id.b0);
		buttons_number[1]=(Button)findViewbyId(R.id.b1);
		buttons_number[2]=(Button)findViewbyId(R.id.b2);
		buttons_number[3]=(Button)findViewbyId(R.id.b3);
		buttons_number[4]=(Button)findViewbyId(R.id.b4);
		buttons_number[5]=(Button)findViewbyId(R.id.b5);
		buttons_number[6]=(Button)findViewbyId(R.id.b6);
		buttons_number[7]=(Button)findViewbyId(R.id.b7);
		buttons_number[8]=(Button)findViewbyId(R.id.b8);
		buttons_number[9]=(Button)findViewbyId(R.id.b9);

		buttons_operator = new Button[NUMBER_OPERATORS];
		// Operator order in the array is plus, minus, multiply, divide.
		buttons_operator[0]=(Button)findViewbyId(R.id.bplus);
		buttons_operator[1]=(Button)findViewbyId(R.id.bminus);
		buttons_operator[2]=(Button)findViewbyId(R.id.bmultiply);
		buttons_operator[3]=(Button)findViewbyId(R.id.bdivide);

		//Set listener
		mListener=new CalculatorListener(this, buttons_number,buttons_operator);
		for(int j=0;j<buttons_number.length;j++){
			buttons_number[j].setOnClickListener(mListener);
		}
		for(int j=0;j<buttons_operator.length;j++){
			buttons_operator[j].setOnClickListener(mListener);
		}
		findViewbyId(R.id.bequal).setOnClickListener(mListener);
		findViewbyId(R.id.bpoint).setOnClickListener(mListener);
		findViewbyId(R.id.button_delete).setOnClickListener(mListener);
		findViewbyId(R.id.button_delete).setOnLongClickListener(mListener);
		findViewbyId(R.id.bclip_open).setOnClickListener(mListener);
		findViewbyId(R.id.bclip_close).setOnClickListener(mListener);
		findViewbyId(R.id.button_clear).setOnClickListener(mListener);
	}

	@Override
	public int getLayoutParamsID() {
		return Util.LAYOUT_CALCULATOR;
	}

	@Override
	public Sizes getSizes() {
		return Sizes.CALCULATOR;
	}

	@Override
	public int getTouchCorrection() {
		return 25;
	}

	@Override
	public String[] getUsesLists() {
		return null;
	}

	/**
	 * A SyntaxException yields Double.NaN instead of an exception, so callers must test the result
	 * with Double.isNaN; calculation keeps the last parsed expression.
	 */
	public double calculate(String calc){
		try {
			calculation = Parser.parse(calc);
		} catch (SyntaxException e) {
			e.printStackTrace();
			return Double.NaN;
		}
		return calculation.value();
	}

	// error handling
	public void showError(String error){
		// The display is cleared 1500 ms later, without holding up the UI thread meanwhile.
		setText(error);
		getForeground().postDelayed(new Runnable() {

			public void run() {
				setText("");
			}
		}, 1500);
	}

	/**
	 * Works on the double's text form. 3.0 gives "3.0" and true, 2.5 gives "2.5" and false, and
	 * NaN gives "NaN" and false. A value printed in exponent form, such as 1.0E10, ends in "10"
	 * and also returns false.
	 */
	public boolean intPossible(double result){
		String s=String.valueOf(result);
		String ending=s.substring(s.length()-2, s.length());
		if(ending.equals(".0")){
			return true;
		}
		return false;
	}

	public void setText(String text){
		textField.setText(text);
	}

	public String getText(){
		return textField.getText().toString();
	}

	public boolean isEmpty(){
		return getText().equals("");
	}

	public boolean endsWithOperator(String displayString){
		if(displayString.endsWith("+")|| displayString.endsWith("-") || displayString.endsWith("*") || displayString.endsWith("/")) return true;
		return false;
	}

	/**
	 * Only the first operator in the string is examined, after which the loop stops. It counts as
	 * doubled when the next character is +, * or /, so "5+*3" gives true while "5*-3" gives false,
	 * which leaves a minus allowed as a sign. In "1+2**3" the first operator is followed by 2, so
	 * the result is false.
	 */
	public boolean doubleOperator(String displayString){
		boolean doubled=false;
		for(int k=0;k<displayString.length();k++){
			if(displayString.charAt(k)==('+') || displayString.charAt(k)==('-') || displayString.charAt(k)==('*') || displayString.charAt(k)==('/')){
				if(displayString.charAt(k+1)==('+') || displayString.charAt(k+1)==('*') || displayString.charAt(k+1)==('/')){
					doubled=true;
				}
				break;
			}
		}
		return doubled;
	}
}
