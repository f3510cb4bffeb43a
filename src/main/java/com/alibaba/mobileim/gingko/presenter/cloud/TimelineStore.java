/*
 * Keeps a timeline for each conversation of the time ranges whose messages are missing locally,
 * caches it in memory and stores it as JSON through a content provider. In each range, startTime
 * is the later moment and endTime the earlier one. Lists are kept newest first, so the spaces
 * between neighbouring ranges are stretches of complete data. loadTimeline hands out the cached
 * list object itself; insertTimeDuration and mergeTimeDurations edit such a list in place,
 * getFirstGap and getNextGap read the complete-data stretches from it, and saveTimeline writes it
 * back. Most methods synchronize on the one shared instance.
 */
package com.alibaba.mobileim.gingko.presenter.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alibaba.mobileim.channel.cloud.itf.CloudSyncRequestTimeDuration;
import com.alibaba.mobileim.gingko.model.database.ContentProviderHelper;
import com.alibaba.mobileim.gingko.model.provider.ProviderContract.TimelineTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimelineStore {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static volatile TimelineStore instance = new TimelineStore();
    // 从数据库加载的缺失数据时间线
    private Map<String, List<CloudSyncRequestTimeDuration>> timelines;

    private TimelineStore() {
    }

    public static TimelineStore getInstance() {
        return instance;
    }

    /**
     * 合并多个重叠的缺失数据时间段
     */
    synchronized void mergeTimeDurations(List<CloudSyncRequestTimeDuration> timeDurations) {
        //1.取区间
        CloudSyncRequestTimeDuration timeDuration = new CloudSyncRequestTimeDuration();
        //1.2 按照起始时间进行排序，从尾到首
        if (timeDurations != null && timeDurations.size() != 0) {
            // Bubble sort into descending startTime order. It swaps the fields of two neighbouring
            // elements through the scratch object instead of swapping the objects, so the caller's
            // list and its elements are changed in place, and the list must allow remove and add
            // for the merge pass.
            for (int i = 0; i < timeDurations.size() - 1; i++) {
                for (int j = 0; j < timeDurations.size() - i - 1; j++) {
                    if (timeDurations.get(j).getStartTime() < (timeDurations.get(j + 1).getStartTime())) {
                        timeDuration.setStartTime(timeDurations.get(j).getStartTime());
                        timeDuration.setEndTime(timeDurations.get(j).getEndTime());

                        timeDurations.get(j).setStartTime(timeDurations.get(j + 1).getStartTime());
                        timeDurations.get(j).setEndTime(timeDurations.get(j + 1).getEndTime());

                        timeDurations.get(j + 1).setStartTime(timeDuration.getStartTime());
                        timeDurations.get(j + 1).setEndTime(timeDuration.getEndTime());
                    }
                }
            }
            //保存最终合并的时间段
            for (int i = 0; i < timeDurations.size() - 1; i++) {
                //相邻两段重叠时，被包含的一段直接移除，否则合并成一段
                if (timeDurations.get(i).getEndTime() <= timeDurations.get(i + 1).getStartTime()) {
                    // Two neighbours overlap when the newer one's endTime is at or below the older
                    // one's startTime. If its endTime is also at or below the older endTime, the
                    // older range lies wholly inside it. Example: (100,40) followed by (90,60)
                    // drops (90,60), while (100,80) followed by (90,50) becomes (100,50).
                    if (timeDurations.get(i).getEndTime() <= timeDurations.get(i + 1).getEndTime()) {
                        timeDurations.remove(i + 1);
                        i = i - 1;//因为时间轴前移了，如果下个还是和当前这1一样大，那么我们需要继续比较
                    } else {
                        // The merged range runs from the newer range's start to the older range's
                        // end.
                        CloudSyncRequestTimeDuration tempTimeDuration = new CloudSyncRequestTimeDuration();
                        tempTimeDuration.setStartTime(timeDurations.get(i).getStartTime());
                        tempTimeDuration.setEndTime(timeDurations.get(i + 1).getEndTime());
                        timeDurations.remove(i + 1);
                        timeDurations.remove(i);

                        // Put back at index i. At i = 0 the decrement below goes to -1 and the
                        // loop increment returns it to 0, so the merged range is tested again
                        // against its new neighbour.
                        timeDurations.add(i, tempTimeDuration);
                        i = i - 1;//因为时间轴前移了，如果下个还是和当前这1一样大，那么我们需要继续比较
                    }
                }
            }
        }
    }

    /**
     * 找出合适的插入区间来融合缺失数据时间段
     */
    synchronized void insertTimeDuration(List<CloudSyncRequestTimeDuration> timeline, long startTime, long endTime) {
        // A null list is ignored. Otherwise the new range, whose startTime must not be below its
        // endTime, replaces every entry it overlaps or touches with one range spanning all of
        // them, so a sorted, non-overlapping list stays that way.
        if (timeline != null) {
            // Scratch range that becomes the single merged entry added at startIndex.
            CloudSyncRequestTimeDuration timeDuration = new CloudSyncRequestTimeDuration();

            CloudSyncRequestTimeDuration newTimeDuration = new CloudSyncRequestTimeDuration(startTime, endTime);
            if (timeline.size() == 0) {
                //2.1 时间线上无数据，直接加入
                timeline.add(newTimeDuration);
            } else {
                //2.2 查找插入的位置
                double startIndexDbl = locateStartIndex(timeline, newTimeDuration.getStartTime());
                // Both locate calls return a whole index k when the moment lies inside entry k,
                // bounds included. They return k + 0.5 when the moment lies in the gap just older
                // than entry k, and -0.5 when it is newer than entry 0.
                double endIndexDbl = locateEndIndex(timeline, newTimeDuration.getEndTime());
                // Casting truncates toward zero, so -0.5 yields index 0 with fraction -0.5, and k
                // + 0.5 yields k with fraction 0.5; the sign of the fraction picks the case below.
                int startIndex = (int) startIndexDbl;
                int endIndex = (int) endIndexDbl;
                double startPoint = startIndexDbl - startIndex;
                double endPoint = endIndexDbl - endIndex;
                //2.3 分别区分起点和终点落入的位置
                if (startPoint > 0) {
                    // The start falls in the gap after entry startIndex, so that entry is kept and
                    // the merged range goes right after it with the new start.
                    timeDuration.setStartTime(newTimeDuration.getStartTime());
                    startIndex = startIndex + 1;
                } else if (startPoint < 0) {
                    // The start is newer than every entry, so the merged range goes first.
                    timeDuration.setStartTime(newTimeDuration.getStartTime());
                    startIndex = 0;
                } else {
                    // The start lies inside an entry, so the merged range takes that entry's later
                    // start and replaces it.
                    timeDuration.setStartTime(timeline.get(startIndex).getStartTime());
                }

                if (endPoint > 0) {
                    // The end falls in the gap after entry endIndex, so that entry and every entry
                    // back to startIndex lie inside the new range and are removed.
                    timeDuration.setEndTime(newTimeDuration.getEndTime());

                } else if (endPoint < 0) {
                    // The end is newer than every entry, so the start is too; with -1 nothing is
                    // removed and the new range is simply placed at index 0.
                    timeDuration.setEndTime(newTimeDuration.getEndTime());
                    endIndex = -1;
                } else {
                    // The end lies inside an entry, so the merged range extends to that entry's
                    // older end and the entry is removed.
                    timeDuration.setEndTime(timeline.get(endIndex).getEndTime());
                }

                //从大到小循环开始移除，避免中间索引乱掉
                while (endIndex >= startIndex) {
                    timeline.remove(endIndex);
                    endIndex--;
                }
                // Example: on [(100,80),(60,40)], inserting (70,50) gives startIndex 1 with start
                // 70 and endIndex 1 with end 40, so (60,40) is removed and (70,40) is placed at
                // index 1.
                timeline.add(startIndex, timeDuration);
            }
        }
    }

    /**
     * 获取最近的一段缺失时间
     */
    CloudSyncRequestTimeDuration getFirstDuration(List<CloudSyncRequestTimeDuration> timeline) {
        // Because lists are ordered by descending start, entry 0 is the newest missing range.
        // Unlike the other timeline readers, this method is not synchronized.
        if (timeline == null || timeline.isEmpty()) {
            return null;
        }
        return timeline.get(0);
    }

    /**
     * 获取完整数据时间段
     */
    synchronized CloudSyncRequestTimeDuration getFirstGap(List<CloudSyncRequestTimeDuration> timeline) {
        // A null list gives null. An empty list gives a range from the no-argument constructor,
        // with no fields set here.
        CloudSyncRequestTimeDuration gapDuration = null;
        if (timeline == null) {
            return gapDuration;
        }
        //1.建立区间
        gapDuration = new CloudSyncRequestTimeDuration();
        if (timeline.size() == 0) {
            return gapDuration;
        }
        //2.1.一条缺失数据

        gapDuration.setStartTime(timeline.get(0).getEndTime());
        // The gap begins at the older end of the newest missing range, and an endTime of -1 marks
        // that no older missing range bounds it. Example: [(100,80),(60,40)] gives (80,60), and
        // [(100,80)] alone gives (80,-1).
        if (timeline.size() == 1) {
            gapDuration.setEndTime(-1);
        } else {
            //2.2.两条及以上缺失数据
            gapDuration.setEndTime(timeline.get(1).getStartTime());
        }

        return gapDuration;
    }

    /**
     * 获取参考时间点之后的下一个完整数据时间段
     */
    synchronized CloudSyncRequestTimeDuration getNextGap(List<CloudSyncRequestTimeDuration> timeline, long startTime, boolean preferMinus) {
        // Returns the complete-data stretch just older than the missing range at or nearest
        // startTime. A null list gives null, an empty list gives an unset range, and an endTime of
        // -1 means the stretch has no older bound.
        CloudSyncRequestTimeDuration gapDuration = null;
        if (timeline == null) {
            //话题没有缺失时间段直接返回
            return gapDuration;
        }
        //1.定位参考时间点所在的位置
        gapDuration = new CloudSyncRequestTimeDuration();
        if (timeline.size() == 0) {
            return gapDuration;
        }
        double startIndexDbl = locateStartIndex(timeline, startTime);
        int startIndex = (int) startIndexDbl;
        // Example on [(100,80),(60,40)] with startTime 70, located at 0.5: with preferMinus the
        // result is (40,-1), and without it (80,60). A moment newer than entry 0 truncates to
        // index 0 and also gives (80,60), while 50, inside entry 1, gives (40,-1).
        double startPoint = startIndexDbl - startIndex;
        //2.1 加号模式，优先取后面的
        if (startPoint > 0 && preferMinus) {
            // The moment lies in the gap after entry startIndex, and preferMinus skips that gap in
            // favour of the stretch after the next older missing range.
            startIndex = startIndex + 1;
            //2.1.1 已经是最后了，没有取的了
            if (startIndex == timeline.size()) {
                // The moment is older than every entry, so the stretch opens at the last entry's
                // end and is unbounded.
                gapDuration.setStartTime(timeline.get(startIndex - 1).getEndTime());
                gapDuration.setEndTime(-1);
                return gapDuration;
            }
            gapDuration.setStartTime(timeline.get(startIndex).getEndTime());
            //2.1.2 后面的已经是最后一个
            if (startIndex == timeline.size() - 1) {
                gapDuration.setEndTime(-1);
                return gapDuration;
            } else {
                //2.1.3 后面不是最后
                gapDuration.setEndTime(timeline.get(startIndex + 1).getStartTime());
                return gapDuration;
            }
        } else {
            //2.2 其余情况看当前这一段和后面一个就行了
            gapDuration.setStartTime(timeline.get(startIndex).getEndTime());
            //2.2.1 已经是最后了，没有取的了
            if (startIndex == timeline.size() - 1) {
                gapDuration.setEndTime(-1);
                return gapDuration;
            }
            //2.2.2 不是最后的一个
            gapDuration.setEndTime(timeline.get(startIndex + 1).getStartTime());
        }

        return gapDuration;
    }

    /**
     * 落入的时刻之前的缺失时间段起始点为刚好的时刻返回索引x，落到两个数据时间段中点返回索引x-0.5，落到两个缺失时间段中点返回索引x+0.5
     *
     * @param time     目标时刻
     */
    private double locateStartIndex(List<CloudSyncRequestTimeDuration> timeline, long time) {
        // Binary search over the newest-first list. A moment inside an entry, bounds included,
        // returns that entry's index at once.
        int low = 0;
        int high = timeline.size() - 1;
        int mid = 0;
        //对齐时间点前为空格，后面缺失数据
        boolean preBlank = false;
        while (low <= high) {
            mid = (low + high) / 2;
            if (time <= timeline.get(mid).getStartTime() && time >= timeline.get(mid).getEndTime()) {
                return mid;
            }
            // A later moment lies toward lower indices and an earlier one toward higher. Both
            // tests cannot hold at once as long as startTime is not below endTime.
            if (time > timeline.get(mid).getStartTime()) {
                //左侧是空格
                high = mid - 1;
                preBlank = false;
            }
            if (time < timeline.get(mid).getEndTime()) {
                //左侧是缺失数据
                low = mid + 1;
                preBlank = true;
            }
        }
        // preBlank records the last move. After a move toward higher indices the moment is older
        // than entry mid, giving mid + 0.5; after a move toward lower indices it is newer, giving
        // mid - 0.5, which is -0.5 at the front. Example: on [(100,80),(60,40)], 70 gives 0.5, 30
        // gives 1.5 and 120 gives -0.5.
        return preBlank == false ? mid - 0.5 : mid + 0.5;
    }

    /**
     * 落入的时刻之前的缺失时间段起始点为刚好的时刻返回索引x，落到两个数据时间段中点返回索引x-0.5，落到两个缺失时间段中点返回索引x+0.5
     *
     * @param time     目标时刻
     */
    private double locateEndIndex(List<CloudSyncRequestTimeDuration> timeline, long time) {
        // Same search as locateStartIndex, line for line, so a range's start and end are placed by
        // one rule.
        int low = 0;
        int high = timeline.size() - 1;
        int mid = 0;
        //对齐时间点前为空格，后面缺失数据
        boolean preBlank = false;
        while (low <= high) {
            mid = (low + high) / 2;
            if (time <= timeline.get(mid).getStartTime() && time >= timeline.get(mid).getEndTime()) {
                return mid;
            }
            if (time > timeline.get(mid).getStartTime()) {
                //左侧是空格
                high = mid - 1;
                preBlank = false;
            }
            if (time < timeline.get(mid).getEndTime()) {
                //左侧是缺失数据
                low = mid + 1;
                preBlank = true;
            }
        }
        return preBlank == false ? mid - 0.5 : mid + 0.5;
    }

    /**
     * 读取时间线数据
     */
    synchronized List<CloudSyncRequestTimeDuration> loadTimeline(String conversationId, String accountId, Context c) {
        // The first call fills the cache from the rows with the 40 highest _id values, using
        // whichever account it is given. The map is created before the query, so no later call
        // repeats this bulk load, even when it finds nothing or the query throws.
        if (timelines == null) {
            timelines = new HashMap<String, List<CloudSyncRequestTimeDuration>>();
            Cursor cursor = null;
            try {
                cursor = ContentProviderHelper.query(c, TimelineTable.CONTENT_URI, accountId,
                        null, null, null, " _id desc limit 40");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String convId = cursor.getString(cursor.getColumnIndex("conversationid"));
                        String messageTimeLineStr = cursor.getString(cursor.getColumnIndex("messageTimeLine"));
                        try {
                            // Each row holds JSON of the form
                            // {"timeline":[{"starttime":..,"endtime":..}]}. A row whose JSON fails
                            // to parse is skipped, and its conversation stays out of the cache.
                            JSONObject jsonObject = new JSONObject(messageTimeLineStr);
                            if (jsonObject != null) {
                                JSONArray timelineJsonArray = jsonObject.getJSONArray("timeline");
                                List<CloudSyncRequestTimeDuration> timeline = new ArrayList<CloudSyncRequestTimeDuration>();
                                if (timelineJsonArray != null) {
                                    for (int i = 0; i < timelineJsonArray.length(); i++) {
                                        JSONObject itemObject = timelineJsonArray.getJSONObject(i);
                                        timeline.add(new CloudSyncRequestTimeDuration(itemObject.getLong("starttime"), itemObject.getLong("endtime")));
                                    }
                                }
                                timelines.put(convId, timeline);
                            }
                        } catch (JSONException e1) {
                        }
                        cursor.moveToNext();
                    }
                }

            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        List<CloudSyncRequestTimeDuration> result = null;
        // The cache is keyed by conversation id alone; a conversation not in it is queried on its
        // own.
        if (timelines.containsKey(conversationId)) {
            result = timelines.get(conversationId);
        } else {
            Cursor cursor = null;
            try {
                String selection = "conversationid = ?";
                cursor = ContentProviderHelper.query(c, TimelineTable.CONTENT_URI, accountId,
                        null, selection, new String[]{conversationId}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String convId = cursor.getString(cursor.getColumnIndex("conversationid"));
                        String messageTimeLineStr = cursor.getString(cursor.getColumnIndex("messageTimeLine"));
                        try {
                            JSONObject jsonObject = new JSONObject(messageTimeLineStr);
                            if (jsonObject != null) {
                                JSONArray timelineJsonArray = jsonObject.getJSONArray("timeline");
                                List<CloudSyncRequestTimeDuration> timeline = new ArrayList<CloudSyncRequestTimeDuration>();
                                if (timelineJsonArray != null) {
                                    for (int i = 0; i < timelineJsonArray.length(); i++) {
                                        JSONObject itemObject = timelineJsonArray.getJSONObject(i);
                                        timeline.add(new CloudSyncRequestTimeDuration(itemObject.getLong("starttime"), itemObject.getLong("endtime")));
                                    }
                                }
                                timelines.put(convId, timeline);
                            }
                        } catch (JSONException e1) {
                        }
                        cursor.moveToNext();
                    }
                } else
                //数据库中没有记录时，创建空的时间线作为后面操作的基准，并写入数据库
                {
                    // With no row, an empty list is cached and a row holding an empty timeline is
                    // inserted asynchronously. The cache is usable at once, and the update in
                    // saveTimeline has a row to match.
                    List<CloudSyncRequestTimeDuration> timeline = new ArrayList<CloudSyncRequestTimeDuration>();
                    timelines.put(conversationId, timeline);
                    JSONObject jsonObject = new JSONObject();
                    JSONArray timelineJsonArray = new JSONArray();
                    jsonObject.put("timeline", timelineJsonArray);

                    ContentValues values = new ContentValues();
                    values.put("conversationid", conversationId);
                    values.put("messageTimeLine", jsonObject.toString());
                    ContentProviderHelper.insertAsync(c, TimelineTable.CONTENT_URI, accountId,
                            values);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            // Null when the conversation's row exists but its JSON could not be parsed, or when
            // the query threw before anything was cached.
            result = timelines.get(conversationId);
        }
        return result;
    }

    /**
     * 更新时间线数据
     */
    synchronized List<CloudSyncRequestTimeDuration> saveTimeline(String conversationId, List<CloudSyncRequestTimeDuration> timeline, String accountId, Context c) {
        // The cache is updated first, whatever happens next. The list is then serialized to the
        // same JSON form loadTimeline reads and written as an asynchronous update of the row whose
        // conversationid matches.
        if (timelines == null) {
            timelines = new HashMap<String, List<CloudSyncRequestTimeDuration>>();
        }
        timelines.put(conversationId, timeline);

        //更新数据库中数据
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray timelineJsonArray = new JSONArray();
            for (int i = 0; i < timeline.size(); i++) {
                JSONObject itemObject = new JSONObject();
                itemObject.put("starttime", timeline.get(i).getStartTime());
                itemObject.put("endtime", timeline.get(i).getEndTime());
                timelineJsonArray.put(i, itemObject);
            }
            jsonObject.put("timeline", timelineJsonArray);

            ContentValues values = new ContentValues();
            values.put("conversationid", conversationId);
            values.put("messageTimeLine", jsonObject.toString());
            ContentProviderHelper.updateAsync(c, TimelineTable.CONTENT_URI, accountId,
                    "conversationid=?",
                    new String[]{conversationId}, values);
        } catch (Exception e) {
            // Failures while building the JSON or starting the write are only printed; the cache
            // still holds the new list.
            e.printStackTrace();
        }
        // Returns the list just stored, the same object that was passed in.
        return timelines.get(conversationId);
    }

    /**
     * 是否完全包含给的段
     */
    synchronized boolean containsRange(List<CloudSyncRequestTimeDuration> timeline, long startTime, long endTime) {
        // True only when one entry spans the whole queried range, with startTime as the later
        // bound, as in the timeline. Example: [(100,40)] contains (90,50) but not (110,50), and
        // [(100,70),(70,40)] does not contain (90,50), because no single entry covers it.
        if (timeline == null) {
            return false;
        }
        for (CloudSyncRequestTimeDuration timeDuration : timeline) {
            if (timeDuration.getStartTime() < startTime) {
                continue;
            }
            if (timeDuration.getEndTime() > endTime) {
                continue;
            }
            return true;
        }
        return false;

    }
}
