package com.seldevo.nyg;

import com.seldevo.nyg.activity.MallIndexActivity;

import org.junit.Test;

/**
 * The start (README): the stand-in shop server, the proxy setting pointing at it, then the
 * launcher activity of the manifest under Robolectric until the main screen shows the home page.
 */
public class AppStart extends AppTestCase {

    @Test
    public void start() throws Exception {
        MallIndexActivity main = launchToMain();
        System.out.println("==== " + main.getClass().getSimpleName() + " ====");
        System.out.print(screenText(main));
        System.out.println("==== shop server on 127.0.0.1:" + server.getPort() + " ====");
    }
}
