/*
 * Extracts zip archives in two ways. The static getZipFileContent reads the first file entry of a
 * zip on disk into a UTF-8 string for parsing. The task itself copies the first file entry of a
 * zip named by a content URI into the app's external directory, off the main thread. onPreExecute
 * and onPostExecute record start and end times, and onPostExecute passes the extracted file's URI,
 * or null, to the completion callback.
 */
package com.nortevia.parser;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import com.nortevia.data.ApplicationData;
import com.nortevia.interfaces.TaskCompleteInterface;
import com.nortevia.stockanalyzer.StockAnalyzer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Asynchronous class to UnZip a Zip file
 *
 */
public class UnZipTask extends AsyncTask<Void, Void, Void> {

	private Activity activity;
	private Uri uri;
	/**
	 * Set by doInBackground to the extracted file and read by onPostExecute. It stays null on any
	 * failure.
	 */
	private Uri unZipFileUri;
	private TaskCompleteInterface taskCompleteInterface;
	private ApplicationData appData;
	private Date startTime;
	private Date endTime;
	private int type;
	
	/**
	 * Constructor for unZip task
	 * @param requestType
	 * @param activity
	 * @param uri of zip file
	 * @param taskCompleteInterface
	 */
	public UnZipTask(int requestType, Activity activity, Uri uri, TaskCompleteInterface taskCompleteInterface) {
		super();
		this.appData = ApplicationData.getSharedInstance();
		this.type = requestType;
		this.activity = activity;
		this.uri = uri;
		this.taskCompleteInterface = taskCompleteInterface;
	}

	/**
	 * Returns the content of the first file entry of the zip file,
	 * an empty string if there is none, or null on any error
	 */
	public static String getZipFileContent(String sourcePath) {
		String content = null;
		ZipInputStream zipInputStream;
		try {
			File sourceFile = new File(sourcePath);
			Uri sourceUri = Uri.fromFile(sourceFile);
			// A failure to open the file returns null before any content is read.
			InputStream sourceInputStream = StockAnalyzer.getAppContext().getContentResolver().openInputStream(sourceUri);
			zipInputStream = new ZipInputStream(sourceInputStream);
		} catch (Exception e1) {
			return null;
		}
		try {
			content = "";
			ZipEntry zipEntry = null;
			while ((zipEntry = zipInputStream.getNextEntry()) != null) {
				if (zipEntry.isDirectory()) {
					continue;
				}

				byte[] buffer = new byte[1024];
				ByteArrayOutputStream streamBuilder = new 
						ByteArrayOutputStream();
				int bytesRead;
				// Reads the whole entry in 1 KB chunks. read returns -1 at the end of the current
				// entry, which ends the loop.
				while ((bytesRead = zipInputStream.read(buffer)) > 0) {
					streamBuilder.write(buffer, 0, bytesRead);
				}
				zipInputStream.closeEntry();

				try {
					content = streamBuilder.toString("UTF-8");
				} finally {
					streamBuilder.close();
				}
				// Only the first file entry is decoded; later entries are ignored.
				break;
			}
		} catch (Exception e1) {
			content = null;
		}
		// A close failure also discards content already read and returns null.
		try {
			zipInputStream.close();
		} catch (Exception e) {
			return null;
		}

		return content;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		startTime = new Date();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String filename = "";
			InputStream inputStream = activity.getContentResolver().openInputStream(uri);
			ZipInputStream zipInputStream = new ZipInputStream(inputStream);
			try {
				ZipEntry zipEntry = null;
				while ((zipEntry = zipInputStream.getNextEntry()) != null) {
					if (zipEntry.isDirectory()) {
						continue;
					}

					String baseDirPath = appData.getAppExternalDirectory() + File.separator;
					filename = baseDirPath + zipEntry.getName();
					// Both paths are made canonical, and the target must start with the base plus
					// a separator. An entry such as "../x" resolves outside the base and throws,
					// and the trailing separator keeps a sibling directory whose name begins with
					// the base name from passing. The catch below prints the error, and the
					// callback then receives null.
					String canonicalBase = new File(baseDirPath).getCanonicalPath();
					if (!canonicalBase.endsWith(File.separator)) {
						canonicalBase = canonicalBase + File.separator;
					}
					if (!new File(filename).getCanonicalPath().startsWith(canonicalBase)) {
						throw new IOException("Zip entry is outside the target directory: " + zipEntry.getName());
					}
					// A file of the same name is overwritten, and bytes are copied one at a time.
					FileOutputStream fos = new FileOutputStream(filename, false);
					try {
						int ch;
						while ((ch = zipInputStream.read()) != -1) {
							fos.write(ch);
						}
						zipInputStream.closeEntry();
					} finally {
						fos.close();
					}
					break;
				}

				// unZipFileUri is set only when a regular file exists at the target. With no file
				// entry, filename stays empty.
				File zipDestnFile = new File(filename);
				if (zipDestnFile.exists() && zipDestnFile.isFile()) {
					unZipFileUri = Uri.fromFile(zipDestnFile);
				}
			} finally {
				zipInputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		endTime = new Date();
		if (taskCompleteInterface != null) {
			// This runs on the main thread and gets null when extraction failed or found no file
			// entry.
			taskCompleteInterface.taskCompleted(unZipFileUri);
		}
	}

}
