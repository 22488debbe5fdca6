/*
 * A single JUnit test starts the activity the package manager names as launcher. For each
 * non-blank label it finds a visible view by its text or content description, clicks it and lets
 * the main looper run. When the click starts an activity inside the app's own package, that
 * activity is built and becomes the current one. Views are searched in the latest showing dialog
 * before the activity window, so clicks reach open dialogs. At the end the current screen's texts
 * are printed depth first, and its decor view is drawn onto a white bitmap and written as a PNG.
 */
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app under Robolectric as Android would (the manifest's Application, then the
 * launcher activity), clicks the views whose text contains each label of -Dclicks (comma
 * separated, in order), then prints the texts on screen and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = open(launch);

        // Without the clicks property, the empty default splits into one blank entry, which is
        // skipped, so only the launch screen is reported.
        for (String label : System.getProperty("clicks", "").split(",")) {
            if (label.trim().isEmpty()) {
                continue;
            }
            View target = find(screen(activity), label.trim());
            if (target == null) {
                throw new AssertionError("Nothing on screen reads \"" + label.trim() + "\"");
            }
            System.out.println("> click " + label.trim());
            target.performClick();
            settle();
            // Robolectric records a started activity instead of launching it, so the intent is
            // taken from the shadow and built here. Activities in other packages are only printed.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                activity = open(next);
            } else if (next != null) {
                System.out.println("> started " + next);
            }
        }

        View root = screen(activity);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        printTexts(root);
        save(root, new File("target/screen.png"));
        System.out.println("== saved target/screen.png ==");
    }

    private static Activity open(Intent intent) throws Exception {
        // The class is loaded by name from the intent's component, so the intent must be explicit,
        // as the launch intent and the in-package starts above are.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, postCreate, resume and visible, so its
        // views exist before the search.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper for a second of app time, so posted work and image loads finish. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            // The real sleep gives work on other threads time to finish between looper steps: ten
            // steps of 100 ms each.
            Thread.sleep(100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /** The showing dialog's window if there is one, else the activity's. */
    private static View screen(Activity activity) {
        // ShadowDialog keeps the last dialog created; a dismissed one fails the isShowing check
        // and the activity window is used.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return activity.getWindow().getDecorView();
    }

    private static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        CharSequence description = view.getContentDescription();
        // Text matches as a substring, a content description only as an exact match, so views
        // without text can still be clicked by their description.
        if ((view instanceof TextView && ((TextView) view).getText().toString().contains(label))
                || (description != null && description.toString().equals(label))) {
            View clickable = view;
            // A matching label is often a plain TextView inside a clickable row, so the search
            // climbs parents until it finds a clickable one; if none is clickable, the matched
            // view itself is returned.
            while (!clickable.isClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            return clickable.isClickable() ? clickable : view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are searched in order, so when several views contain the label, the first
            // one in depth-first order wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void save(View root, File file) throws Exception {
        // A view that has not been laid out has zero size, and createBitmap rejects zero
        // dimensions, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Painting white first gives the window's transparent areas a white background in the
        // image.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // FileOutputStream does not create missing directories, so target must already exist.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
