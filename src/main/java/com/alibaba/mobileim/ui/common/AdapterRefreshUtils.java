/*
 * Fetches contact info for ids that have no cached details, then refreshes an adapter once the
 * load succeeds. refreshAdapterWwUser trims the pending set to a size limit with
 * removeLinkedHashSet, skips ids already being loaded, and marks the rest as loading before
 * calling WXAPI. The caller owns both sets, and the callback changes them later. On success it
 * clears the loading marks and the pending set. On error only the loading marks are cleared.
 */
package com.alibaba.mobileim.ui.common;

import android.app.Activity;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 类说明：获取不在缓存的联系人信息
 * <br>=======================================
 */
public class AdapterRefreshUtils {
	private final static String TAG = AdapterRefreshUtils.class.getSimpleName();
	/**
	 * 
	 * @param noHeadSet 需要获取信息的联系人id
	 * @param isLoadingInfoSet 加载中的联系人列表
	 */
	public static void refreshAdapterWwUser(final Set<String> noHeadSet,final Set<String> isLoadingInfoSet,final IWwAsyncBaseAdapter adapter,final Activity activity,final int limitCount){
		if(noHeadSet!=null&&noHeadSet.size()>0&&isLoadingInfoSet!=null&&activity!=null){
		    // Drops the earliest ids in iteration order so that at most limitCount remain. For
		    // example, with 5 ids and a limit of 3, the first 2 are removed.
		    removeLinkedHashSet(noHeadSet, limitCount);
			final List<String> list=new ArrayList<String>();
			for(String str:noHeadSet){
				// Ids already marked loading by an earlier call are skipped, so no id is requested
				// twice while it is in flight.
				if(!isLoadingInfoSet.contains(str)){
					list.add(str);
					isLoadingInfoSet.add(str);
				}
			}
			WXAPI.getInstance().loadContactInfo(list, new IWxCallback(){

				@Override
				public void onError(final int errorCode, final String description) {
                    // Only the loading marks are cleared here. The ids stay in noHeadSet, so a
                    // later call can request them again.
                    for(String str:list){
                        isLoadingInfoSet.remove(str);
                    }
				}

				@Override
				public void onProgress(int progress) {
				}

				@Override
				public void onSuccess(Object... arg0) {
                    for(String str:list){
                        isLoadingInfoSet.remove(str);
                    }
                    noHeadSet.clear();
                    // The adapter is refreshed only while the activity is still alive.
                    if(activity!=null&&!activity.isFinishing()){
                        adapter.notifyDataSetChangedWithAsyncLoad();
                    }
				}
				
			});
		}
	}

	/**
	 * 如果集合个数大于数量，移除最前面多出的元素
	 * @param linkedHashSet
	 * @param size 个数
	 */
	@SuppressWarnings("unchecked")
    public static void removeLinkedHashSet(Set linkedHashSet,int size){
		if(linkedHashSet!=null&&linkedHashSet.size()>size){
			int removeSize=linkedHashSet.size()-size;
			// Elements are collected first and removed afterwards, because removing from the set
			// while iterating over it would break the iteration.
			Object[]remo=new Object[removeSize];
			int index=0;
			for(Object obj:linkedHashSet){
			    if(index>=removeSize){
			        break;
			    }
			    remo[index]=obj;
			    index++;
			}
			int length=remo.length;
			for(int i=0;i<length;i++){
			    linkedHashSet.remove(remo[i]);
			}
		}
	}
}
