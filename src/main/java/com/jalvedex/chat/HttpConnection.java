package com.jalvedex.chat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.io.File;
import java.net.URL;

/**
 * One HTTP exchange for a SessionWebRequest and its result.
 */
public class HttpConnection {
	/**
	 * Told when a connection finishes or fails.
	 */
	public interface ConnectionListener {
		void connectionFailed(HttpConnection conn, int errorCode);

		void connectionFinished(HttpConnection conn);
	}

	protected SessionWebRequest request;
	/** The body of the answer; null until it arrives. */
	protected byte[] data;

	public HttpConnection(SessionWebRequest request) {
		this.request = request;
	}

	/**
	 * The image the web cache already holds for url, or null when it has none.
	 */
	public static Bitmap getCachedBitmap(URL url, boolean roundedCorner) {
		File file = AppContext.getInstance().getWebCache().cachedFile(url.toString(), true);
		if (file == null) {
			return null;
		}
		return decode(FileUtils.dataFromFile(file), roundedCorner);
	}

	private static Bitmap decode(byte[] bytes, boolean roundedCorner) {
		if (bytes == null) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		return bitmap != null && roundedCorner ? roundCorners(bitmap) : bitmap;
	}

	private static Bitmap roundCorners(Bitmap bitmap) {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float radius = ThreadUtils.rp(5);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return out;
	}

	/** Tells the request's own delegate of the failure. */
	public void fireConnectionFailedToRequest(int errorCode) {
		ConnectionListener delegate = request.getDelegate();
		if (delegate != null) {
			delegate.connectionFailed(this, errorCode);
		}
	}

	/** Tells the request's own delegate that the answer is here. */
	public void fireConnectionFinishedToRequest() {
		ConnectionListener delegate = request.getDelegate();
		if (delegate != null) {
			delegate.connectionFinished(this);
		}
	}

	public Bitmap getBitmap(boolean roundedCorner) {
		return decode(getData(), roundedCorner);
	}

	/**
	 * The body of the answer; for a request with a save file that is already written, the file's
	 * bytes.
	 */
	public byte[] getData() {
		if (data == null && request.getSaveFile() != null && request.getSaveFile().exists()) {
			data = FileUtils.dataFromFile(request.getSaveFile());
		}
		return data;
	}

	public int getDataLength() {
		byte[] bytes = getData();
		return bytes != null ? bytes.length : 0;
	}

	public SessionWebRequest getRequest() {
		return request;
	}
}
