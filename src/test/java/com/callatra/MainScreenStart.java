package com.callatra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.callatra.activity.MainActivity;
import com.zhiyeyishi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the app under Robolectric, its host here, and prints what the main screen shows: each
 * visible text in order with its colour, then again with the first group expanded. Run it with
 * {@code mvn -B test -Dtest=MainScreenStart}; with {@code -Drobolectric.graphicsMode=NATIVE} it also
 * writes each screen as a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenStart {

    @Test
    public void start() throws IOException {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(activity, "main-screen");
        ((ExpandableListView) activity.findViewById(R.id.main_list)).expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        show(activity, "main-screen-expanded");
    }

    private static void show(Activity activity, String name) throws IOException {
        System.out.println("== " + name);
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target", name + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file.getAbsolutePath());
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            System.out.println(String.format("%s  (#%06X)", text.getText(), text.getCurrentTextColor() & 0xFFFFFF));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
