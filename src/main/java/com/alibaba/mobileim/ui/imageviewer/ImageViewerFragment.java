/*
 * Lets the user preview one image, either picked from the album as a content Uri or taken as a
 * photo file path, and prepares it for sending. A background AsyncTask runs behind a progress
 * dialog. It decodes the image, writes an original-size copy and a compressed copy under
 * Constants.rootPath, and records their paths, sizes, type and byte count in fields through
 * createImageMessage. onPostExecute then shows either a zoomable still bitmap or an animated
 * GifView. The confirm button packs those fields into an Intent for the hosting FragmentListener,
 * while back reports a null result. The confirm and back handlers synchronize on the fragment, the
 * same lock that showGif and the album task's still-image branch hold while building the message;
 * onDestroy releases bitmaps, frames, the handler thread and the dialog.
 */
package com.alibaba.mobileim.ui.imageviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.alibaba.android.volley.Cache;
import com.alibaba.android.volley.toolbox.DiskBasedCache;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.graphic.GifDecoder;
import com.alibaba.mobileim.fundamental.graphic.GifFrame;
import com.alibaba.mobileim.fundamental.widget.GifView;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.ui.common.FragmentListener;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.ResourceLoader;
import com.alibaba.mobileim.utility.ThumbnailUtils;
import com.alibaba.mobileim.utility.WxImageCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

public class ImageViewerFragment extends BaseFragment {
	private static final String TAG = ImageView.class.getSimpleName();
	/**
	 * Keys read from the arguments bundle in onCreateView; ACTION must equal one of the two
	 * ACTION_SHOW_* values, or no image is loaded.
	 */
	public static final String ACTION = "action";
	public static final String ACTION_SHOW_ALBUM = "action_show_album";
	public static final String ACTION_SHOW_PHOTO = "action_show_photo";
	public static final String EXTRA_DATA = "data";
	/**
	 * Extra keys of the result Intent built by the confirm button.
	 */
	public static final String EXTRA_IMAGE_COMP = "image_comp";
	public static final String EXTRA_IMAGE_ORI = "image_ori";
	public static final String EXTRA_IMAGE_TYPE = "image_type";
	public static final String EXTRA_IMAGE_SIZE = "image_size";
	public static final String EXTRA_IMAGE_COMP_REC = "image_comp_rec";
	public static final String EXTRA_IMAGE_ORI_REC = "image_ori_rect";
	/**
	 * Bundle key of the request code, which is handed back unchanged to onFragmentResult.
	 */
	public static final String RequestCode = "requestCode";
	/**
	 * Paths and dimensions of the compressed and original copies, set only by createImageMessage;
	 * if loading fails they stay null and confirm puts those nulls into the result.
	 */
	Rect compImageSize;
	String compImageUrl;
	Rect oriImageSize;
	String oriImageUrl;
	String imageType;
	/**
	 * Byte length of the original copy, set only when that file exists when the message is
	 * created; otherwise it stays 0.
	 */
	int fileSize;
	int mRequestCode;

	/**
	 * When true, each generated file name gets a "_tribe" suffix.
	 */
	private boolean mIsTribe;

	private View imageLayout;
	private ImageView imageView;
	private View movieLayout;
	private GifView gifView;
	private Context mContext;
	private ZoomControls zoomControls;
	private ImageMsgPacker mImageService;
	private ProgressDialog dialog;
	/**
	 * True when the compressed thumbnail is a different Bitmap object from origin; onDestroy
	 * recycles origin only in that case.
	 */
	private boolean needRecycle;
	/**
	 * Screen-sized bounds used as the decode target for origin; computed in onCreate.
	 */
	private int widthpixels = 0;
	private int heightpixels = 0;
	/**
	 * Decoded frames of an animated GIF, handed to gifView and recycled in onDestroy.
	 */
	private List<GifFrame> gifFrames;
	/**
	 * Still bitmap to display; when it is null after the album task, the GIF view is shown
	 * instead.
	 */
	private Bitmap origin;
	/**
	 * Handler on a dedicated "asyn" thread started in onCreate; its looper is quit in onDestroy.
	 */
	private Handler asynHandler;
	private String cvsId;

	/**
	 * onCreateView loads an image only once ACTION and EXTRA_DATA (and optionally RequestCode) are
	 * added to this empty bundle.
	 */
	public static ImageViewerFragment newInstance() {
		ImageViewerFragment fragment = new ImageViewerFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		widthpixels = getResources().getDisplayMetrics().widthPixels;
		// Leaves 32dp of vertical room; for example 1920 px at density 3.0 gives 1920 - 96 = 1824.
		heightpixels = (int) (getResources().getDisplayMetrics().heightPixels - 32 * getResources().getDisplayMetrics().density);

		// Started before the Handler is built, because getLooper() needs a running thread.
		HandlerThread thread = new HandlerThread("asyn");
		thread.start();
		asynHandler = new Handler(thread.getLooper());
		mImageService = new ImageMsgPacker(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is found by name through ResourceLoader, not through a compiled R constant.
		View v = inflater.inflate(ResourceLoader.getIdByName(getActivity(),"layout", "aliwx_imageviewer"), container, false);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			String action = bundle.getString(ACTION);
			// getInt yields 0 when the key is absent, and that 0 is passed back as the request
			// code.
			mRequestCode = bundle.getInt(RequestCode);
			if (ACTION_SHOW_ALBUM.equals(action)) {
				// The album action expects a Uri parcelable under EXTRA_DATA, while the photo
				// action below expects a file-path string; a missing value means no task and no
				// progress dialog.
				initSurround(ACTION_SHOW_ALBUM, "", v);
				Uri uri = bundle.getParcelable(EXTRA_DATA);
				if (uri != null) {
					showAlbum(uri);
				}
			} else if (ACTION_SHOW_PHOTO.equals(action)) {
				initSurround(ACTION_SHOW_PHOTO, "", v);
				String photoPath = bundle.getString(EXTRA_DATA);
				if (!TextUtils.isEmpty(photoPath)) {
					showPhoto(photoPath);
				}
			}
		}
		return v;
	}

	/**
	 * Stores the result for the confirm button; each Rect is anchored at 0,0 so that width() and
	 * height() give the dimensions, e.g. 1080x1440 becomes Rect(0,0,1080,1440).
	 */
	private void createImageMessage(String cvsId, String ori, int oriWidth, int oriHeight, String comp, int compWidth, int compHeight, String type) {
		oriImageUrl = ori;
		oriImageSize = new Rect();
		oriImageSize.set(0, 0, oriWidth, oriHeight);

		compImageUrl = comp;
		compImageSize = new Rect();
		compImageSize.set(0, 0, compWidth, compHeight);
		imageType = type;
		File oriImage = new File(ori);
		if (oriImage != null && oriImage.exists()) {
			// The long length is cast to int.
			fileSize = (int) oriImage.length();
		}
	}

	/**
	 * Runs on the AsyncShowPhotoTask background thread. It decodes the photo scaled to the screen
	 * and rotated by orientation, with the result saved at originPath. It then crops and scales a
	 * thumbnail, writes it as JPEG at quality 60, caches it and records both copies.
	 */
	private void showPhotoSyn(String filePath, int orientation) {
		String originPath = Constants.rootPath + File.separator + UUID.randomUUID().toString();

		if (mIsTribe) {
			originPath += "_tribe";
		}
		origin = ThumbnailUtils.compressFileAndRotateToBitmapThumb(filePath, widthpixels, heightpixels, orientation, originPath);
		if (origin != null) {

			int oriWidth = origin.getWidth();
			int oriHeight = origin.getHeight();
			Bitmap thumbpic=null;

			String compPath = Constants.rootPath + File.separator + UUID.randomUUID().toString() + "_comp";

			if (mIsTribe) {
				compPath += "_tribe";
			}
			// The four values from getResizedDimension are passed unchanged as the crop-and-scale
			// arguments.
			int[] SIZE = ThumbnailUtils.getResizedDimension(origin.getWidth(), origin.getHeight());
			thumbpic = ThumbnailUtils.getCropAndScaledBitmap(origin, SIZE[0], SIZE[1], SIZE[2], SIZE[3], false);

			// getCropAndScaledBitmap can return origin itself, so identity decides whether two
			// bitmaps exist.
			if (thumbpic == origin) {
				needRecycle = false;
			} else {
				needRecycle = true;
			}

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(compPath);
				if (out != null) {
					thumbpic.compress(Bitmap.CompressFormat.JPEG, 60, out);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}

			addCache(compPath, thumbpic);
			createImageMessage(cvsId, originPath, oriWidth, oriHeight, compPath, thumbpic.getWidth(), thumbpic.getHeight(), "jpg");
		}
		// The input file is deleted whether or not decoding succeeded.
		File oriFile = new File(filePath);
		if (oriFile.exists()) {
			oriFile.delete();
		}
	}

	/**
	 * Keys the in-memory cache by the same full path that is later stored as compImageUrl.
	 */
	private void addCache(String key, Bitmap bitmap) {
		WxImageCache cache = WxImageCache.findOrCreateCache(mContext, Constants.rootPath);
		cache.putBitmap(key, bitmap);
	}

	/**
	 * Takes the temporary PNG written by getFisrtFrame. It decodes one thumbnail at screen size
	 * into origin and a second one at the preview size from ImageMsgPacker. It records both with
	 * type "jpg" and then deletes the temporary file.
	 */
	private void showGif(File uri) {
		String baseName = UUID.randomUUID().toString();

		if (mIsTribe) {
			baseName += "_tribe";
		}
		int oriHeight = 0;
		int oriWidth = 0;
		origin = ThumbnailUtils.getImageThumbnail(uri, widthpixels, heightpixels, baseName, false);
		// Holds the fragment lock so that a confirm or back click waits until all the message
		// fields are written.
		synchronized (this) {
			Rect size = mImageService.getPreImageSize(mImageService.getOriImageSize());

			int compWidth = 0;
			int compHeight = 0;

			String compressName = UUID.randomUUID().toString() + "_comp";
			if (mIsTribe) {
				compressName += "_tribe";
			}
			Bitmap comp = ThumbnailUtils.getImageThumbnail(uri, size.width(), size.height(), compressName, false);
			// A failed decode leaves the recorded dimensions at 0 instead of aborting.
			if (comp != null) {
				compWidth = comp.getWidth();
				compHeight = comp.getHeight();
			}

			if (origin != null) {
				oriWidth = origin.getWidth();
				oriHeight = origin.getHeight();
			}

			addCache(Constants.rootPath + File.separator + compressName, comp);

			createImageMessage(cvsId, Constants.rootPath + File.separator + baseName, oriWidth, oriHeight, Constants.rootPath + File.separator + compressName, compWidth, compHeight, "jpg");
			uri.delete();
		}
	}

	/**
	 * Binds the view fields and wires the two buttons; each click acts only when the host activity
	 * implements FragmentListener, otherwise it does nothing.
	 */
	private void initSurround(String action, String name, View v) {
		imageLayout = v.findViewById(ResourceLoader.getIdByName(mContext,"id", "imageLayout"));

		imageView = (ImageView) v.findViewById(ResourceLoader.getIdByName(mContext,"id", "image"));

		movieLayout = v.findViewById(ResourceLoader.getIdByName(mContext,"id", "movieLayout"));

		gifView = (GifView) v.findViewById(ResourceLoader.getIdByName(mContext,"id", "movieView"));

		initZoomControl(v);
		Button back = (Button) v.findViewById(ResourceLoader.getIdByName(mContext,"id","back"));

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back reports RESULT_OK with no data, so the host receives no image.
				synchronized (ImageViewerFragment.this) {
					FragmentActivity activity = getActivity();
					if(activity instanceof FragmentListener){
						FragmentListener listener = (FragmentListener)activity;
						listener.onFragmentResult(mRequestCode, Activity.RESULT_OK, null);
						listener.removeImageFragment();
					}
				}
			}
		});

		Button confirm = (Button) v.findViewById(ResourceLoader.getIdByName(mContext,"id","confirm"));

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Reads the fields under the fragment lock, so a click during the album task's or
				// showGif's message building waits for the complete set.
				synchronized (ImageViewerFragment.this) {
					Intent intent = new Intent();
					intent.putExtra(EXTRA_IMAGE_COMP, compImageUrl);
					intent.putExtra(EXTRA_IMAGE_COMP_REC, compImageSize);
					intent.putExtra(EXTRA_IMAGE_ORI, oriImageUrl);
					intent.putExtra(EXTRA_IMAGE_ORI_REC, oriImageSize);
					intent.putExtra(EXTRA_IMAGE_TYPE, imageType);
					intent.putExtra(EXTRA_IMAGE_SIZE, fileSize);
					
					FragmentActivity activity = getActivity();
					if(activity instanceof FragmentListener){
						FragmentListener listener = (FragmentListener)activity;
						listener.onFragmentResult(mRequestCode, Activity.RESULT_OK, intent);
						listener.removeImageFragment();
					}
				}
			}
		});
	}

	/**
	 * Zoom controls start hidden; ScaleImageHelper later receives them.
	 */
	private void initZoomControl(View v) {
		zoomControls = (ZoomControls) v.findViewById(ResourceLoader.getIdByName(mContext,"id","zoom"));
		zoomControls.setIsZoomInEnabled(true);
		zoomControls.setIsZoomOutEnabled(true);
		zoomControls.hide();
	}

	/**
	 * The viewport height is the screen height minus the button-height dimension multiplied by
	 * density; nothing happens when origin is null.
	 */
	private void initImageView() {
		if (origin != null) {
			ScaleImageHelper imageHelper = new ScaleImageHelper(mContext, imageView, zoomControls, origin.getWidth(), origin.getHeight(), getResources().getDisplayMetrics().widthPixels,
					(int) (getResources().getDisplayMetrics().heightPixels - getResources().getDisplayMetrics().density * getResources().getDimension(ResourceLoader.getIdByName(mContext,"dimen", "aliwx_imageview_button_height"))));
			imageHelper.initScale();
		}
	}

	/**
	 * The dialog is shown before the task starts and is cancelled in the task's onPostExecute.
	 */
	private void showAlbum(Uri uri) {
		if (uri != null) {
			launchLoadProgress();
			new AsyncShowAlbumTask().execute(uri);
		}
	}

	private void showPhoto(String filePath) {
		launchLoadProgress();
		new AsyncShowPhotoTask(filePath).execute();
	}

	/**
	 * The thumbnail bitmap itself is not released here, only origin, and origin only when
	 * needRecycle is set.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (origin != null) {
			if (needRecycle) {
				origin.recycle();
			}
			origin = null;
		}

		if (asynHandler != null) {
			asynHandler.getLooper().quit();
			asynHandler = null;
		}

		if (gifFrames != null) {
			for (GifFrame gifFrame : gifFrames) {
				if (gifFrame != null && gifFrame.getImage() != null) {
					gifFrame.getImage().recycle();
				}
			}
			gifFrames.clear();
		}

		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Horizontal style; this method and launchLoadProgress share the dialog field, so whichever
	 * creates it first fixes the style until cancelProgress clears it.
	 */
	public void launchProgress() {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(getResources().getString(ResourceLoader.getIdByName(mContext,"string", "aliwx_loading")));
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(true);
			dialog.setProgress(0);
			dialog.setCanceledOnTouchOutside(false);
		}

		// Showing a dialog for a finishing activity is skipped.
		if (!getActivity().isFinishing()) {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	public void launchLoadProgress() {
		if (dialog == null) {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage(getResources().getString(ResourceLoader.getIdByName(mContext,"string", "aliwx_loading")));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
		}

		if (!getActivity().isFinishing()) {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	/**
	 * Clears the field so that the next launch builds a fresh dialog; while the activity is
	 * finishing, the dialog is left for onDestroy to dismiss.
	 */
	public void cancelProgress() {
		if (!getActivity().isFinishing()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
		}
	}

	/**
	 * Reads the picked image into memory, sniffs its format, and then either decodes an animated
	 * GIF, saves a GIF's first frame, or scales a still image.
	 */
	private class AsyncShowAlbumTask extends AsyncTask<Uri, Void, Void> {

		@Override
		protected Void doInBackground(Uri... arg0) {

			Uri uri = arg0[0];

			String baseName = UUID.randomUUID().toString();

			if (mIsTribe) {
				baseName += "_tribe";
			}
			String picFormat = "";
			byte[] bytes = null;

			InputStream input = null;

			try {
				input = mContext.getContentResolver().openInputStream(uri);
				// The whole image is read into one array so the format check and the GIF decoder
				// can share it.
				bytes = new byte[input.available()];
				input.read(bytes);
				picFormat = ThumbnailUtils.getType(bytes);
			} catch (FileNotFoundException e) {
				WxLog.w(TAG, e);
				e.printStackTrace();
			} catch (IOException e) {
				WxLog.w(TAG, e);
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				WxLog.w(TAG, e);
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			if ("GIF".equals(picFormat)) {
				if(bytes!=null){
					// The GIF keeps only its first frame when it exceeds the non-Wi-Fi limit and
					// either the device is off Wi-Fi or it also exceeds the Wi-Fi limit. So a file
					// between the two limits animates on Wi-Fi but not on mobile data.
					if(bytes.length>getResources().getInteger(ResourceLoader.getIdByName(mContext,"integer", "aliwx_max_gif_not_wifi_size")) && (!YWChannel.getInstance().getNetWorkState().isWifiNetWork() || bytes.length>getResources().getInteger(ResourceLoader.getIdByName(mContext,"integer", "aliwx_max_gif_in_wifi_size")))){
						getFisrtFrame(bytes);
					}else {
						GifDecoder decoder = new GifDecoder();
						try {
							decoder.read(new ByteArrayInputStream(bytes));
						} catch (OutOfMemoryError error) {
							WxLog.e(TAG, error.getMessage(), error);
							gifFrames = decoder.getFrames();
							if (gifFrames != null) {
								for (GifFrame gifFrame : gifFrames) {
									if (gifFrame != null && gifFrame.getImage() != null) {
										gifFrame.getImage().recycle();
									}
								}
								gifFrames.clear();
							}
							getFisrtFrame(bytes);
							return null;
						}
						gifFrames = decoder.getFrames();
						// The same GIF bytes are written as both the original and the compressed
						// copy, with no recompression.
						FileTools.writeFile(Constants.rootPath, baseName, bytes);
						String compressName = baseName + "_comp";
						FileTools.writeFile(Constants.rootPath, compressName, bytes);
						// Both sizes come from the first frame and stay -1 when no frame was
						// decoded.
						int width = -1, height = -1;
						if (gifFrames != null && gifFrames.size() > 0) {
							Bitmap origin = gifFrames.get(0).getImage();
							if (origin != null) {
								width = origin.getWidth();
								height = origin.getHeight();
							}
						}

						Cache.Entry entry = new Cache.Entry();
						// Maximum TTLs keep this entry from expiring by age; it is keyed by the
						// compressed path.
						entry.ttl = Long.MAX_VALUE;
						entry.softTtl = Long.MAX_VALUE;
						entry.data = bytes;
						DiskBasedCache.getInstance().put(Constants.rootPath + File.separator + compressName, entry);

						createImageMessage(cvsId, Constants.rootPath + File.separator + baseName, width, height, Constants.rootPath + File.separator + compressName, width, height, "gif");

					}
				}else {
					NotificationUtils.showToast(ResourceLoader.getIdByName(mContext,"string", "aliwx_no_support_photo"), mContext);
				}
			} else {
				// Still images are rotated by their orientation and scaled to the screen, with the
				// result saved under baseName.
				int orientation = ImageUtils.getOrientation(null, mContext, uri);
				origin = ThumbnailUtils.getImageThumbnailFromAlbum(mContext, uri, widthpixels, heightpixels, baseName, orientation);
				if (origin != null) {
					
					synchronized (ImageViewerFragment.this) {
						int[] size = ThumbnailUtils.getResizedDimension(origin.getWidth(), origin.getHeight());
	                    String compFileName=UUID.randomUUID().toString() + "_comp";
						// Here compPath holds only a file name, which is joined with
						// Constants.rootPath when it is written and recorded.
						String compPath =compFileName;
						if (mIsTribe) {
							compPath = compFileName + "_tribe";
						}

						int[] SIZE = ThumbnailUtils.getResizedDimension(origin.getWidth(), origin.getHeight());
						int oriWidth = origin.getWidth();
						int oriHeight = origin.getHeight();
						
						Bitmap thumbpic = ThumbnailUtils.getCropAndScaledBitmap(origin, SIZE[0], SIZE[1], SIZE[2], SIZE[3], false);

						if (thumbpic == origin) {
							needRecycle = false;
						} else {
							needRecycle = true;
						}

						FileOutputStream out = null;
						try {
							out = new FileOutputStream(Constants.rootPath + File.separator + compPath);
							if (out != null) {
								// Quality 70 here, against 60 for camera photos in showPhotoSyn.
								thumbpic.compress(Bitmap.CompressFormat.JPEG, 70, out);
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							if (out != null) {
								try {
									out.close();
								} catch (IOException e) {
								}
							}
						}

						addCache(Constants.rootPath + File.separator + compPath, thumbpic);
						createImageMessage(cvsId, Constants.rootPath + File.separator + baseName, oriWidth, oriHeight, Constants.rootPath + File.separator + compPath, thumbpic.getWidth(), thumbpic.getHeight(), "jpg");
					}
				} else {
					NotificationUtils.showToast(ResourceLoader.getIdByName(mContext,"string","aliwx_no_support_photo"), mContext);
				}
			}

			return null;
		}

		/**
		 * Decodes the bytes as a single bitmap and writes it as PNG to a temporary file. showGif
		 * then builds both copies from that file and deletes it. The local origin shadows the
		 * field.
		 */
		private void getFisrtFrame(byte[] bytes) {
			Bitmap origin = FileTools.decodeBitmap(bytes);
			if (origin != null) {
				File dir2 = new File(Constants.rootPath);
				if (!dir2.exists()) {
					dir2.mkdirs();
				}
				
				String imagePath = Constants.rootPath + File.separator + UUID.randomUUID().toString();
				String originPath = imagePath;
				if (mIsTribe) {
					originPath += "_tribe";
				}

				File file = new File(originPath);
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						WxLog.w(TAG, e);
						e.printStackTrace();
					}
				}

				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					WxLog.w(TAG, e);
					e.printStackTrace();
				}
				if (out != null) {
					if (origin.compress(Bitmap.CompressFormat.PNG, 80, out)) {
						try {
							out.flush();
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The bitmap is recycled only when compression succeeds; otherwise the
						// stream is left open.
						origin.recycle();
					}
				}
				// Called even if the file could not be written.
				showGif(file);
			} else { 
				NotificationUtils.showToast(ResourceLoader.getIdByName(mContext,"string", "aliwx_no_support_photo"), mContext);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// The task can finish after the fragment is detached, when its views must not be
			// touched.
			if (!isAdded()) {
				return;
			}
			if (origin != null) {
				movieLayout.setVisibility(View.GONE);
				imageLayout.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(origin);
				imageView.invalidate();
				initImageView();
			} else {
				movieLayout.setVisibility(View.VISIBLE);
				imageLayout.setVisibility(View.GONE);
				gifView.setFrames(gifFrames);
				gifView.startPlay();
			}
			cancelProgress();
			super.onPostExecute(result);
		}
	}

	/**
	 * Carries the file path in a field, so execute() is called without parameters.
	 */
	private class AsyncShowPhotoTask extends AsyncTask<Boolean, Void, Void> {

		private AsyncShowPhotoTask(String filePath) {
			imagePath = filePath;
		}

		private String imagePath;

		@Override
		protected Void doInBackground(Boolean... arg0) {
			int orientation = ImageUtils.getOrientation(imagePath, mContext, null);
			showPhotoSyn(imagePath, orientation);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The same detach check as in the album task.
			if (!isAdded()) {
				return;
			}
			// Unlike the album task, this does not switch layout visibility.
			if (origin != null) {
				imageView.setImageBitmap(origin);

				imageView.invalidate();
				initImageView();
			}
			cancelProgress();

			super.onPostExecute(result);
		}

	}

	@Override
	public void onShow() {

	}

	/**
	 * Reports a null result like the back button, but removes itself with its own transaction. It
	 * returns true even when the host is not a FragmentListener, so the press is always consumed.
	 */
	@Override
	public boolean onBackPressed() {
		FragmentActivity activity = getActivity();
		if(activity instanceof FragmentListener){
			((FragmentListener)activity).onFragmentResult(mRequestCode, Activity.RESULT_OK, null);
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.remove(this);
			ft.commit();
		}
		return true;
	}
}
