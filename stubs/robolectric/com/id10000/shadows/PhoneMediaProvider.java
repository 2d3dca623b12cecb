// Stand-in for the phone's media store (the device's MediaStore provider, authority media: its
// images, audio and video tables), which Robolectric's own provider does not serve as the app uses
// it: it holds no files and refuses an insert that names _data. The photo pickers
// (PhotoSelectActivity, PhotoListActivity, SendMsgActivity's and DynamicActivity's recent photos),
// the camera screens (CameraActivity, CameraPreviewActivity), ImageTouchActivity's save,
// MyQrCodeActivity.saveMyBitmap (保存到手机) and the file list's 图片, 音乐 and 视频
// (FileListActivity, PhotoDetailActivity, FileDetailActivity) read and write it. A test registers
// it (a ProviderInfo whose authority is MediaStore.AUTHORITY, then
// Robolectric.buildContentProvider(PhoneMediaProvider.class).create(info)) and adds files' paths
// to pictures, music or videos; the app's own inserts by _data land in pictures. Each table's URI
// is answered from its own list, newest first, or the one asked for by _data=?, each row with the
// columns asked for (date_modified and size from the file). Not part of the app.
package com.id10000.shadows;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** the device's media store, as far as the photo and file screens ask it: the files' paths, newest first */
public class PhoneMediaProvider extends ContentProvider {
    public static final List<String> pictures = new ArrayList<String>();
    public static final List<String> music = new ArrayList<String>();
    public static final List<String> videos = new ArrayList<String>();

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // content://media/external/audio/media, .../video/media, else the images (and their thumbnails)
        List<String> files = uri.getPathSegments().contains("audio") ? music
                : uri.getPathSegments().contains("video") ? videos : pictures;
        String[] columns = projection != null ? projection : new String[] { MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = files.size() - 1; i >= 0; i--) {
            // a file asked for by its path (_data=?), or all of them
            if (selectionArgs == null || !String.valueOf(selection).startsWith(MediaStore.MediaColumns.DATA)
                    || files.get(i).equals(selectionArgs[0])) {
                File file = new File(files.get(i));
                Object[] row = new Object[columns.length];
                for (int c = 0; c < columns.length; c++) {
                    String column = columns[c];
                    row[c] = column.equals(MediaStore.MediaColumns._ID) ? i + 1
                            : column.equals(MediaStore.MediaColumns.SIZE) ? file.length()
                            : column.equals(MediaStore.MediaColumns.DATE_MODIFIED) ? file.lastModified() / 1000
                            : column.equals(MediaStore.Images.Media.DATE_TAKEN) ? file.lastModified()
                            : column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "DCIM" : files.get(i);
                }
                cursor.addRow(row);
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
