// Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif), whose decoder is native
// code for devices only. It shows the GIF's first frame, decoded with Android's BitmapFactory, and
// throws IOException where the file can't be decoded, as the real one does.
package pl.droidsonroids.gif;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable {

	public GifDrawable(String filePath) throws IOException {
		super(null, firstFrame(filePath));
	}

	public GifDrawable(File file) throws IOException {
		this(file.getPath());
	}

	public GifDrawable(FileDescriptor fd) throws IOException {
		// The descriptor stays the caller's to close.
		super(null, decoded(BitmapFactory.decodeStream(new FileInputStream(fd)), "file descriptor"));
	}

	public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
		super(res, decoded(BitmapFactory.decodeResource(res, id), "resource " + id));
	}

	private static Bitmap firstFrame(String filePath) throws IOException {
		InputStream in = new FileInputStream(filePath);
		try {
			return decoded(BitmapFactory.decodeStream(in), filePath);
		} finally {
			in.close();
		}
	}

	private static Bitmap decoded(Bitmap bitmap, String source) throws IOException {
		if (bitmap == null) {
			throw new IOException("cannot decode GIF: " + source);
		}
		return bitmap;
	}

	/** The bytes the frame's pixels take. */
	public long getAllocationByteCount() {
		Bitmap bitmap = getBitmap();
		return bitmap == null ? 0 : (long) bitmap.getRowBytes() * bitmap.getHeight();
	}
}
