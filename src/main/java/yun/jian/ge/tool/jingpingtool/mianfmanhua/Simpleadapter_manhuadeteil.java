/*
 * Binds each chapter map's 话 value into item_chapter of the detail row layout, using
 * SimpleAdapter's plain text binding.
 */
package yun.jian.ge.tool.jingpingtool.mianfmanhua;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import yun.jian.ge.R;

public class Simpleadapter_manhuadeteil extends SimpleAdapter {

    public Simpleadapter_manhuadeteil(Context context, List<Map<String, String>> data) {
        super(context, data, R.layout.item_manhua_deteil, new String[]{"话"}, new int[]{R.id.item_chapter});
    }
}
