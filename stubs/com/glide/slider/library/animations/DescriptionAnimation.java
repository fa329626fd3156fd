// Replacement for the glide slider library, which the registry does not serve.
package com.glide.slider.library.animations;

import android.view.View;

/**
 * Slides the description of the slide that comes into view up from the bottom edge.
 */
public class DescriptionAnimation {

    public void onNextItemAppear(View slide) {
        View description = slide.findViewWithTag(DescriptionAnimation.class);
        if (description != null) {
            description.setTranslationY(description.getHeight());
            description.animate().translationY(0).setDuration(400).start();
        }
    }
}
