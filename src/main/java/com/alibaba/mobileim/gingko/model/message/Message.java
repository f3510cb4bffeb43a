/*
 * Message holds one chat message's fields, filled either from a database Cursor row or through
 * setters, and written back by getContentValues under the same column names the Cursor constructor
 * reads, so a column renamed in one must be renamed in the other. getMessageBody builds a typed
 * body on its first call, chosen by mSubType. The image and audio bodies are anonymous classes
 * that read and write this object's fields directly, so they always reflect the message's current
 * state. setMessageBody serializes a body into mContent in the JSON shape that initMessageBody
 * parses back for subtypes 66 and 17.
 */
package com.alibaba.mobileim.gingko.model.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Rect;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.helper.ChannelHelper;
import com.alibaba.mobileim.channel.message.Transferable;
import com.alibaba.mobileim.conversation.YWAudioMessageBody;
import com.alibaba.mobileim.conversation.YWImageMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.database.ContentValuesSource;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Message extends YWMessage
		implements
			ChannelHelper.Listener,
			ChannelHelper.Callback,
			Transferable,
			ContentValuesSource,
			Downloadable,
			ProgressReportable {

	/**
	 * Fixed serialization id; changing it stops previously serialized Message objects from
	 * deserializing.
	 */
	private static final long serialVersionUID = -7056536102357815569L;

	private List<String> securityTips;
	private int security;
	private long mMsgId;

	private String mCvsId;
	private String mAuthorId;
	private String mAuthorName;
	private long mTime;

	/**
	 * Selects which body initMessageBody builds (1 or 4 image, 2 audio, 66 or 17 JSON custom,
	 * anything else plain text) and is persisted in the "mimeType" column, not in "mediamimetype".
	 */
	private int mSubType;
	/**
	 * Holds plain text, an image URL whose query supplies the size read by generateImageSize, or
	 * the JSON written by setMessageBody.
	 */
	String mContent;// may json

	YWMessageType.ReadState mHasRead = YWMessageType.ReadState.init;
	private YWMessageType.SendState mHasSend = YWMessageType.SendState.init;
	/**
	 * The image and audio bodies read and write this same field, so the body and the message
	 * always report the same download state.
	 */
	public YWMessageType.DownloadState getDownloadState() {
		return mHasDowndload;
	}

	YWMessageType.DownloadState mHasDowndload = YWMessageType.DownloadState.init;
	
	int mFileSize;
	int mPlayTime;
	private String mMimeType;
    private byte[] mBlob;
	protected double mLatitude;
	protected double mLongitude;
	int mHeight;

	public void setWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public void setHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	int mWidth;
	private boolean mIsCloud;
	/**
	 * Kept only in memory: neither the Cursor constructor nor getContentValues touches it.
	 */
	int mDownloadProgress;
	/**
	 * Transient, so it is not serialized; after deserialization getOriImageSize recomputes it from
	 * mContent.
	 */
	private transient Rect mOriImageSize;
	String mPreviewUrl;
	private String mFrom;
	private String mTimeVisableString;

	public Message() {

	}

	/**
	 * The cursor must be positioned on a row that has every column named here. Author name,
	 * security and securityTips are not stored, so they stay null or 0 on a loaded message.
	 */
	public Message(Cursor cur) {
		mMsgId = cur.getLong(cur
				.getColumnIndex("messageId"));
		mCvsId = cur.getString(cur
				.getColumnIndex("conversationId"));
		mAuthorId = cur.getString(cur
				.getColumnIndex("sendId"));
		mContent = cur.getString(cur
				.getColumnIndex("content"));
		mPlayTime = cur.getInt(cur
				.getColumnIndex("duration"));
		mSubType = cur.getInt(cur
				.getColumnIndex("mimeType"));
		mFileSize = cur.getInt(cur
				.getColumnIndex("mediaSize"));
		// Stored ints go back through each state enum's valueOf(int), the inverse of the
		// getValue() calls in getContentValues.
		mHasRead = YWMessageType.ReadState.valueOf(cur
				.getInt(cur.getColumnIndex("hasRead")));
		mHasSend = YWMessageType.SendState.valueOf(cur
				.getInt(cur.getColumnIndex("hasSend")));
		mHasDowndload = YWMessageType.DownloadState.valueOf(cur
				.getInt(cur.getColumnIndex("hasDownLoad")));
		mTime = cur.getLong(cur
				.getColumnIndex("time"));
		mMimeType = cur.getString(cur
				.getColumnIndex("mediamimetype"));
		mLatitude = cur.getDouble(cur
				.getColumnIndex("latitude"));
		mLongitude = cur.getDouble(cur
				.getColumnIndex("longitude"));
		mHeight = cur.getInt(cur
				.getColumnIndex("imageHeight"));
		mWidth = cur.getInt(cur
				.getColumnIndex("imageWidth"));
		// Only the value 1 reads as true; getContentValues stores the boolean, which SQLite keeps
		// as 1 or 0.
		mIsCloud = cur.getInt(cur
				.getColumnIndex("isCloudMsg")) == 1;
		mBlob = cur.getBlob(cur
				.getColumnIndex("block"));
		mPreviewUrl = cur.getString(cur
				.getColumnIndex("imagePreUrl"));
		mFrom = cur.getString(cur
				.getColumnIndex("msgFrom"));
	}

	@Override
	public List<String> getSecurityTips() {
		return securityTips;
	}
	
	public void setSecurityTips(List<String> securityTips) {
		this.securityTips = securityTips;
	}	

	@Override
	public int getSecurity() {
		return security;
	}
	
	public void setSecurity(int security) {
		this.security = security;
	}
	
	@Override
	public long getMsgId() {
		return mMsgId;
	}

	public void setMsgId(long mMsgId) {
		this.mMsgId = mMsgId;
	}

	@Override
	public long getTime() {
		return mTime;
	}
	/**
	 * 毫秒Millisecond
	 */
	@Override
	public long getTimeInMillisecond() {
		return mTime * 1000;
	}

	public void setTime(long mTime) {
		this.mTime = mTime;
	}

	@Override
	public String getAuthorId() {
		return mAuthorId;
	}

	public void setAuthorId(String mAuthorId) {
		this.mAuthorId = mAuthorId;
	}

	@Override
	public String getAuthorName() {
		return mAuthorName;
	}

	public void setAuthorName(String mAuthorName) {
		this.mAuthorName = mAuthorName;
	}

	@Override
	public int getSubType() {
		return mSubType;
	}

	public void setSubType(int mSubType) {
		this.mSubType = mSubType;
	}


	@Override
	public byte[] getBlob() {
		return mBlob;
	}

	public void setBlob(byte[] mBlob) {
		this.mBlob = mBlob;
	}

	@Override
	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public void setFileSize(int mFileSize) {
		this.mFileSize = mFileSize;
	}

	/**
	 * A null or empty url is ignored, so an earlier preview URL is kept.
	 */
	@Override
	public void setPreviewUrl(String url) {
		if (!TextUtils.isEmpty(url))
			this.mPreviewUrl = url;

	}

	public void setPlayTime(int mPlayTime) {
		this.mPlayTime = mPlayTime;
	}

	public void setMimeType(String mMimeType) {
		this.mMimeType = mMimeType;
	}

	public void setHasRead(YWMessageType.ReadState state) {
		mHasRead = state;
	}

	public void setHasSend(YWMessageType.SendState state) {
		mHasSend = state;
	}

	public void setConversationId(String id) {
		mCvsId = id;
	}

	public void setOriImageSize(Rect rect) {
		mOriImageSize = rect;
	}

	@Override
	public String getImagePreUrl() {
		return mPreviewUrl;
	}

	@Override
	public int getWidth() {
		return mWidth;
	}

	@Override
	public int getHeight() {
		return mHeight;
	}

	@Override
	public int getFileSize() {
		return mFileSize;
	}

	@Override
	public int getPlayTime() {
		return mPlayTime;
	}

	@Override
	public String getContent() {
		return mContent;
	}


	@Override
	public String getMimeType() {
		return mMimeType;
	}

	public YWMessageType.ReadState getHasRead() {
		return mHasRead;
	}

	@Override
	public YWMessageType.SendState getHasSend() {
		return mHasSend;
	}

	@Override
	public String getConversationId() {
		return mCvsId;
	}

	public boolean isCloud() {
		return mIsCloud;
	}

	public void setCloud(boolean mIsCloud) {
		this.mIsCloud = mIsCloud;
	}

	/**
	 * The parsed size is cached; a later setContent does not change it unless
	 * setOriImageSize(null) clears the cache first.
	 */
	public Rect getOriImageSize() {
		if (mOriImageSize == null) {
			mOriImageSize = generateImageSize(mContent);
		}
		return mOriImageSize;
	}

	public int getDownloadProgress() {
		return mDownloadProgress;
	}

	public void setHasDownload(YWMessageType.DownloadState downloadState) {
		mHasDowndload = downloadState;
	}

	public void setDownloadProgress(int progress) {
		this.mDownloadProgress = progress;
	}
	public String getMessageTimeVisable() {
		return mTimeVisableString;
	}

	public void setMessageTimeVisable(String mTimeVisable) {
		this.mTimeVisableString = mTimeVisable;
	}
	
	@Override
	public ContentValues getContentValues() {
		// Mirrors the Cursor constructor column for column; author name, security data, download
		// progress and the display time string are not persisted.
		ContentValues values = new ContentValues();
		values.put("messageId", mMsgId);
		values.put("conversationId", mCvsId);
		values.put("sendId", mAuthorId);
		values.put("content", mContent);

		values.put("duration", mPlayTime);
		values.put("mimeType", mSubType);
		values.put("mediaSize", mFileSize);

		values.put("imagePreUrl", mPreviewUrl);
		values.put("hasRead", mHasRead.getValue());
		values.put("hasSend", mHasSend.getValue());
		values.put("hasDownLoad",
				mHasDowndload.getValue());
		values.put("time", mTime);

		values.put("mediamimetype", mMimeType);

		values.put("latitude", mLatitude);
		values.put("longitude", mLongitude);
		values.put("imageHeight", mHeight);
		values.put("imageWidth", mWidth);

		values.put("isCloudMsg", mIsCloud);
		values.put("block", mBlob);
		values.put("msgFrom", mFrom);
		return values;
	}

	/**
	 * Returns width in right and height in bottom, leaving -1 for any value not found. The url
	 * must contain exactly one '?'. Each pair must split into exactly two parts, so "width=" or
	 * "a=b=c" is skipped, as is a non-digit value such as "width=10px". For "x?height=500", right
	 * stays -1 and bottom becomes 500.
	 */
	public Rect generateImageSize(String url) {
		Rect result = new Rect(0, 0, -1, -1);
		if (TextUtils.isEmpty(url))
			return result;
		String[] strs = url.split("\\?");
		if (strs == null || strs.length != 2)
			return result;
		String str = strs[1];
		if (str == null)
			return result;
		String[] strs_kv = str.split("&");
		if (strs_kv == null || strs_kv.length <= 0)
			return result;
		for (String kv : strs_kv) {
			if (kv == null)
				continue;
			String[] vs = kv.split("=");
			if (vs == null || vs.length != 2)
				continue;
			if (vs[0].equals("width") && TextUtils.isDigitsOnly(vs[1])) {
				result.right = Integer.parseInt(vs[1]);
			} else if (vs[0].equals("height") && TextUtils.isDigitsOnly(vs[1])) {
				result.bottom = Integer.parseInt(vs[1]);
			}
		}
		// "http://img.example/test.jpg?width=1000&height=500"
		return result;
	}
	@Override
	public String getFrom() {
		return mFrom;
	}
	public void setFrom(String mFrom) {
		this.mFrom = mFrom;
	}

	@Override
	public String getAuthorUserId() {
		// Returns mAuthorId with its first 8 characters removed; an id shorter than 8 characters
		// makes substring throw.
		return this.mAuthorId != null ? this.mAuthorId.substring(8) : null;
	}
	@Override
	public String getAuthorUserName() {
		return this.mAuthorName;
	}
	/**
	 * Built on the first getMessageBody call and kept until setMessageBody replaces it.
	 */
	private YWMessageBody mMessageBody;
	private void initMessageBody() {
		// The image body's getContent returns the preview URL, while getOriContent returns
		// mContent.
		if (mSubType == 1 || mSubType == 4) {
			mMessageBody = new YWImageMessageBody() {
				@Override
				public int getHeight() {
					return mHeight;
				}

				@Override
				public int getWidth() {
					return mWidth;
				}

				@Override
				public int getFileSize() {
					return mFileSize;
				}

				@Override
				public String getContent() {
					return mPreviewUrl;
				}

				@Override
				public String getOriContent() {
					return mContent;
				}

				@Override
				public YWMessageType.DownloadState getDownloadState() {
					return mHasDowndload;
				}

				@Override
				public void setHasDownload(YWMessageType.DownloadState downloadState) {
					mHasDowndload = downloadState;
				}

				@Override
				public int getDownloadProgress() {
					return mDownloadProgress;
				}
			};

		} else if (mSubType == 2) {
			// Unlike the image body, the audio body also shares the read state through mHasRead.
			mMessageBody = new YWAudioMessageBody() {
				@Override
				public int getPlayTime() {
					return mPlayTime;
				}

				@Override
				public int getFileSize() {
					return mFileSize;
				}

				@Override
				public String getContent() {
					return mContent;
				}

				@Override
				public YWMessageType.DownloadState getDownloadState() {
					return mHasDowndload;
				}

				@Override
				public void setHasDownload(YWMessageType.DownloadState downloadState) {
					mHasDowndload = downloadState;
				}

				@Override
				public int getDownloadProgress() {
					return mDownloadProgress;
				}

				@Override
				public void setHasRead(YWMessageType.ReadState readState) {
					mHasRead = readState;
				}

				@Override
				public YWMessageType.ReadState getHasRead() {
					return mHasRead;
				}

			};
		} else if (mSubType == 66 ||
				mSubType == 17) {
			// Expects {"customize": ..., "header": {"summary": ...}}. If mContent is null or not
			// JSON, or a key is missing, the catch resets the content to raw mContent. When only
			// the header is missing, the summary stays unset.
			mMessageBody = new YWMessageBody();
			// 自定义控件
			try {
				JSONObject jsonObject = new JSONObject(mContent);
				mMessageBody.setContent(jsonObject.getString("customize"));
				JSONObject summaryObject = jsonObject.getJSONObject("header");
				mMessageBody.setSummary(summaryObject.getString("summary"));
			} catch (Exception e) {
				// not valid JSON: fall back to the raw content
				mMessageBody.setContent(mContent);
			}
			
		}else {
			// Content and summary are copied from mContent at this moment, so a later setContent
			// does not reach this cached body.
			mMessageBody = new YWMessageBody();
			mMessageBody.setContent(mContent);
			mMessageBody.setSummary(mContent);
		}
	}
	
	@Override
	public YWMessageBody getMessageBody() {
		// Building the body lazily lets setters run first, since the body kind depends on mSubType
		// and the custom branch parses mContent.
		if (mMessageBody == null)
			initMessageBody();
		return mMessageBody;
	}
	
	/**
	 * A null body only clears the cache and leaves mContent as is, so the next getMessageBody
	 * rebuilds the body from mContent.
	 */
	public void setMessageBody(YWMessageBody body) {
		this.mMessageBody = body;
		if (body != null) {
			JSONObject mainObject = new JSONObject();
			JSONObject summaryObjec = new JSONObject();
			try {
				summaryObjec.put("summary", mMessageBody.getSummary());
				mainObject.put("customize", mMessageBody.getContent());
				mainObject.put("header", summaryObjec);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// mContent is overwritten whatever mSubType is. For subtype 66 or 17, a message later
			// reloaded from the database parses this JSON back into the same content and summary.
			this.mContent = mainObject.toString();
		}
		
	}
	public void setLongitude(double mLongitude) {
		this.mLongitude = mLongitude;
	}

	public void setLatitude(double mLatitude) {
		this.mLatitude = mLatitude;
	}
	@Override
	public double getLongitude() {
		return mLongitude;
	}

	@Override
	public double getLatitude() {
		return mLatitude;
	}
	private static final String TAG = "Message";
}
