/*
 * Gives every instance one typeface, loaded from the app's assets into a static field by the first
 * view built and reused by all later ones; all three constructors end in the same init step.
 */
package tv.classroom.app.capacitacionmovil.modules.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView drawn with the font in assets/fonts/YanoneKaffeesatz-Regular.ttf.
 */
public class YanoneKaffeesatzRegularTextView extends TextView {

    private static Typeface typeface;

    public YanoneKaffeesatzRegularTextView(Context context) {
        super(context);
        init(context);
    }

    public YanoneKaffeesatzRegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YanoneKaffeesatzRegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Only the first construction reads the asset file, whatever Context it gets; every later
        // view applies the cached Typeface.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/YanoneKaffeesatz-Regular.ttf");
        }
        setTypeface(typeface);
    }
}
