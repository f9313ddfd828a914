/*
 * Robolectric test of the SliderActivity onboarding: three pager pages with matching dots, only
 * the current one white. The finish button is visible only on the last page. Pressing it stores
 * false for SHOW_STARTUP_SLIDER, starts LoginActivity and finishes the slider.
 */
package de.lanlanix.steinbook;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.lanlanix.steinbook.activities.LoginActivity;
import de.lanlanix.steinbook.activities.SliderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    /**
     * Returns the index of the only white dot, or -1 if none is white. The assert inside the loop
     * fails if a second dot is white as well.
     */
    private static int whiteDot(LinearLayout dots) {
        int white = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (((TextView) dots.getChildAt(i)).getCurrentTextColor() == Color.WHITE) {
                assertEquals(-1, white);
                white = i;
            }
        }
        return white;
    }

    @Test
    public void threePagesWithDotsAndFinishOnTheLastStoresTheFlagAndOpensLogin() {
        SliderActivity slider = Robolectric.buildActivity(SliderActivity.class).setup().get();
        ViewPager pager = slider.findViewById(R.id.vpSlider);
        LinearLayout dots = slider.findViewById(R.id.llDots);
        View finish = slider.findViewById(R.id.btnFinish);

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(0, whiteDot(dots));
        assertEquals(View.INVISIBLE, finish.getVisibility());
        // The third page is the one holding the slider_video view.
        assertTrue(pager.getChildAt(2).findViewById(R.id.slider_video) != null);

        // Moving to the last page moves the white dot with it and shows finish; going back to page
        // 1 hides it again.
        pager.setCurrentItem(2);
        assertEquals(2, whiteDot(dots));
        assertEquals(View.VISIBLE, finish.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.INVISIBLE, finish.getVisibility());
        pager.setCurrentItem(2);

        finish.performClick();

        // The default passed here is true, so the test fails unless false was actually stored.
        assertFalse(APP.getSharedPreferences().getBoolean("SHOW_STARTUP_SLIDER", true));
        assertEquals(LoginActivity.class.getName(), shadowOf(slider).getNextStartedActivity().getComponent().getClassName());
        assertTrue(slider.isFinishing());
    }
}
