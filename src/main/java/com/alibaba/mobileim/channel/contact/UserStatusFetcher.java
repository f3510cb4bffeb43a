/*
 * Queries online status for a list of user ids in pages of 50 synchronous GET requests. It joins
 * the raw responses into one semicolon-separated string and parses it once with UserStatusParser
 * against the full list. The caller's callback receives the status map, or error 6 when the list
 * is empty or parsing fails.
 */
package com.alibaba.mobileim.channel.contact;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 通过http请求分页批量查询用户的在线、离线状态，解析后作为回调结果传出
 */
public class UserStatusFetcher implements Runnable{
    /**
     * 待查询的用户id
     */
    private WeakReference<List<String>> userIds;
    private List<String> userIdList;
    private IWxCallback callback;
    /**
     * 每次查询50个用户
     */
    private static final int PAGE_SIZE = 50;

    public UserStatusFetcher(List<String> userIds, IWxCallback callback) {
        this.userIds = new WeakReference<List<String>>(userIds);
        this.userIdList = userIds;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<String> l = null;
        if (this.userIds == null || (l = this.userIds.get()) == null || l.size() == 0){
            if(callback != null){
            	callback.onError(6, "");
            }
            return;
        }

        StringBuilder sb = new StringBuilder();
        int total = l.size();

        // The loop has no bound and stops at the first page that yields no ids: with 120 ids,
        // pages 0, 1 and 2 cover 0–49, 50–99 and 100–119, and page 3 is empty.
        for (int page = 0; ; page++){
            StringBuilder sbUserIds = new StringBuilder();
            byte[] raw = null;

            for (int i = page * PAGE_SIZE; i < (page + 1) * PAGE_SIZE && i < total; i++) {
                String userNick = l.get(i);
                userNick = AccountUtils.hupanIdToTbId(userNick);
                sbUserIds.append(userNick).append(";");
            }
            if (sbUserIds.length() > 0) {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(HttpChannel.getUserStatusUrl());
                sb2.append("mullidstatus.aw?");
                sb2.append("charset=utf-8");
                sb2.append("&");
                // beginnum is the page's starting offset; the parser looks indices up in the whole
                // list, not in the page.
                sb2.append("beginnum=").append(page * PAGE_SIZE);
                sb2.append("&");
                sb2.append("uids=");
                // Drops the trailing semicolon, so "a;b;" is sent as a;b.
                String uids = sbUserIds.substring(0, sbUserIds.length() - 1).toString();
                sb2.append(uids);
                raw = HttpChannel.getInstance().syncRequestResource(sb2.toString());
            } else {
                // 所有分页都已请求完
                break;
            }
            // 请求失败的分页直接跳过
            if (null != raw) {
                // new String uses the platform default charset.
                String result = new String(raw);
                // A ';' is put before a response that does not end with one, so it stays separated
                // from the previous page's text.
                if (result.endsWith(";")){
                    sb.append(result);
                }else{
                    sb.append(";");
                    sb.append(result);
                }
            }
        }
        UserStatusParser userstatus = new UserStatusParser(l);
        // If every page failed, the string is empty, parse still returns 0, and the callback gets
        // an empty map.
        int parseResult = userstatus.parse(sb.toString());
        if (parseResult == 0) {
            if (null != callback) {
                callback.onSuccess(userstatus.getStatuses());
            }
        }else{
            if (null != callback) {
                callback.onError(6, "");
            }
        }

    }
    
}
