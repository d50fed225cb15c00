/*
 * Robolectric tests that drive the comic activities against StubServer, asserting on the rows,
 * taps, Intent extras and static helpers. Each test starts the server and builds an activity with
 * setup(). It then waits through StubServer.await, which idles the main looper, so that posted
 * replies and image downloads land before any assert runs. Row data is read from the adapter's
 * maps, and what the user sees is read from the child views. Taps go through performItemClick; the
 * started Intent is taken from the shadow activity and used to open the next screen. Expected
 * titles, ids and URLs depend on stubs/catalog.json, which the server rereads on every request.
 */
package yun.jian.ge.tool.jingpingtool.mianfmanhua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;
import yun.jian.ge.R;

@RunWith(RobolectricTestRunner.class)
public class ManhuaTest {

    @Before
    public void startServer() throws Exception {
        // start only creates the server the first time in this JVM, so running it before every
        // test reuses the same server.
        StubServer.start();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume to visible, so its views
        // exist when findViewById is called.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the list to fill, then gives each row's value for the key. */
    private static List<String> rows(ListView list, String key) throws Exception {
        // await returns silently after ten seconds. An empty list then adds nothing here, so the
        // caller's assertEquals reports the failure.
        StubServer.await(() -> list.getCount() > 0);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Reads the adapter's Map, not the view. A row without the key fails with a
            // NullPointerException from toString.
            values.add(((Map<?, ?>) list.getItemAtPosition(i)).get(key).toString());
        }
        return values;
    }

    /** The texts that a row shows in the given views. */
    private static List<String> shown(View row, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            // Each id must name a TextView in the row, or the cast throws.
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static void assertImageLoaded(ListView list, int imageId) throws Exception {
        // Only the first visible row is checked. The assert turns an await that timed out without
        // a drawable into a test failure.
        ImageView image = list.getChildAt(0).findViewById(imageId);
        StubServer.await(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
    }

    private static Intent tap(Activity activity, ListView list, int position) {
        // getChildAt counts from the first visible row, so the position works only while that row
        // is on screen. The result is null if the click started nothing.
        list.performItemClick(list.getChildAt(position), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void openingListsTheBuiltInSearchReversedWithCovers() throws Exception {
        ListView list = open(main_manhua.class, null).findViewById(R.id.manhualist);
        assertEquals(Arrays.asList("斗罗大陆2绝世唐门", "斗罗大陆"), rows(list, "书名"));
        // item_type is fed from the 时间 key by the adapter, so 冒险 is that key's value, shown as the
        // fourth text.
        assertEquals(Arrays.asList("斗罗大陆2绝世唐门", "唐家三少", "第2话", "冒险"),
                shown(list.getChildAt(0), R.id.item_name, R.id.item_author, R.id.item_progress, R.id.item_type));
        assertImageLoaded(list, R.id.item_image);
    }

    @Test
    public void searchReplacesTheRows() throws Exception {
        main_manhua activity = open(main_manhua.class, null);
        ListView list = activity.findViewById(R.id.manhualist);
        EditText edit = activity.findViewById(R.id.mainmanhuaedit);
        rows(list, "书名");
        // The search button is reached as the second child of the edit box's parent, so this test
        // depends on that layout order.
        edit.setText("海贼");
        ((ViewGroup) edit.getParent()).getChildAt(1).performClick();
        // A tap on the old rows before the reply comes lays the list out again.
        View row = list.getChildAt(0);
        // A DOWN and an UP at the same point inside the first row make one tap.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, row.getTop() + 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, row.getTop() + 10, 0));
        // The old list had two rows, so waiting for exactly one keeps rows from returning the
        // stale ones at once.
        StubServer.await(() -> list.getCount() == 1);
        assertEquals(Arrays.asList("海贼王"), rows(list, "书名"));
    }

    @Test
    public void tappingAComicOpensItsChaptersReversed() throws Exception {
        main_manhua activity = open(main_manhua.class, null);
        ListView list = activity.findViewById(R.id.manhualist);
        rows(list, "书名");
        // Position 1 is the second row, 斗罗大陆 in the order checked by the first test, and its id
        // travels as the id extra.
        Intent intent = tap(activity, list, 1);
        assertEquals("10001", intent.getStringExtra("id"));
        ListView chapters = open(manhua_deteil.class, intent).findViewById(R.id.manhua_list);
        assertEquals(Arrays.asList("第3话", "第2话", "第1话"), rows(chapters, "话"));
        assertEquals(Arrays.asList("第3话"), shown(chapters.getChildAt(0), R.id.item_chapter));
    }

    @Test
    public void tappingAChapterShowsItsPages() throws Exception {
        // Opens the detail screen on its own, with a hand-built Intent carrying only the id extra.
        manhua_deteil detail = open(manhua_deteil.class, new Intent().putExtra("id", "10002"));
        ListView chapters = detail.findViewById(R.id.manhua_list);
        rows(chapters, "话");
        Intent intent = tap(detail, chapters, 1);
        // The page count of the second chapter row travels as a string extra under 总页数.
        assertEquals("2", intent.getStringExtra("总页数"));
        ListView pages = open(show_manhua.class, intent).findViewById(R.id.manhua_list);
        assertEquals(Arrays.asList("http://mhpic.jumanhua.com/comic/10002/1/1.jpg", "http://mhpic.jumanhua.com/comic/10002/1/2.jpg"),
                rows(pages, "图片"));
        assertImageLoaded(pages, R.id.item_page);
    }

    @Test
    public void postSearchPrintsTheDecodedData() throws Exception {
        main_manhua activity = open(main_manhua.class, null);
        ((EditText) activity.findViewById(R.id.mainmanhuaedit)).setText("海贼");
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Output is captured as UTF-8 so the Chinese text can be matched. The finally block
        // restores System.out even if await throws.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            activity.doPost();
            // Waits until three line breaks in a row appear in the captured output, which this
            // test takes as the end of the printing.
            StubServer.await(() -> printed.toString().contains("\n\n\n"));
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("{\"list\":[{\"id\":\"10003\",\"name\":\"海贼王\",\"author\":\"尾田荣一郎\"}]}"));
    }

    @Test
    public void formatDataScalesSecondsAndLeavesZeroEmpty() {
        // 1000000000 is read as seconds, which falls in 2001; read as milliseconds, it would give
        // 1970. A zero gives an empty string rather than the epoch year.
        assertEquals("2001", main_manhua.formatData("yyyy", 1000000000L));
        assertEquals("", main_manhua.formatData("yyyy", 0));
    }

    @Test
    public void decodeUnicodeReadsEscapes() {
        assertEquals("斗罗 a\tb\nc\"", main_manhua.decodeUnicode("\\u6597\\u7F57 a\\tb\\nc\\\""));
        // g is not a hex digit, so this four-character escape must be rejected.
        assertThrows(IllegalArgumentException.class, () -> main_manhua.decodeUnicode("\\u12g4"));
    }
}
