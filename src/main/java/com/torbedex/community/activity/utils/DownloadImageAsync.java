/*
 * Downloads a URL to a file in a folder on external storage on a background thread. Then, on the
 * UI thread, it decodes that file as a bitmap and shows it in the given ImageView, or hides the
 * view. The fileName field carries the name from doInBackground to onPostExecute, so execute must
 * receive the URL first and the file name second.
 */
package com.torbedex.community.activity.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.torbedex.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadImageAsync extends AsyncTask<String, Void, Void> {

	ImageView imageview;
	
	String fileName;
	public DownloadImageAsync(ImageView imageview) {
		this.imageview = imageview;
	}

	@Override
	protected Void doInBackground(String... urlStrings) {
		
		// Index 0 is the source URL and index 1 is the file name inside the folder.
		String URL = urlStrings[0];
		fileName=urlStrings[1];
		
		String path = Environment.getExternalStorageDirectory().toString();
		
		
		File file = new File(path, "CallAMbulance_PDF");
		// The result of mkdir is ignored, so an existing folder is reused.
		file.mkdir();
		File pdfFile = new File(file, fileName);
		try {
			pdfFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		this.downloadFile(URL, pdfFile);

		return null;
	}

	@Override
	protected void onPostExecute(Void unused) {
		
		super.onPostExecute(unused);
		try {
			// This path must name the same folder and file that doInBackground wrote.
			File f=new File(Environment.getExternalStorageDirectory()+"/CallAMbulance_PDF/"+fileName);

			// decodeFile returns null when the file is missing or is not a decodable image, for
			// example an empty file left by a failed download, and the view is then hidden.
			Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath());
			if (b != null) {
				imageview.setImageBitmap(b);
			} else {
				imageview.setVisibility(View.GONE);
			}
			
			}
			catch(OutOfMemoryError error)
			{
				error.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * The directory parameter is the target file itself, which the output stream overwrites.
	 * Failures are only printed, so the caller learns of them only through the decode in
	 * onPostExecute.
	 */
	void downloadFile(String fileURL, File directory) {
		try {

			HttpURLConnection urlConnection = (HttpURLConnection) new URL(
					fileURL).openConnection();
			try {
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoOutput(false);
			// 30000 ms gives a 30-second limit for opening the connection.
			urlConnection.setConnectTimeout(30000);
			// connect
			urlConnection.connect();

			// Stream used for reading the data from the internet
			try (FileOutputStream fileOutput = new FileOutputStream(directory);
					InputStream inputStream = urlConnection.getInputStream()) {

			// create a buffer...
			byte[] buffer = new byte[1024 * 1024];
			int bufferLength = 0;

			// Copies chunks of up to 1 MB until read returns -1 at the end of the stream.
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
			}
			}
			Log.e("done", "done");
			} finally {
				// Disconnects even when the copy throws.
				urlConnection.disconnect();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
