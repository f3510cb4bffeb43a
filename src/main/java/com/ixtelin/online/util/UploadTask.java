/*
 * Runs a multipart POST in the background and hands the response text back as a Message.
 * doInBackground calls sendRequest, which builds the entity with an UploadProgressListener; as
 * bytes go out, the listener calls postProgress, which reaches updateProgress on the UI thread
 * through publishProgress. When the request ends, onPostExecute passes the body, or null on any
 * failure, to deliverResult, which sends it with requestWhat to the callback held by
 * MessageCenter.
 */
package com.ixtelin.online.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ixtelin.online.widget.UploadProgressDialog;
import com.ixtelin.service.util.SystemInfo;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class UploadTask extends AsyncTask<String, Integer, String> {

	private Context context;
	private boolean showProgress = false;
	private String url;
	private String filePath;
	private List<String> filePaths;
	private Map<String, String> params;
	private UploadProgressDialog progressDialog;
	private int requestWhat;
	private String label;
	/**
	 * Package-private so UploadProgressListener can divide by it; it is set in sendRequest before
	 * the request runs.
	 */
	long totalSize;

	@Override
	protected String doInBackground(String... params) {
		return sendRequest(params);
	}

	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}

	public UploadTask(Context context, String servlet, String filePath, Map<String, String> params, int requestWhat) {
		this.context = context;
		this.filePath = filePath;
		this.params = params;
		// The single-file form appends servlet straight onto API_URL, while the list form below
		// adds it as an action query parameter.
		url = SystemInfo.API_URL + servlet;
		showProgress = false;
		this.requestWhat = requestWhat;
	}

	public UploadTask(Context context, String servlet, List<String> filePaths, Map<String, String> params, int requestWhat) {
		this.context = context;
		this.filePaths = filePaths;
		this.params = params;
		url = SystemInfo.API_URL + "?action=" + servlet;
		showProgress = false;
		this.requestWhat = requestWhat;
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			progressDialog = new UploadProgressDialog(context);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	protected String sendRequest(String... params) {
		String result = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(url);

		try {
			ProgressMultipartEntity multipartEntity = new ProgressMultipartEntity(new UploadProgressListener(this));
			// A non-empty list wins over filePath. Each path adds a file part followed by a data
			// part built from the same path string, so paths a and b give the parts file, data,
			// file, data.
			if (filePaths != null && filePaths.size() > 0) {
				for (int i = 0; i < filePaths.size(); i++) {
					multipartEntity.addPart("file", new com.c.a.e.b.b.a.e(new File(filePaths.get(i))));
					multipartEntity.addPart("data",
							new com.c.a.e.b.b.a.g(filePaths.get(i), Charset.forName("UTF-8")));
				}
			} else {
				if (filePath != null) {
					multipartEntity.addPart("file", new com.c.a.e.b.b.a.e(new File(filePath)));
				}
			}
			if (this.params != null && this.params.size() > 0) {
				// Parameters with a null value are left out entirely.
				for (Map.Entry<String, String> param : this.params.entrySet()) {
					if (param.getValue() != null)
						multipartEntity.addPart(param.getKey(), new com.c.a.e.b.b.a.g(param
								.getValue()));
				}
			}
			// Must be read before execute, since the listener divides transferred bytes by it
			// during the upload.
			totalSize = multipartEntity.getContentLength();

			System.out.println("totalSize:=========" + totalSize);
			httpPost.setEntity(multipartEntity);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			result = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// Lets the progress listener publish from outside the task
	void postProgress(Integer value) {
		publishProgress(value);
	}

	protected void updateProgress(Integer... values) {
		if (showProgress) {
			progressDialog.setProgress(values[0].intValue());
		}
	}

	protected void deliverResult(String result) {
		System.out.println("result: " + result);
		Message message = Message.obtain();
		message.what = requestWhat;
		message.obj = result;
		// The callback is called directly rather than posted, so it runs on the UI thread inside
		// onPostExecute; with no callback registered, the message is dropped.
		Handler.Callback callback = MessageCenter.getInstance().getCallback();
		if (callback != null) {
			callback.handleMessage(message);
		}
		if (showProgress) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onCancelled() {
		System.out.println("cancle");
	}

}
