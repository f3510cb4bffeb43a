/*
 * Shows one shop item's detail page: prices, vote counts, quality score, a tag-based colour
 * scheme, an HTML description and comments. It lets a signed-in user vote, bookmark, open the
 * cart, or add the item to the cart through a quantity and attribute popup. onCreate takes either
 * a serialized item or a bare id from the Intent, binds the views, draws any item it already has,
 * then requests full details. Each network call carries a number tag that onHttpSuccess switches
 * on to update the shared goods, comments and cartCount fields, and onResume re-reads the cart
 * size.
 */
package com.ixtelin.online;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.e.a.b.DisplayImageOptions;
import com.e.a.b.ImageLoader;
import com.ixtelin.online.adapter.AttrValueAdapter;
import com.ixtelin.online.adapter.CommentAdapter2;
import com.ixtelin.online.data.Attr;
import com.ixtelin.online.data.Comment;
import com.ixtelin.online.data.GuideGoods;
import com.ixtelin.online.image.ImageOptionsFactory;
import com.ixtelin.online.util.PreferenceWrapper;
import com.ixtelin.online.util.ScreenUtils;
import com.ixtelin.online.util.ToastUtils;
import com.ixtelin.online.widget.AlertDialogHelper;
import com.ixtelin.online.widget.MyGridView;
import com.ixtelin.online.widget.MyListView;
import com.ixtelin.service.util.HttpUtilsHelp;
import com.ixtelin.service.util.JSONUtils;
import com.ixtelin.service.util.MsgBean;
import com.ixtelin.service.util.ResultListBean;
import com.ixtelin.service.util.ShopGoodsDetailsResultBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopGoodsDetail extends ShareActivity implements View.OnClickListener {

	/**
	 * Vote type sent by likeGoods3; the same values 1 and 2 come back in is_click and decide which
	 * thumb icon is highlighted.
	 */
	private static final int TYPE_ONE = 1;
	private static final int TYPE_TWO = 2;
	private TextView upButton,
	shoppingCartButton, shoppingCountText, goodsTypeText,
	goodsTitleText, goodsQualityText,
	currentPriceText, oldPriceText, saveMoneyText, summaryText, commentCountText;

	private TextView collectButton;
	TextView unUpButton;

	private MyListView customerWorksList;
	private ImageView oneYuanPic, shopSignImage;
	private RelativeLayout descTipLayout;
	private WebView detailWebView;

	private static final int STATE_ONE = 1;
	private static final int STATE_TWO = 2;

	private TextView buyButton;

	private PreferenceWrapper preferences;
	private RelativeLayout firstLayout;
	TextView firstTipText;

	/**
	 * True until the guide overlay has been tapped away once; read in initRegistry and checked
	 * again when the detail response arrives.
	 */
	private boolean firstOpenFlag;
	/**
	 * Stays 0 when the "content" extra holds null and is -1 when no extra is given; in both cases
	 * no view is bound.
	 */
	private int goodsId;
	private DisplayImageOptions loadingOptions;
	private DisplayImageOptions cornerOptions;
	private GuideGoods goods;
	/**
	 * Maps attribute id to chosen value id; refilled with each attribute's first value whenever
	 * the cart popup opens, then joined into a comma list by addToCart.
	 */
	HashMap<Integer, Integer> selectedAttrs;

	protected List<Comment> comments;
	private CommentAdapter2 commentAdapter;

	/**
	 * Local badge value: replaced by the server's list size on every resume and raised by one
	 * after each successful add.
	 */
	private int cartCount = 0;

	AlertDialogHelper cartPopup;

	private WebViewClient webViewClient = new ShopWebViewClient(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_goods_detail);
		onAddImage();
	}

	/**
	 * The "content" extra wins over "id", so an Intent carrying both uses the serialized item and
	 * ignores the bare id.
	 */
	private void onAddImage() {
		Intent intent = getIntent();
		if (intent.hasExtra("content")) {
			goods = (GuideGoods) intent
					.getSerializableExtra("content");
			if (goods != null) {
				goodsId = goods.getId();
			}

		} else {
			goodsId = intent.getIntExtra("id", -1);
		}
		// Setup needs either a usable item or a positive id; otherwise the page stays unbound.
		if (goods != null || goodsId > 0) {
			loadUserInfo();

			initRegistry();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after creation and on every return, so coming back from the cart screen opened by
		// tv_shopping shows a fresh count.
		refreshCartCount();
	};

	private void initRegistry() {
		findViewById(R.id.icon_left).setOnClickListener(this);
		findViewById(R.id.icon_right_2).setOnClickListener(this);
		collectButton = (TextView) findViewById(R.id.icon_right_1);
		collectButton.setOnClickListener(this);
		collectButton.setVisibility(View.GONE);

		initLoadingLayout();

		loadingOptions = ImageOptionsFactory
				.createOptions(R.drawable.icon_loading_default2);
		cornerOptions = ImageOptionsFactory.createCornerOptions(
				R.drawable.l_gray_round_normal_corner, 8);

		currentPriceText = (TextView) findViewById(R.id.tv_current_price);
		oldPriceText = (TextView) findViewById(R.id.tv_old_price);
		saveMoneyText = (TextView) findViewById(R.id.goods_save_money);

		// 原价划掉
		oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		buyButton = (TextView) findViewById(R.id.tv_buy_btn);
		buyButton.setOnClickListener(this);

		shoppingCartButton = (TextView) findViewById(R.id.tv_shopping);
		shoppingCountText = (TextView) findViewById(R.id.tv_shopping_count);

		shoppingCartButton.setOnClickListener(this);

		oneYuanPic = (ImageView) findViewById(R.id.iv_one_yuan_pic);
		oneYuanPic.setOnClickListener(this);

		goodsTypeText = (TextView) findViewById(R.id.goods_type);
		goodsTitleText = (TextView) findViewById(R.id.goods_title);
		goodsQualityText = (TextView) findViewById(R.id.goods_quality);
		upButton = (TextView) findViewById(R.id.goods_up);
		unUpButton = (TextView) findViewById(R.id.goods_un_up);
		upButton.setOnClickListener(this);
		unUpButton.setOnClickListener(this);

		summaryText = (TextView) findViewById(R.id.goods_summary);

		descTipLayout = (RelativeLayout) findViewById(R.id.layout_des_tip);
		shopSignImage = (ImageView) findViewById(R.id.image_shop_sign);
		detailWebView = (WebView) findViewById(R.id.wv_goods_detail);
		WebSettings settings = detailWebView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true); // 启用JS的功能
		detailWebView.setWebViewClient(webViewClient);

		commentCountText = (TextView) findViewById(R.id.text_comment_count);
		customerWorksList = (MyListView) findViewById(R.id.gv_custommer_works);
		// comments is still null here; the adapter receives the real list through setComments in
		// onHttpSuccess, and the count text starts at 0.
		commentAdapter = new CommentAdapter2(this, comments);
		customerWorksList.setAdapter(commentAdapter);
		commentCountText.setText(String.format(
				getResources().getString(R.string.shop_comment_count), 0));

		// An item passed in the Intent is drawn at once; loadGoodsDetail then hides contentLayout
		// behind a dialog until the server answers.
		fillGoodsInfo();
		loadGoodsDetail();

		firstLayout = (RelativeLayout) findViewById(R.id.layout_first);
		firstTipText = (TextView) findViewById(R.id.text_first);
		firstLayout.setOnClickListener(this);
		preferences = new PreferenceWrapper(this,
				"preference_first_start_app");
		firstOpenFlag = preferences.getBoolean(
				"preference_first_open_goodsdetail", true);
		// Only on the first visit is the layout listener registered, with the screen width; the
		// overlay is made visible in onHttpSuccess once details have arrived.
		if (firstOpenFlag) {
			int screenWidth = ScreenUtils.getScreenWidth(this);

			unUpButton.getViewTreeObserver().addOnGlobalLayoutListener(
					new DetailLayoutListener(this, screenWidth));

		} else {
			firstLayout.setVisibility(View.GONE);
		}
	}

	private void fillGoodsInfo() {
		if (goods != null) {
			currentPriceText.setText(new StringBuilder()
					.append(getString(R.string.yuan))
					.append(goods.getDiscount_price()).toString());
			oldPriceText.setText(new StringBuilder()
					.append(getString(R.string.yuan))
					.append(goods.getPrice()).toString());
			// Blank vote counts show as "0%" rather than an empty label.
			upButton.setText(isBlank(goods.getSave_num()) ? "0%" : goods
					.getSave_num());
			unUpButton.setText(isBlank(goods.getNot_save_num()) ? "0%" : goods
					.getNot_save_num());

			saveMoneyText.setText("省￥" + goods.getSave_money());

			String quality = goods.getQuality();
			if (isBlank(quality)) quality = "0";
			// The prefix before the score is four characters, so the span starts at index 4 and
			// covers only the score: for quality "85" it enlarges indices 4 to 6 and leaves the
			// trailing unit at normal size.
			Spannable sp = new SpannableString("品质度：" + quality + "分");
			if (!isBlank(quality)) {
				sp.setSpan(new AbsoluteSizeSpan(getResources()
						.getDimensionPixelOffset(R.dimen.font_size_20)), 4,
						4 + quality.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			goodsQualityText.setText(sp);

			shoppingCountText.setText("" + cartCount);

			ImageLoader.getInstance().displayImage(getImageUrl(goods.getPic_path()), oneYuanPic,
					loadingOptions);
			goodsTitleText.setText(goods.getName());

			goodsTypeText.setVisibility(View.GONE);
			// Tag "1", tag "2" and any other non-blank tag each pick one colour set, shared by the
			// type badge, the savings label and the quality text; a blank tag hides the badge and
			// uses the red set.
			String tagId = goods.getTag_id();
			if (!isBlank(tagId)) {
				if (tagId.equals("1")) {
					goodsTypeText.setText(R.string.goods_type_new);

					goodsTypeText.setTextColor(getResources().getColor(
							R.color.green));
					goodsTypeText
							.setBackgroundResource(R.drawable.white_round_corner_with_green_frame);

					saveMoneyText.setTextColor(getResources().getColor(
							R.color.green));
					saveMoneyText
							.setBackgroundResource(R.drawable.white_round_corner_with_green_frame);

					goodsQualityText.setTextColor(getResources().getColor(
							R.color.green));
				} else if (tagId.equals("2")) {
					goodsTypeText.setText(R.string.goods_type_hot);

					goodsTypeText.setTextColor(getResources().getColor(
							R.color.main_red));
					goodsTypeText
							.setBackgroundResource(R.drawable.white_round_corner_with_red_frame);

					saveMoneyText.setTextColor(getResources().getColor(
							R.color.main_red));
					saveMoneyText
							.setBackgroundResource(R.drawable.white_round_corner_with_red_frame);

					goodsQualityText.setTextColor(getResources().getColor(
							R.color.main_red));
				} else {
					goodsTypeText.setText(R.string.goods_type_save);

					goodsTypeText.setTextColor(getResources().getColor(
							R.color.yellow));
					goodsTypeText
							.setBackgroundResource(R.drawable.white_round_corner_with_yellow_frame);

					saveMoneyText.setTextColor(getResources().getColor(
							R.color.yellow));
					saveMoneyText
							.setBackgroundResource(R.drawable.white_round_corner_with_yellow_frame);

					goodsQualityText.setTextColor(getResources().getColor(
							R.color.yellow));
				}
			} else {
				saveMoneyText.setTextColor(getResources().getColor(
						R.color.main_red));
				saveMoneyText
						.setBackgroundResource(R.drawable.white_round_corner_with_red_frame);

				goodsTypeText.setVisibility(View.GONE);

				goodsQualityText.setTextColor(getResources().getColor(
						R.color.main_red));
			}

			summaryText.setText(goods.getSummary());
			
			if (goods.getIs_ship()==1) {
				shopSignImage.setVisibility(View.VISIBLE);
			} else {
				shopSignImage.setVisibility(View.GONE);
			}
			
			// is_click 1 highlights thumbs-up, 2 highlights thumbs-down, and any other value
			// leaves both icons plain.
			int isClick = goods.getIs_click();
			if (isClick == 1) {
				upButton.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_good_pre, 0, 0, 0);
			} else if (isClick == 2) {
				unUpButton.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_bad_pre, 0, 0, 0);
			}

			if (goods.isIs_collect()) {
				collectButton
						.setBackgroundResource(R.drawable.ic_nav_favority_pre);
			}

			loadDetailHtml(goods.getContent());
		}
	}

	/**
	 * Blank content hides the whole description block; otherwise the HTML string is loaded against
	 * about:blank, and JavaScript is on from initRegistry.
	 */
	private void loadDetailHtml(String content) {
		if (isBlank(content)) {
			descTipLayout.setVisibility(View.GONE);
		} else {
			descTipLayout.setVisibility(View.VISIBLE);
			detailWebView.loadDataWithBaseURL("about:blank", content,
					"text/html", "utf-8", null);
		}
	}

	private void loadGoodsDetail() {
		// Content stays hidden until the 4197 callback shows it again and dismisses this dialog.
		contentLayout.setVisibility(View.GONE);
		showNonCancelableDialog(null);
		HttpUtilsHelp helpUtilsHelp = new HttpUtilsHelp(this);
		helpUtilsHelp.getShopGoodsDetails(goodsId, userId, new ResponseCallback(
				4197));
	}

	private void refreshCartCount() {
		// Skipped when no user is signed in, leaving the badge at its last value.
		if (user != null) {
			HttpUtilsHelp helpUtilsHelp = new HttpUtilsHelp(this);
			helpUtilsHelp.getShoppingcartDatas(userId, new ResponseCallback(
					4102));
		}
	};

	@Override
	protected void onHttpSuccess(int httpFlag, Object flag, String json) {
		super.onHttpSuccess(httpFlag, flag, json);
		if (httpFlag == 4197) {
			contentLayout.setVisibility(View.VISIBLE);
			dismissDialog();
			ShopGoodsDetailsResultBean result = JSONUtils.fromJson(json,
					ShopGoodsDetailsResultBean.class);
			if (result != null) {
				// refresh is true when the Intent already supplied an item that fillGoodsInfo has
				// drawn; then only the HTML description is reloaded from the server item,
				// otherwise the whole page is filled for the first time.
				boolean refresh = goods != null;

				goods = result.getResult();
				comments = result.getResults();

				if (refresh) {
					loadDetailHtml(goods == null ? null : goods.getContent());
				} else {
					fillGoodsInfo();
				}

				if (firstOpenFlag) {
					firstLayout.setVisibility(View.VISIBLE);
				}

				// The count label uses the list size, with a null list counted as 0.
				commentAdapter.setComments(comments);
				commentCountText.setText(String.format(
						getResources().getString(R.string.shop_comment_count),
						comments == null ? 0 : comments.size()));
			}
		} else if (httpFlag == 4152) {
			dismissDialog();
			// 加入购物车成功后，购物车数量加1
			ToastUtils.showToast(this,
					getString(R.string.toast_add_shop_success));
			// The count goes up by one locally instead of being fetched again; the next onResume
			// replaces it with the server figure.
			cartCount++;
			shoppingCountText.setText("" + cartCount);
		} else if (httpFlag == 4163) {
			dismissDialog();
			MsgBean bean = JSONUtils.fromJson(json, new GuideGoodsMsgType(this));
			if (bean != null) {
				// The parsed result is cast to GuideGoods; only its is_click and the two vote
				// counts are used.
				GuideGoods good = (GuideGoods) bean.getResult();
				if (good != null) {
					int isClick = good.getIs_click();
					if (isClick == 1) {
						upButton.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.ic_good_pre, 0, 0, 0);
					} else if (isClick == 2) {
						unUpButton
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.ic_bad_pre, 0, 0, 0);
					}

					// Copying the vote state into goods makes likeGoods3 refuse a second vote,
					// because is_click is no longer 0.
					goods.setIs_click(isClick);
					goods.setSave_num(good.getSave_num());
					goods.setNot_save_num(good.getNot_save_num());

					upButton.setText(good.getSave_num());
					unUpButton.setText(good.getNot_save_num());
					ToastUtils.showToast(this,
							getString(R.string.toast_comment_success));
				}
			}

		} else if (httpFlag == 4178) {
			// No dialog was opened for the bookmark request, so none is dismissed here.
			goods.setIs_collect(true);

			collectButton.setBackgroundResource(R.drawable.ic_nav_favority_pre);
			// Records in the shared preference file that a bookmark was added.
			preferences.putBoolean(
					"preference_add_collect", true);
			ToastUtils.showToast(this,
					getString(R.string.toast_add_collect_success));
		} else if (httpFlag == 4102) {
			ResultListBean result = JSONUtils.fromJson(json,
					new OrderListType(this));
			if (result != null) {
				List<?> objs = result.getResults();

				// The badge shows how many cart entries came back; a null list counts as 0.
				cartCount = objs != null ? objs.size() : 0;
				shoppingCountText.setText("" + cartCount);
			}
		}
	}

	@Override
	protected void onHttpError(int httpFlag) {
		super.onHttpError(httpFlag);
		
	}

	@Override
	public void onNavigationAction(int type) {
		// Share (type 2) is ignored until goods exists and passes content type 2 with goodsId; all
		// other types go to the base handler.
		if (type == 2) {
			if(goods != null){
				showShareDialog(2, goodsId);
			}
		} else {
			super.onNavigationAction(type);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.icon_left:
			finish();
			break;
		case R.id.icon_right_1:
			collectGoods();
			break;
		case R.id.icon_right_2:
			onNavigationAction(2);
			break;
		case R.id.tv_buy_btn:
			showCartPopup();
			break;
		case R.id.layout_first:
			// Storing false keeps the overlay from being set up on later visits.
			firstLayout.setVisibility(View.GONE);
			preferences.putBoolean(
					"preference_first_open_goodsdetail",
					false);
			break;
		case R.id.iv_one_yuan_pic:
			// This is ignored until goods exist, like the other handlers.
			if (goods != null) {
				ImageShow.startWithUrls(this, 0, new String[]{goods.getPic_path()});
			}
			break;
		case R.id.goods_up:
			likeGoods3(TYPE_ONE);
			break;
		case R.id.goods_un_up:
			likeGoods3(TYPE_TWO);
			break;
		case R.id.tv_shopping:
			Intent intent = new Intent();
			intent.setClass(this, MyShoppingCart.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void collectGoods() {
		if (user == null) {
			startLogin();
		} else {
			HttpUtilsHelp httpUtilsHelp = new HttpUtilsHelp(this);
			httpUtilsHelp.addCollect(goodsId, userId, new ResponseCallback(
					4178));
		}
	}

	private void likeGoods3(int type) {
		if (user == null) {
			startLogin();
		} else {
			if (goods != null) {
				// Any non-zero is_click means a vote was already cast, so only a toast is shown.
				if (goods.getIs_click() != 0) {
					ToastUtils.showToast(this,
							getString(R.string.toast_commented));
				} else {
					// The dialog stays up until the 4163 callback dismisses it.
					showNonCancelableDialog(getString(R.string.msg_goods_comment_ing));
					HttpUtilsHelp helpUtilsHelp = new HttpUtilsHelp(this);
					helpUtilsHelp.likeGoods(goodsId, userId, type,
							new ResponseCallback(4163));
				}
			}
		}
	}

	// 加入购物车
	void addToCart(int count) {
		if (user == null) {
			startLogin();
		} else {// 购物车，购买数量，价格，所选属性值id
			// Value ids are joined with commas in HashMap iteration order, so {3→10, 5→21} gives
			// "10,21" or "21,10"; with no attributes an empty string is sent.
			StringBuffer attrsBuffer = new StringBuffer();
			if(selectedAttrs != null && selectedAttrs.size() > 0){
				List<Integer> keys = new ArrayList<Integer>(selectedAttrs.values());
				for (int i = 0; i < keys.size(); i++) {
					attrsBuffer.append(keys.get(i));
					if(i < keys.size() - 1){
						attrsBuffer.append(",");
					}
				}
			}
			
			showNonCancelableDialog(null);
			HttpUtilsHelp httpUtilsHelp = new HttpUtilsHelp(this);
			httpUtilsHelp.addShoppingCart(userId, goods.getId(), count,
					goods.getDiscount_price(), attrsBuffer.toString(),
					new ResponseCallback(4152));
		}
	}

	/**
	 * 显示pop层
	 */
	private void showCartPopup() {

		// Nothing opens until goods is available.
		if (goods != null) {
			// Only one popup exists at a time: any earlier one is dismissed and dropped before a
			// new one is built.
			if (cartPopup != null) {
				cartPopup.dismiss();
				cartPopup = null;
			}

			cartPopup = new AlertDialogHelper(this);
			View view = View.inflate(this, R.layout.pop_cart, null);
			cartPopup.createDialog(view);
			cartPopup.show();

			ImageView goodsIcon = (ImageView) view
					.findViewById(R.id.goods_icon);
			ImageLoader.getInstance().displayImage(getImageUrl(goods.getPic_path()), goodsIcon,
					cornerOptions);

			((TextView) view.findViewById(R.id.goods_price))
					.setText("¥" + goods.getDiscount_price());
			TextView liftButton = (TextView) view
					.findViewById(R.id.number_add);
			// The same EditText is passed to both step buttons, the text watcher and the confirm
			// button, so they all work on one quantity field.
			final EditText editText = (EditText) view
					.findViewById(R.id.number);
			TextView rightButton = (TextView) view
					.findViewById(R.id.number_plus);
			liftButton.setOnClickListener(new QuantityIncreaseListener(this,
					editText));
			rightButton.setOnClickListener(new QuantityDecreaseListener(this,
					editText));
			editText.addTextChangedListener(new QuantityResetWatcher(this,
					editText));

			((TextView) view.findViewById(R.id.goods_save_money)).setText("省¥"
					+ goods.getSave_money());

			LinearLayout layoutGoodsAttr = (LinearLayout) view
					.findViewById(R.id.layout_goods_attr);
			
			List<Attr> attrs = goods.getAttrs();
			if (attrs != null && attrs.size() > 0) {
				// Each time the popup opens, the selections reset to the first value of every
				// attribute. An empty value list is skipped like a missing one.
				if(selectedAttrs == null){
					selectedAttrs = new HashMap<Integer, Integer>();
				}else{
					selectedAttrs.clear();
				}
				
				for (final Attr attr : attrs) {
					List<Attr.Value> values = attr.getValues();
					if(values != null && !values.isEmpty()){
						// Seeds the choice with the first value so a confirm without touching the
						// grid still sends one value per attribute.
						selectedAttrs.put(attr.getId(), values.get(0).getId());
						
						View attrItemView = View.inflate(this, R.layout.view_goods_attr_item, null);
						TextView nameText = (TextView) attrItemView.findViewById(R.id.selete_size);
						nameText.setText(attr.getName());
						MyGridView attrGridView = (MyGridView) attrItemView.findViewById(R.id.grid_goods_size);
						final AttrValueAdapter attrValueAdapter = new AttrValueAdapter(this, values);
						attrGridView.setAdapter(attrValueAdapter);
						
						layoutGoodsAttr.addView(attrItemView);
						
						attrGridView.setOnItemClickListener(new AttrItemClickListener(this, attrValueAdapter, attr));
					}
				}
			}
			
			// The confirm button gets the quantity field; the selected attributes stay in
			// selectedAttrs for addToCart.
			view.findViewById(R.id.text_sure).setOnClickListener(
					new ConfirmQuantityListener(this, editText));
		}
		
	}

}
