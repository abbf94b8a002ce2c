/*
 * Checks MainActivity without the search server: the first screen shows its views, the button row
 * follows a simulated keyboard, and the route button refuses to start anything until both fields
 * hold text.
 */
package com.lorlanix.kosokuryokin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsBothFieldsAndTheActionBar() {
        MainActivity main = AppDriver.start();
        assertTrue(main.findViewById(R.id.departure).isShown());
        assertTrue(main.findViewById(R.id.arrival).isShown());
        assertTrue(main.findViewById(R.id.buttons).isShown());
        assertTrue(main.getSupportActionBar().isShowing());
    }

    @Test
    public void keyboardHidesTheButtonRowWhileOpen() {
        MainActivity main = AppDriver.start();
        View root = main.getWindow().getDecorView();
        // The original height is kept so the second layout can undo the enlargement.
        int height = root.getHeight();
        // A root view taller than the visible frame by the threshold stands for the keyboard.
        root.layout(0, 0, root.getWidth(), height + 200);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, main.findViewById(R.id.buttons).getVisibility());

        // Restoring the height must bring the row back, which shows the listener works in both
        // directions.
        root.layout(0, 0, root.getWidth(), height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttons).getVisibility());
    }

    @Test
    public void routeNeedsBothFields() {
        MainActivity main = AppDriver.start();
        // Arrival is left empty, which is enough to trigger the refusal.
        main.mDeparture.setText("東京IC");
        main.findViewById(R.id.route).performClick();
        assertEquals("出発ICと到着ICを入れてください", ShadowToast.getTextOfLatestToast());
        // Null means the click started no activity at all.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
