package com.alibaba.mobileim.gingko.presenter.message;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.ChannelSession;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.message.ChannelMessage;
import com.alibaba.mobileim.channel.message.template.TemplateParser;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.gingko.model.database.ContentProviderHelper;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.model.provider.MessageContract;
import com.alibaba.mobileim.gingko.presenter.contact.ContactPresenter2;
import com.alibaba.mobileim.gingko.presenter.settings.LoginPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Loads stored messages of one conversation from the message provider in pages, newest rows first,
 * and drops rows already returned across pages using dedupeKeys.
 */
public abstract class BaseMessageLoader {
  private static final String TAG=BaseMessageLoader.class.getSimpleName();
  public Context context;
  protected ChannelSession account;
  public String userId;

  public LoginPresenter presenter;
  protected ContactPresenter2 contactPresenter;
  /**
   * Holds conversationId + msgId + authorId keys of every row readCursor has seen. Only reset()
   * clears it, so a second loadMessages pass skips rows an earlier pass returned.
   */
  protected Set<String> dedupeKeys = Collections.synchronizedSet(new HashSet<String>());
  protected Set<String> pendingKeys = Collections.synchronizedSet(new HashSet<String>());

  /**
   * Time of the oldest message loadMessages has returned so far. The next page asks only for
   * strictly older rows, and 0 means no time bound.
   */
  protected long lastMessageTime;

  public String conversationId;

  /**
   * Static, so it is shared by every loader. Only the four-argument constructor creates it; while
   * it is null, readCursor skips preview sizing.
   */
  protected static ImageMsgPacker imagePacker;

  protected YWConversationType conversationType;
  protected long initTime;


  public BaseMessageLoader(Context context, String userId) {
    this.context = context;
    this.userId = userId;
  }

  public BaseMessageLoader(Context context, LoginPresenter presenter, String conversationId, YWConversationType conversationType) {
    this.context = context;
    this.userId = presenter.getUserId();
    this.conversationId = conversationId;
    this.conversationType=conversationType;
    this.contactPresenter = presenter.getContactPresenter();
    this.account=presenter.getChannel();
    this.presenter=presenter;
    if(imagePacker==null)
     imagePacker = new ImageMsgPacker(this.context);
  }

  public BaseMessageLoader(Context context, LoginPresenter presenter,String conversationId, YWConversationType conversationType,long initTime) {

    this(context,presenter,conversationId,conversationType);
    this.initTime = initTime;
  }

  /**
   * conversationId and contactPresenter stay null here. queryMessages then applies no conversation
   * filter, and resolveAuthorName skips the contact lookup.
   */
  public BaseMessageLoader(Context context, LoginPresenter presenter) {
    this.context=context;
    this.presenter=presenter;
    account=presenter.getChannel();
  }

  /**
   * Parts are joined with no separator: conversation "c1", msgId 12 and author "u9" give "c112u9".
   */
  protected static String buildDedupeKey(String conversationId, ChannelMessage msg) {
    StringBuilder keyBuilder = new StringBuilder(64);
    keyBuilder.append(conversationId).append(msg.getMsgId()).append(msg.getAuthorId());
    return keyBuilder.toString();
  }

  /**
   * Returns rows that are not deleted, filtered by conversation when one is set and to times
   * strictly before lastMsgTime when it is above 0. Rows come newest first, with equal times
   * ordered by _id, and at most limit of them. The limit is carried on the sort string.
   */
  private Cursor queryMessages(int limit, long lastMsgTime){
    String selection = "deleted" + "=? ";
    List<String> selectionArgs = new ArrayList<String>();
    selectionArgs.add("0");

    if (!TextUtils.isEmpty(conversationId)) {
      selection += " and " + "conversationId" + "=?";
      selectionArgs.add(conversationId);
    }
    if(lastMsgTime>0){
      selection += " and " + "time" + "<?";
      selectionArgs.add(String.valueOf(lastMsgTime));
    }
    String orderby = "time" + " desc, " + "_id" + " desc limit " + limit;
    return ContentProviderHelper.query(context, MessageContract.MessageUris.uri, userId, null, selection, selectionArgs.toArray(new String[selectionArgs.size()]), orderby);
  }

  /**
   * offset is the page size. The result runs oldest to newest. Example: offset 20, the query
   * returns 20 rows and 3 are duplicates, so 17 are kept and the next round asks for 3 rows older
   * than the oldest kept one.
   */
  protected List<Message> loadMessages(int offset){

    int loadCount=offset;
    List<Message> result=new LinkedList<Message>();
    do{
      Cursor cursor=null;
      int addType=0;
      try {
        // the next query only asks for as many rows as were skipped as duplicates
        cursor=queryMessages(loadCount, lastMessageTime);
        if (cursor != null && cursor.getCount() > 0) {
          int oldSize = result.size();
          readCursor(result, cursor,true);
          addType= result.size() - oldSize;
          if(result.size()>0){
            // Index 0 is the oldest message, because readCursor prepends rows that arrive newest
            // first.
            lastMessageTime=result.get(0).getTime();
          }
          // This is the number of rows dropped as duplicates. It is 0 when every row was new, and
          // that ends the loop.
          loadCount = cursor.getCount() - addType;
        }
        else{
          // A null or empty cursor means no older rows exist, which ends the loop.
          loadCount=0;
        }
      }finally {
        if(cursor!=null)
          cursor.close();
      }
    }while(loadCount>0);



    return result;
  }

  /**
   * Every kept message is inserted at index 0, so the newest-first cursor yields an oldest-first
   * list.
   */
  private void readCursor(List<Message> result, Cursor cursor,boolean isOldMessage) {
    WxLog.d(TAG, "cursor count" + cursor.getCount());
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Message message;
      int type = cursor.getInt(cursor.getColumnIndex("mimeType"));
      // Rows with mimeType 65 are read as TemplateMessage. If the blob yields no parsed items, it
      // is cleared and the row is rewritten. The content is parsed only when there is no blob.
      if (type == 65) {
        message = new TemplateMessage(cursor);
        TemplateMessage templateMessage = (TemplateMessage) message;
        if (templateMessage.getBlob() != null) {
          TemplateParser parser = new TemplateParser(templateMessage);
          int parseCount = parser.parse(new String(templateMessage.getBlob()));
          if (parseCount <= 0) {
            templateMessage.setBlob(null);
            updateMessage(templateMessage);
          }
        } else if(!TextUtils.isEmpty(templateMessage.getContent())){
          TemplateParser parser = new TemplateParser(templateMessage);
          parser.parse(templateMessage.getContent());
        }
      } else {
        message = new Message(cursor);
        // Only subType 1 messages with content and an http preview URL that has no thumb_width
        // parameter are handled here. buildPreviewUrl adds exactly that parameter.
        if(message.getSubType()== 1&&imagePacker!=null&&!TextUtils.isEmpty(message.getImagePreUrl())&&!TextUtils.isEmpty(message.getContent())&&message.getImagePreUrl().startsWith("http")&&message.getImagePreUrl().indexOf("thumb_width")<0){
          // A missing or non-positive size is derived from the content and scaled by imagePacker.
          // The derived size is written back with the new preview URL.
          if(message.getWidth()<=0||message.getHeight()<=0){
              Rect imageRect = message.generateImageSize(message.getContent());
              Rect rect = imagePacker.getPreImageSize(imageRect);
              message.setWidth(rect.width());
              message.setHeight(rect.height());
              message.setPreviewUrl(buildPreviewUrl(message.getImagePreUrl(),rect.width(),rect.height()));
              updateMessage(message);
          }else{
              message.setPreviewUrl(buildPreviewUrl(message.getImagePreUrl(),message.getWidth(),message.getHeight()));
              updateMessage(message);

          }
        }

      }


      // Uses the message's own conversationId, not the loader's field.
      String key = buildDedupeKey(message.getConversationId(), message);
      // add() runs first, so the key is recorded even when isOldMessage is false. In that case
      // duplicates are kept anyway; swapping the operands would stop recording keys for those
      // rows.
      if (dedupeKeys.add(key) || !isOldMessage) {
        message.setAuthorName(resolveAuthorName(message.getAuthorId(), message.getAuthorName()));
        result.add(0, message);
      } else {
        WxLog.d(TAG, "msg duplicate" + message.getMsgId());
      }
      cursor.moveToNext();
    }
  }

  /**
   * Adds "?" when the URL has none, then appends the size: "p/a.jpg", 120, 90 gives
   * "p/a.jpg?&thumb_width=120&thumb_height=90". An empty URL gives "".
   */
  private String buildPreviewUrl(String url,int width,int height) {
     String thumbUrl="";
    if(TextUtils.isEmpty(url))
      return thumbUrl;
    if(url.indexOf('?')==-1){
      url+="?";
    }
    if(!TextUtils.isEmpty(url)){
      thumbUrl=url+"&thumb_width="+width+"&thumb_height="+height;
    }
    return thumbUrl;
  }


  /**
   * For P2P and SHOP conversations the contact's show name wins. Otherwise the stored name is
   * used, and when both are empty the short user id is used.
   */
  protected String resolveAuthorName(String authorId, String authorName) {
    String showName = authorName;
    if ((conversationType==YWConversationType.P2P
        || conversationType==YWConversationType.SHOP) && contactPresenter != null) {
      showName = contactPresenter.getContact(authorId).getShowName();
    }

    if (!TextUtils.isEmpty(showName)) {
      authorName = showName;
    } else if ( TextUtils.isEmpty(authorName)) {
      authorName = AccountUtils.getShortUserID(authorId);
    }

    return authorName;
  }

  /**
   * Unlike loadMessages, startTime is inclusive here and the listed edge messages are excluded by
   * messageId. startTime of 0 or less means no time bound. Duplicates of earlier loads are kept,
   * and lastMessageTime is left unchanged.
   */
  protected List<Message> loadMessagesBefore(long startTime,List<Message> startEdgeMessage,int offset) {
    List<String> selectionArgs = new ArrayList<String>();
    StringBuilder selection = null;
    selection = new StringBuilder("conversationId" + "=?");
    selectionArgs.add(conversationId);
    if (startTime > 0) {
      selection.append(" and " + "time" + "<=?");
      selectionArgs.add(String.valueOf(startTime));
    }
    List<Message> result = new ArrayList<Message>();
    Cursor cursor = null;
    try {
      cursor = queryWithExcludes(selection, selectionArgs,startEdgeMessage,offset);
      if (cursor != null && cursor.getCount() > 0) {
        // 将游标中的消息加入队列
        readCursor(result, cursor,false);
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return result;
  }

  /**
   * A null selection returns a null cursor. Arguments are appended in the same order as their
   * placeholders, one "messageId !=?" per edge message and then deleted = 0, so that order must be
   * kept.
   */
  private Cursor queryWithExcludes(StringBuilder selection, List<String> selectionArgs,List<Message> startEdgeMessage,int offset) {
    Cursor cursor = null;
    if (selection != null) {
      if(startEdgeMessage!=null){
        for(Message message:startEdgeMessage){
          selection.append(" and " + "messageId" + " !=?");
          selectionArgs.add(String.valueOf(message.getMsgId()));
          if(IMChannel.DEBUG){
            WxLog.d("mStartEdgeMessage","AutoCloudChatManager ===mStartEdgeMessage == "+message.getContent());
          }
        }
      }
      selection.append(" and "+"deleted"+" = ?");
      selectionArgs.add("0");
      String orderby = "time" + " desc, " + "_id" + " desc limit " + offset;
      cursor= ContentProviderHelper.query(context, MessageContract.MessageUris.uri, userId, null, selection.toString(),
              selectionArgs.toArray(new String[selectionArgs.size()]), orderby);
    }
    return cursor;
  }


  /**
   * The row is matched by messageId, sendId (the author id) and conversationId.
   */
  protected void updateMessage(Message message) {
    StringBuilder selection = new StringBuilder(64);
    selection.append("messageId").append("=? and ").append("sendId")
        .append("=? and ").append("conversationId").append("=?");
    ContentProviderHelper.updateAsync(context, MessageContract.MessageUris.uri, userId, selection.toString(),
        new String[] {String.valueOf(message.getMsgId()), message.getAuthorId(), message.getConversationId()},message.getContentValues());
  }
  /**
   * Clears the dedupe state and the paging bound, so the next loadMessages starts again from the
   * newest row.
   */
  protected void reset(){
    dedupeKeys.clear();
    pendingKeys.clear();
    lastMessageTime=0;
  }

}
