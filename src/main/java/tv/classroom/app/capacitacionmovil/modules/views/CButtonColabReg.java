/*
 * Every constructor applies the shared font, so the button looks the same whether it is built in
 * code or inflated from XML.
 */
package tv.classroom.app.capacitacionmovil.modules.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button drawn with the font in assets/fonts/Colab-Reg.ttf.
 */
public class CButtonColabReg extends Button {

    public CButtonColabReg(Context context) {
        super(context);
        init(context);
    }

    public CButtonColabReg(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CButtonColabReg(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Borrows ColabRegTextView's cached typeface, so the asset is read once for both view
        // types.
        setTypeface(ColabRegTextView.getColabTypeface(context));
    }
}
