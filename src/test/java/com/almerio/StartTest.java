package com.almerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import content.ContentServer;

/**
 * The start, as the launcher does it: SplashActivity reads the content host, then opens
 * MainActivity on its first page. This is the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashReadsContentHostThenOpensMainActivity() throws Exception {
		ContentServer server = Phone.serveContent(new File("stubs/content"));
		try {
			Robolectric.buildActivity(SplashActivity.class).setup();
			Intent next = Phone.waitForStartedActivity(10000);
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("http://content.example/booster/page1.html", SplashActivity.link[0]);
			assertEquals("http://content.example/booster/page7.html", SplashActivity.link[6]);
			assertEquals("1", SplashActivity.link2);
			assertNotNull(SplashActivity.bitmap7);

			MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
			assertEquals("Boost", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
		} finally {
			server.stop();
		}
	}
}
