/*
 * Prints, one per line, the text of every visible TextView under the splash's window, found by a
 * depth-first walk. The walk is package-private, so AddOnScreensTest in the same package reuses it
 * to count slide descriptions.
 */
package com.evlavik.mcpemod;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does, under Robolectric, and prints what the start screen shows.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        List<String> texts = new ArrayList<>();
        collectShownTexts(splash.getWindow().getDecorView(), texts);
        texts.forEach(System.out::println);
    }

    static void collectShownTexts(View view, List<String> texts) {
        // A shown TextView, including any Button, is added and not descended into. isShown is
        // false when the view or any ancestor is not VISIBLE or the view is not attached, so
        // hidden branches add nothing.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectShownTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
