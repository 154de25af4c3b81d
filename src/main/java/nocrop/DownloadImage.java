package nocrop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Descarga la imagen seleccionada por el usario
 */
public class DownloadImage extends AsyncTask<String, Void, Bitmap> {
    private ImageView layoutimage;
    private Bitmap bitmap;
    private OnPostExecuteListener listener;

    /**
     * Constructor
     */
    public DownloadImage(ImageView image) {
        this.layoutimage = image;
    }

    /**
     * Constructor vacío
     */
    public DownloadImage() {
    }

    /**
     * Retorna el bitmap descargado
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Set in listener for finish listen action
     */
    public void setOnPostExecuteListener(OnPostExecuteListener listener) {
        this.listener = listener;
    }


    @Override
    protected Bitmap doInBackground(String... urls) {
        Bitmap bmp = null;
        // Only the first URL is used; any more are ignored.
        String url = urls[0];
        try (InputStream input = new URL(url).openStream()) {
            bmp = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Settea la imagen
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        // The no-argument constructor leaves no view, so the bitmap is only kept for getBitmap.
        if (layoutimage != null)
            layoutimage.setImageBitmap(result);
        bitmap = result;
        if (listener != null) {
            listener.onFinishJob();
        }
    }

    /**
     * y aquí se libera la memoria resevada para los objetos que ya no van a usarse
     */
    public void gc() {
        layoutimage = null;
        bitmap = null;
        listener = null;
    }

    /**
     * handler específico para conocer que el thread finalizó su ejecución
     */
    public interface OnPostExecuteListener {
        void onFinishJob();
    }

}
