package tv.classroom.app.capacitacionmovil.modules.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button drawn with the font in assets/fonts/Colab-Reg.ttf.
 */
public class CButtonColabReg extends Button {

    private static Typeface typeface;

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
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Colab-Reg.ttf");
        }
        setTypeface(typeface);
    }
}
