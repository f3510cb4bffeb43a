/*
 * newInstance puts the message in the arguments and the loader in a field. onCreateView shows the
 * cached preview at once and asks the loader for the original. show() decodes the bytes and either
 * plays them in the GifView or hands the bitmap to ScaleImageHelper. The static instance list and
 * currentImageId are shared by all pages: pages join and leave the list in onCreate and onDestroy,
 * ChattingActivity reads it to remove the pages with the viewer, and pageChanged compares against
 * the id to start or stop a GIF. saveImage writes the bytes that show() kept.
 */
package com.alibaba.mobileim.ui.chat;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.fundamental.graphic.GifDecoder;
import com.alibaba.mobileim.fundamental.widget.GifView;
import com.alibaba.mobileim.ui.imageviewer.HighDefinitionImageLoader;
import com.alibaba.mobileim.ui.imageviewer.MultiImageFragment;
import com.alibaba.mobileim.ui.imageviewer.ScaleImageHelper;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.ResourceLoader;
import com.alibaba.mobileim.utility.ThumbnailUtils;
import com.alibaba.mobileim.utility.WxImageCache;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A page of the picture viewer: a picture message's preview until its original comes (through the
 * viewer's HighDefinitionImageLoader), then the original, zoomed by touch (ScaleImageHelper) or
 * played when it is a GIF; a tap on it goes to the activity (an OnImageFragmentListener). The
 * pages alive are listed, and only the current one plays.
 */
public class ImageDetailFragment extends Fragment {
	private static final String MESSAGE = "message";
	/**
	 * Static, so it outlives any one viewer; entries leave only through onDestroy or
	 * clearInstanceList.
	 */
	private static final List<ImageDetailFragment> instances = new ArrayList<ImageDetailFragment>();
	/**
	 * Id of the page on screen, set through setCurrentImageId; a GIF that finishes decoding later
	 * checks it before playing.
	 */
	private static long currentImageId;
	private YWMessage message;
	private HighDefinitionImageLoader loader;
	private ImageView imageView;
	private GifView gifView;
	private View progress;
	private View failView;
	private ZoomControls zoomControls;
	/**
	 * The original's bytes, kept only after they decode to a bitmap; null until then.
	 */
	private byte[] data;

	public interface OnImageFragmentListener {
		void onSingleTouch();

		void onDialogClick();
	}

	public static ImageDetailFragment newInstance(YWMessage message, HighDefinitionImageLoader loader) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putSerializable(MESSAGE, message);
		fragment.setArguments(args);
		// The loader is not in the arguments, so a recreated fragment loses it; onCreate then uses
		// the shared instance.
		fragment.loader = loader;
		return fragment;
	}

	public static List<ImageDetailFragment> getInstanceList() {
		return instances;
	}

	public static void clearInstanceList() {
		instances.clear();
	}

	public static void setCurrentImageId(long imageId) {
		currentImageId = imageId;
	}

	public long getImageId() {
		return message.getMsgId();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		message = (YWMessage) getArguments().getSerializable(MESSAGE);
		if (loader == null) {
			loader = HighDefinitionImageLoader.getInstance();
		}
		// Registered here and removed in onDestroy, so the list holds only pages that have not
		// been destroyed.
		instances.add(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(id("layout", "aliwx_image_detail_fragment"), container, false);
		imageView = (ImageView) view.findViewById(id("id", "image_detail_view"));
		gifView = (GifView) view.findViewById(id("id", "gif_image_detail_view"));
		progress = view.findViewById(id("id", "image_detail_progress"));
		failView = view.findViewById(id("id", "image_detail_download_fail_view"));
		zoomControls = (ZoomControls) view.findViewById(id("id", "zoom"));
		// The zoom buttons start hidden; ScaleImageHelper is given them once the original is
		// shown.
		zoomControls.hide();
		YWImageMessageBody body = (YWImageMessageBody) message.getMessageBody();
		// The preview may be null, which leaves the view empty until the original arrives.
		Bitmap preview = BitmapCache.getInstance(2).get(body.getContent());
		if (preview == null && body.getContent() != null) {
			preview = WxImageCache.findOrCreateCache(getActivity(), Constants.rootPath).getBitmap(body.getContent());
		}
		imageView.setImageBitmap(preview);
		progress.setVisibility(View.VISIBLE);
		// The original path is preferred; when it is null, the preview path is loaded instead.
		loader.load(body.getOriContent() != null ? body.getOriContent() : body.getContent(),
				new HighDefinitionImageLoader.ImageLoadListener() {
					@Override
					public void onImageLoaded(String url, byte[] bytes) {
						// imageView is null once the view is destroyed, so an answer that arrives
						// after that is dropped.
						if (imageView != null) {
							show(bytes);
						}
					}
				});
		return view;
	}

	private int id(String type, String name) {
		return ResourceLoader.getIdByName(getActivity(), type, name);
	}

	private void show(byte[] bytes) {
		progress.setVisibility(View.GONE);
		Bitmap bitmap = FileTools.decodeBitmap(bytes);
		// Bytes that do not decode mark this message failed in the viewer's map, if it exists, and
		// leave the preview shown.
		if (bitmap == null) {
			failView.setVisibility(View.VISIBLE);
			if (MultiImageFragment.mFailImageMap != null) {
				MultiImageFragment.mFailImageMap.put(message.getMsgId(), true);
			}
			return;
		}
		data = bytes;
		// A GIF with at least one frame plays in the GifView; one with no frames falls through and
		// shows as a still bitmap.
		if ("GIF".equals(ThumbnailUtils.getType(bytes))) {
			GifDecoder decoder = new GifDecoder();
			decoder.read(new ByteArrayInputStream(bytes));
			if (!decoder.getFrames().isEmpty()) {
				imageView.setVisibility(View.GONE);
				gifView.setVisibility(View.VISIBLE);
				gifView.setFrames(decoder.getFrames());
				// Plays only if this page is the current one.
				pageChanged(currentImageId);
				return;
			}
		}
		imageView.setImageBitmap(bitmap);
		// The helper fits the bitmap to the screen's size in pixels.
		ScaleImageHelper helper = new ScaleImageHelper(getActivity(), imageView, zoomControls, bitmap.getWidth(),
				bitmap.getHeight(), getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);
		helper.setCancelModeTouchListener(new ScaleImageHelper.CancelModeTouchListener() {
			@Override
			public void modeInCancel() {
				// The tap goes on only if the activity implements OnImageFragmentListener;
				// ChattingActivity relays it to the viewer.
				if (getActivity() instanceof OnImageFragmentListener) {
					((OnImageFragmentListener) getActivity()).onSingleTouch();
				}
			}
		});
		helper.initScale();
	}

	/** The page of currentId is shown: this one's GIF plays only while it is that page. */
	public void pageChanged(long currentId) {
		// Pages that show a still picture, or whose view does not exist yet, are left alone.
		if (gifView != null && gifView.getVisibility() == View.VISIBLE) {
			if (currentId == getImageId()) {
				gifView.startPlay();
			} else {
				gifView.stopPlay();
			}
		}
	}

	/** Saves the original picture to the device's Pictures folder; a toast tells how it went. */
	public void saveImage() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		String type = ThumbnailUtils.getType(data).toLowerCase(Locale.US);
		// The extension is the lower-cased picture type, for example 123.gif; an empty type gives
		// 123.jpg.
		String name = message.getMsgId() + "." + (type.length() == 0 ? "jpg" : type);
		boolean saved = data != null && FileTools.writeFile(dir.getPath(), name, data);
		NotificationUtils.showToast(id("string", saved ? "aliwx_image_saved" : "aliwx_image_save_fail"), getActivity());
	}

	@Override
	public void onDestroyView() {
		// The GIF stops together with the view, and clearing imageView makes a late load answer a
		// no-op.
		gifView.stopPlay();
		imageView = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		instances.remove(this);
		super.onDestroy();
	}
}
