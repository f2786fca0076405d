/*
 * Stand-in for the Flutter view (the engine is not served here): a plain, empty view where the
 * Dart screens would be drawn. Nothing is rendered.
 */
package views;

import android.content.Context;
import android.widget.FrameLayout;

public class AccessibleView extends FrameLayout {
    public AccessibleView(Context context) {
        super(context);
    }
}
