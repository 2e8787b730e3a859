/*
 * Starts the app through AppStart.toMain with the server stubs running. It then checks that
 * MainActivity shows the category title and five footer tab buttons. It also checks that
 * isUserPolicyDispSetting reads false, since toMain tapped accept on the terms screen.
 */
package com.brisatra.droid.hatkaraoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.TextView;

import com.brisatra.droid.hatkaraoke.util.MyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherLeadsThroughTheTermsToThePlaylistTab() throws Exception {
		stubs.Servers.start();
		MainActivity main = AppStart.toMain(false);
		assertEquals(main.getString(R.string.category),
				((TextView) main.findViewById(R.id.titleLabelText)).getText().toString());
		assertEquals(5, ((ViewGroup) main.findViewById(R.id.tabButtonsLayout)).getChildCount());
		assertFalse(new MyPreferences(RuntimeEnvironment.getApplication()).isUserPolicyDispSetting());
	}
}
