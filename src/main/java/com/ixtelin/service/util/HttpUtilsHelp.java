/*
 * Wraps the inherited HTTP client with one method per backend endpoint. Each method builds a path
 * and form values and hands them, with the caller's callback, to send. The constructor reads the
 * saved user record once and keeps its token. postData and httpGet are the shared routes: both put
 * SystemInfo.API_URL in front and attach the token when one was loaded. GET endpoints carry their
 * arguments in the path as dash-joined segments, while POST endpoints carry them in the request
 * params. getDeliveryInfo and getMeizuInfo build absolute URLs and call send themselves, so they
 * get neither the API prefix nor the token.
 */
package com.ixtelin.service.util;

import android.content.Context;

import com.c.a.HttpUtils;
import com.c.a.e.RequestParams;
import com.c.a.e.a.RequestCallBack;
import com.c.a.e.b.HttpRequest;
import com.ixtelin.online.data.Consignee;
import com.ixtelin.online.data.User;
import com.ixtelin.online.util.LogUtil;
import com.ixtelin.online.util.PreferenceWrapper;

public class HttpUtilsHelp extends HttpUtils {
    /**
     * Assigned only in the constructor from the saved user record and never changed afterwards, so
     * a user saved later is seen only by a new instance. It stays null when nothing is saved, and
     * while null neither postData nor httpGet adds a token value.
     */
    private String token;

    public HttpUtilsHelp(Context context) {
        super();
        // Sets the inherited cache expiry value to 3000 before any request is sent, so it applies
        // to every call made through this instance.
        configCurrentHttpCacheExpiry(3000L);
        // Reads the stored user JSON from the config_user_info preferences under config_user. A
        // null or empty string leaves token null.
        String userInfo = new PreferenceWrapper(context, "config_user_info")
                .getString("config_user");
        LogUtil.info("getUserInfo userInfo present = "
                + (userInfo != null && userInfo.length() > 0));
        if (userInfo != null && userInfo.length() > 0) {
            // The JSON is turned into a User and only its token is kept; no other part of the
            // record is held by this object.
            User user = JSONUtils.fromJson(userInfo, User.class);
            this.token = user.getToken();
        }
    }

    /**
     * Shared route for POST endpoints. It puts SystemInfo.API_URL in front of the relative url and
     * adds the token under the name token when one is loaded. For example, postLogin sends POST to
     * API_URL + /user/login with phone, password and token.
     */
    private void postData(String url, RequestParams params,
            RequestCallBack<String> callBack) {
        if (token != null) {
            // A null params is replaced only when a token must be added. With no token, a null
            // params reaches send unchanged.
            if (params == null) {
                params = new RequestParams();
            }
            params.d("token", token);
        }
        HttpRequest.HttpMethod httpMethod = HttpRequest.HttpMethod.POST;
        send(httpMethod, SystemInfo.API_URL + url, params, callBack);
    }

    /**
     * Overload for paths that already carry their arguments. The empty param means httpGet appends
     * no extra segment.
     */
    private void httpGet(String url, RequestCallBack<String> callBack) {
        httpGet(url, "", callBack);
    }

    /**
     * Shared route for GET endpoints. The base URL goes in front first. If param has any non-space
     * character, it is then appended as one more path segment, exactly as given, untrimmed and
     * unencoded. For example, /home/startpage with abc gives API_URL + /home/startpage/abc, while
     * null, an empty string or spaces give API_URL + /home/startpage.
     */
    public void httpGet(String url, String param,
            final RequestCallBack<String> callBack) {
        url = SystemInfo.API_URL + url;
        if (param != null && param.trim().length() > 0) {
            url += "/" + param;
        }
        LogUtil.info("httpGet url = " + url);
        RequestParams params = null;
        // GET callers pass no params, so a fresh object is made only to carry the token. With no
        // token, params stays null.
        if (token != null) {
            params = new RequestParams();
            params.d("token", token);
        }
        HttpRequest.HttpMethod httpMethod = HttpRequest.HttpMethod.GET;
        send(httpMethod, url, params, callBack);
    }

    /**
     * 登陆
     * 
     * @param phone
     * @param psd
     * @param callBack
     */
    public void postLogin(String phone, String psd,
            RequestCallBack<String> callBack) {
        LogUtil.info("postLogin phone = " + phone);
        // Phone and password go in the POST body through postData, which also adds the token if
        // one was loaded when this instance was built.
        RequestParams params = new RequestParams();
        params.d("phone", phone);
        params.d("password", psd);
        String url = "/user/login";
        postData(url, params, callBack);
    }

    /**
     * 第三方登陆
     * 
     * @param thirdid
     * @param thirdtype
     * @param nickname
     * @param headShow
     * @param sex
     * @param address
     * @param channel_name
     * @param callBack
     */
    public void thirdLogin(String thirdid, int thirdtype, String nickname,
            String headShow, int sex, String address, String channel_name,
            RequestCallBack<String> callBack) {
        // The int values are made into strings by joining with an empty string, so thirdtype 2 and
        // sex 1 are sent as 2 and 1. headShow is sent under the lower-case name headshow.
        RequestParams params = new RequestParams();
        params.d("thirdid", thirdid);
        params.d("thirdtype", thirdtype + "");
        params.d("nickname", nickname);
        params.d("headshow", headShow);
        params.d("sex", sex + "");
        params.d("address", address);
        params.d("channel_name", channel_name);

        String url = "/user/thirdlogin";
        postData(url, params, callBack);

    }

    /**
     * 验证手机号
     * 
     * @param phone
     * @param callBack
     */
    public void chkPhone(String phone, RequestCallBack<String> callBack) {
        // The phone becomes a path segment through httpGet, so a blank phone requests
        // /user/chkphone itself with no segment.
        String url = "/user/chkphone";
        httpGet(url, phone, callBack);
    }

    /**
     * 用户注册
     * 
     * @param phone
     * @param psd
     * @param callBack
     */
    public void registUser(String phone, String psd, String channel_name,
            RequestCallBack<String> callBack) {

        // Sends the same phone and password as postLogin plus channel_name, to the registration
        // path.
        RequestParams params = new RequestParams();
        params.d("phone", phone);
        params.d("password", psd);
        params.d("channel_name", channel_name);

        String url = "/user/reg";

        postData(url, params, callBack);
    }

    public void findPwd(String phone, String psd,
            RequestCallBack<String> callBack) {

        // Carries no old password, unlike updatePwd, which sends id, oldpwd and newpwd.
        RequestParams params = new RequestParams();
        params.d("phone", phone);
        params.d("password", psd);

        String url = "/user/findpwd";

        postData(url, params, callBack);
    }

    public void updatePwd(int id, String oldPsd, String psd,
            RequestCallBack<String> callBack) {

        // The user is named by numeric id rather than by phone. Both passwords travel as form
        // values.
        RequestParams params = new RequestParams();
        params.d("id", id + "");
        params.d("oldpwd", oldPsd);
        params.d("newpwd", psd);

        String url = "/user/updpwd";

        postData(url, params, callBack);
    }

    public void addAddress(Consignee consignee,
            RequestCallBack<String> callBack) {

        // Copies five Consignee values into the body. The consignee's own id is not sent here;
        // updateAddress sends the same five values plus id.
        RequestParams params = new RequestParams();
        params.d("phone", consignee.getPhone());
        params.d("name", consignee.getName());
        params.d("area", consignee.getArea());
        params.d("address", consignee.getAddress());
        params.d("user_id", consignee.getUserId() + "");

        String url = "/consignee/save";

        postData(url, params, callBack);
    }

    public void updateAddress(Consignee consignee,
            RequestCallBack<String> callBack) {
        RequestParams params = new RequestParams();
        // The id is sent as a decimal string, ahead of the same fields addAddress uses.
        params.d("id", consignee.getId() + "");
        params.d("phone", consignee.getPhone());
        params.d("name", consignee.getName());
        params.d("area", consignee.getArea());
        params.d("address", consignee.getAddress());
        params.d("user_id", consignee.getUserId() + "");

        String url = "/consignee/update";

        postData(url, params, callBack);
    }

    public void getShoppingcartDatas(int userId,
            RequestCallBack<String> callBack) {
        // The user id is the only segment, so user 7 gives API_URL + /shoppingcart/7.
        String url = "/shoppingcart";
        url += "/" + userId;
        httpGet(url, callBack);
    }

    public void delShoppingOrder(int userId, int goodsId,
            RequestCallBack<String> callBack) {
        // Both ids share one segment joined by a dash, so user 7 and goods 42 give
        // /shoppingcart/delete/7-42. A negative id keeps its own minus sign, as in 7--42.
        String url = "/shoppingcart/delete";
        url += "/" + userId + "-" + goodsId;
        httpGet(url, callBack);
    }

    public void delAddress(int userId, int addressId,
            RequestCallBack<String> callBack) {
        // Uses the same userId-addressId segment form as delShoppingOrder, under
        // /consignee/delete.
        String url = "/consignee/delete";
        url += "/" + userId + "-" + addressId;
        httpGet(url, callBack);
    }

    public void updateShoppingCount(int goodsId, final int count, int userId,
            final RequestCallBack<String> callBack) {
        // The goods id comes first here, whereas delShoppingOrder puts the user id first. Goods
        // 42, count 3 and user 7 give /shoppingcart/update/42-3-7.
        String url = "/shoppingcart/update";
        url += "/" + goodsId + "-" + count + "-" + userId;
        httpGet(url, callBack);
    }

    public void addShoppingCart(int userId, int goodsId, int count,
            double totalPrice, String goodsAttrs,
            RequestCallBack<String> callBack) {
        LogUtil.info("addShoppingCart goods_id = " + goodsId + " userId = "
                + userId + " count = " + count + " total_price = " + totalPrice
                + " goodsattrs = " + goodsAttrs);
        // Numbers are sent as Java decimal strings. totalPrice uses Double.toString, so 19.9 is
        // sent as 19.9, 20 as 20.0, and very large values switch to exponent form such as 1.0E7.
        RequestParams params = new RequestParams();
        params.d("user_id", userId + "");
        params.d("goods_id", goodsId + "");
        params.d("count", count + "");
        params.d("total_price", totalPrice + "");
        params.d("goodsattrs", goodsAttrs);

        String url = "/shoppingcart/add";

        postData(url, params, callBack);
    }
    
    


    public void getAddress(int userId, RequestCallBack<String> callBack) {
        String url = "/consignee";
        url += "/" + userId;
        httpGet(url, callBack);
    }

    public void setAddressDef(int userId, int id,
            RequestCallBack<String> callBack) {
        // The segment is userId then id, so user 7 and address 3 give /consignee/set/7-3.
        String url = "/consignee/set";
        url += "/" + userId + "-" + id;
        httpGet(url, callBack);
    }

    public void getOrders(int userId, final RequestCallBack<String> callBack) {
        // The user id is the only segment. The final modifier on callBack has no effect here,
        // because callBack is only passed along.
        String url = "/order";
        url += "/" + userId;
        httpGet(url, callBack);
    }

    public void delOrder(int userId, int orderId,
            RequestCallBack<String> callBack) {
        // Uses a userId-orderId segment under /order/delete, in the same order as getOrderDetail.
        String url = "/order/delete";
        url += "/" + userId + "-" + orderId;
        httpGet(url, callBack);
    }

    public void oneYuanHistory(int pager, RequestCallBack<String> callBack) {
        // pager is a path segment, so page 2 gives /goods/oneprice_his/2.
        String url = "/goods/oneprice_his";
        url += "/" + pager;
        httpGet(url, callBack);
    }

    public void bargainHistory(int pager, RequestCallBack<String> callBack) {
        // Uses the same pager-in-path form as oneYuanHistory, under /goods/cutprice_his.
        String url = "/goods/cutprice_his";
        url += "/" + pager;
        httpGet(url, callBack);
    }

    public void bargainHistoryDetail(int goodsId, int userId,
            RequestCallBack<String> callBack) {
        // Goods id comes before user id, so goods 5 and user 7 give /goods/cutprice_detail/5-7.
        String url = "/goods/cutprice_detail";
        url += "/" + goodsId + "-" + userId;
        httpGet(url, callBack);
    }

    public void chkCode(String phone, String code, RequestCallBack<String> callBack) {
        // Unlike chkPhone, which uses GET with the phone in the path, this method puts the phone
        // and code in a POST body.
        String url = "/user/chkcode";
        RequestParams params = new RequestParams();
        params.d("phone", phone);
        params.d("code", code);
        postData(url, params, callBack);
    }
    
    public void applyAgain(int userId, int goodsId, int goodsType, RequestCallBack<String> callBack) {
        // All three ids are sent as decimal strings in the body.
        String url = "/goods/apply";
        RequestParams params = new RequestParams();
        params.d("user_id", userId+"");
        params.d("goods_id", goodsId+"");
        params.d("goods_type", goodsType+"");
        postData(url, params, callBack);
        
    }

    public void checkUpdate(String channelId, RequestCallBack<String> callBack) {
        // The path keeps its trailing slash, so the request goes to API_URL + /home/version/ with
        // channelId sent as channel_name.
        String url = "/home/version/";
        RequestParams params = new RequestParams();
        params.d("channel_name", channelId);
        postData(url, params, callBack);
    }

    public void submitSuggestion(int userId, String suggestion,
            RequestCallBack<String> callBack) {
        // The text is passed unchanged under content, with the user id as a decimal string.
        String url = "/user/addfeedback";
        RequestParams params = new RequestParams();
        params.d("user_id", userId + "");
        params.d("content", suggestion);
        postData(url, params, callBack);
    }

    public void getOneYuan(int userId, String deviceId,
            RequestCallBack<String> callBack) {
        // Posted with a user id and device id in the body, not fetched by GET.
        String url = "/goods/oneprice";
        RequestParams params = new RequestParams();
        params.d("user_id", userId + "");
        params.d("device_id", deviceId);
        postData(url, params, callBack);
    }

    public void getBargain(int userId, String deviceId, int pager, int status,
            RequestCallBack<String> callBack) {
        // The pager argument is sent under goods_id and status under type.
        String url = "/goods/cutprice_des";
        RequestParams params = new RequestParams();
        params.d("user_id", userId + "");
        params.d("device_id", deviceId);
        params.d("goods_id", pager + "");
        params.d("type", status + "");
        postData(url, params, callBack);
    }

    public void cutPrice(int UserId, int pager, RequestCallBack<String> callBack) {
        // UserId fills both u and t, and pager fills g. All three are sent as decimal strings.
        String url = "/goods/userCutprice";
        RequestParams params = new RequestParams();
        params.d("u", UserId + "");
        params.d("t", UserId + "");
        params.d("g", pager + "");
        postData(url, params, callBack);
    }
    
    public void getFreeGoods(int userId, int goodsId, RequestCallBack<String> callBack) {
        // Sends only user_id and goods_id. subUserInfoToGetFreeGoods sends the same pair plus
        // contact details.
        String url = "/goods/free";
        RequestParams params = new RequestParams();
        params.d("user_id", userId + "");
        params.d("goods_id", goodsId + "");
        postData(url, params, callBack);
    }

    public void subUserInfoToGetFreeGoods(int userId, int goodsId, String userName, String phone, String address,  RequestCallBack<String> callBack) {
        // userName is sent under name, while phone and address keep their own names.
        String url = "/goods/join";
        RequestParams params = new RequestParams();
        params.d("user_id", userId + "");
        params.d("goods_id", goodsId + "");
        params.d("phone", phone);
        params.d("name", userName);
        params.d("address", address);
        postData(url, params, callBack);
    }

    public void getOrderDetail(int userId, int orderId,
            RequestCallBack<String> callBack) {
        String url = "/order/detail";
        url += "/" + userId + "-" + orderId;
        httpGet(url, callBack);
    }

    public void getSuggestions(int userId, RequestCallBack<String> callBack) {
        // Reads by GET /user/feedback/{userId} the entries that submitSuggestion posts with the
        // same user id.
        String url = "/user/feedback";
        url += "/" + userId;
        httpGet(url, callBack);
    }

    public void getDeliveryInfo(String company, String deliveryNum,
            RequestCallBack<String> callBack) {
        // Builds an absolute URL from SystemInfo.KUAIDI100_URL instead of API_URL. type= is
        // appended directly, so that constant must already end where a query value can follow.
        // Company and number are joined by plain concatenation and are not encoded.
        String url = SystemInfo.KUAIDI100_URL + "type=" + company + "&postid="
                + deliveryNum;

        LogUtil.info("getCourierInfo url = " + url);

        // Goes straight to send with null params, so the stored token is never added to this
        // request.
        send(HttpRequest.HttpMethod.GET, url, null, callBack);
    }

    public void getDefConsignee(int userId, RequestCallBack<String> callBack) {
        // The user id is the only segment under /consignee/def.
        String url = "/consignee/def";
        url += "/" + userId;
        httpGet(url, callBack);
    }

    public void updateOrder(String ids, int userId, int payWay,
            int addresssId, double amount, int orderId, int couponId,
            int type, String remark, String deviceId,
            RequestCallBack<String> callBack) {
        LogUtil.info("updateOrder ids = " + ids + " userId = " + userId
                + " pay_way = " + payWay + " consignee_id = " + addresssId
                + " order_id = " + orderId + " total_price = " + amount
                + " coupon_code_id = " + couponId + " goods_id = " + type
                + " remark = " + remark + " deviceId = " + deviceId);

        // Sends ten form values. The type argument travels under goods_id and addresssId under
        // consignee_id. amount uses Double.toString, so 99 is sent as 99.0.
        RequestParams params = new RequestParams();
        params.d("ids", ids);
        params.d("user_id", userId + "");
        params.d("pay_way", payWay + "");
        params.d("consignee_id", addresssId + "");
        params.d("total_price", amount + "");
        params.d("order_id", orderId + "");
        params.d("coupon_code_id", couponId + "");
        params.d("goods_id", type + "");
        params.d("remark", remark);
        params.d("device_id", deviceId);

        String url = "/order/update";

        postData(url, params, callBack);
    }

    public void chkCouponCode(String ids, String code,
            RequestCallBack<String> callBack) {
        LogUtil.info("chkCouponCode ids = " + ids + " code = " + code);
        RequestParams params = new RequestParams();
        // The ids string is sent under goods_id, with the coupon code beside it.
        params.d("goods_id", ids);
        params.d("code", code);

        String url = "/order/chkcode";

        postData(url, params, callBack);
    }

    public void getHomeCategory(RequestCallBack<String> callBack) {
        // Passes an empty param, so no segment is added and the URL is API_URL + /home/category.
        String url = "/home/category";
        httpGet(url, "", callBack);
    }

    public void cancelOrder(String orderNo, int userId, int couponId,
            RequestCallBack<String> callBack) {
        LogUtil.info("cancelOrder orderno = " + orderNo + " user_id = "
                + userId + " coupon_code_id = " + couponId);

        // The order is named by its order number string, not by the numeric id that delOrder and
        // getOrderDetail use.
        RequestParams params = new RequestParams();
        params.d("orderno", orderNo);
        params.d("user_id", userId + "");
        params.d("coupon_code_id", couponId + "");

        String url = "/order/cancel";

        postData(url, params, callBack);
    }

    public void getHomeData(String channelId, RequestCallBack<String> callBack) {
        String url = "/home/query";
        // Fixes the first segment to 0, so channel abc gives /home/query/0-abc; getHomePageGoods
        // uses the same path with a user id in that place. A null channelId is joined in as the
        // text null.
        url += "/0-" + channelId;
        httpGet(url, callBack);
    }

    public void getHomePageGoods(long userId, String id,
            RequestCallBack<String> callBack) {
        String url = "/home/query";
        // userId is a long and prints in full, so user 7 and id x give /home/query/7-x.
        url += "/" + userId + "-" + id;
        httpGet(url, callBack);
    }

    public void getGoodsByCategoryId(int categoryId, final int page,
            RequestCallBack<String> callBack) {
        String url = "/goods";
        // Category comes first, then page, so category 3 page 1 gives /goods/3-1.
        url += "/" + categoryId + "-" + page;
        httpGet(url, callBack);
    }

    public void getSubject(int pager, RequestCallBack<String> callBack) {
        String url = "/subject";
        // The pager is the only segment, as in /subject/2.
        url += "/" + pager;
        httpGet(url, callBack);
    }

    public void getHotSearchTags(RequestCallBack<String> callBack) {
        String url = "/home/tags";
        // Takes no arguments, and the two-argument httpGet adds no segment.
        httpGet(url, callBack);
    }

    public void getSearchDetails(String keyword, int page,
            RequestCallBack<String> callBack) {

        // Mixes both styles: the page goes in the path while the keyword goes in the POST body, so
        // spaces or slashes in a keyword leave the path unchanged.
        String url = "/home/search/" + page;
        RequestParams params = new RequestParams();
        params.d("keyword", keyword);

        postData(url, params, callBack);
    }

    public void getHomeAd(int id, RequestCallBack<String> callBack) {
        String url = "/home/ad";
        // The ad id is the only segment under /home/ad.
        url += "/" + id;
        httpGet(url, callBack);
    }

    public void addShare(String platform, int userId, int type, int objId,
            RequestCallBack<String> callBack) {
        LogUtil.info("addShare platform = " + platform + " userId = " + userId
                + " type = " + type + " id = " + objId);
        // platform is sent under target and objId under obj_id; all ints are sent as decimal
        // strings.
        RequestParams params = new RequestParams();
        params.d("target", platform);
        params.d("type", type + "");
        params.d("user_id", userId + "");
        params.d("obj_id", objId + "");

        String url = "/share/add";

        postData(url, params, callBack);
    }

    public void getGoodsDetails(int id, int userId,
            RequestCallBack<String> callBack) {
        String url = "/goods/detail";
        // Goods id comes before user id, so goods 5 and user 7 give /goods/detail/5-7.
        url += "/" + id + "-" + userId;
        httpGet(url, callBack);
    }

    public void getSubjectDetails(int id, RequestCallBack<String> callBack) {
        String url = "/subject/detail";
        // The subject id is the only segment under /subject/detail.
        url += "/" + id;
        httpGet(url, callBack);
    }

    public void likeGoods(int goodsId, int userId, int status,
            RequestCallBack<String> callBack) {

        LogUtil.info("likeGoods goods_id = " + goodsId + " userId = " + userId
                + " type = " + status);
        // The status argument is sent under the name type.
        RequestParams params = new RequestParams();
        params.d("goods_id", goodsId + "");
        params.d("user_id", userId + "");
        params.d("type", status + "");

        String url = "/goods/like";

        postData(url, params, callBack);
    }

    public void goPraises(int type, int objId, int userId,
            RequestCallBack<String> callBack) {
        LogUtil.info("goPraises objId = " + objId + " userId = " + userId
                + " type = " + type);

        // objId, userId and type are sent as decimal strings under obj_id, user_id and type.
        RequestParams params = new RequestParams();
        params.d("obj_id", objId + "");
        params.d("user_id", userId + "");
        params.d("type", type + "");

        String url = "/praises";

        postData(url, params, callBack);
    }

    public void getComments(int goodsId, int userId, int pager,
            RequestCallBack<String> callBack) {
        String url = "/comment";
        // The segment order is user, goods, pager, which differs from the parameter order. Goods
        // 5, user 7 and page 1 give /comment/7-5-1.
        url += "/" + userId + "-" + goodsId + "-" + pager;
        httpGet(url, callBack);
    }

    public void addComment(int objId, int userId, int loop, String content,
            float score, RequestCallBack<String> callBack) {
        LogUtil.info("addComment objId = " + objId + " userId = " + userId
                + " type = " + loop + " content = " + content + " level = "
                + score);

        // loop goes under type and score under level. Float.toString sends 4.5f as 4.5 and 5f as
        // 5.0.
        RequestParams params = new RequestParams();
        params.d("obj_id", objId + "");
        params.d("user_id", userId + "");
        params.d("type", loop + "");
        params.d("content", content);
        params.d("level", score + "");

        String url = "/comment/add";

        postData(url, params, callBack);
    }

    public void getTodayGoods(int userId, RequestCallBack<String> callBack) {
        String url = "/goods/today";
        // The user id is the only segment under /goods/today.
        url += "/" + userId;
        httpGet(url, callBack);
    }

    public void addCollect(int goodsId, int userId,
            RequestCallBack<String> callBack) {
        LogUtil.info("addCollect objId = " + goodsId + " userId = " + userId);
        // goodsId is sent as obj_id, the same field name addSubscribe uses for a shop id.
        RequestParams params = new RequestParams();
        params.d("obj_id", goodsId + "");
        params.d("user_id", userId + "");

        String url = "/collect/add";

        postData(url, params, callBack);
    }

    public void getCollect(int userId, RequestCallBack<String> callBack) {
        // The user id is the only segment under /collect.
        String url = "/collect";
        url += "/" + userId;
        httpGet(url, callBack);
    }

    public void delCollect(int userId, int goodsId,
            RequestCallBack<String> callBack) {
        // Uses a userId-goodsId segment under /collect/delete, as in 7-42.
        String url = "/collect/delete";
        url += "/" + userId + "-" + goodsId;
        httpGet(url, callBack);
    }

    public void contactUs(RequestCallBack<String> callBack) {
        // The empty param means the URL is API_URL + /home/contactus with no segment.
        String url = "/home/contactus";
        httpGet(url, "", callBack);
    }

    public void getHomeStartpage(String channelId,
            RequestCallBack<String> callBack) {
        // channelId is the optional segment, so a null or blank channel fetches /home/startpage
        // without it.
        String url = "/home/startpage";
        httpGet(url, channelId, callBack);
    }

    public void getMeizuInfo(String code, RequestCallBack<String> callBack) {
        // This is an absolute URL outside API_URL and is sent through send directly, so the stored
        // token is never attached. The code is appended as the access_token query value without
        // encoding. The setting meizu.api.url points the Meizu API at a stand-in.
        String url = System.getProperty("meizu.api.url", "https://open-api.flyme.cn") + "/v2/me";
        url += "?access_token=" + code;
        send(HttpRequest.HttpMethod.GET, url, null, callBack);
    }

    public void getMyCommentList(int userId, RequestCallBack<String> callBack) {
        String url = "/comment/list";
        // The first segment is fixed at 0 and the user id follows, so user 7 gives
        // /comment/list/0-7.
        url += "/0-" + userId;
        httpGet(url, callBack);
    }

    public void getSubscribe(int loop, RequestCallBack<String> callBack) {
        String url = "/subscribe";
        // loop is the only segment, as in /subscribe/1.
        url += "/" + loop;
        httpGet(url, callBack);
    }

    public void delSubscribe(String ids, int userId,
            RequestCallBack<String> callBack) {

        LogUtil.info("delSubscribe ids = " + ids + " userId = " + userId);
        // ids is passed through as one string value, so its format is whatever the caller built.
        RequestParams params = new RequestParams();
        params.d("ids", ids);
        params.d("user_id", userId + "");

        String url = "/subscribe/delete";

        postData(url, params, callBack);

    }

    public void getShop(RequestCallBack<String> callBack) {
        // The empty param means no segment is added to /shop.
        String url = "/shop";
        httpGet(url, "", callBack);
    }

    public void getShopGoods(int shopId, int pager,
            RequestCallBack<String> callBack) {
        String url = "/shop/goods";
        // Shop id then pager, so shop 2 page 1 gives /shop/goods/2-1.
        url += "/" + shopId + "-" + pager;
        httpGet(url, callBack);
    }

    public void addSubscribe(int shopId, int userId,
            RequestCallBack<String> callBack) {

        LogUtil.info("addShop obj_id = " + shopId + " userId = " + userId);
        // shopId is sent as obj_id, the same name addCollect uses for a goods id.
        RequestParams params = new RequestParams();
        params.d("obj_id", shopId + "");
        params.d("user_id", userId + "");

        String url = "/subscribe/add";

        postData(url, params, callBack);
    }

    public void getShopinfoDetail(int type, int userId,
            RequestCallBack<String> callBack) {
        String url = "/shopinfo/detail";
        // type comes before userId, so type 1 and user 7 give /shopinfo/detail/1-7.
        url += "/" + type + "-" + userId;
        httpGet(url, callBack);
    }
    
    public void getGoodsCutList(int goodsId, RequestCallBack<String> callBack) {
        String url = "/goods/cutprice_list";
        // The goods id is the only segment under /goods/cutprice_list.
        url += "/" + goodsId;
        httpGet(url, callBack);
    }
    
    public void getShopGoodsDetails(int shopId, int goodsId, RequestCallBack<String> callBack) {
        String url = "/shop/detail";
        // Shop id then goods id, so shop 2 and goods 5 give /shop/detail/2-5.
        url += "/" + shopId + "-" + goodsId;
        httpGet(url, callBack);
    }
}
