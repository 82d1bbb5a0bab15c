/*
 * Opens carer 14 with from 2 and follows its two links. The introduction screen is started with
 * the intent the carer sent and must show the service type's title and text. The review link must
 * target ReviewListActivity with the carer's id and from set to carer.
 */
package com.talrinex.aixinpeihu.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;

import org.junit.Test;

/** From a carer, the service introduction of its type and the link to its reviews. */
public class IntroduceActivityTest extends AppTest {

	@Test
	public void carerLinksToTheIntroductionAndTheReviews() {
		CarerActivity carer = start(CarerActivity.class, new Intent().putExtra("id", "14").putExtra("from", "2"));
		waitFor(() -> carer.findViewById(R.id.sv).getVisibility() == View.VISIBLE);

		carer.findViewById(R.id.rl_content).performClick();
		Intent intro = next(carer);
		// The from value of the carer screen is passed on, so the introduction shows that type's
		// text.
		assertEquals("2", intro.getStringExtra("from"));
		IntroduceActivity screen = start(IntroduceActivity.class, intro);
		assertKeyPasses(screen);
		TextView content = screen.findViewById(R.id.tv_content);
		// The introduction text arrives from the backend, so the test waits for it instead of
		// reading once.
		waitFor(() -> content.getText().toString().contains("上门照顾居家老人与病人，可按天或按小时预约。"));
		assertEquals("家庭陪护", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

		carer.findViewById(R.id.rl_review).performClick();
		Intent reviews = next(carer);
		assertEquals(ReviewListActivity.class.getName(), reviews.getComponent().getClassName());
		assertEquals("14 carer", reviews.getStringExtra("id") + " " + reviews.getStringExtra("from"));
	}
}
