/*
 * Starts the game activity and checks that clicking the last view in its content frame starts
 * AppListActivity. The test treats that last child as the floating button.
 */
package com.calneno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;

import com.dorrovik.findingfault.FindingFault;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatingButtonTest {
	@Test
	public void gameButtonOpensOfferList() {
		FindingFault game = Robolectric.buildActivity(FindingFault.class).setup().get();
		FrameLayout content = game.findViewById(android.R.id.content);
		// The button is found by position, so any view added to the content frame after it would
		// break this test.
		content.getChildAt(content.getChildCount() - 1).performClick();
		assertEquals(AppListActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}
}
