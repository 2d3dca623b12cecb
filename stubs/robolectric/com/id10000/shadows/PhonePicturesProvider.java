// Stand-in for the phone's picture store (the device's MediaStore provider, authority media),
// which Robolectric's own provider does not serve as the app uses it: it holds no pictures and
// refuses an insert that names _data. The photo pickers (PhotoSelectActivity, PhotoListActivity,
// SendMsgActivity's and DynamicActivity's recent photos), the camera screens (CameraActivity,
// CameraPreviewActivity), ImageTouchActivity's save and MyQrCodeActivity.saveMyBitmap (保存到手机)
// read and write it. A test registers it (a ProviderInfo whose authority is MediaStore.AUTHORITY,
// then Robolectric.buildContentProvider(PhonePicturesProvider.class).create(info)) and adds a
// picture file's path to pictures; the app's own inserts by _data land there too. It answers the
// pictures' paths newest first, or the one asked for by _data=?. Not part of the app.
package com.id10000.shadows;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** the device's media store, as far as the photo screens ask it: the pictures' paths, newest first */
public class PhonePicturesProvider extends ContentProvider {
    public static final List<String> pictures = new ArrayList<String>();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME });
        for (int i = pictures.size() - 1; i >= 0; i--) {
            // a picture asked for by its path (_data=?), or all of them
            if (selectionArgs == null || !String.valueOf(selection).startsWith(MediaStore.Images.Media.DATA)
                    || pictures.get(i).equals(selectionArgs[0])) {
                cursor.addRow(new Object[] { i + 1, pictures.get(i), "DCIM" });
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        pictures.add(values.getAsString(MediaStore.Images.Media.DATA));
        return Uri.withAppendedPath(uri, String.valueOf(pictures.size()));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
