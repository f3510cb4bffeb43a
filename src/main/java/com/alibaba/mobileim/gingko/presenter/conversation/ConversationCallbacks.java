/*
 * Builds and maintains the account's in-memory conversation list. loadConversations reads up to
 * 100 stored rows, folds sub-account P2P rows into their main-account id, wraps each row in a
 * type-specific ConversationImpl and posts the batch to the main thread. Afterwards,
 * addConversation (also reached through onConversationChanged), mergeRecentContacts,
 * updateLastMessage and updateMessages reposition or edit entries and persist them through
 * ContentProviderHelper. The conversations list and the conversationIds set are shared by all
 * these methods, and the listener's onChanged is called after most changes so the view can
 * refresh.
 */
package com.alibaba.mobileim.gingko.presenter.conversation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageType;
import com.alibaba.mobileim.gingko.model.conversation.Conversation;
import com.alibaba.mobileim.gingko.model.database.ContentProviderHelper;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.provider.ConversationContract.Conversations;
import com.alibaba.mobileim.gingko.model.provider.MessageContract.MessageUris;
import com.alibaba.mobileim.gingko.presenter.contact.ContactManager;
import com.alibaba.mobileim.gingko.presenter.contact.IWxContact;
import com.alibaba.mobileim.gingko.presenter.message.MessageConverter;
import com.alibaba.mobileim.gingko.presenter.settings.LoginPresenter;
import com.alibaba.mobileim.gingko.presenter.tribe.TribeManager;
import com.alibaba.mobileim.utility.Util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the in-memory conversation list in display order: pinned conversations first, higher top
 * time first, then unpinned ones by latest time, newest first. conversationIds holds ids added
 * through addConversation, mergeRecentContacts or loadConversations.
 */
public class ConversationCallbacks implements ConversationItem.ConversationChangeListener{
	/**
	 * Live list that the view reads through getConversations; insertSorted and mergeRecentContacts
	 * keep its order.
	 */
	List<YWConversation> conversations = new ArrayList<YWConversation>();
	/**
	 * Lets addConversation tell a new conversation from one already listed; removeConversation
	 * drops the id even when no list entry matches.
	 */
	Set<String> conversationIds = new HashSet<String>();
	/**
	 * Bound to the main looper so loadConversations can apply its results on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private LoginPresenter presenter;
	private ChannelSession channel;
    private MessageConverter messagePresenter;
    private ContactManager contactPresenter;
    private TribeManager tribePresenter;
    private ConversationCallback listener;

    /**
     * presenter must already have a channel, because the account id passed to MessageConverter is
     * read from it here.
     */
    public ConversationCallbacks(Context context, LoginPresenter presenter){
    	this.presenter = presenter;
    	this.channel = presenter.getChannel();
    	this.context = context;
    	this.contactPresenter = this.presenter.getContactPresenter();
    	this.messagePresenter = new MessageConverter(this.context, channel.getAccountId());
    	this.tribePresenter = this.presenter.getTribeManager();
    }

	/**
	 * Reads stored conversations, drops blocked contacts, merges rows that share a main-account
	 * id, attaches each row's newest message, then hands the batch to the main thread.
	 */
	void loadConversations() {
		List<ConversationImpl> conversationBeans = new ArrayList<ConversationImpl>();
		Cursor cursor = null;
		final int maxCount = 100;
		// 已经存在的主账号会话id
		Set<String> existConversationsId = new HashSet<String>();
		try {
			// The "limit 0,100" appended to the sort clause caps the result at 100 rows, ordered
			// by top flag and then message time, both descending.
			cursor = ContentProviderHelper.query(context,
					Conversations.CONTENT_URI, channel.getAccountId(), null, null, null,
					"top desc,messageTime desc limit " + 0 + "," + maxCount);
			if (cursor != null) {
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
					Conversation conversation = new Conversation(cursor);
					// Rows with an invalid type are skipped entirely, including the last-message
					// lookup below.
					if (conversation.hasValidType()) {
						if (conversation.getType() == YWConversationType.P2P) {
							String conversationId = conversation.getConversationId();
							// One fixed conversation id is never shown.
							if ("cnhhupan旺信团队".equals(conversationId)) {
								continue;
							}
							// When the row's id differs from its main-account id, it belongs to a
							// sub-account and is rewritten under the main id.
							String mainAccountId = ConversationIds.toMainAccountId(conversationId);
							IWxContact contact = this.contactPresenter.getContact(mainAccountId);
							// A contact that cannot be found counts as not blocked, so its
							// conversation is kept.
							if (contact == null || !contact.isBlocked()) {
								if (!TextUtils.equals(conversationId, mainAccountId)) {
									conversation.setConversationId(mainAccountId);
	
									// Messages stored under the sub-account id are moved to the
									// main id asynchronously, so later lookups by the main id can
									// find them.
									ContentValues msgValues = new ContentValues();
									msgValues.put("conversationId", mainAccountId);
									ContentProviderHelper.updateAsync(context, MessageUris.CONTENT_URI, channel.getUserId(),
											"conversationId=?", new String[] { conversationId },
											msgValues);
	
									// Only P2P rows are recorded in existConversationsId. Example:
									// rows "a:1" and "a:2" both map to "a". The first removes any
									// row already stored as "a", takes over that id and becomes
									// SHOP. The second is merged into it and its own row is
									// deleted.
									if (existConversationsId.add(mainAccountId)) {// 首次出现该主账号id，改用主账号id保存会话
										ContentProviderHelper.deleteAsync(context, Conversations.CONTENT_URI,
												channel.getUserId(), "conversationId=?",
												new String[] { mainAccountId });
										ContentValues convValues = new ContentValues();
										convValues.put("conversationId", mainAccountId);
										ContentProviderHelper.updateAsync(context, Conversations.CONTENT_URI, channel.getUserId(),
												"conversationId=?",
												new String[] { conversationId }, convValues);
										conversation.setType(YWConversationType.SHOP);
										conversationBeans.add(new OnlineTargetP2PConversation(presenter, this, conversation, context));
									} else {// 已存在则合并到已有会话，并删除旧的会话记录
										// conversation already carries the main id here (set
										// above), so mergeConversation finds the entry created for
										// the first row.
										mergeConversation(conversation, mainAccountId, conversationBeans);
										ContentProviderHelper.deleteAsync(context, Conversations.CONTENT_URI,
												channel.getUserId(), "conversationId=?",
												new String[] { conversationId });
									}
	
								} else {
									// The id already equals its main id. A repeat is merged;
									// otherwise sellers get an OnlineTargetP2PConversation and
									// everyone else a TribeConversation.
									if (!existConversationsId.add(conversationId)) {
										mergeConversation(conversation, mainAccountId, conversationBeans);
									} else {
										if (contact != null && contact.isSeller()) {
											conversationBeans.add(new OnlineTargetP2PConversation(presenter, this,
													conversation, context));
										} else {
											conversationBeans.add(new TribeConversation(presenter, this, conversation, context));
										}
									}
								}
							}
						} else if (conversation.getType() == YWConversationType.SHOP) {
                            //被屏蔽的联系人不显示
                            final IWxContact contact = contactPresenter.getContact(conversation.getConversationId());
                            if (contact == null || !contact.isBlocked()) {
                            	conversationBeans.add(new OnlineTargetP2PConversation(presenter, this, conversation, context));
                            }
						} else if (conversation.getType() == YWConversationType.Tribe) {
							conversationBeans.add(new ContactConversation(presenter, this, conversation, context));
						} else if (conversation.getType() == YWConversationType.Custom){
							conversationBeans.add(new CustomConversation(presenter, this, conversation, context));
                        }
						// Runs for every row with a valid type. It takes the newest message stored
						// under the conversation's current id and keeps its author id through
						// setDraftText, along with the message itself.
						Cursor cursor2 = null;
						try {
							cursor2 = ContentProviderHelper.query(context, MessageUris.CONTENT_URI, channel.getAccountId(), null,
									"conversationId=?",
									new String[] { conversation.getConversationId() }, "time desc limit 1");
							if (cursor2 != null) {
								if (cursor2.moveToFirst()) {
									Message message = new Message(cursor2);
									conversation.setDraftText(message.getAuthorId());
									conversation.setLastMessage(message);
								}
							}
						} finally {
							if (cursor2 != null){
								cursor2.close();
							}
						}
						
		                // When an author id was found, Tribe rows use their session name as extra
		                // data; the other types use the short form of that author id.
		                if(!TextUtils.isEmpty(conversation.getDraftText())){
		                	if(conversation.getType() == YWConversationType.Tribe){
		                		conversation.setExtraData(conversation.getSessionName());
		                	}else{
		                		conversation.setExtraData(AccountUtils.getShortUserID(conversation.getDraftText()));
		                		conversation.getSessionName();
		                	} 
		                }
					}
				}
				cursor.getCount();
			}
		} finally {
			if (cursor != null){
				cursor.close();
			}
		}
		// The batch is appended and its ids registered on the main thread, and the listener is
		// told directly from inside the runnable.
		handler.post(new Runnable() {

			@Override
			public void run() {
				conversations.addAll(conversationBeans);
				for (ConversationImpl bean : conversationBeans) {
					conversationIds.add(bean.getConversationId());
				}

				if (listener != null){
					listener.onChanged();
				}
			}
		});
	}


	/**
	 * Folds conversation into the already collected entry whose id equals modifiedConversationId;
	 * if there is none, nothing changes. The row's current id is prepended to the entry's user
	 * ids, for example ["x","y"] becomes ["a","x","y"], and unread counts are added together.
	 */
	private void mergeConversation(Conversation conversation, String modifiedConversationId,
			List<ConversationImpl> conversationBeans) {
		int mergeIndex = -1;
		for (int ii = 0, count = conversationBeans.size(); ii < count; ++ii) {
			ConversationImpl conversationBean = conversationBeans.get(ii);
			if (conversationBean.getConversationId().equals(modifiedConversationId)) {
				mergeIndex = ii;
				break;
			}
		}
		if (mergeIndex >= 0) {
			ConversationImpl conversationBean = conversationBeans.get(mergeIndex);
			String[] userIds = conversationBean.getUserIds();
			String[] userIds2;
			if (userIds == null) {
				userIds2 = new String[] { conversation.getConversationId() };
			} else {
				int len = userIds.length;
				userIds2 = new String[len + 1];
				userIds2[0] = conversation.getConversationId();
				for (int jj = 0; jj < len; ++jj) {
					userIds2[jj + 1] = userIds[jj];
				}
			}
			// 如果两个都是onlineTargetp2p,则需要显示新的成员
			if (conversationBean.getConversationType() == YWConversationType.SHOP) {
				((Conversation) conversationBean.getModel()).setUserIds(userIds2);
				((Conversation) conversationBean.getModel()).setUnreadCount(conversation.getUnreadCount()
						+ conversationBean.getModel().getUnreadCount());
				// An entry that is already SHOP keeps its wrapper; only its model changes and is
				// saved.
				conversationBean.saveConversation();
			} else {
				// 否则要改成onlineTargetP2p，然后再合并；
				Conversation conversation2 = ((Conversation) conversationBean.getModel());
				conversation2.setUserIds(userIds2);
				conversation2.setType(YWConversationType.SHOP);
				conversation2.setUnreadCount(conversation2.getUnreadCount() + conversation.getUnreadCount());
				conversationBeans.remove(mergeIndex);
				conversationBean.saveConversation();
				ConversationImpl newconversation = new OnlineTargetP2PConversation(presenter, this,
						conversation2, context);
				conversationBeans.add(mergeIndex, newconversation);
			}
		}
	}

	/**
	 * Returns the field itself, so callers see every later change made by this class.
	 */
	public List<YWConversation> getConversations() {
		return conversations;
	}
	
	/**
	 * 新增会话，或把已有会话按排序重新插入列表
	 * @param convBean 要加入的会话
	 */
	void addConversation(ConversationImpl convBean){
		// A new id has its stored conversation records removed and is placed with no tie position.
		// A known id has its old entry taken out and is placed again, preferring its old slot on
		// ties, then saved.
		convBean.setNeedNotify(false);
		if(conversationIds.add(convBean.getConversationId())){
			//新会话
			convBean.removeConversationRecords();
			insertSorted(convBean, -1);
			
		}else{
			int oldPosition=-1;
			if(conversations.size()>0){
				for (int i = 0, size=conversations.size(); i < size; i++) {
					YWConversation oldConvBean=conversations.get(i);
					if(oldConvBean.getConversationId().equals(convBean.getConversationId())){
						oldPosition=i;
						conversations.remove(oldPosition);
						break;
					}
				}
				// Passing the old index lets an entry whose time equals its neighbour's return to
				// where it was instead of sinking below equal items.
				insertSorted(convBean, oldPosition);
			}
			convBean.saveConversation();
		}
		notifyChanged();
	}
	
	/**
	 * 按会话id在会话列表中查找会话
	 */
	YWConversation findConversation(String targetId) {
		// Linear scan that returns the first entry with a matching id, or null. Every list entry
		// must be a ConversationItem for the cast.
		for (YWConversation conversation : conversations) {
			if (((ConversationItem)conversation).getConversationId().equals(targetId)){
				return conversation;
			}
		}
		return null;
	}
	
	/**
	 * 删除会话
	 */
	void removeConversation(String conversationId) {
		// The entry is removed and the listener notified before the stored record and the messages
		// for that id are deleted asynchronously. Nothing happens when the id is not listed.
		conversationIds.remove(conversationId);
		int position = -1;
		for (int i = 0, size = conversations.size(); i < size; i++) {
			YWConversation conversation = conversations.get(i);
			if (((ConversationItem)conversation).getConversationId().equals(conversationId)) {
				position = i;
				break;
			}
		}
		if (position>=0) {
			YWConversation conversation = conversations.get(position);
			conversations.remove(position);
			notifyChanged();
			((ConversationImpl)conversation).deleteRecord();
			//删除该会话的消息
			ContentProviderHelper.deleteAsync(context,
					MessageUris.CONTENT_URI, channel.getAccountId(), "conversationId=?", new String[]{((ConversationItem)conversation).getConversationId()});
		}
	}
	
	/**
	 * Empties memory and notifies first, then asynchronously deletes every conversation and
	 * message row for the account.
	 */
	void clearAll() {
		conversationIds.clear();
		conversations.clear();
		notifyChanged();
		ContentProviderHelper.deleteAsync(context, Conversations.CONTENT_URI, channel.getAccountId(), null, null);
		ContentProviderHelper.deleteAsync(context, MessageUris.CONTENT_URI, channel.getAccountId(), null, null);
	}
	
	/**
	 * Walks the list and inserts before the first entry the new one should precede; if none
	 * qualifies, it is appended. Example: list [pinned top 50, unpinned latest 30, unpinned latest
	 * 10] and a new unpinned conversation at latest 20. The pinned entry is passed, 20 > 30 fails,
	 * and 20 > 10 puts it at index 2. A new pinned entry with top 60 goes to index 0.
	 */
	private void insertSorted(ConversationImpl newConv, int excludePosition) {
		Conversation item = newConv.getModel();
		for (int i = 0, size = conversations.size(); i < size; i++) {
			YWConversation conversation = conversations.get(i);
			Conversation thisItem = ((ConversationImpl)conversation).getModel();
			// Among pinned entries a larger top time comes first; on equal times the new entry
			// goes after, except at excludePosition.
			if (item.isTop() && thisItem.isTop()) {
				if (item.getTopTime() > thisItem.getTopTime()) {
					conversations.add(i, newConv);
					return;
				} else if (item.getTopTime() == thisItem.getTopTime() && i == excludePosition) {
					//删除的值粗在于getTopTime和getLatestTime都一样的情况
					conversations.add(i, newConv);
					return;
				}
			} else if (item.isTop() && !thisItem.isTop()) {// item:置顶   thisItem:未置顶
				// A pinned conversation goes ahead of the first unpinned one.
				conversations.add(i, newConv);
				return;
			} else if (!newConv.isTop() && thisItem.isTop()) {// item:未置顶   thisItem:置顶 排在当前位置的后面，继续查找
			} else if (newConv.getLatestTime() > conversation.getLatestTime()) {// item:未置顶   thisItem:未置顶
				conversations.add(i, newConv);
				return;
			} else if (newConv.getLatestTime() == conversation.getLatestTime() && i == excludePosition) {
				//删除的值粗在于getTopTime和getLatestTime都一样的情况
				conversations.add(i, newConv);
				return;
			}
		}
		conversations.add(newConv);
	}

	/**
	 * 合并最近联系人会话
	 * @param contacts 最近联系人会话
	 */
	public void mergeRecentContacts(List<Conversation> contacts) {
		// First pass: wrap P2P contacts as TribeConversation and SHOP contacts as
		// OnlineTargetP2PConversation, skip other types, and update or queue each one. Second
		// pass: merge the queued entries into the unpinned part of the list.
		WxLog.d("RecentMerge", "开始合并最近联系人会话，count = " + (contacts == null ? 0 : contacts.size()));
		if (contacts != null && contacts.size() > 0) {
			List<ConversationImpl> newConversactions = new ArrayList<ConversationImpl>();
			for (int i = 0, count = contacts.size(); i < count; i++) {
				Conversation newConversation = contacts.get(i);
				ConversationImpl conv = null;
				if (newConversation.getType() == YWConversationType.P2P) {
					conv = new TribeConversation(presenter, this, newConversation, context);
				} else if (newConversation.getType() == YWConversationType.SHOP) {
					conv = new OnlineTargetP2PConversation(presenter, this, newConversation, context);
				} else {
					continue; // 不是p2p或者shop的不处理了
				}
				ConversationImpl oldConversation = (ConversationImpl) findConversation(newConversation
						.getConversationId());
				// Unknown conversations are queued and their stored records removed; their ids are
				// registered only when inserted below.
				if (oldConversation == null) {
					newConversactions.add(conv);
					conv.removeConversationRecords();
				} else {
                    //任一会话为SHOP时合并用户id列表
                    if(oldConversation.getConversationType() == YWConversationType.SHOP || conv.getConversationType() == YWConversationType.SHOP){
                        // If either side is SHOP, old user ids keep their order and each incoming
                        // id is moved to the end. Example: old ["a","b"] and new ["b","c"] give
                        // ["a","b","c"]. With no old ids, the new array is used as is.
                        String[] newUserIds = conv.getUserIds();
                        String[] oldUserIds = oldConversation.getUserIds();
                        List<String> userIdList = new ArrayList<String>();
                        if (oldUserIds == null) {
                            oldConversation.getModel().setUserIds(newUserIds);
                        } else {
                            for (String userId : oldUserIds) {
                                userIdList.add(userId);
                            }
                            for (String userId : newUserIds != null ? newUserIds : new String[0]) {
                                userIdList.remove(userId);
                                userIdList.add(userId);
                            }
                            
                            oldConversation.getModel().setUserIds(userIdList.toArray(new String[userIdList.size()]));
                        }
                    }
                    
				    // An old P2P entry meeting an incoming SHOP one is replaced by the SHOP
				    // wrapper. copyFrom carries over its channel, listeners and sender, and the
				    // wrapper is queued for insertion.
				    if(oldConversation.getConversationType() == YWConversationType.P2P && conv.getConversationType() == YWConversationType.SHOP){
				        if (oldConversation.getLatestTime() < conv.getLatestTime()) {
                            // 最后消息缓存
				            oldConversation.getModel().setMessageTime(conv.getLatestTime());
				            oldConversation.getModel().setContent(conv.getLatestContent());
                        }
				        //把oldConv的状态复制到新会话
				        conversations.remove(oldConversation);
				        copyFrom(conv, oldConversation);
				        newConversactions.add(conv);
				    }else{
				        // For other pairs, only a newer incoming time matters. An unpinned old
				        // entry is taken out and queued for re-insertion, while a pinned one stays
				        // in place; the time and content are updated and saved.
				        if (oldConversation.getLatestTime() < conv.getLatestTime()) {
		                    if(!oldConversation.isTop()){
		                        conversations.remove(oldConversation);
		                        newConversactions.add(oldConversation);
		                    }
		                    oldConversation.getModel().setMessageTime(conv.getLatestTime());
		                    // 最后消息缓存
		                    oldConversation.getModel().setContent(conv.getLatestContent());
		                    oldConversation.saveConversation();
		                }
				    }
				}
			}
			
			// top counts the pinned entries at the start of the list, so insertion starts at the
			// first unpinned one.
			int inserted = 0;
			// 列表开头连续置顶的会话数
			int top = 0;
			Iterator<YWConversation> iterator = conversations.iterator();
			while (iterator.hasNext() && iterator.next().isTop()) {
				top++;
			}
			int newCvCount = newConversactions.size();
			if (newCvCount > 0) {
				int j = 0;
				// Positions are correct only if the queued entries are newest first, because j
				// never goes back. Example: unpinned [90, 50] and queued [70, 60, 40]. At 90, 90 >
				// 70 stops the loop. At 50, 70 and 60 are inserted before it. 40 stops, and it is
				// appended below, giving [90, 70, 60, 50, 40].
				for (int i = top, count = this.conversations.size(); i < count; i++) { // 从第一个未置顶的元素开始遍历会话
					YWConversation conv = this.conversations.get(i);
					while (j < newCvCount) {
						YWConversation newConv = newConversactions.get(j);
						if (conv.getLatestTime() > newConv.getLatestTime()) {
							// 如果已有会话时间大于新的时间戳，则跳到下一个会话中进行比较
							break;
						}
						// 否则把新会话插入，并继续下一个比较
						this.conversations.add(i, newConv);
						conversationIds.add(newConv.getConversationId());
						inserted = j + 1;
						j++;// 下一个新会话
						count++; // 新插入一个会话，因此遍历数量加1
						i++;// 因为新的会话已经插入原来的会话中了，因此索引加1
					}
					if (j == newCvCount) { // 如果新会话都插入了就直接退出
						break;
					}
				}
			}
			// Queued entries older than every unpinned entry, or all of them when the list has no
			// unpinned entries, are appended in queue order.
			if (inserted < newCvCount) { 
				for (int i = inserted; i < newCvCount; i++)
				{
					YWConversation conversation = newConversactions.get(i);
					this.conversations.add(conversation);
					conversationIds.add(conversation.getConversationId());
				}
			}
			notifyChanged();
		}
	}
	
	/**
	 * Assigns references, so the new wrapper shares the old one's channel, listener collections
	 * and sender, and takes over its notify flag.
	 */
	protected void copyFrom(ConversationImpl targetConv, ConversationImpl oldConversation) {
	    targetConv.mChannel = oldConversation.mChannel;
        targetConv.mMessageListeners = oldConversation.mMessageListeners;
        targetConv.mSecurityListeners = oldConversation.mSecurityListeners;
        targetConv.mSenderListener = oldConversation.mSenderListener;
        targetConv.mSender = oldConversation.mSender;
        targetConv.setNeedNotify(oldConversation.isNeedNotify());
	}

	/**
	 * Updates only when the message has content and is not older than the conversation's latest
	 * time. message must also be a YWMessage, or the cast throws. The listener is notified even
	 * when no conversation matches.
	 */
	void updateLastMessage(String conversationId, ChannelMessage message) {
		YWConversation conversation = findConversation(conversationId);
		if (conversation != null && conversation instanceof ConversationImpl) {
			if(!TextUtils.isEmpty(message.getContent()) && conversation.getLatestTime()<=message.getTime()){
				// 最后消息缓存
				((ConversationImpl)conversation).getModel().setContent(Util.getContent((YWMessage)message,((ConversationImpl)conversation).getConversationType(),context));
				((ConversationImpl)conversation).getModel().setLastMessage((YWMessage)message);
			    ((ConversationImpl) conversation).saveConversation();
				// The stored message time only moves forward; an equal time leaves it unchanged.
				Conversation lastMessage = ((ConversationImpl) conversation).getModel();
				if(lastMessage!=null && lastMessage.getMessageTime()<message.getTime()){
					lastMessage.setMessageTime(message.getTime());
				}
			}
		}
		notifyChanged();
	}
	
	/**
	 * 更新会话的最后消息
	 * @param updateMessages key：会话id，value：消息
	 */
	public void updateMessages(Map<String, ChannelMessage> updateMessages) {
		// Each message is converted, marked read, and applied under the same content and time
		// rule. The last message is replaced only when its time is strictly later. The listener is
		// notified once per non-empty map.
		if (updateMessages != null && !updateMessages.isEmpty()) {
			Iterator<Map.Entry<String, ChannelMessage>> it = updateMessages.entrySet().iterator();
			while (it.hasNext()) {
                Map.Entry<String, ChannelMessage> entry = it.next();
				YWConversation conversation = findConversation(entry.getKey());
                ChannelMessage channelMessage = entry.getValue();
                Message message = messagePresenter.toMessage(channelMessage, null);
                if (conversation != null && message != null) {
                    message.setHasRead(YWMessageType.ReadState.read);
        			if (conversation instanceof ConversationImpl) {
        				if(!TextUtils.isEmpty(message.getContent()) && conversation.getLatestTime()<=message.getTime()){
        					// 最后消息缓存
        					((ConversationImpl)conversation).getModel().setContent(Util.getContent(message,conversation.getConversationType(),context));
        					((ConversationImpl)conversation).saveConversation();
        					Conversation lastMessage = ((ConversationImpl)conversation).getModel();
        					if(lastMessage!=null && lastMessage.getMessageTime()<message.getTime()){
        						lastMessage.setMessageTime(message.getTime());
        						lastMessage.setLastMessage(message);
        					}
        				}
        			}
                }
            }
			notifyChanged();
		}
	}
	
	/**
	 * Runs on the caller's thread and does nothing while no listener is set.
	 */
	protected void notifyChanged() {
		if (listener != null) {
			listener.onChanged();
		}
	}
	
	/**
	 * Single callback used for every list change: load, add, remove, clear, merge and message
	 * updates.
	 */
	interface ConversationCallback {
		void onChanged();
	}

	public void setListener(ConversationCallback listener) {
		this.listener = listener;
	}

	/**
	 * A changed item goes back through addConversation, so it is re-sorted and saved. It must be a
	 * ConversationImpl for the cast.
	 */
	@Override
	public void onConversationChanged(ConversationItem conv) {
		addConversation((ConversationImpl)conv);
	}
}
