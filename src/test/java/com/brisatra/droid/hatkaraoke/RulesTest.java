/*
 * Checks, with no server, the duration and view-count text of the video rows and the rule that the
 * terms' agree button is enabled only after the text has been scrolled to its end.
 */
package com.brisatra.droid.hatkaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ScrollView;

import com.brisatra.droid.hatkaraoke.wrapper.dataapi.util.DurationDataFormat;
import com.brisatra.droid.hatkaraoke.wrapper.dataapi.util.ViewCountDataFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules the screens rest on: the video rows' formats and the terms' agree button. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void durationsAndViewCountsOfTheVideoRows() {
		// Hours are unpadded, minutes and seconds take two digits, joined by " : ". A zero length,
		// a day part and a non-number all give the dash placeholder.
		assertEquals("1 : 02 : 03", DurationDataFormat.formatter("PT1H2M3S"));
		assertEquals("0 : 04 : 13", DurationDataFormat.formatter("PT4M13S"));
		assertEquals("- : -- : --", DurationDataFormat.formatter("PT0S"));
		assertEquals("- : -- : --", DurationDataFormat.formatter("P1D"));
		assertEquals("- : -- : --", DurationDataFormat.formatter("PTxM"));
		// Digits are grouped by three with commas. 12345678901 is above the cap and shows as
		// 9,999,999,999; empty or non-numeric text gives "-".
		assertEquals("1,523,400", ViewCountDataFormat.formatter("1523400"));
		assertEquals("9,999,999,999", ViewCountDataFormat.formatter("12345678901"));
		assertEquals("-", ViewCountDataFormat.formatter(""));
		assertEquals("-", ViewCountDataFormat.formatter("many"));
	}

	@Test
	@Config(qualifiers = "w320dp-h120dp")
	public void termsCanBeAgreedOnlyOnceReadToTheEnd() {
		// The 120dp-high screen qualifier leaves the text too long for its scroll view. Scrolling
		// by the child's full height reaches the end, and only then is agree enabled.
		TermOfUseActivity terms = Robolectric.buildActivity(TermOfUseActivity.class).setup().get();
		AppStart.idle(100);
		ScrollView text = (ScrollView) terms.findViewById(R.id.term_of_use_scroll_view_bottom);
		assertFalse(terms.findViewById(R.id.accept_yes_button).isEnabled());
		text.scrollTo(0, text.getChildAt(0).getHeight());
		AppStart.idle(100);
		assertTrue(terms.findViewById(R.id.accept_yes_button).isEnabled());
	}
}
