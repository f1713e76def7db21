/*
 * Finds the buttons of an activity among the touchable views of its window's decor view, so tests
 * can read their texts or click one by its text.
 */
package net.velnevo;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/** The buttons that a person sees on an activity, by their text. */
public final class Buttons {
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (Button button : all(activity)) texts.add(button.getText().toString());
        return texts;
    }

    public static void tap(Activity activity, String text) {
        for (Button button : all(activity)) {
            // Only the first button with a matching text is clicked, in the order getTouchables
            // returns them.
            if (button.getText().toString().equals(text)) {
                button.performClick();
                return;
            }
        }
        // The error lists the texts that were found, to show what was on screen instead.
        throw new AssertionError("no button " + text + " in " + texts(activity));
    }

    private static List<Button> all(Activity activity) {
        List<Button> buttons = new ArrayList<>();
        // getTouchables skips views that are not clickable or not enabled and does not look inside
        // hidden view groups, so such buttons are not found.
        for (View view : activity.getWindow().getDecorView().getTouchables()) {
            if (view instanceof Button) buttons.add((Button) view);
        }
        return buttons;
    }
}
