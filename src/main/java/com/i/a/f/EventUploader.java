/*
 * Keeps event records as JSON texts in one SharedPreferences string, counts uploads per day and
 * posts batches to a collector. The constructor starts a scheduler running UploadCheckTask, which
 * calls upload; that queues an UploadTask, which reads a batch with getEvents, wraps it with
 * buildPayload, posts it with sendPayload and then drops the sent records with removeEvents.
 * uploadAsync posts one record through BatchUploadTask without storing it. The executors,
 * networkStatus and appListStore are static and shared by all instances.
 */
package com.i.a.f;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.i.a.c.ImageLoaderHelper;
import com.i.a.c.SdkConfig;
import com.i.a.d.AppListStore;
import com.i.a.d.NetworkStatus;
import com.i.a.d.TimeUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件上传处理
 */
public class EventUploader {
    private static final String KEY_TOTAL = "total";
    private static final String KEY_EVENTS = "events";
    private static final String KEY_RTIME = "rTime";
    /**
     * MODE_BATCH makes loadEvents keep at most the first 100 stored entries; MODE_ALL keeps all of
     * them.
     */
    private static final int MODE_ALL = 0;
    private static final int MODE_BATCH = 1;
    /**
     * Stored entries are the JSON texts joined with this; loadEvents splits on it as a regex, in
     * which it matches itself literally.
     */
    private static final String SEPARATOR = "===";
    /**
     * Both executors are created on first use and shared by every instance; the single-thread one
     * makes queued uploads run one at a time.
     */
    private static ExecutorService singleExecutor;
    private static ExecutorService cachedExecutor;
    private SharedPreferences prefs;
    public ScheduledExecutorService scheduler;
    /**
     * Handle of the periodic check that stop cancels; each startScheduler call replaces it.
     */
    private ScheduledFuture scheduledTask;
    static NetworkStatus networkStatus;//网络状态
    SdkConfig config;
    /**
     * Count of events uploaded on the current UTC day, restored in the constructor and raised by
     * UploadTask after each successful batch.
     */
    int todayCount = 0;//当日记录数
    static AppListStore appListStore;

    private SharedPreferences getPrefs() {
        return this.prefs;
    }

    public EventUploader(Context context, String dataKey, String name) {
        if (networkStatus == null) {
            networkStatus = new NetworkStatus(context);
        }
        // config must be set before startScheduler, which reads the upload interval from it.
        this.config = ImageLoaderHelper.getInstance().getConfig();//发数据的配置
        this.prefs = context.getSharedPreferences(name, 0);
        startScheduler(context);
        //需要考虑超过应用时间，判断当前时间跟日期就行了
        String dbTotal = getPrefs().getString(KEY_TOTAL, "");
        if (!"".equals(dbTotal)) {
            String[] dbTotalArray = dbTotal.split("\\|");
            long dayCount = System.currentTimeMillis() / 1000 / (24 * 60 * 60);
            // A newer day resets the count, while the same or a later stored day keeps it; e.g.
            // stored "19675|42" gives 42 on day 19675 and 0 on day 19676.
            if (dayCount - Integer.parseInt(dbTotalArray[0]) > 0) {
                todayCount = 0;
            } else {
                todayCount = Integer.parseInt(dbTotalArray[1]);
            }
        } else {
            todayCount = 0;
        }
    }

    private synchronized void initSingleExecutor() {
        if (singleExecutor == null) {
            singleExecutor = Executors.newSingleThreadExecutor();
        }
    }

    private synchronized void initCachedExecutor() {
        if (cachedExecutor == null) {
            cachedExecutor = Executors.newCachedThreadPool();
        }
    }

    public int getTodayCount() {
        return todayCount;
    }

    /**
     * cancel(false) lets a running check finish; failures are only logged and false is always
     * returned. The scheduler field is not cleared, so startScheduler cannot restart this instance
     * afterwards.
     */
    public boolean stop() {
        try {
            scheduledTask.cancel(false);
            scheduler.shutdown();
        } catch (Exception e) {
            config.log("");
        }
        return false;
    }

    synchronized final void saveTodayCount() {
        long dayCount = System.currentTimeMillis() / 1000 / (24 * 60 * 60);
        // commit writes synchronously, so the count is on disk before UploadTask goes on to remove
        // the sent events.
        getPrefs().edit().putString(KEY_TOTAL, dayCount + "|" + todayCount).commit();
    }

    private synchronized void saveLastRequestTime(long durationTime) {
        // Holds the duration in milliseconds of the last POST; buildPayload sends it only when it
        // is non-zero.
        getPrefs().edit().putLong(KEY_RTIME, durationTime).apply();
    }

    /**
     * Rewrites the whole stored string per call: all entries are parsed and sorted, the new one is
     * appended last, and unparseable entries drop out of storage. Synchronization keeps two
     * concurrent adds from losing one another.
     */
    public synchronized void addEvent(EventRecord eventData) {
        List<EventRecord> oldDatas = this.getEvents(MODE_ALL);
        oldDatas.add(eventData);
        getPrefs().edit().putString(KEY_EVENTS, joinEvents(oldDatas, SEPARATOR)).commit();
    }

    private String[] loadEvents(int mode) {
        String eventsString = this.getPrefs().getString(KEY_EVENTS, "");
        String[] eventsArray;
        // Splitting an empty string would yield one empty entry, so empty storage is mapped to a
        // zero-length array.
        if (eventsString.length() == 0) {
            eventsArray = new String[0];
        } else {
            eventsArray = eventsString.split(SEPARATOR);
        }
        switch (mode) {//是否要裁剪为100条
            case MODE_BATCH:
                // Truncation uses stored order, before getEvents sorts; e.g. 250 stored entries
                // give the first 100.
                if (eventsArray.length > 100) {
                    String[] arr = new String[100];//内存复制
                    System.arraycopy(eventsArray, 0, arr, 0, 100);
                    eventsArray = arr;
                }
                break;
            default:// MODE_ALL
                break;
        }
        return eventsArray;
    }

    /**
     * Re-reads storage and removes by EventRecord.equals, so sent records are matched only if that
     * equality holds between separately parsed copies; nothing is written when no entry was
     * removed.
     */
    public synchronized void removeEvents(Collection<EventRecord> removedEventList) {
        if (removedEventList != null && removedEventList.size() > 0) {
            List<EventRecord> oldDatas = this.getEvents(MODE_ALL);
            if (oldDatas != null && oldDatas.removeAll(removedEventList)) {
                getPrefs().edit().putString(KEY_EVENTS, joinEvents(oldDatas, SEPARATOR)).commit();
                config.log("本地数据删除成功");
            }
        }
    }

    public List<EventRecord> getEvents(int mode) {
        String[] logEvents = this.loadEvents(mode);
        List<EventRecord> events = new ArrayList<EventRecord>(logEvents.length);
        // Entries that fail to parse are skipped, and Collections.sort is stable, so records with
        // equal values keep their stored order.
        for (String str : logEvents) {
            try {
                events.add(new EventRecord(str));
            } catch (JSONException localJSONException) {
            }
        }
        //按时间排序
        Collections.sort(events, new EventTimeComparator(this));
        return events;
    }

    /**
     * Two overloads exist because a List<EventRecord> is not a Collection<JSONObject> under Java
     * generics; both serialize each record with toString.
     */
    static String joinEvents(Collection<JSONObject> strList, String separator) {
        List<String> arrayList = new ArrayList<String>();
        for (JSONObject event : strList) {
            arrayList.add(event.toString());
        }
        return joinWithSeparator(arrayList, separator);
    }

    static String joinEvents(List<EventRecord> strList, String separator) {
        List<String> arrayList = new ArrayList<String>();
        for (JSONObject event : strList) {
            arrayList.add(event.toString());
        }
        return joinWithSeparator(arrayList, separator);
    }

    /**
     * Puts the separator only between items: ["a","b","c"] gives "a===b===c", one item gives
     * itself, and an empty collection gives an empty string; null comes back only if toString runs
     * out of memory.
     */
    static String joinWithSeparator(Collection<String> strList, String separator) {
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (String str : strList) {
            builder.append(str);
            i++;
            if (i < strList.size()) {
                builder.append(separator);
            }
        }
        try {
            return builder.toString();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    synchronized void clearEvents() {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(KEY_EVENTS);
        editor.commit();
    }

    public String getStoredEvents() {
        return this.getPrefs().getString(KEY_EVENTS, "");
    }

    /**
     * 启动定时任务
     *
     * @param context
     */
    public synchronized void startScheduler(Context context) {
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }
        // The first run comes one interval after this call, and each later run starts one interval
        // after the previous one ends, in seconds; with one thread, a run that sleeps delays every
        // other task here.
        scheduledTask = scheduler.scheduleWithFixedDelay(new UploadCheckTask(this, context), config.getUploadInterval(), config.getUploadInterval(), TimeUnit.SECONDS);
    }

    /**
     * 上传处理
     *
     * @param isDebug
     */
    public void upload(final boolean isDebug) {
        try {
            // Uploads from all instances run one at a time in submission order; isDebug becomes
            // UploadTask's flag to send regardless of batch size.
            initSingleExecutor();
            singleExecutor.submit(new UploadTask(this, isDebug));
        } catch (Exception e) {
            config.log("上传过程出错");
        }
    }

    synchronized JSONObject buildPayload(List<EventRecord> datas) {
        try {
            JSONObject jsonObject = new JSONObject();
            // This local config shadows the field; the debug check below reads the field through
            // this.
            SdkConfig config = ImageLoaderHelper.getInstance().getConfig();
            jsonObject.put("", config.getAppKey());
            jsonObject.put("", "");
            jsonObject.put("sdk", "and");
            jsonObject.put("did", config.getDeviceId());// 用来区分用户
            jsonObject.put("", config.getAppId());
            long lastRequestTime = getPrefs().getLong(KEY_RTIME, 0);
            if (lastRequestTime != 0) {
                jsonObject.put("", lastRequestTime);
            }
            if (this.config.isDebug()) {
                jsonObject.put("debug", 1);
            }
            String cuid = getPrefs().getString("cuid", null);
            if (cuid != null) {
                jsonObject.put("cuid", cuid);
            }
            jsonObject.put("", TimeUtil.formatTime(System.currentTimeMillis()));
            jsonObject.put("type", "statis");
            JSONArray jsonArray = new JSONArray();
            for (JSONObject data : datas) {
                jsonArray.put(data);
            }
            jsonObject.put("data", jsonArray);
            return jsonObject;
        } catch (Exception e) {
            // Any exception yields null; sendPayload then fails on payload.toString inside its own
            // try and returns false.
            config.log("数据组装出错" + e.getMessage());
        }
        return null;
    }

    boolean sendPayload(JSONObject payload) {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter("http.connection.timeout", this.config.getConnectTimeout());
            httpClient.getParams().setParameter("http.socket.timeout", this.config.getReadTimeout());
            HttpPost httpPost = new HttpPost(this.config.getCollectorUrl() + "/APIPOOL/");
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("method", "event_statis_srv.upload"));
            list.add(new BasicNameValuePair("compress", "1"));
            byte[] bytes = compress(payload.toString().getBytes());
            // Base64.DEFAULT wraps lines, so the breaks are stripped to leave one continuous form
            // value.
            list.add(new BasicNameValuePair("event", Base64.encodeToString(bytes, Base64.DEFAULT).replace("\r", "").replace("\n", "")));
            httpPost.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
            // Only execute is timed, and the duration is saved even when the status is not 200.
            long t1 = System.currentTimeMillis();
            HttpResponse response = httpClient.execute(httpPost);
            long t2 = System.currentTimeMillis();
            saveLastRequestTime(t2 - t1);

            if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                BufferedInputStream inStream = new BufferedInputStream(response.getEntity().getContent());
                ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
                int i;
                while ((i = inStream.read()) != -1) {
                    os.write(i);
                }
                JSONObject jsonObject = new JSONObject(os.toString("UTF-8"));
                // optInt gives 0 when return_code is missing or not numeric, so a 200 JSON body
                // without it counts as success; a non-JSON body throws and yields false.
                boolean success = jsonObject.optInt("return_code") == 0;
                if (success) {
                    return true;//成功立马返回
                } else {
                    config.log("" + jsonObject.optInt("return_code"));
                }
            }
        } catch (Exception e) {
            config.log("连接服务器出错" + e);
        }
        return false;
    }

    /**
     * 压缩字节数组
     *
     * @see java.util.zip.Deflater
     */
    public byte[] compress(byte[] data) {
        Deflater compresser = new Deflater();
        compresser.reset();
        compresser.setInput(data);
        compresser.finish();
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
        try {
            // The buffer is one byte longer than the input so it is never empty; deflate into a
            // zero-length buffer returns 0, and for empty input the loop would never finish.
            byte[] buf = new byte[data.length + 1];
            while (!compresser.finished()) {
                int i = compresser.deflate(buf);
                bos.write(buf, 0, i);
            }
            // If an exception occurs before this line, the uncompressed input is returned
            // unchanged.
            data = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        compresser.end();
        return data;
    }

    /**
     * 立即异步地上传一条记录
     */
    public void uploadAsync(EventRecord eventRecord) {
        //异步处理
        List<EventRecord> datas = new ArrayList<EventRecord>(1);
        // The one-record list goes straight to BatchUploadTask; nothing is written to storage or
        // to todayCount, so a failed send is not retried here.
        datas.add(eventRecord);
        initCachedExecutor();
        cachedExecutor.submit(new BatchUploadTask(this, datas));
    }
}
