/*
 * Downloads one file on a worker thread into a temporary file and renames it to filename when
 * complete. Progress, the end state and failures are posted to the main thread, where bar and
 * button are updated. After success the button's click handler is replaced so that pressing it
 * opens the file with the package installer.
 */
package com.obvifen.qx.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.obvifen.qx.activities.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file (a game's apk) in the background. The progress shows on the bar and on the
 * button; when done the button installs the file, on failure it shows download_fail and may be
 * pressed again.
 */
public class Download {

	private ProgressBar bar;
	private Button button;
	private String url;
	private String filename;
	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	public Download(ProgressBar bar, Button button, String url, String filename,
			Context context) {
		this.bar = bar;
		this.button = button;
		this.url = url;
		this.filename = filename;
		this.context = context;
	}

	public void downloadFile() {
		// The button stays disabled while the download runs and is enabled again on success or
		// failure.
		button.setEnabled(false);
		bar.setMax(100);
		showProgress(0);
		new Thread() {
			public void run() {
				File file = new File(filename);
				File temp = new File(filename + ".tmp");
				try {
					// A filename without a parent folder makes getParentFile null; the exception
					// that follows ends in the failure branch.
					file.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// When the length is unknown it is -1, and no progress is shown until the end.
					int total = conn.getContentLength();
					InputStream is = conn.getInputStream();
					OutputStream out = new FileOutputStream(temp);
					byte[] buffer = new byte[8192];
					int n, done = 0, shown = 0;
					while ((n = is.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						// 每多一个百分点才刷新一次界面
						if (total > 0 && done * 100L / total > shown) {
							shown = (int) (done * 100L / total);
							showProgress(shown);
						}
					}
					out.close();
					is.close();
					// A failed rename is turned into an exception so that it takes the failure
					// path.
					if (!temp.renameTo(file))
						throw new IOException("cannot write " + filename);
					handler.post(new Runnable() {
						public void run() {
							finished();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// Removes the partial file so a failed download leaves nothing at the
					// temporary path.
					temp.delete();
					handler.post(new Runnable() {
						public void run() {
							button.setText(context.getString(R.string.download_fail));
							button.setEnabled(true);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Called from the worker thread, so the view updates are posted to the main thread.
	 */
	private void showProgress(final int percent) {
		handler.post(new Runnable() {
			public void run() {
				bar.setProgress(percent);
				button.setText(context.getString(R.string.download) + " " + percent + "%");
			}
		});
	}

	private void finished() {
		bar.setProgress(100);
		button.setText("安装");
		button.setEnabled(true);
		// Replaces the button's click handler, so the next press installs instead of downloading.
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(filename)),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		});
	}
}
