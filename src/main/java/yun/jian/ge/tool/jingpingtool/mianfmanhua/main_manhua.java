/*
 * Searches a comic catalogue and lists the matches; tapping a row opens manhua_deteil for that
 * comic. onCreate and 搜索 send a GET through OkGo, and SearchCallback hands the body to
 * parseSearchResults. That method appends one map per comic to mdata, which the adapter also
 * holds, then reverses and refreshes the list on the UI thread. A second search path, doPost,
 * posts a form with HttpURLConnection on a new thread, decodes escape sequences in the reply with
 * the static helpers, and prints its "data" object through json.
 */
package yun.jian.ge.tool.jingpingtool.mianfmanhua;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yun.jian.ge.R;

public class main_manhua extends Activity {

    

    /**
     * Holds the rows the adapter reads from; only the UI-thread runnables call
     * notifyDataSetChanged after it changes.
     */
    private List<Map<String, String>> mdata = new ArrayList<>();
    private Simpleadapter_manhua_main adapter;
    private ListView list;
    private EditText edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_manhua);
        list = (ListView) findViewById(R.id.manhualist);
        edit = (EditText) findViewById(R.id.mainmanhuaedit);
        adapter = new Simpleadapter_manhua_main(this, mdata);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ItemOpenDetailListener());
        // Loads results for a fixed keyword so the list has content before the user searches.
        getByOkGo("http://getcomicinfo-globalapi.yyhao.com/app_api/v5/getsortlist/?page=1&orderby=click&search_type=&search_key=%E6%96%97%E7%BD%97%E5%A4%A7%E9%99%86&comic_sort=&productname=mht&platformname=android");
    }

    

    /**
     * The request is tagged with this activity, so OkGo can find it by that tag; the response goes
     * to SearchCallback.
     */
    private void getByOkGo(String url) {
        OkGo.get(url)
                .tag(this)
                .execute(new SearchCallback());
    }

    /**
     * Click handler for the search control; it percent-encodes the typed text with Uri.encode so
     * spaces and non-ASCII characters stay valid in the query string.
     */
    public void 搜索(View view) {
        getByOkGo(new StringBuffer()
                .append("http://getcomicinfo-globalapi.yyhao.com/app_api/v5/getsortlist/?page=1&orderby=click&search_type=&search_key=")
                .append(Uri.encode(edit.getText().toString()))
                .append("&comic_sort=&productname=mht&platformname=android")
                .toString());
        // Empties the previous results so the list shows only the rows the new response adds.
        mdata.clear();
        adapter.notifyDataSetChanged();
    }

    

    /**
     * Only onSuccess is overridden, so a failed request leaves the list as it is.
     */
    class SearchCallback extends StringCallback {

        @Override
        public void onSuccess(String body, Call call, Response response) {
            parseSearchResults(body);
        }
    }

    /**
     * Turns the "data" array into one row map per comic. The keys must match what
     * ItemOpenDetailListener reads back ("id"). If any item lacks one of the five fields,
     * getString throws. The loop then stops, and the rows added so far are shown.
     */
    private void parseSearchResults(String body) {
        try {
            JSONObject json = new JSONObject(body);
            JSONArray array = json.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = (JSONObject) array.get(i);
                String uploader = item.getString("Uploader_Uname");
                String comicId = item.getString("comic_id");
                String comicName = item.getString("comic_name");
                String lastChapterName = item.getString("last_chapter_name");
                String comicType = item.getString("comic_type");
                Map<String, String> map = new HashMap<>();
                map.put("书名",comicName);
                map.put("作者",uploader);
                // Builds the cover URL from the comic id between a fixed prefix and suffix; for
                // comic id 123 the path ends in "/mh/123.jpg-480x640.jpg.webp".
                map.put("图片",new StringBuffer().append("http://image.samanlehua.com/mh/").append(comicId).toString() + ".jpg-480x640.jpg.webp");
                map.put("更新进度",lastChapterName);
                map.put("id",comicId);
                map.put("时间", comicType);
                mdata.add(map);
            }
        } catch (JSONException e) {}
        // Runs after both a full parse and a JSON error, so a partial result is still shown.
        runOnUiThread(new ReverseRefreshRunnable());
    }

    

    /**
     * Reverses the whole list, not just the new rows, so items the server sends as A, B, C appear
     * as C, B, A.
     */
    class ReverseRefreshRunnable implements Runnable {

        @Override
        public void run() {
            Collections.reverse(mdata);
            adapter.notifyDataSetChanged();
        }
    }

    

    class SearchPostRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // Runs on the thread started by doPost, so the blocking connect and read stay off
                // the UI thread; each timeout is 10 seconds.
                HttpURLConnection conn = (HttpURLConnection)(new URL("http://client.api.pufei.net/api/book/search").openConnection());
                conn.setRequestMethod("POST");
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(10000);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Form body with the typed keyword percent-encoded; the other fields are fixed
                // values.
                String body = new StringBuffer()
                        .append("uid=0&app_version=3.1.4&device_id=DEVICE_ID_PLACEHOLDER&pageSize=20&page=1&keyword=")
                        .append(Uri.encode(edit.getText().toString()))
                        .append("&channel_id=6192&platform=Android&timestamp=1531978518029&token=&sign=SIGN_PLACEHOLDER").toString();
                // Writing and closing the body must come before getResponseCode, which waits for
                // the server's reply.
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes());
                out.close();
                //获取服务器返回的结果
                int code = conn.getResponseCode();
                // Only a 200 reply is read; any other status is dropped without a message.
                if(code == HttpURLConnection.HTTP_OK){
                    InputStream is = conn.getInputStream();
                    // the stream can only be read once
                    String result = inputStream2String(is);
                    System.out.println(result);
                    json(result);
                }
                // Also reached when the status is not 200; an IOException skips it and is only
                // printed.
                conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("111" + e );
            }
        }
    }
    /**
     * Each call starts a new thread; nothing in this class joins or stops it.
     */
    public void doPost() {
        new Thread(new SearchPostRunnable()).start();
    }

    

    class RefreshRunnable implements Runnable {

        @Override
        public void run() {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the "data" object, prints it and refreshes the list; mdata itself is not changed here.
     * A missing or non-object "data" throws, and the error is printed.
     */
    public void json(String body){
        try {
            JSONObject json = new JSONObject(body);
            JSONObject data = json.getJSONObject("data");
            System.out.println(data+"\n"+"\n"+"\n");
            runOnUiThread(new RefreshRunnable());

        } catch (JSONException e) {
            System.out.println("——"+e);
        }
    }
    /**
     * Copies the stream in 4096-byte chunks until read returns -1. It then decodes the bytes with
     * the platform default charset before undoing escape sequences.
     */
    public static String inputStream2String(InputStream in)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) != -1;) {
            out.write(b, 0, n);
        }
        return decodeUnicode(out.toString());
    }
    public static String decodeUnicode(String theString) {
        char aChar;
        int len = theString.length();
        StringBuffer outBuffer = new StringBuffer(len);
        for (int x = 0; x < len;) {
            aChar = theString.charAt(x++);
            if (aChar == '\\') {
                aChar = theString.charAt(x++);
                if (aChar == 'u') {
                    // Read the xxxx
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        aChar = theString.charAt(x++);
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            // Any non-hex character in the four positions aborts the whole decode.
                            default:
                                throw new IllegalArgumentException(
                                        "Malformed   \\uxxxx   encoding.");
                        }
                    }
                    outBuffer.append((char) value);
                } else {
                    if (aChar == 't')
                        aChar = '\t';
                    else if (aChar == 'r')
                        aChar = '\r';
                    else if (aChar == 'n')
                        aChar = '\n';
                    else if (aChar == 'f')
                        aChar = '\f';
                    outBuffer.append(aChar);
                }
            } else
                outBuffer.append(aChar);
        }
        return outBuffer.toString();
    }
    /**
     * The timestamp is in seconds, so it is multiplied by 1000 for Date; 0 gives an empty string
     * instead of the epoch start.
     */
    public static String formatData(String dataFormat, long timeStamp) {
        if(timeStamp==0){
            return "";
        }else {
            SimpleDateFormat format = new SimpleDateFormat(dataFormat);
            return format.format(new Date(timeStamp * 1000));//从epoch开始的毫秒数
        }
    }
    /**
     * Passes the row's "id", the comic_id stored by parseSearchResults, to the detail screen.
     */
    class ItemOpenDetailListener implements AdapterView.OnItemClickListener {
        private long n,t;
        private String time;
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Map<String, String> map = (Map<String, String>) adapter.getItem(position);
            Intent intent = new Intent();
            intent.setClass(main_manhua.this, manhua_deteil.class);
            intent.putExtra("id", map.get("id"));       
            startActivity(intent);
        }
    }
}
