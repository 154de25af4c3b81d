/*
 * Fetches one image on a background thread and decodes it; back on the UI thread it shows the
 * result in the optional ImageView, keeps it for getBitmap and calls the optional listener. gc
 * clears all three references.
 */
package co.bribetix.nocrop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class DownloadImage extends AsyncTask<String, Void, Bitmap> {
    private ImageView layoutimage;
    private Bitmap bitmap;
    private OnPostExecuteListener listener;

    public DownloadImage(ImageView layoutimage) {
        this.layoutimage = layoutimage;
    }

    public DownloadImage() { }

    @Override
    protected void onPreExecute() { }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL is read; a call with no arguments throws here.
        String url = urls[0];
        Bitmap bmp = null;
        // Try-with-resources closes the stream, and any exception, including a malformed URL,
        // leaves the result null.
        try (InputStream in = new URL(url).openStream()) {
            bmp = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A null result from a failed download is set too, and the listener still fires.
        if (layoutimage != null)
            layoutimage.setImageBitmap(result);
        this.bitmap = result;
        if (listener != null)
            listener.onFinishJob();
    }

    public void gc() {
        this.layoutimage = null;
        this.bitmap = null;
        this.listener = null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public interface OnPostExecuteListener {
        void onFinishJob();
    }

    public void setOnPostExecuteListener(OnPostExecuteListener listener) {
        this.listener = listener;
    }
}
