// Replacement for the FancyButton library, which the registry does not serve: a button that shows the
// label its layout gives it, and an icon text before the label once setIconResource was called.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The library's FancyButton is a LinearLayout holding its own icon and text views, not a Button.
 */
public class FancyButton extends Button {

    private String icon;
    private CharSequence label;

    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconResource(String icon) {
        this.icon = icon;
        setText(label);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        label = text;
        super.setText(icon == null ? text : icon + "  " + text, type);
    }
}
