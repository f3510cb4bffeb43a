/*
 * Keeps the account's tribe list behind the TribeManager calls. init fills TribeCache from
 * storage, and getTribe and getTribes read it. refreshTribes asks the server for the list and
 * writes each tribe into the cache and, asynchronously, into the tribe table under the account's
 * id. Every read and write of the cache holds this presenter's lock, including those made from the
 * server answer's listener. loadMembers only sends the request, and its answer goes to the
 * caller's listener through TribeModelListCallback. Pushed tribe messages are not used here; they
 * only trigger a refresh when their tribe is unknown.
 */
package com.alibaba.mobileim.gingko.presenter.tribe;

import android.content.Context;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.RequestDispatcher;
import com.alibaba.mobileim.channel.event.IChannelListener;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.tribe.MemberListPacket;
import com.alibaba.mobileim.channel.itf.tribe.TribeInfo;
import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.gingko.model.database.ContentProviderHelper;
import com.alibaba.mobileim.gingko.model.provider.TribeProvider;
import com.alibaba.mobileim.gingko.model.tribe.DefaultTribe;
import com.alibaba.mobileim.gingko.model.tribe.Tribe;
import com.alibaba.mobileim.gingko.presenter.contact.cache.TribeCache;
import com.alibaba.mobileim.gingko.presenter.tribe.callback.TribeMemberListCallback;
import com.alibaba.mobileim.gingko.presenter.tribe.callback.TribeModelListCallback;

import java.util.List;

/**
 * The account's tribes: kept in the tribe table and cached (TribeCache), loaded from the IM
 * server's tribe service (scene 8001 the list, 8002 a tribe's members). A message of a tribe not
 * known yet loads the list again.
 */
public class TribePresenter implements TribeManager, IChannelListener {
	private static final int SCENE_TRIBES = 8001;
	private static final int SCENE_MEMBERS = 8002;
	private final ChannelSession channel;
	private final Context context;
	/**
	 * Shared by the UI's reads and the server answer's listener, so every access below is made
	 * while holding the presenter's lock.
	 */
	private final TribeCache cache = new TribeCache(null);

	public TribePresenter(ChannelSession channel, Context context) {
		this.channel = channel;
		this.context = context;
	}

	/** Reads the stored tribes into the cache. */
	public synchronized void init() {
		// Call this before the reads below so they see the stored tribes.
		cache.loadTribes(context, channel);
	}

	@Override
	public synchronized Tribe getTribe(long tribeId) {
		return cache.findTribe(tribeId);
	}

	@Override
	public synchronized List<DefaultTribe> getTribes() {
		return cache.getPrimaryTribes();
	}

	@Override
	public void refreshTribes(final IWxCallback callback) {
		// Asks for scene 8001 with lastModified 0 in the body; the listener gets the success flag,
		// the parsed TribeInfo list, and the server's code and text.
		RequestDispatcher.getInstance().sendTribeCmd(channel,
				new TribeMemberListCallback(null, new TribeMemberListCallback.TribeMemberListener() {
					@Override
					public void onResult(boolean isSuccess, List<TribeInfo> result, int code, String info) {
						// On failure neither the cache nor the table changes, and the caller, if
						// it gave a callback, gets the server's code and text.
						if (!isSuccess) {
							if (callback != null) {
								callback.onError(code, info);
							}
							return;
						}
						// Each tribe of the answer is added one by one; nothing here removes
						// tribes that are missing from the answer.
						for (TribeInfo info2 : result) {
							DefaultTribe tribe = new DefaultTribe();
							tribe.setTribeId(info2.getTid());
							tribe.setTribeName(info2.getName());
							tribe.setTribeIcon(info2.getIcon());
							tribe.setBulletin(info2.getSign());
							tribe.setTribeType(1);
							// A recvFlag of 0 marks the tribe disabled, and any other value
							// enables it.
							tribe.setEnabled(info2.getRecvFlag() != 0);
							// Only the cache write holds the lock; the table write is queued
							// asynchronously and keyed by the account id.
							synchronized (TribePresenter.this) {
								cache.addTribe(tribe);
							}
							ContentProviderHelper.replaceAsync(context, TribeProvider.TribeColumns.CONTENT_URI,
									channel.getAccountId(), tribe.toContentValues());
						}
						if (callback != null) {
							// The caller gets getTribes(), the cache's list after the merge,
							// rather than the answer's TribeInfo objects.
							callback.onSuccess(getTribes());
						}
					}
				}), SCENE_TRIBES, "{\"lastModified\":0}");
	}

	@Override
	public void loadMembers(long tribeId, TribeModelListCallback.TribeModelListener listener) {
		MemberListPacket packet = new MemberListPacket();
		packet.setTid(tribeId);
		// The tribe id goes both into the packet (as its tid) and into the callback, which hands
		// the parsed members to listener.
		RequestDispatcher.getInstance().sendTribeCmd(channel, new TribeModelListCallback(null, tribeId, listener),
				SCENE_MEMBERS, packet.toJson());
	}

	@Override
	public void onPushTribeMessages(long tribeId, List<ChannelMessage> messages) {
		// Only a message from a tribe the cache lacks starts a refresh, with no callback.
		if (getTribe(tribeId) == null) {
			refreshTribes(null);
		}
	}
}
