/*
 * Static helpers for the chat client: relative timestamp labels, storage and process checks,
 * phone-number extraction, item-URL ownership markers, a server prefix lookup and one-line message
 * previews. Both time formatters measure the gap between pastTime and the start of nowTime's day,
 * computed by getDayBeginTime in a fixed UTC+8 offset, and choose today, yesterday or day-before
 * labels from it. The item-URL helpers share a pair of suffix markers: getSpecialItemUrl adds one,
 * getRawItemUrl strips both, and isSelfItemUrl tests for the self marker. No method writes a
 * static field, so calls keep no state between them.
 */
package com.alibaba.mobileim.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WXThreadPoolMgr;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.presenter.settings.IntSettingSource;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	public static final String TAG = Util.class.getSimpleName();
	private static final String DATE_FORMAT = "MM月dd日";
	private static final String HOUR_FORMAT = "HH:mm";
	private static final String YEAR_FORMAT = "yyyy年MM月dd日";
	/**
	 * Fixed UTC+8 shift used by getDayBeginTime, so day boundaries do not follow the device's time
	 * zone.
	 */
	private static final long EIGHT_HOUR_IN_MILLIS = 8 * 60 * 60 * 1000;
	private static final String SDF_FORMAT = "yyyyMMdd";
	private static String ttid;
	/**
	 * Suffix markers that record the isSelf flag on an item URL; getRawItemUrl removes both before
	 * a new one is added.
	 */
	private static final String ITEM_URL_PREFIX_SELF = "&!@#wxSelfFlag_SELF";
	private static final String ITEM_URL_PREFIX_OTHER = "&!@#wxSelfFlag_OTHER";

	private static String getShortTime(long dateTaken) {
		Date date = new Date(dateTaken);
		return new SimpleDateFormat(SDF_FORMAT, Locale.getDefault())
				.format(date);
	}

	/**
	 * 获取当前时间的格式化
	 * 
	 * @param pastTime
	 *            过去时间 毫秒s
	 * @param nowTime
	 *            当前时间 毫秒s
	 * @return String 格式化后的时间
	 */
	public static String getFormatTimeNew(long pastTime, long nowTime) {
		String ftime = "";
		SimpleDateFormat format = new SimpleDateFormat(HOUR_FORMAT,
				Locale.getDefault());
		SimpleDateFormat dateHour = new SimpleDateFormat("MM-dd HH:mm",
				Locale.getDefault());
		// A non-positive pastTime yields an empty string.
		if (pastTime > 0) {
			Date current_time = new Date(pastTime);// 这是special time

			// dur is how far pastTime lies before the start of nowTime's day: zero or negative
			// means today, up to one day means yesterday, up to two days the day before. E.g. now
			// 15:00 and past 23:00 two calendar days earlier gives dur = 25 h = 90000000, so the
			// result is 前天23:00.
			long dur = getDayBeginTime(nowTime) - pastTime;
			// The lower bound admits times up to the end of today; anything later, or older than
			// two days, falls to the MM-dd HH:mm branch.
			if (dur <= 172800000L && dur > -86400000L) {// 和今天比
				ftime = format.format(current_time);
				if (dur <= 0L) {
					ftime = "今天" + ftime;
				} else if (dur <= 86400000L) {
					ftime = "昨天" + ftime;
				} else if (dur <= 172800000L) {
					ftime = "前天" + ftime;
				}
			} else {
				ftime = dateHour.format(new Date(pastTime));
			}
		}
		return ftime;
	}

	public static String getFormatTime(long pastTime, long nowTime) {
		String ftime = "";
		SimpleDateFormat format = new SimpleDateFormat(HOUR_FORMAT,
				Locale.getDefault());
		SimpleDateFormat format2 = new SimpleDateFormat(DATE_FORMAT,
				Locale.getDefault());
		SimpleDateFormat yearFormat = new SimpleDateFormat(YEAR_FORMAT,
				Locale.getDefault());
		if (pastTime > 0) {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			Date past = new Date(pastTime);
			// Same day bands as getFormatTimeNew, except that today's times get no prefix.
			long dur = getDayBeginTime(nowTime) - pastTime;
			if (dur <= 172800000L && dur > -86400000L) {
				ftime = format.format(past);
				if (dur > 0L) {
					if (dur <= 86400000L) {
						ftime = "昨天" + ftime;
					} else if (dur <= 172800000L) {
						ftime = "前天" + ftime;
					}
				}
			} else {

				if (cal != null) {
					// With lenient fields, day 0 of January resolves to December 31 of the
					// previous year, so nowTime becomes that moment, taken from the current clock
					// rather than from the nowTime argument.
					cal.set(Calendar.DAY_OF_MONTH, 0);
					cal.set(Calendar.MONTH, Calendar.JANUARY);
					nowTime = cal.getTimeInMillis();
				}
				// Times after that point fall in the current year and omit the year; earlier ones
				// use the full yyyy年MM月dd日 form.
				if (nowTime - pastTime < 0) {
					ftime = format2.format(past);
				} else {
					ftime = yearFormat.format(past);
				}
			}
		}
		// Drops one leading zero, e.g. 09:05 becomes 9:05 and 03月04日 becomes 3月04日.
		if (ftime.startsWith("0")) {
			ftime = ftime.substring(1);
		}
		return ftime;
	}

	/**
	 * 计算wangwang在线状态刷新频率
	 * 
	 * @param isInChatDetail
	 *            是否在聊天详情页
	 */
	public static long getWWOnlineInterval(boolean isInChatDetail,
			IntSettingSource mIntSettingSource) {
		// Without a network the interval is Integer.MAX_VALUE; otherwise the stored setting, in
		// seconds, is converted to milliseconds.
		if (YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
			// 无网络，则设置间隔为非常大
			return Integer.MAX_VALUE;
		} else if (isInChatDetail) {
			return mIntSettingSource.getInt(IMChannel.getAppContext(),
					"StatusInChattingDlgInterval") * 1000;
		} else {
			return mIntSettingSource.getInt(IMChannel.getAppContext(),
					"StatusInMsgListInterval") * 1000;
		}
	}

	private static long getDayBeginTime(long time) {
		long dayBegin = time + EIGHT_HOUR_IN_MILLIS;
		// The %, / and * operators evaluate left to right, so each term is the elapsed hours,
		// minutes or seconds of the UTC+8 day in milliseconds; subtracting them and undoing the
		// shift maps e.g. 10:30:15 UTC+8 back to 00:00:00 of that UTC+8 day.
		return dayBegin
				- dayBegin % 86400000L
				/ 3600000L
				* 3600000L
				- (dayBegin % 3600000L) / 60000L
				* 60000L
				- ((dayBegin % 60000L) / 1000L)
				* 1000L - EIGHT_HOUR_IN_MILLIS;
	}

	/**
	 * 删除LinkedHashSet前面旧的元素
	 *
	 * @param maxSize
	 *            要保留的size
	 */
	public static void removeLinkedHashSet(Set linkedHashSet, int maxSize) {
		if (linkedHashSet == null || linkedHashSet.size() <= maxSize) {
			return;
		}
		// Entries are taken in iteration order, which for a LinkedHashSet is insertion order; e.g.
		// size 12 with maxSize 10 removes the first two.
		int removeCount = linkedHashSet.size() - maxSize;
		Object[] removeOldProjectIds = new Object[removeCount];
		int i = 0;
		for (Object projectDetailId : linkedHashSet) {
			if (i >= removeCount) {
				break;
			}
			removeOldProjectIds[i] = projectDetailId;
			i++;
		}
		// Removal happens after the loop because removing inside a for-each over the set would
		// make its fail-fast iterator throw ConcurrentModificationException.
		for (Object removeOldProjectId : removeOldProjectIds) {
			linkedHashSet.remove(removeOldProjectId);
		}
	}

	public static void checkProcess() {
		if (!IMChannel.DEBUG) {
			return;
		}

		// The check runs on a pool thread, so the exception below is thrown there, not to the
		// caller.
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

			@Override
			public void run() {
				ActivityManager am = ((ActivityManager) IMChannel.getAppContext()
						.getSystemService(Context.ACTIVITY_SERVICE));
				String curProcessName = null;
				List<ActivityManager.RunningAppProcessInfo> run = am
						.getRunningAppProcesses();
				int pid = android.os.Process.myPid();
				for (ActivityManager.RunningAppProcessInfo ra : run) {
					if (ra.pid == pid) {
						curProcessName = ra.processName;
					}
				}
				// A process name containing a colon marks a secondary process of the app; in debug
				// builds such a caller is rejected.
				if (curProcessName != null && curProcessName.indexOf(":") != -1) {
					throw new RuntimeException("不能在其他进程调用:" + curProcessName);
				}
			}
		});

	}

	public static boolean isMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	/**
	 * 获取手机内存容量
	 */
	public static long getDataAvailable(Context context) {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free bytes on the data partition: available blocks times block size.
		return availableBlocks * blockSize;
	}

	public static long getSDFreeSize() {
		String sdcard = Environment.getExternalStorageState();
		long MB = 0;
		if (Environment.MEDIA_MOUNTED.equals(sdcard)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long blockCount = stat.getAvailableBlocks();
			// Result is in whole megabytes, truncated, and 0 when external storage is not mounted.
			MB = (blockSize * blockCount) / 1024 / 1024;
		}
		return MB;
	}

	/**
	 * 从指定的内容里，检测有无电话号码，如果有，取出第一个号码返回
	 * 
	 * @param str
	 *            待检测内容
	 * @return 检测结果，为null，无电话号码；不为null，电话号码
	 */
	public static String getMobileNumFromString(String str) {
		// Matches an 11-digit number starting 13, 15 or 18, optionally preceded by 86; the
		// lookarounds reject matches inside longer digit runs. E.g. tel 13812345678 returns
		// 13812345678, while a 12-digit run yields null; only the first match is returned.
		String regex = "(?<!\\d)(?:(?:1[358]\\d{9})|(?:861[358]\\d{9}))(?!\\d)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		if (m.find())
			return m.group();
		else
			return null;
	}

	public static String getPageName(int activityHashCode) {
		// Returns the same name whatever activity hash code is passed.
		return "WangXin_Chat";
	}

	public static String getErrorInfoFromException(Throwable e) {
		try {
			// Renders the full stack trace as text; null if that rendering itself throws.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			return sw.toString();
		} catch (Throwable e2) {
			return null;
		}
	}

	public static String getSpecialItemUrl(String rawItemUrl, boolean isSelf) {
		if (TextUtils.isEmpty(rawItemUrl)) {
			return "";
		}
		// Existing markers are stripped first so repeated calls never stack them; e.g. a URL
		// carrying the OTHER marker, passed with isSelf true, ends up with only the SELF marker.
		rawItemUrl = getRawItemUrl(rawItemUrl);

		if (isSelf) {
			return rawItemUrl + ITEM_URL_PREFIX_SELF;
		}

		return rawItemUrl + ITEM_URL_PREFIX_OTHER;
	}

	private static String getRawItemUrl(String itemUrl) {
		if (TextUtils.isEmpty(itemUrl)) {
			return "";
		}
		itemUrl = itemUrl.replace(ITEM_URL_PREFIX_SELF, "");
		itemUrl = itemUrl.replace(ITEM_URL_PREFIX_OTHER, "");
		return itemUrl;
	}

	public static boolean isSelfItemUrl(String itemUrl) {
		if (TextUtils.isEmpty(itemUrl)) {
			return false;
		}
		// Finds the SELF marker anywhere in the string, not only at the end.
		return itemUrl.indexOf(ITEM_URL_PREFIX_SELF) != -1;
	}

	public static String getPrefixFromServer(String appkey) {
		String prefix = HttpChannel.getOpenImPrefixDomain() + "getprefix?";
		String strServerUrlTmp = prefix + "appkey=" + appkey;
		WxLog.i(TAG, "start getPrefix appkey=" + appkey + " url="
				+ strServerUrlTmp);
		// Blocking GET; the calling thread waits for the response.
		byte[] httpReturn = HttpChannel.getInstance().syncGetRequest(
				strServerUrlTmp, null);
		// No response, bad encoding, invalid JSON or a missing prefix key all end in an empty
		// string, and the finally block logs the end on every path, including the early return.
		try {
			if (null == httpReturn) {
				WxLog.e(TAG, "get prefix http fail " + strServerUrlTmp);
				return "";
			}
			String pValue = "";
			String prefixResult = new String(httpReturn, "utf-8");
			JSONObject jsonObject = new JSONObject(prefixResult);
			pValue = jsonObject.getString("prefix");
			return pValue;

		} catch (UnsupportedEncodingException e) {
			WxLog.w(TAG, e);
		} catch (JSONException e) {
			WxLog.w(TAG, e);
		} finally {
			WxLog.i(TAG, " end getPrefix appKey=" + appkey);
		}
		WxLog.w(TAG, "prefix is emptry :" + strServerUrlTmp);
		return "";
	}

	/*
	 * 将全部消息转化为文字
	 */
	public static String getContent(YWMessage msg, YWConversationType type,
			Context context) {
		String info = "";
		// A null message or context returns an empty string.
		if (msg == null || context == null)
			return info;
		// Subtypes map either to the message body's summary or to a fixed bracketed label; unknown
		// subtypes get an upgrade notice.
		switch (msg.getSubType()) {
		case 0:
		case 66:
		case 17:
		case -1:
			info = msg.getMessageBody().getSummary();
			break;
		case 1:
		case 6:
		case 4:
			info = "[图片]";
			break;
		case 2:
			info = "[语音]";
			break;
		case 8:
			info = "[位置]";
			break;
		case 9:
			info = "[宝贝信息]";
			break;
		case 56:
			info = "[订单信息]";
			break;
		case 20:
			info = "[贺卡]";
			break;
		case 65:
			// Template messages show their summary, falling back to the title only when the title
			// is non-empty; if msg is not a TemplateMessage the result stays empty.
			TemplateMessage templateMessage = null;
			if (msg instanceof TemplateMessage) {
				templateMessage = (TemplateMessage) msg;
				info = templateMessage.getSummary();
				if (TextUtils.isEmpty(info)) {
					// 摘要为空时，标题不为空才使用标题
					String title = templateMessage.getTitle();
					if (!TextUtils.isEmpty(title)) {
						info = title;
					}
				}
			}
			break;
		default:
			info = "您的软件版本较老，不支持对方发送的消息，请升级后查看该消息。";
		}

		return info;
	}
}
