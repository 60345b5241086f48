/*
 * Starts Controller as a user would, with no first-start preferences written, so the startup
 * prompts really show. The test accepts each showing alert through its positive button, then polls
 * until the map has storms and a storm layer. It prints the dialogs, storms and menu titles, then
 * renders the decor view into target/start.png. Nothing is asserted; the printed lines and the
 * image are the output.
 */
package com.zalvedor.hurricaneHound.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens Controller as a user does, with the stub server up, answers the first-start
 * dialogs, waits for the storms, then writes target/start.png and prints what the screen holds.
 * Run it with the README's start command; the default test run leaves it out.
 */
@RunWith(StubServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ActivityController<Controller> launch = Robolectric.buildActivity(Controller.class).setup();
        Controller controller = launch.get();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only alerts still showing are answered, and the looper is drained after each click
            // so any follow-up work runs.
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle());
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        StormMapFragment map = controller.mapFragment;
        // Up to 300 rounds of 100 ms, about 30 s; unlike MainSetup.until, the run continues even
        // if the storms never load.
        for (int i = 0; i < 300 && (map.storms == null || map.stormLayer == null); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("storm data on the map: " + (map.storms == null ? "none" : map.storms.size()));
        // A null storm list is printed as empty instead of throwing.
        for (Object storm : map.storms == null ? java.util.List.of() : map.storms)
            System.out.println("  " + (storm instanceof KmlLayer ? "storm " + ((KmlLayer) storm).stormName
                    : storm.getClass().getSimpleName()));

        MenuBuilder menu = new MenuBuilder(controller);
        controller.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            System.out.println("menu: " + menu.getItem(i).getTitle());

        View decor = controller.getWindow().getDecorView();
        // The decor view's size comes from the layout done in setup(); the NATIVE graphics mode
        // makes draw produce real pixels.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File("target/start.png");
        // FileOutputStream throws if the target directory does not exist; try-with-resources
        // closes the stream even when compress fails.
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        // Takes the activity through its normal teardown once the output is written.
        launch.pause().stop().destroy();
    }
}
