/*
 * Checks the two article screens. TermsActivity picks its title and text by the from extra.
 * Terms2Activity shows one article both as HTML in a WebView and as spanned text with a loaded
 * image and a clickable link. The loaded image is read through reflection on URLDrawable2's
 * drawable field.
 */
package com.talrinex.aixinpeihu.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.talrinex.aixinpeihu.AppTest;
import com.talrinex.aixinpeihu.R;
import com.talrinex.aixinpeihu.tools.URLDrawable2;

import java.lang.reflect.Field;

import org.junit.Test;

public class TermsActivityTest extends AppTest {

	@Test
	public void eachKindShowsItsArticle() {
		// Each entry holds the from value, the expected title and the start of the article; the
		// help article opens with a heading other than its title.
		String[][] kinds = { { "terms", "免责申明", "免责申明" }, { "help", "使用帮助", "如何预约陪护" },
				{ "userterms", "用户陪护协议", "用户陪护协议" }, { "about", "关于我们", "关于我们" },
				{ "company", "公司简介", "公司简介" } };
		for (String[] k : kinds) {
			TermsActivity terms = start(TermsActivity.class, new Intent().putExtra("from", k[0]));
			TextView content = terms.findViewById(R.id.tv_content);
			waitFor(() -> content.getText().length() > 0);
			assertEquals(k[1], ((TextView) terms.findViewById(R.id.tv_title)).getText().toString());
			// The message names the kind and the text, so a failing kind can be told apart.
			assertTrue(k[0] + ": " + content.getText(), content.getText().toString().startsWith(k[2]));
		}
	}

	@Test
	public void graphicShowsImagesAndLinks() throws Exception {
		Terms2Activity terms = start(Terms2Activity.class, new Intent());
		assertKeyPasses(terms);
		TextView content = terms.findViewById(R.id.tv_content);
		waitFor(() -> content.getText().length() > 0);
		assertEquals("合作伙伴", ((TextView) terms.findViewById(R.id.tv_title)).getText().toString());
		// The page gets the HTML as it is: its "%" is text, not an escape.
		WebView wv = terms.findViewById(R.id.wv);
		assertTrue(shadowOf(wv).getLastLoadDataWithBaseURL().data.contains("满意度 98%"));
		Spanned text = (Spanned) content.getText();

		// The image comes in place of the placeholder; only one wider than the text is scaled down (URLImageGetter2).
		ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, images.length);
		URLDrawable2 image = (URLDrawable2) images[0].getDrawable();
		Field inner = URLDrawable2.class.getDeclaredField("drawable");
		inner.setAccessible(true);
		// The wait ends at the loaded image's 32 px width; bounds of 0, 0, 32, 32 then show it
		// kept its own size.
		waitFor(() -> shown(inner, image).getIntrinsicWidth() == 32); // the stand-in serves 32 px squares
		assertEquals(new Rect(0, 0, 32, 32), shown(inner, image).getBounds());

		URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
		assertEquals("http://app.example/", links[0].getURL());
		assertTrue(content.getMovementMethod() instanceof LinkMovementMethod);
		// The link click must start a view intent for its URL.
		links[0].onClick(content);
		Intent web = shadowOf(terms).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://app.example/", web.getDataString());
	}

	/**
	 * Lets the wait lambda read the field, turning the checked exception into a test failure.
	 */
	private static Drawable shown(Field inner, URLDrawable2 image) {
		try {
			return (Drawable) inner.get(image);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
