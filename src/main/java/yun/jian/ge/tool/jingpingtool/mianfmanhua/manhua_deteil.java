/*
 * Shows the chapter list for the comic whose id arrives in the "id" extra. onCreate requests that
 * comic's info, and ChapterCallback passes the reply to parseChapterList, which fills mdata.
 * ReverseChaptersRunnable then reverses and refreshes the list on the UI thread. Tapping a chapter
 * opens show_manhua with that chapter's page count and image-URL template.
 */
package yun.jian.ge.tool.jingpingtool.mianfmanhua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yun.jian.ge.R;

public class manhua_deteil extends Activity {

    private String id;
    private String 链接;
    private List<Map<String, String>> mdata = new ArrayList<>();
    private Simpleadapter_manhuadeteil adapter;
    private ListView list;
    private EditText edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manhua_);
        // Set by main_manhua's click listener; if the extra is absent, getStringExtra returns null
        // and the request URL contains "null".
        id = getIntent().getStringExtra("id");
        list = (ListView) findViewById(R.id.manhua_list);
        adapter = new Simpleadapter_manhuadeteil(this, mdata);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ChapterItemClickListener());
        getByOkGo(new StringBuffer()
                .append("http://getcomicinfo-globalapi.yyhao.com/app_api/v5/getcomicinfo_body/?comic_id=")
                .append(id)
                .toString() + "&productname=mht&platformname=android");

    }

    /**
     * Unlike main_manhua, this class sends no second request; the one call in onCreate fills the
     * whole list.
     */
    private void getByOkGo(String url) {
        OkGo.get(url)
                .tag(this)
                .execute(new ChapterCallback());
    }

    

    class ChapterCallback extends StringCallback {

        @Override
        public void onSuccess(String body, Call call, Response response) {
            parseChapterList(body);
        }
    }

    /**
     * Builds one row per chapter. "总页数" and "图片" are what the click listener passes on to
     * show_manhua. A missing field or missing "chapter_image" object throws and ends the parse.
     * Rows already added stay and are shown.
     */
    private void parseChapterList(String body) {
        try {
            JSONObject json = new JSONObject(body);
            JSONArray array = json.getJSONArray("comic_chapter");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = (JSONObject) array.get(i);
                String chapterName = item.getString("chapter_name");
                String endNum = item.getString("end_num");
                JSONObject chapterImage = item.getJSONObject("chapter_image");
                // The "low" path from chapter_image is joined to a fixed host; show_manhua later
                // swaps "$$" in this string for page numbers.
                String url = new StringBuffer().append("http://mhpic.jumanhua.com").append(chapterImage.getString("low")).toString();
                Map<String, String> map = new HashMap<>();
                map.put("话", chapterName);
                map.put("总页数", endNum);
                map.put("图片", url);             
                mdata.add(map);
            }
        } catch (JSONException e) {}
        runOnUiThread(new ReverseChaptersRunnable());
    }

    

    /**
     * Reverses the server's chapter order before the first refresh, so the last chapter received
     * appears at the top.
     */
    class ReverseChaptersRunnable implements Runnable {

        @Override
        public void run() {
            Collections.reverse(mdata);
            adapter.notifyDataSetChanged();
        }
    }

    

    class ChapterItemClickListener implements AdapterView.OnItemClickListener {
        private long n,t;
        private String time;
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Map<String, String> map = (Map<String, String>) adapter.getItem(position);
            Intent intent = new Intent();
            intent.setClass(manhua_deteil.this, show_manhua.class);
            // Both extras are strings; show_manhua parses 总页数 as an int, so a value that is not a
            // decimal number fails there.
            intent.putExtra("总页数", map.get("总页数"));
            intent.putExtra("地址", map.get("图片"));
            startActivity(intent);
        }
    }
}
