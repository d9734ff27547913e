package com.seldevo.nyg;

import com.seldevo.nyg.activity.MallIndexActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * The start (README): the stand-in shop server, the proxy setting pointing at it, then the
 * launcher activity of the manifest under Robolectric until the main screen shows the home page.
 * The screen is a tall one, so the whole home page is laid out.
 */
@Config(qualifiers = "h1600dp")
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        // Asserts only that the home page text appears. The printed screen text and port are for a
        // person to read.
        MallIndexActivity main = launchToMain();
        waitForText(main, "进口好货");
        System.out.println("==== " + main.getClass().getSimpleName() + " ====");
        System.out.print(screenText(main));
        System.out.println("==== shop server on 127.0.0.1:" + server.getPort() + " ====");
    }
}
