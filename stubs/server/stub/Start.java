// The start: plays the phone's part and no more. It starts the stand-in server, launches the
// launcher activity main_manhua under Robolectric, lets the first reply arrive and prints each
// row that the list then shows. Run by the README's start command; a plain mvn test skips it.
package stub;

import android.widget.ListView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import yun.jian.ge.R;
import yun.jian.ge.tool.jingpingtool.mianfmanhua.main_manhua;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StubServer.start();
        ListView list = Robolectric.buildActivity(main_manhua.class).setup().get().findViewById(R.id.manhualist);
        StubServer.await(() -> list.getCount() > 0);
        for (int i = 0; i < list.getCount(); i++) {
            Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(i);
            System.out.println(row.get("书名") + " | " + row.get("作者") + " | " + row.get("更新进度") + " | " + row.get("时间"));
        }
    }
}
