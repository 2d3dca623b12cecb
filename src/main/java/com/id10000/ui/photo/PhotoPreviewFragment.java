/*
 * Shows one image file in a PhotoView. newInstance stores a position index and the path in the
 * fragment arguments, which onCreateView reads back together with the screen size. Loading happens
 * in searchPhoto: it runs at once for index 0 and 1, and otherwise waits for an outside call. A
 * flag makes each instance load at most once. GIFs are shown through a GIF drawable, and other
 * files are decoded off the UI thread to a reduced size.
 */
package com.id10000.ui.photo;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.id10000.R;
import com.id10000.frame.bitmap.decode.BitmapDecoder;
import com.id10000.frame.bitmap.entity.BitmapSize;
import com.id10000.frame.ui.photoview.PhotoView;
import com.id10000.frame.xutils.util.IOUtils;

import java.io.FileInputStream;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class PhotoPreviewFragment extends Fragment {

    private String imagePath;

    private PhotoView image;

    /**
     * Position passed in by newInstance; only positions up to 1 start loading in onCreateView.
     */
    private int index;

    private int widthPixels;

    private int heightPixels;

    /**
     * Set as soon as loading starts, so a later call never reloads, even after a failure.
     */
    private boolean hasLoad = false;

    /**
     * Values go through the arguments bundle so they are available again when the system recreates
     * the fragment.
     */
    static PhotoPreviewFragment newInstance(int index, String imagePath) {
        PhotoPreviewFragment f = new PhotoPreviewFragment();

        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("imagePath", imagePath);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        index = bundle.getInt("index");
        imagePath = bundle.getString("imagePath");

        View view = inflater.inflate(R.layout.fragment_photo_preview, container, false);
        image = (PhotoView) view.findViewById(R.id.image);

        // Screen size in pixels, used to cap the decoded bitmap size.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;

        if (index <= 1) {
            searchPhoto();
        }

        return view;
    }

    public void searchPhoto() {
        if (!hasLoad) {
            hasLoad = true;
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            image.setImageResource(R.drawable.img_view_load);
            // Case-sensitive suffix check, so a .GIF file goes to the bitmap decoder instead; the
            // GIF drawable is built on the calling thread.
            if (imagePath.endsWith(".gif")) {
                try {
                    GifDrawable gifFromPath = new GifDrawable(imagePath);
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    image.setImageDrawable(gifFromPath);
                } catch (IOException e) {
                    image.setImageResource(R.drawable.img_view_fail);
                    e.printStackTrace();
                }
            } else {
                new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... arg0) {
                        FileInputStream imageStream = null;
                        Bitmap bm = null;

                        try {
                            imageStream = new FileInputStream(imagePath);

                            // Target is half the screen in each dimension, e.g. 1080x1920 asks for
                            // about 540x960; RGB_565 uses 2 bytes per pixel and drops alpha.
                            bm = BitmapDecoder.decodeSampledBitmapFromDescriptor(imagePath, imageStream.getFD(), new BitmapSize(widthPixels / 2, heightPixels / 2),
                                    Bitmap.Config.RGB_565);
                        } catch (Exception e) {
                            // Any error leaves bm null, which onPostExecute shows as the failure
                            // image.
                            e.printStackTrace();
                        } finally {
                            IOUtils.closeQuietly(imageStream);
                        }

                        return bm;
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        if (result != null) {
                            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            image.setImageBitmap(result);
                        } else {
                            image.setImageResource(R.drawable.img_view_fail);
                        }
                    }
                }.execute();
            }
        }
    }
}
