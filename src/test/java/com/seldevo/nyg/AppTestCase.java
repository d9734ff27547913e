package com.seldevo.nyg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldevo.nyg.activity.MallIndexActivity;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.user.bean.vo.UserInfoVo;
import com.seldevo.nyg.http.Requester;
import com.seldevo.nyg.server.ShopServer;
import com.seldevo.nyg.server.ShopState;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the stand-in shop server, which it reaches through the
 * standard proxy setting on 127.0.0.1, so nothing leaves this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    public static final String USER_NAME = "13800000000";
    public static final String PASSWORD = "123456";

    protected static ShopServer server;

    @Before
    public void startShop() throws Exception {
        if (server == null) {
            server = ShopServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
        server.reset();
        if (System.getenv("NYG_LOG") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        MallApplication.user = null;
        clearStatic(EventBus.class, "defaultInstance");
        clearStatic(Requester.class, "requester");
    }

    @After
    public void stopImageLoader() {
        ImageLoader.getInstance().destroy();
    }

    private static void clearStatic(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Logs the seeded user in as the login screen would leave it: stored and held by the app. */
    protected UserInfoVo loggedIn() {
        ShopState.User seeded = server.getUser(USER_NAME);
        UserInfoVo user = new Gson().fromJson(new Gson().toJson(seeded), UserInfoVo.class);
        user.save();
        MallApplication.user = user;
        return user;
    }

    /** Runs the main looper, moving the clock on, until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void waitForToast(final String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void waitForText(final Activity activity, final String text) {
        try {
            waitFor("text " + text, () -> screenText(activity).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " on " + activity.getClass().getSimpleName() + ", which shows:\n" + screenText(activity));
        }
    }

    protected static <T extends Activity> T start(Class<T> clazz, Bundle extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), clazz);
        if (extras != null) {
            intent.putExtras(extras);
        }
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    /** Starts the activity the app asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Starts the launcher activity of the manifest and follows the app to its main screen. */
    protected static MallIndexActivity launchToMain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        waitFor("the splash to open the main screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MallIndexActivity main = next(MallIndexActivity.class);
        waitForText(main, "禽蛋");
        return main;
    }

    /** The page the WebView's last loaded URL gets from the stand-in server (through the proxy on 127.0.0.1). */
    protected static String webPage(WebView webView) throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        assertNotNull("nothing loaded", url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort())));
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    protected static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collectText(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), sb);
            }
        }
    }
}
