/*
 * Launches MainActivity as user 1001 and prints the screen as text: the title and the highlighted
 * tab's label, then one line per row with its title, content and button label, or (hidden) when
 * the button is gone. It waits up to ten seconds for a non-empty list and fails with "timed out"
 * otherwise.
 */
package com.example.kyle.communityclientdemo;

import static com.example.kyle.communityclientdemo.MainActivityTest.background;
import static com.example.kyle.communityclientdemo.MainActivityTest.row;
import static com.example.kyle.communityclientdemo.MainActivityTest.text;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as user 1001 of stubs/server.py and prints what the order list shows (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivityTest.storeUserId("1001");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ListView list = activity.findViewById(R.id.client_info_listview);
        MainActivityTest.await(() -> list.getCount() > 0);
        View tab = activity.findViewById(R.id.unsettled_button);
        // If unsettled lacks the highlight color, settled is taken as the selected tab.
        if (background(tab) != activity.getColor(R.color.button_background_color)) {
            tab = activity.findViewById(R.id.settled_button);
        }
        System.out.println(text(activity.getWindow().getDecorView(), R.id.title_textview) + " [" + ((TextView) tab).getText() + "]");
        // Rows come from the adapter directly, so every row prints, not just those on screen.
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(list, i);
            View button = row.findViewById(R.id.complete_button);
            System.out.println(text(row, R.id.title_text) + " | " + text(row, R.id.content_text) + " | "
                    + (button.getVisibility() == View.VISIBLE ? text(row, R.id.complete_button) : "(hidden)"));
        }
    }
}
