/*
 * All three constructors set one typeface that is loaded on first use and kept in a static field.
 */
package tv.classroom.app.capacitacionmovil.modules.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn with the font in assets/fonts/Colab-Reg.ttf.
 */
public class ColabRegTextView extends TextView {

    /**
     * Static, so one Typeface serves every instance of both views for the life of the process.
     */
    private static Typeface typeface;

    public ColabRegTextView(Context context) {
        super(context);
        init(context);
    }

    public ColabRegTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColabRegTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setTypeface(getColabTypeface(context));
    }

    /**
     * The font, loaded once for this view and CButtonColabReg.
     */
    static Typeface getColabTypeface(Context context) {
        // Loaded when the first view is built; later calls reuse it without reading the asset.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Colab-Reg.ttf");
        }
        return typeface;
    }
}
