/*
 * Starts the app as the tests do, waits for background image loading, then prints the toolbar
 * title, tab titles, each station row and any dialog still showing, and draws the whole window
 * into target/screenshot.png. Native graphics mode makes drawing produce real pixels for the
 * screenshot. The waiting loop both idles the looper and really sleeps, because Glide's decoding
 * runs on its own threads and must get wall time to post its results.
 */
package com.bellelor.radiokenya;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nodemtech.radioperu.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: starts the app in Robolectric as Android would, waits out the
 * splash, prints what MainActivity shows and writes target/screenshot.png. Not in the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public AppHost host = new AppHost();

    @Test
    public void start() throws Exception {
        MainActivity main = host.start();
        View root = main.getWindow().getDecorView();
        // Fifty rounds of 20 ms idle and 20 ms sleep give about a second of wall time.
        for (int i = 0; i < 50; i++) { // Glide decodes the icons on its own threads
            AppHost.idleFor(20);
            Thread.sleep(20);
        }

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        System.out.println("Toolbar: " + toolbar.getTitle());
        Menu tabs = ((BottomNavigationView) main.findViewById(R.id.bottomNav)).getMenu();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < tabs.size(); i++) {
            names.append(i == 0 ? "" : " | ").append(tabs.getItem(i).getTitle());
        }
        System.out.println("Tabs: " + names);
        RecyclerView list = main.findViewById(R.id.list_stations);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.txtStationName);
            TextView frequency = row.findViewById(R.id.txtStationFrequency);
            // Rows without a station name view are printed as "(ad)".
            System.out.println("Station row: " + (name == null ? "(ad)" : name.getText() + "  " + frequency.getText()));
        }

        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            // Buttons -1 and -2 are AlertDialog's positive and negative buttons.
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " [" + dialog.getButton(-1).getText() + "] [" + dialog.getButton(-2).getText() + "]");
        }

        // The bitmap has the decor view's laid-out size, so the window must be laid out before
        // this point.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, whose target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }
}
