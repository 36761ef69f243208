/*
 * Covers the satellite search. The editFindSat field turns green, red or grey as text is typed.
 * The find button steps the list to each match in turn, and MyApplication.indexOfName returns
 * positions one at a time, round robin. All expected positions come from the 17-entry bundled list
 * loaded in its default longitude order.
 */
package mellalor.com.satelliteestimator;

import static mellalor.com.satelliteestimator.AppHarness.app;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mellalor.com.satelliteestimator.activity.FullscreenActivity;
import mellalor.com.satelliteestimator.data.MyApplication;
import satellites.SatelliteListLoader;

/** Search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    static int color(EditText field) {
        return ((ColorDrawable) field.getBackground()).getColor();
    }

    static int green(FullscreenActivity a) {
        return a.getResources().getColor(android.R.color.holo_green_dark, null);
    }

    static void type(EditText field, String text) {
        // Each longer prefix is set in turn, as keystrokes would be, so the text listeners run
        // once per character.
        for (int i = 1; i <= text.length(); i++) field.setText(text.substring(0, i));
    }

    @Test
    public void searchFieldColoursAndButtonStepsThroughMatches() throws Exception {
        FullscreenActivity activity = AppHarness.start();
        EditText field = activity.findViewById(R.id.editFindSat);
        ListView list = activity.findViewById(R.id.listView);
        type(field, "astra");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(green(activity), color(field));
        // Astra 2E/2F/2G, 3B/3C, 1KR/1L/1M/1N and 4A, in turn and round again
        List<Integer> shown = new ArrayList<>();
        for (int press = 0; press < 5; press++) {
            activity.findViewById(R.id.buttonFindSat).performClick();
            AppHarness.idle();
            shown.add(list.getFirstVisiblePosition());
        }
        // The first press may land on any of the four Astra positions. The next presses must then
        // follow the cycle 1, 3, 4, 10 from there.
        int start = Arrays.asList(1, 3, 4, 10).indexOf(shown.get(0));
        List<Integer> cycle = Arrays.asList(1, 3, 4, 10, 1, 3, 4, 10, 1);
        assertEquals(cycle.subList(start, start + 5), shown);
        for (int position : shown) assertEquals(true, ((String) list.getItemAtPosition(position)).contains("Astra"));
        field.setText("astrx");
        // A text that matches no name turns the field red, and an empty field returns it to grey.
        assertEquals(activity.getResources().getColor(android.R.color.holo_red_dark, null), color(field));
        field.setText("");
        assertEquals(activity.getResources().getColor(R.color.colorGrijs, null), color(field));
    }

    @Test
    public void soleMatchStaysGreenWhileTypedAndOnDone() throws Exception {
        FullscreenActivity activity = AppHarness.start();
        EditText field = activity.findViewById(R.id.editFindSat);
        // "Gal" through "Galaxy" each match only Galaxy 19, and the field stays green at every
        // step.
        for (String text : new String[] {"Gal", "Gala", "Galax", "Galaxy"}) {
            field.setText(text);
            assertEquals(text, green(activity), color(field));
        }
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(green(activity), color(field));
    }

    @Test
    public void indexOfNameIsRoundRobinAndIgnoresCase() throws Exception {
        MyApplication app = app();
        new SatelliteListLoader(app, app).loaderThread.join();
        List<Integer> hits = new ArrayList<>();
        // Each call returns the next match after the last one, ignoring case: 1, 3, 4, 10, then
        // back to 1.
        for (int k = 0; k < 5; k++) hits.add(app.indexOfName("aStRa"));
        assertEquals(Arrays.asList(1, 3, 4, 10, 1), hits);
        assertEquals(-1, app.indexOfName("Astra 5"));
        // Galaxy 19 sorts last in the longitude order, at index 16. With no match, as for "Astra
        // 5", the result is -1.
        assertEquals(16, app.indexOfName("GALAXY"));
        assertEquals(16, app.indexOfName("galaxy"));
    }
}
