/*
 * Base class for the app's Robolectric tests. A single shop server is started per JVM and kept in
 * a static field. Before each test the server is reset and the static state kept by the app and
 * its libraries (logged-in user, EventBus default bus, Requester, progress dialog) is cleared;
 * after each test ImageLoader is destroyed, so no test sees another's leftovers. Helpers run the
 * main looper until a condition holds, start activities and follow the ones the app launches, hand
 * results back, find and tap text on screen, and answer content-provider queries with fixed rows.
 */
package com.seldevo.nyg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldevo.nyg.activity.MallIndexActivity;
import com.seldevo.nyg.activity.OrderConfirmActivity;
import com.seldevo.nyg.application.MallApplication;
import com.seldevo.nyg.bean.cart.bean.vo.ShoppingCartVo;
import com.seldevo.nyg.bean.user.bean.vo.UserInfoVo;
import com.seldevo.nyg.http.Requester;
import com.seldevo.nyg.server.ShopServer;
import com.seldevo.nyg.server.ShopState;
import com.seldevo.nyg.utils.ProgressDialogUtils;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Runs the app under Robolectric against the stand-in shop server, which it reaches through the
 * standard proxy setting on 127.0.0.1, so nothing leaves this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * These are the credentials of the user the shop server is seeded with; loggedIn looks that
     * user up by this name.
     */
    public static final String USER_NAME = "13800000000";
    public static final String PASSWORD = "123456";

    /**
     * The field is static so it outlives each test instance, since JUnit creates a new instance
     * for every test method.
     */
    protected static ShopServer server;

    @Before
    public void startShop() throws Exception {
        if (server == null) {
            // The server is started only once; the proxy properties read the port back from
            // getPort rather than assuming one.
            server = ShopServer.start(0);
            // These JVM-wide properties stay set for all later tests, which is why they are set
            // only on the first start.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        }
        // The server is reset for every test because the server itself is shared.
        server.reset();
        if (System.getenv("NYG_LOG") != null) {
            // Set NYG_LOG in the environment to see Android log output on stdout.
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        // With a null user the app counts as logged out. Once its field is null, EventBus builds a
        // fresh default bus on the next getDefault, dropping subscribers registered by earlier
        // tests' activities.
        MallApplication.user = null;
        clearStatic(EventBus.class, "defaultInstance");
        clearStatic(Requester.class, "requester");
    }

    /** ProgressDialogUtils keeps its dialog in a static field: drop one a former test left open. */
    @Before
    public void dropProgressDialog() throws Exception {
        clearStatic(ProgressDialogUtils.class, "progressDialog");
    }

    @After
    public void stopImageLoader() {
        // ImageLoader is a process-wide singleton; destroy stops its work and drops its
        // configuration, so nothing from this test's image loading carries into the next.
        ImageLoader.getInstance().destroy();
    }

    private static void clearStatic(Class<?> clazz, String name) throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed; setAccessible
        // opens private fields, and a null target addresses a static field.
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Logs the seeded user in as the login screen would leave it: stored and held by the app. */
    protected UserInfoVo loggedIn() {
        ShopState.User seeded = server.getUser(USER_NAME);
        // A Gson round trip copies the server's user onto UserInfoVo by field name; fields with no
        // match keep their defaults.
        UserInfoVo user = new Gson().fromJson(new Gson().toJson(seeded), UserInfoVo.class);
        user.save();
        // This is the same static field CommoditySpecPopupWindow checks before a buy-now purchase.
        MallApplication.user = user;
        return user;
    }

    /** Runs the main looper, moving the clock on, until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        // The limit is 20 seconds of real time, whatever the simulated clock shows.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    // fail throws an AssertionError, which is an Error, so the catch below lets it
                    // through unchanged; only exceptions thrown by the condition are wrapped.
                    fail("timed out waiting for " + what);
                }
                // Each round moves the looper forward 50 ms of simulated time, running any posted
                // tasks that fall due, then sleeps 5 ms of real time so background threads can
                // make progress.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static void waitForToast(final String text) {
        // Only the latest toast counts: if another toast follows this one, the wait goes on until
        // the time limit.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void waitForText(final Activity activity, final String text) {
        try {
            waitFor("text " + text, () -> screenText(activity).contains(text));
        } catch (AssertionError e) {
            // The error is rethrown with the screen's text, so a failure shows what was on screen
            // instead.
            throw new AssertionError(e.getMessage() + " on " + activity.getClass().getSimpleName() + ", which shows:\n" + screenText(activity));
        }
    }

    /**
     * setup() takes the activity through create, start, post-create and resume and makes it
     * visible; null extras give a bare intent.
     */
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
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // followed only once; this is why launchToMain only peeks.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Starts the launcher activity of the manifest and follows the app to its main screen. */
    protected static MallIndexActivity launchToMain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the manifest and loaded by name, so the test follows
        // whichever activity the manifest marks as the launcher.
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        waitFor("the splash to open the main screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The splash has finished: Android would destroy it.
        splash.pause().stop().destroy();
        MallIndexActivity main = next(MallIndexActivity.class);
        // The main screen counts as ready once it shows this home-page label.
        waitForText(main, "禽蛋");
        return main;
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    protected static void giveBack(Activity caller, Activity started) {
        // Unlike returnResult, this does not wait: the started screen must already be finishing.
        if (!started.isFinishing()) {
            fail(started.getClass().getSimpleName() + " has not finished");
        }
        // Passing the started screen's own intent lets Robolectric match the result to the
        // startActivityForResult call that launched it.
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** The shown text view whose text is exactly this one; fails if none is on screen. */
    protected static TextView shownText(Activity activity, String text) {
        TextView found = findShownText(activity.getWindow().getDecorView(), text);
        if (found == null) {
            throw new AssertionError("no shown \"" + text + "\" on " + activity.getClass().getSimpleName() + ", which shows:\n" + screenText(activity));
        }
        return found;
    }

    /** Taps the list row that shows this text. */
    protected static void clickRow(Activity activity, String text) {
        View view = shownText(activity, text);
        // The text must sit inside a RecyclerView row; the climb stops at the RecyclerView's
        // direct child, which is the view that gets clicked.
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static TextView findShownText(View view, String text) {
        // A hidden view, or one with no part inside the window, is skipped together with its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        // Matches the exact plain text with spans dropped; the first match in depth-first child
        // order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findShownText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page the WebView's last loaded URL gets from the stand-in server (through the proxy on 127.0.0.1). */
    protected static String webPage(WebView webView) throws Exception {
        // The page is fetched here directly, using the URL the WebView was last asked to load.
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

    /**
     * Produces one line per shown, non-empty TextView, in depth-first order; views clipped out of
     * the window are left out, which is why AppStart asks for a tall screen.
     */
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

    /** The order confirm screen for count x product 1 in spec 101 (39.9), as "buy now" opens it. */
    protected static OrderConfirmActivity confirmProduct1(int count) {
        // Mirrors the ShoppingCartVo that CommoditySpecPopupWindow builds for buy now, under the
        // same "shoppingCarts" key; for count 2 the line is 2 items at 39.9 each, with stock 60.
        ShoppingCartVo line = new ShoppingCartVo();
        line.setShopId(1);
        line.setShopName("烟台红富士苹果");
        line.setIsSpec(1);
        line.setSpecId(101);
        line.setSpecName("5斤装");
        line.setPrice(39.9);
        line.setDiKouPrice(5.0);
        line.setShopNum(count);
        line.setShopStock(60);
        line.setIsChecked(true);
        ArrayList<ShoppingCartVo> lines = new ArrayList<ShoppingCartVo>();
        lines.add(line);
        Bundle extras = new Bundle();
        extras.putParcelableArrayList("shoppingCarts", lines);
        return start(OrderConfirmActivity.class, extras);
    }

    /** Places the order with cash on delivery and returns the order the server made of it. */
    protected static ShopState.Order submitCashOnDelivery(OrderConfirmActivity confirm) {
        confirm.findViewById(R.id.btn_order_list_general).performClick();
        // Index 1 is the second item of the most recent alert dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor("the order", () -> confirm.isFinishing());
        List<ShopState.Order> orders = server.getOrders(1);
        // At least one order must exist; the newest is the one with the highest id, so ids 3, 7
        // and 5 give 7.
        ShopState.Order order = orders.get(0);
        for (ShopState.Order o : orders) {
            order = o.orderId > order.orderId ? o : order;
        }
        return order;
    }

    /** Hands the result a finished activity set back to the activity that started it for a result. */
    protected static void returnResult(Activity parent, Activity child) {
        // Unlike giveBack, this waits for the child to finish, then answers the parent's
        // startActivityForResult in the same way.
        waitFor(child.getClass().getSimpleName() + " to close", child::isFinishing);
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The visible TextView showing exactly this text, or null. */
    protected static TextView findText(View view, String text) {
        // Uses the same walk as findShownText, but starts from any view and returns null instead
        // of failing.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The visible RecyclerView row that shows this text. */
    protected static View row(Activity activity, String text) {
        waitForText(activity, text);
        View view = findText(activity.getWindow().getDecorView(), text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Answers queries of a URI with one row, as another app's provider would (contacts, media store). */
    protected static void provide(Uri uri, String[] columns, Object... values) {
        // Providers are looked up by the uri's authority; one RowsProvider is registered per
        // authority on first use and then reused. Each uri answers with a single row, and a later
        // call for the same uri replaces it.
        ContentProvider provider = ShadowContentResolver.getProvider(uri);
        if (!(provider instanceof RowsProvider)) {
            provider = Robolectric.setupContentProvider(RowsProvider.class, uri.getAuthority());
        }
        ((RowsProvider) provider).rows.put(uri, new Object[][]{columns, values});
    }

    /**
     * A media store, needed before the app hands a file uri to the camera: Android (app of targetSdk 22)
     * then asks MediaStore.scanFile for a content uri, whose _data row names the file to write.
     */
    protected static void mediaStore() {
        // Registers a RowsProvider under the media store authority only once; its call method
        // answers scanFile.
        if (!(ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) instanceof RowsProvider)) {
            Robolectric.setupContentProvider(RowsProvider.class, MediaStore.AUTHORITY);
        }
    }

    /**
     * The class is public and static so Robolectric can build it through its no-argument
     * constructor.
     */
    public static class RowsProvider extends ContentProvider {
        /**
         * For each uri, element 0 holds the column names and element 1 the single row's values.
         */
        final Map<Uri, Object[][]> rows = new HashMap<Uri, Object[][]>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Projection, selection and sort order are ignored; an unknown uri gives null rather
            // than an empty cursor.
            Object[][] row = rows.get(uri);
            if (row == null) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor((String[]) row[0]);
            cursor.addRow(row[1]);
            return cursor;
        }

        /** MediaStore.scanFile: a content uri for the file arg. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Ids grow with the map's size, and entries added by provide count too: on an empty
            // map the first call gives id 1000, and with two entries present the next call gives
            // 1002. The method name and extras are ignored.
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1000 + rows.size());
            // The new uri then answers queries with a single _data column holding the path passed
            // as arg.
            rows.put(uri, new Object[][]{new String[]{MediaStore.Images.Media.DATA}, {arg}});
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        /**
         * The remaining operations change nothing: they return no type, no inserted uri and zero
         * affected rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
