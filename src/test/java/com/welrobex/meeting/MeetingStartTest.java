/*
 * Checks start-up alone: joining through AppStart and launching MainActivity fills the title from
 * the joined meeting and logs into the document service.
 */
package com.welrobex.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.gdunicom.wstemeeting.R;
import com.welrobex.meeting.sdk.DocShareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi")
public class MeetingStartTest {

	@Test
	public void startJoinsTheMeetingAndLogsInTheDocumentService() {
		AppStart.joinMeeting();
		MainActivity activity = AppStart.launch();

		// The title is the meeting name followed by the 3/16 online count taken from the meeting
		// AppStart joined.
		assertEquals("项目周例会 (在线:3/16人)", ((TextView) activity.findViewById(R.id.titleView)).getText().toString());
		assertTrue(DocShareManager.getInstance().isLoggedIn());
	}
}
