/*
 * Goes through the package-private constructor of Simpleadapter_manhua_main to get its URL
 * loading, binding only the 图片 value into item_page.
 */
package yun.jian.ge.tool.jingpingtool.mianfmanhua;

import android.content.Context;

import java.util.List;
import java.util.Map;

import yun.jian.ge.R;

/** One page image a row, loaded as the search list loads its covers. */
public class Simpleadapter_showmanhua extends Simpleadapter_manhua_main {

    public Simpleadapter_showmanhua(Context context, List<Map<String, String>> data) {
        super(context, data, R.layout.item_show_manhua, new String[]{"图片"}, new int[]{R.id.item_page});
    }
}
