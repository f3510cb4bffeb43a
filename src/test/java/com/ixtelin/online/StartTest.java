/*
 * Exercises app start-up. The first test waits for the application to register the Alibaba login
 * service and initialise ImageLoader, then checks that WelcomeActivity's animation runs and its
 * start-page ad replaces the splash. It also checks that skipping opens MainActivity. The second
 * test launches IndexActivity twice from the manifest's launcher intent: the first launch routes
 * through GuideActivity to MainActivity and the second goes to WelcomeActivity. So whatever marks
 * the first run is kept between the two launches.
 */
package com.ixtelin.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The application, the splash with its start-page ad, the guide. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppTestSupport.start();
    }

    @Test
    public void appStartsSdkAndSplashShowsStartPageAdUntilSkipped() {
        // The login service appears only after start-up work has run, so the looper is idled until
        // it is there.
        AppTestSupport.idleUntil(() -> AlibabaSDK.getService(LoginService.class) != null);
        assertTrue(ImageLoader.getInstance().isInited());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The welcome icon's frame animation is already running straight after setup.
        assertTrue(((AnimationDrawable) welcome.findViewById(R.id.welcome_icon).getBackground()).isRunning());
        // the ad's picture loads from the server, then the 2.5 s timer shows it
        AppTestSupport.idleUntil(() -> welcome.adLayout.getVisibility() == View.VISIBLE);
        // The ad shown is the server's start page with id 1.
        assertEquals(1, welcome.adBean.getId());
        assertNotNull(((ImageView) welcome.findViewById(R.id.image_ad)).getDrawable());
        // Once the ad shows, the splash layout is hidden.
        assertEquals(View.GONE, welcome.splashLayout.getVisibility());

        welcome.findViewById(R.id.text_pass).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // Skipping both starts MainActivity and finishes the welcome screen.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void firstRunShowsGuideThenMainAndLaterRunsTheSplash() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest, so the test starts the same activity the system launcher
        // would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // IndexActivity only decides where to go; the test reads the intent it starts.
        Intent next = shadowOf(Robolectric.buildActivity(IndexActivity.class, launcher).setup().get())
                .getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // The first dot is disabled while its page is the current one.
        assertFalse(guide.dots[0].isEnabled());
        pager.setCurrentItem(3);
        // The last page's button exists only once that page's view is created, so the looper is
        // idled until it can be found.
        AppTestSupport.idleUntil(() -> pager.findViewById(R.id.button) != null);
        // On the last page the dots are hidden.
        assertEquals(View.GONE, guide.dotLayout.getVisibility());
        pager.findViewById(R.id.button).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // The second launch in the same test takes the later-run path.
        next = shadowOf(Robolectric.buildActivity(IndexActivity.class, launcher).setup().get())
                .getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
