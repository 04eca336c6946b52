/*
 * Drives the app from its first screen in Robolectric: it opens Welcome, records the screen, then
 * opens whatever activity that screen started next. The chain stops when nothing was started or
 * after five screens. For each screen, show gathers the visible texts through collect and prints
 * them. It then lays the view tree out at a fixed 1080x1920 size and writes one PNG, numbered by
 * the screen's place in the chain. open, nextStarted and server come from AppTest.
 */
package com.jallano.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): launches Welcome in Robolectric against the stand-ins, follows each screen the app opens,
 * prints its visible texts and writes a PNG of it under target/screens/. Run: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        System.out.println("[start] server stand-in on 127.0.0.1:" + server.port());
        Activity screen = open(Welcome.class);
        // The cap of five ends a chain of screens that keep starting one another, and a null next
        // intent ends it early.
        for (int i = 0; screen != null && i < 5; i++) {
            show(screen, i);
            Intent next = nextStarted();
            screen = next == null ? null : open(classOf(next), next);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        // This reads the class name from the intent's component, so only an explicit intent can be
        // followed here.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private void show(Activity screen, int index) throws Exception {
        String name = screen.getClass().getSimpleName();
        StringBuilder texts = new StringBuilder();
        View root = screen.getWindow().getDecorView();
        collect(root, texts);
        System.out.println("[start] screen " + name + ":" + texts);
        // Measuring and laying out by hand gives every view real bounds before drawing; an
        // unmeasured tree has zero size and would paint nothing into the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The index prefix keeps the files in visiting order, for example 0-Welcome.png, then 1-
        // for the screen it started.
        File png = new File(dir, index + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] wrote " + png.getPath());
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden or gone view is skipped together with its whole subtree, so none of its texts
        // are printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so an unfilled input still prints the hint it
            // shows.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) texts.append("\n  ").append(shown);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
