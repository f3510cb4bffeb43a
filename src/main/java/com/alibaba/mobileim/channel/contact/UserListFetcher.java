/*
 * Fetches profiles for a list of user ids in batches of 20, using synchronous HTTP posts, and
 * merges each batch's parsed contacts into one map. Each batch's callback either sets the shared
 * failed flag or adds its ContactListParser result to the map. After all batches have run, the
 * caller's callback gets error 6 if any batch failed, otherwise the merged map.
 */
package com.alibaba.mobileim.channel.contact;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.UserListRequest;
import com.alibaba.mobileim.channel.http.WebTokenProvider;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserListFetcher implements Runnable{
    /**
     * The id list is also held strongly in userIdList, so it stays reachable until run.
     */
    private WeakReference<List<String>> userIds;
    private List<String> userIdList;
    private IWxCallback callback;
    
    private ChannelSession account;

    /**
     * Written by the request callbacks and read by run after the loop; once set it stays set for
     * this instance.
     */
    volatile boolean failed = false;

    public UserListFetcher(ChannelSession account, List<String> userIds, IWxCallback callback) {
        this.userIds = new WeakReference<List<String>>(userIds);
        this.userIdList = userIds;
        this.callback = callback;
        this.account = account;
    }

    @Override
    public void run() {
        List<String> l;
        // An empty, collected or absent list is reported as error 6 without any request.
        if (this.userIds == null || (l = this.userIds.get()) == null || l.size() == 0){
            if (null != callback) {
                callback.onError(6, "");
            }
            return;
        }
        int total = l.size();
        final Map<String, ShopDetails> map = new HashMap<String, ShopDetails>();
        // 每次请求20个用户
        for(int cur = 0, base = 0; cur < total;){
            StringBuilder sb = new StringBuilder();
            // end is the exclusive bound of the current batch: with 45 ids the batches cover 0–19,
            // 20–39 and 40–44 as end goes 20, 40, 60.
            int end = (base + 1) * 20;
            for(; cur < total && cur < end; cur++){
                sb.append(l.get(cur)).append(",");
            }
            // uids keeps a trailing comma, such as "a,b,".
            String uids = sb.toString();
            base++;
            if (uids.length() > 0){
                Map<String, String> params = new HashMap<String, String>();
                params.put("uids", uids);
                params.put("userId", account.getUserId());
                params.put("wx_web_token", WebTokenProvider.getInstance().getWebToken(account));

                String userInfoUrl = HttpChannel.getWxapiDomain()
						+ "api/profile/getUserList.json?";
                UserListRequest req = new UserListRequest(account, userInfoUrl, params, new IWxCallback(){
                    
                    @Override
                    public void onProgress(int progress) {
                    }
                    
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        failed = true;
                    }

                    @Override
                    public void onSuccess(Object... results) {
                        ContactListParser listResult = new ContactListParser();
                        // A batch whose body does not parse adds nothing to the map but does not
                        // set failed.
                        int result = listResult.parse((String) results[0]);
                        if (result == 0){
                            Map<String, ShopDetails> l = listResult.getContacts();
                            // Ids already present from an earlier batch are overwritten.
                            map.putAll(l);
                        }
                    }
                   
                });
                
                HttpChannel.getInstance().syncPostRequest(userInfoUrl, params, null, req);
            }
        }

        if (failed){
            if (null != callback) {
                callback.onError(6, "");
            }
        }else{
            if (null != callback){
                callback.onSuccess(map);
            }
        }

    }

}
