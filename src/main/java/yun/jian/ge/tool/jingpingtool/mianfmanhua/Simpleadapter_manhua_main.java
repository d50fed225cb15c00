/*
 * Binds a list of string maps to comic rows: SimpleAdapter copies text values into TextViews and
 * hands the 图片 value to setViewImage, which starts one download thread per bind and posts the
 * decoded bitmap to the main looper. The ImageView's tag is rewritten on each bind, and that is
 * what ties a finished download to the row it was started for.
 */
package yun.jian.ge.tool.jingpingtool.mianfmanhua;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import yun.jian.ge.R;

public class Simpleadapter_manhua_main extends SimpleAdapter {

    public Simpleadapter_manhua_main(Context context, List<Map<String, String>> data) {
        // SimpleAdapter pairs keys and view ids by position, so 图片 goes to item_image through
        // setViewImage and 时间 fills item_type. Both arrays must keep the same length and order.
        this(context, data, R.layout.item_manhua_main,
                new String[]{"图片", "书名", "作者", "更新进度", "时间"},
                new int[]{R.id.item_image, R.id.item_name, R.id.item_author, R.id.item_progress, R.id.item_type});
    }

    /**
     * Package-private so that subclasses in this package can bind other layouts and still get the
     * URL image loading below.
     */
    Simpleadapter_manhua_main(Context context, List<Map<String, String>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    /**
     * An "图片" value is an http URL. The image is fetched off the UI thread and set only if the
     * (recycled) row still shows that URL.
     */
    @Override
    public void setViewImage(ImageView view, String url) {
        view.setTag(url);
        // Clears the picture left on a recycled row, so the old image isn't shown while the new
        // one downloads.
        view.setImageDrawable(null);
        // There is no cache or pool: every bind, including scrolling back to a row, starts a new
        // thread and a new download.
        new Thread(new ImageLoadRunnable(view, url)).start();
    }

    static class ImageLoadRunnable implements Runnable {

        private final ImageView view;
        private final String url;

        ImageLoadRunnable(ImageView view, String url) {
            this.view = view;
            this.url = url;
        }

        @Override
        public void run() {
            // try-with-resources closes the stream even if decoding fails. decodeStream gives null
            // for data it cannot decode.
            try (InputStream in = new URL(url).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            } catch (IOException e) {
                // A bad URL or a failed HTTP request only prints here, and the view stays empty.
                System.out.println("图片 " + url + ": " + e);
            }
        }
    }
}
