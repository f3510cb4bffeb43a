/*
 * Turns a chat message's item link, or a "trade:"-prefixed trade id, into a composed preview
 * bitmap on a background thread and hands it to a list adapter or a callback. doInBackground first
 * looks on external storage for an earlier render under an MD5-based file name. Failing that, it
 * resolves the link through the shared matcher, fetches a JSON description over HTTP, downloads
 * its picture, draws either the item card or the wider trade card, and writes the PNG back to
 * storage. onPostExecute stores a non-null result in the BitmapCache, refreshes the adapter and
 * calls the callback. It then clears the url from the static in-flight set, which isPathInLoading
 * fills on its first call for a url.
 */
package com.alibaba.mobileim.ui.chat.task;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.FloatMath;
import android.util.TypedValue;

import com.alibaba.mobileim.channel.util.UTWrapper;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.ui.common.IWwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于异步加载消息中的淘宝商品
 */
public class AsyncLoadMessageTaobaoItemTask extends AsyncTask<String, Void, Bitmap> {
	/**
	 * Urls starting with this prefix carry a trade id after it; doInBackground strips the prefix
	 * and renders the trade card layout instead of the item card.
	 */
	public static final String TRADEFOUCSPREFIX = "trade:";	//前缀，代表是一个交易焦点
	/**
	 * Appended to the MD5 file name of every cached render, so changing it makes earlier PNG files
	 * on storage stop matching and forces fresh renders.
	 */
	public static final String VERSION = "v0";	//图片格式版本
	private static final String TAG = AsyncLoadMessageTaobaoItemTask.class.getSimpleName();
	/**
	 * Layout selectors passed from doInBackground through createGoodsImg; 1 draws the item card, 2
	 * the trade card.
	 */
	private static final int Type_Item = 1;
	private static final int Type_TradeFoucs = 2;
	/**
	 * Set once per run in doInBackground and read again in onPostExecute as the BitmapCache key
	 * and as the in-flight entry to remove.
	 */
	private String mUrl;
	private String md5Name;
	private BitmapCache mBitmapCahce;
	//正在下载的图片
	private static final Set<String> inLoadPaths=new HashSet<String>(8);
	/**
	 * Shared by all tasks; doInBackground calls init on it before each lookup.
	 */
	public static final TaobaoItemUrlMatch mMatcher = new TaobaoItemUrlMatch();
	private IWwAsyncBaseAdapter mAdapter;
	private GetTaobaoImage mGetImage;
	/**
	 * Receives the result on the UI thread, including null when nothing could be loaded or built.
	 */
	public interface GetTaobaoImage{
		public void setBitmap(Bitmap bitmap);
	}
	/**
	 * Used for message list rows: a non-null bitmap triggers notifyDataSetChanged so rows re-read
	 * the cache. The Context argument is not stored by either constructor.
	 */
	public AsyncLoadMessageTaobaoItemTask(BitmapCache bitmapCahce, IWwAsyncBaseAdapter adapter, Context mConext) {
		this.mBitmapCahce = bitmapCahce;
		this.mAdapter = adapter;
	}
	
	public AsyncLoadMessageTaobaoItemTask(BitmapCache bitmapCahce, GetTaobaoImage getTaobaoImage, Context mConext) {
		this.mBitmapCahce = bitmapCahce;
		this.mGetImage = getTaobaoImage;

	}
	
	@Override
	protected Bitmap doInBackground(String... params) {
		mMatcher.init();
		int type = Type_Item;
		// Exactly one url is expected; any other count yields null without touching storage or
		// network.
		if(params == null || params.length != 1){
			return null;
		}
		mUrl = params[0];
		// The disk file name is the MD5 file name of the raw url, prefix included, plus the
		// version suffix.
		md5Name = WXUtil.getMD5FileName(mUrl) + VERSION;
		String srcUrl = "";
		// A non-null bitmap read from that file is returned directly, skipping the HTTP fetch and
		// all drawing.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			Bitmap bitmap = FileTools.readBitmap(Constants.rootPath + File.separator + md5Name);
			if(bitmap != null){
				return bitmap;
			}
		}

		// For "trade:12345" the matcher receives only "12345"; plain links are passed whole.
		if(mUrl.startsWith(TRADEFOUCSPREFIX)){
			type = Type_TradeFoucs;
			String tid = mUrl.substring(TRADEFOUCSPREFIX.length());
			srcUrl = mMatcher.matchItemUrl(tid);
		}else{
			type = Type_Item;
			srcUrl = mMatcher.matchItemUrl(mUrl);
		}
		// An empty result means the matcher produced no description url, so there is nothing to
		// fetch.
		if(TextUtils.isEmpty(srcUrl)){
			// URL信息出错
			return null;
		}
		// Rendering is only attempted with mounted storage, where the composed image is written;
		// without it the task returns null even if the network is up.
		if ("mounted".equals(Environment.getExternalStorageState())) {
			// Title text is drawn white when Util.isSelfItemUrl accepts the url and black
			// otherwise; the trade layout ignores this color.
			String color = Util.isSelfItemUrl(mUrl)? "#ffffffff":"#ff000000";
			return createGoodsImg(srcUrl, md5Name, type, Color.parseColor(color));
		}
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Only a real bitmap is cached and announced to the adapter; the callback below still
		// receives null on failure.
		if (bitmap != null) {
			mBitmapCahce.save(mUrl, bitmap);
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
		}
		if (mGetImage != null) {
			mGetImage.setBitmap(bitmap);
		}
		super.onPostExecute(bitmap);
		// Releases the in-flight mark that isPathInLoading set, so the same url can be requested
		// again later, for example after a failure.
		inLoadPaths.remove(mUrl);
	}

	/**
	 * Check-and-mark in one call: the first call for a path records it and returns false, and
	 * later calls return true until onPostExecute removes it.
	 */
	public static boolean isPathInLoading(String path){
		if(inLoadPaths.contains(path)){
			return true;
		}else{
			inLoadPaths.add(path);
			return false;
		}
	}

	// 合成商品图片
	private Bitmap createGoodsImg(String url, String picName, int type, int titleColor) {
		if (TextUtils.isEmpty(url))
			return null;
		// Elapsed-time base for the UTWrapper event sent on each exit path below, always under the
		// same event id.
		long start = SystemClock.elapsedRealtime();

		String goodsInfo = httpRequest(url);
		// httpRequest returns null on an exception and an empty string on a non-200 reply; isEmpty
		// treats both as failure here.
		if (TextUtils.isEmpty(goodsInfo)) {
			WxLog.i(TAG, "get goods info fail url:" + url);
			long hihi = SystemClock.elapsedRealtime() - start;
			Map<String, String> params = new HashMap<String, String>();
			params.put("url", url);
			UTWrapper.commitCustomUTEvent("Page_Chat", 65112, true, "0", "0", String.valueOf(hihi), params);
			return null;
		}

		// 下载商品图片
		JSONObject info = null;
		try {
			info = new JSONObject(goodsInfo);
		} catch (JSONException e) {
			long hihi = SystemClock.elapsedRealtime() - start;
			Map<String, String> params = new HashMap<String, String>();
			params.put("url", url);
			params.put("e", "JSONException");
			UTWrapper.commitCustomUTEvent("Page_Chat", 65112, true, "0", "0", String.valueOf(hihi), params);
			return null;
		}
		// The JSON field picUrl names the product picture; optString gives an empty string when it
		// is missing, which downResImages turns into null.
		Bitmap res = downResImages(info.optString("picUrl"));
		if (res == null) {
			long hihi = SystemClock.elapsedRealtime() - start;
			Map<String, String> params = new HashMap<String, String>();
			params.put("url", url);
			params.put("picUrl", info.optString("picUrl"));
			UTWrapper.commitCustomUTEvent("Page_Chat", 65112, true, "0", "0", String.valueOf(hihi), params);
			return null;
		}	
		// Success event: flag false and "1", instead of the true and "0" sent by the failure
		// events above.
		long hihi = SystemClock.elapsedRealtime() - start;
		UTWrapper.commitCustomUTEvent("Page_Chat", 65112, false, "0", "1", String.valueOf(hihi), null);
		// Any type other than Type_TradeFoucs falls back to the item layout, which is the only one
		// that uses titleColor.
		if(type == Type_TradeFoucs){
			return createTradeFoucsBitmap(res, info, picName);
		}else{//Type_item
			return createItemBitmap(res, info, picName, titleColor);
		}

	}

	private static Bitmap downResImages(String urlString) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {

			if (!TextUtils.isEmpty(urlString)) {

				// On these CDN hosts a png or gif thumbnail suffix is swapped for jpg:
				// ".../a.jpg_80x80.png" has "80x80.png" after the last underscore, matches the
				// pattern, and becomes ".../a.jpg_80x80.jpg".
				if (urlString.contains("taobaocdn.com") || urlString.contains("taobaocdn.net")) {
					String nameType = urlString.substring(urlString.lastIndexOf("_") + 1);
					if (urlString.lastIndexOf("_") != -1 && Pattern.compile("^\\d+x\\d+.(png|gif)$").matcher(nameType).find()) {
						urlString = urlString.substring(0, urlString.lastIndexOf(".")) + ".jpg";
					}
				}

				URL url = new URL(urlString);
				connection = (HttpURLConnection) url.openConnection();
				// Only the connect timeout is set; decodeStream returns null when the bytes cannot
				// be decoded as an image.
				connection.setConnectTimeout(5 * 1000);
				InputStream inputStream = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStream);

			}
		} catch (MalformedURLException e) {
			WxLog.w(TAG, e);
		} catch (OutOfMemoryError e) {
			// 内存不足时放弃该图片
		} catch (Exception e) {
			WxLog.w(TAG, e);
		} finally {
			// The finally block disconnects on every path, including the swallowed
			// OutOfMemoryError that leaves the result null.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bitmap;
	}

	// 获取商品信息
	private static String httpRequest(String urlString) {
		InputStream inputStream = null;
		BufferedReader reader = null;
		HttpURLConnection connection = null;
		String result = "";
		try {
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5 * 1000);
			// Any status other than 200 leaves result as the empty string rather than null.
			if (200 == connection.getResponseCode()) {
				inputStream = connection.getInputStream();
				// The body is decoded as GBK and its lines are joined with no separator.
				reader = new BufferedReader(new InputStreamReader(inputStream, "GBK"));
				String myReadLine = "";
				while ((myReadLine = reader.readLine()) != null) {
					result += myReadLine;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// disconnect connection
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception ignored) {
				}
			}

			// close InputStream
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// close reader
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Item card of 170 x 120 dp: a title over up to two lines at the top, a 70 dp rounded picture
	 * at the left from 47 dp down, and the amounts to its right from 82 dp. At density 2 the
	 * bitmap is 340 x 240 pixels.
	 */
	private Bitmap createItemBitmap(Bitmap goodsOrgImg, JSONObject goodsInfo, String picName, int titleColor) {
		if (goodsOrgImg == null)
			return null;
		float dpi = Resources.getSystem().getDisplayMetrics().density;
		int resWidth = (int) (170 * dpi);
		int resHeight = (int) (120 * dpi);

		Bitmap resBitmap = null;
		try {
			resBitmap = Bitmap.createBitmap(resWidth, resHeight, Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			return null;
		}
		Canvas goodsImageCanvas = new Canvas(resBitmap);
		goodsImageCanvas.drawColor(Color.TRANSPARENT);

		// 绘制标题
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(titleColor);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, Resources.getSystem().getDisplayMetrics()));
		paint.setStyle(Style.FILL);
		FontMetrics fm = paint.getFontMetrics();
		int gap = (int) (2 * dpi);
		String title = "宝贝: " + goodsInfo.optString("name");
		// The title may use the card width minus a 2 dp margin on each side; the first baseline
		// sits at 18.6 dp.
		int allow = resWidth - gap * 2, gapHeight = (int) (18.6 * dpi);
		// breakText returns how many characters fit in allow; fewer than the whole title means a
		// second line is needed.
		int sub = paint.breakText(title, true, allow, null);
		if (sub < title.length()) {
			drawItemTitle(dpi, resWidth, gap, goodsImageCanvas, paint, fm, title, sub, gapHeight);
		} else {
			goodsImageCanvas.drawText(title, gap, gapHeight, paint);
		}

		// 绘制商品图片
		int imageheight = (int) (70 * dpi);
		Rect src = new Rect(0, 0, goodsOrgImg.getWidth(), goodsOrgImg.getHeight());
		Rect dst = new Rect(gap, (int) (47 * dpi), gap + imageheight, imageheight + (int) (47 * dpi));
		RectF r = new RectF(dst);
		// The rounded rectangle is drawn first so that SRC_IN below keeps picture pixels only
		// inside it, giving the picture rounded corners on the transparent canvas.
		goodsImageCanvas.drawRoundRect(r, 7, 7, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		goodsImageCanvas.drawBitmap(goodsOrgImg, src, dst, paint);
		// Cleared so the text drawn next is painted normally instead of being limited to pixels
		// already drawn.
		paint.setXfermode(null);

		// 绘制价格，运费
		String price = goodsInfo.optString("pricingAsString");
		// An empty pricingAsString is treated like "0.00".
		if (TextUtils.isEmpty(price)) {
			price = "0.00";
		}
		float priceLeft = 82 * dpi, priceTip = 64 * dpi;
		boolean priceValid = true;
		// "0.00" means no separate selling price: priceAsString is shown as the price, and the
		// struck-through original-price row is left out.
		if ("0.00".equals(price)) {
			price = goodsInfo.optString("priceAsString");
			priceValid = false;
		}
		int length = price.length();
		int pointIndex = price.indexOf(".");
		//价钱超过8位
		String newPrice;
		// Long amounts drop their decimals: "123456.78" has length 9 and a point at index 6,
		// giving "123456"; "12345.67" has length 8 and is kept whole.
		if (length > 8 && pointIndex != -1 && pointIndex <= length) {
			newPrice = price.substring(0, pointIndex);
		} else {
			newPrice = price;
		}
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, Resources.getSystem().getDisplayMetrics()));
		drawContent(goodsImageCanvas, paint, newPrice, priceLeft, priceTip, "价格: ");
		paint.setColor(titleColor);
		if (priceValid) {
			float tbLeft = 82 * dpi, tbTip = 86 * dpi;
			price = goodsInfo.optString("priceAsString");
			if (TextUtils.isEmpty(price)) {
				price = "0.00";
			}
			//原价超过8位
			length = price.length();
			pointIndex = price.indexOf(".");
			if (length > 8 && pointIndex != -1 && pointIndex <= length) {
				newPrice = price.substring(0, pointIndex);
			} else {
				newPrice = price;
			}
			paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, Resources.getSystem().getDisplayMetrics()));
			// The original-price row at 86 dp is struck through; the flag is turned off again
			// before postage is drawn.
			paint.setStrikeThruText(true);
			drawContent(goodsImageCanvas, paint, newPrice, tbLeft, tbTip, "原价: ");
		}
		paint.setStrikeThruText(false);
		String postFee = goodsInfo.optString("postFeeAsString");
		if (TextUtils.isEmpty(postFee)) {
			postFee = "0.00";
		}
		//运费超过8位
		length = postFee.length();
		pointIndex = postFee.indexOf(".");
		if (length > 8 && pointIndex != -1 && pointIndex <= length) {
			newPrice = postFee.substring(0, pointIndex);
		} else {
			newPrice = postFee;
		}
		float postLeft = 82 * dpi;
		float postTavv = 86 * dpi;
		// Postage takes the 86 dp row when the original-price row is absent, otherwise it moves
		// one row lower to 108 dp.
		if (priceValid) {
			postTavv = 108 * dpi;
		}
		drawContent(goodsImageCanvas, paint, newPrice, postLeft, postTavv, "运费: ");
		// 保存
		goodsImageCanvas.save(Canvas.ALL_SAVE_FLAG);
		goodsImageCanvas.restore();

		// 保存到本地
		FileTools.writeBitmap(Constants.rootPath, picName, resBitmap, "PNG");
		// The PNG just written under picName in Constants.rootPath is the file doInBackground
		// reads first on later runs.
		return resBitmap;
	}
	/**
	 * 绘制价格、原价和运费
	 * @param goodsImageCanvas
	 * @param paint
	 * @param newPrice
	 * @param tbLeft
	 * @param tbTip
	 * @param text
	 */
	private void drawContent(Canvas goodsImageCanvas, Paint paint, String newPrice, float tbLeft, float tbTip, String text) {
		// Label then value on one baseline; "元" is added only to values shorter than 8 characters,
		// so "123456" gets it and "12345.67" does not.
		drawShopContent(goodsImageCanvas, paint, newPrice, text, tbLeft, tbTip);
		if(newPrice.length() < 8){
			//不足8位时加人民币单位
			goodsImageCanvas
					.drawText("元", tbLeft+paint.measureText(text)+paint.measureText(newPrice) , tbTip,
							paint);
		}
	}
	/**
	 * 宝贝名称换行
	 * @param dpi
	 * @param resWidth
	 * @param gap
	 * @param goodsImageCanvas
	 * @param paint
	 * @param fm
	 * @param title
	 * @param sub
	 * @param baseline
	 */
	private void drawItemTitle(float dpi, int resWidth, int gap, Canvas goodsImageCanvas, Paint paint, FontMetrics fm, String title, int sub, int baseline) {
		// The first line carries the sub characters that fit; the rest, trimmed, goes on a second
		// line one font height lower, computed as ceil(descent - ascent).
		goodsImageCanvas.drawText(title.substring(0, sub), gap, baseline, paint);
		String title2 = title.substring(sub).trim();
		int sub2 = paint.breakText(title2, true, resWidth - gap * 2, null);
		if (sub2 < title2.length()) {
			// If the second line still overflows, it is cut one character before the fit point and
			// "..." appended, leaving room for the dots.
			title2 = title2.substring(0, sub2 - 1) + "...";
		}
		goodsImageCanvas.drawText(title2, gap, baseline + FloatMath.ceil(fm.descent - fm.ascent), paint);
	}

	/**
	 * 绘制描述信息，比如运费，价格
	 * 
	 * @param goodsImageCanvas
	 * @param paint
	 * @param value
	 * @param identifier
	 * @param start_x
	 * @param start_y
	 */
	private void drawShopContent(Canvas goodsImageCanvas, Paint paint, String value, String identifier, float start_x, float start_y) {
		goodsImageCanvas.drawText(identifier, start_x, start_y, paint);
		// The value starts right after the measured label width, so it follows the label whatever
		// the label's length.
		float value_x = start_x + paint.measureText(identifier);
		goodsImageCanvas.drawText(value, value_x, start_y, paint);
	}

	/**
	 * Trade card of 293 x 76 dp: the picture scaled into a 76 dp square at the left and black 13
	 * dp text starting at 87 dp with 205 dp of width, ending at 292 dp.
	 */
	private Bitmap createTradeFoucsBitmap(Bitmap goodsOrgImg, JSONObject jsonObj, String picName) {
		if (goodsOrgImg == null) {
			return null;
		}
		int resWidth, resHeight;
		float dpi = Resources.getSystem().getDisplayMetrics().density;
		resWidth = (int) (293 * dpi);
		resHeight = (int) (76 * dpi);

		Bitmap resBitmap;
		try {
			resBitmap = Bitmap.createBitmap(resWidth, resHeight, Config.ARGB_8888);
		} catch (OutOfMemoryError e2) {
			// 内存不足时清空缓存后重试
			BitmapCache.clearCache();
			// After clearing the shared BitmapCache the allocation is retried once; a second
			// OutOfMemoryError gives up with null.
			try {
				resBitmap = Bitmap.createBitmap(resWidth, resHeight, Config.ARGB_8888);
			} catch (OutOfMemoryError e3) {
				return null;
			}
		}
		Canvas mCanvas = new Canvas(resBitmap);
		mCanvas.drawColor(Color.TRANSPARENT);

		int bg_story_width = (int) (76 * dpi);
		int bg_story_height = (int) (76 * dpi);
		Rect src = new Rect(0, 0, goodsOrgImg.getWidth(), goodsOrgImg.getHeight());
		Rect dst = new Rect(0, 0, bg_story_width, bg_story_height);
		// Drawn without a paint or SRC_IN mask, the picture keeps square corners, unlike the item
		// card.
		mCanvas.drawBitmap(goodsOrgImg, src, dst, null);

		// 绘制标题
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, Resources.getSystem().getDisplayMetrics()));
		paint.setStyle(Style.FILL);
		FontMetrics fm = paint.getFontMetrics();

		float gap = 87 * dpi, gapHeight = 15 * dpi;
		int tmpW;
		int allow = (int) (205 * dpi);
		String title = jsonObj.optString("name");
		// Same two-line wrap as drawItemTitle, but the single-line case uses a baseline of 15 dp
		// truncated to whole pixels.
		if (paint.breakText(title, true, tmpW = allow, null) < title.length()) {
			int sub = paint.breakText(title, true, tmpW, null);
			mCanvas.drawText(title.substring(0, sub), gap, gapHeight, paint);
			String title2 = title.substring(sub).trim();
			int sub2 = paint.breakText(title2, true, allow, null);
			if (sub2 < title2.length()) {
				title2 = title2.substring(0, sub2 - 1) + "...";
			}
			mCanvas.drawText(title2, gap, gapHeight + FloatMath.ceil(fm.descent - fm.ascent), paint);
		} else {
			mCanvas.drawText(title, gap, (int) (15 * dpi), paint);
		}

		// 绘制价格，运费
		float priceLeft = 87 * dpi, priceTip = 55 * dpi;
		// Amounts here are shown as received with a "¥ " prefix: no "0.00" default, no truncation
		// and no "元" suffix.
		String price = jsonObj.optString("priceAsString");
		mCanvas.drawText("原价: ", priceLeft, priceTip, paint);
		paint.setColor(Color.argb(255, 255, 128, 0));
		float orgtext = priceLeft + paint.measureText("原价: ");
		mCanvas.drawText("¥ " + price, orgtext, priceTip, paint);
		// Labels are black and values orange, so the color is switched before and after each
		// value.
		paint.setColor(Color.BLACK);
		String postFee = jsonObj.optString("postFeeAsString");
		float postTavv = 72 * dpi;
		mCanvas.drawText("运费: ", priceLeft, postTavv, paint);
		paint.setColor(Color.argb(255, 255, 128, 0));
		float postftext = priceLeft + paint.measureText("运费: ");
		mCanvas.drawText("¥ " + postFee, postftext, postTavv, paint);

		// 保存
		mCanvas.save(Canvas.ALL_SAVE_FLAG);
		mCanvas.restore();
		// 保存到本地
		FileTools.writeBitmap(Constants.rootPath, picName, resBitmap, "PNG");
		return resBitmap;
	}

}
