/*
 * Shows one chapter as a list of page images, building every page URL from the template and page
 * count passed in by manhua_deteil.
 */
package yun.jian.ge.tool.jingpingtool.mianfmanhua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yun.jian.ge.R;

public class show_manhua extends Activity {

    private String 总页数;
    private String 地址;
    private List<Map<String, String>> mdata = new ArrayList<>();
    private Simpleadapter_showmanhua adapter;
    private ListView list;
    private EditText edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manhua_);
        Intent intent = getIntent();
        地址 = intent.getStringExtra("地址"); 
        总页数 = intent.getStringExtra("总页数");
        // 总页数 must be a decimal integer; a missing or non-numeric extra makes parseInt throw, and
        // the screen never opens.
        int pages = Integer.parseInt(总页数);
        list = (ListView) findViewById(R.id.manhua_list);
        adapter = new Simpleadapter_showmanhua(this, mdata);
        list.setAdapter(adapter);
        for (int i=1; i<=pages; i++)
        {
            Map<String, String> map = new HashMap<>();
            // Replaces every "$$" in the template with the page number; with 总页数 "3" the rows use
            // 1, 2 and 3 in order.
            String url =  地址.replace("$$",String.valueOf(i));
            map.put("图片", url);
            mdata.add(map);
        }   

    }

}
