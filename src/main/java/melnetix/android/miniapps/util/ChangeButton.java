/*
 * A Button that keeps a checked flag and restyles itself to match it: setChecked stores the flag,
 * then applies either the selected look (md_green_800 background, md_blue_50 text) or the normal
 * look (transparent background, md_blue_A100 text). Both looks set the same shadow, centred
 * gravity, 19sp text size and default typeface, so only background and text colour differ between
 * the two states.
 */
package melnetix.android.miniapps.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import melnetix.android.miniapps.R;

public class ChangeButton extends Button {

    /**
     * Starts false, but no constructor applies a style, so the button keeps its inflated look
     * until setChecked is first called.
     */
    private boolean checked;

    public ChangeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public ChangeButton(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public ChangeButton(Context context) {
        super(context);

    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Every call restyles, even when the flag does not change.
        if(checked)
            setStyleSelected();
        else
            setStyleNormal();
    }

    private void setStyleSelected() {
        setBackgroundColor(getResources().getColor(R.color.md_green_800));
        setShadowLayer(0.6f, 1, 1, Color.BLACK);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.md_blue_50));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        setTypeface(Typeface.DEFAULT);

    }

    private void setStyleNormal() {
        setBackgroundColor(getResources().getColor(R.color.Transparent));
        setShadowLayer(0.6f, 1, 1, Color.BLACK);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.md_blue_A100));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        setTypeface(Typeface.DEFAULT);
    }

}
