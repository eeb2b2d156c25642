/*
 * A configurable button view that draws a label, optional background and icons, and a corner
 * badge, all driven by a ButtonConfig that loadConfig fills from JSON. refresh() pushes that
 * config onto the view: background image, icon, text colours, font, placement in a RelativeLayout
 * parent, id, visibility and padding. Images come either from local resources (LOCAL_PREFIX) or
 * from the bitmap cache, and missing or stale images are downloaded with callbacks that re-check
 * the current state. The selected and pressed flags decide which background and icon are shown,
 * and every change to either flag reloads the icons. The frame takes all touches itself; a
 * completed tap runs the click listener and then the action handler, which hides the badge, queues
 * the onClick callback and opens the configured href.
 */
package com.obvanex.appcloud.core.layout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvanex.appcloud.activity.AppcloudActivity;
import com.obvanex.appcloud.core.event.ActionHandler;
import com.obvanex.appcloud.core.event.ButtonClickListener;
import com.obvanex.appcloud.core.event.CallbackQueue;
import com.obvanex.appcloud.core.model.ButtonConfig;
import com.obvanex.appcloud.task.BaseTask;
import com.obvanex.appcloud.task.ImageDownloadTask;
import com.obvanex.appcloud.util.BitmapStore;
import com.obvanex.appcloud.util.Constants;
import com.obvanex.appcloud.util.DisplayUtils;
import com.obvanex.appcloud.util.DrawableLoader;
import com.obvanex.appcloud.util.ImageCache;
import com.obvanex.appcloud.util.JsonHelper;
import com.obvanex.appmill_s259.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ConfigButtonLayout extends FrameLayout {
	
	/**
	 * Lets a button that is already selected still react to a tap; without enableTouch() a
	 * selected button ignores touches.
	 */
	private boolean touchEnabled = false;
	public ButtonConfig itemData;
	public TextView button;
	/**
	 * selected picks the fore image and toggle icon; pressed picks the click icon and the
	 * highlight filter.
	 */
	private boolean selected = false;
	private boolean pressed = false;
	private Context context;
	private ButtonClickListener clickListener = null;
	
	/**
	 * -1 means unset; refresh() only adds a RIGHT_OF rule for an id that is not -1.
	 */
	public int anchorId = -1;
	public int siblingId = -1;

	/**
	 * 右上角角标文字视图
	 */
	private TextView badgeView;
	/**
	 * Full-size overlay above the button, used only to hold the badge view.
	 */
	private RelativeLayout contentLayout;
	
	// 高亮
	final float[] highlightMatrix = {
			1, 0, 0, 0, 75, 
			0, 1, 0, 0, 75, 
			0, 0, 1, 0, 75, 
			0, 0, 0, 1, 0};
	
	// 正常
	final float[] normalMatrix = {
			1, 0, 0, 0, 0, 
			0, 1, 0, 0, 0, 
			0, 0, 1, 0, 0, 
			0, 0, 0, 1, 0};

	/**
	 * perform() is called on a completed tap in the touch listener; its action is set in the
	 * constructor.
	 */
	public ActionHandler actionHandler;
	
	/**
	 * The context must be an AppcloudActivity, because the click action casts it to reach the
	 * callback manager and navigator.
	 */
	public ConfigButtonLayout(final Context context) {
		super(context);
		this.context = context;
		this.selected = false;
		// create
		final LayoutParams btnLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnLayoutParams.gravity = Gravity.CENTER;
		itemData = new ButtonConfig(this.context);
		button = new Button(this.context);
		// No background on the inner button, so the frame's own background (set in refresh and
		// setBackgroundBitmap) shows through.
		button.setBackgroundDrawable(null);
		this.addView(button, btnLayoutParams);
		FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		contentLayout = new RelativeLayout(this.context);
		// Added after the button so the badge layer is drawn on top of it.
		this.addView(contentLayout, contentLayoutParams);
		actionHandler = new ActionHandler();
		// The tap action hides the badge, queues any onClickCallback on the activity's pending
		// queue rather than running it now, then opens href with target.
		actionHandler.setAction(new ActionHandler.Action() {
			@Override
			public void execute() {
				// 隐藏角标
				hideBadge();

				// 执行点击回调
				final String onClick = itemData.onClickCallback;
				// onClickCallback is only queued when set; navigation happens whether or not it is
				// set.
				if (onClick !=null) {
					((AppcloudActivity) context).callbackManager.pendingQueue.enqueue(new CallbackQueue.Task() {
						@Override
						public void run() {
							((AppcloudActivity) context).callbackManager.runCallback(onClick);
						}
					});
				}
				((AppcloudActivity) context).navigator.open(itemData.href, itemData.target);
			}
		});

		//touch
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				// A selected button becomes pressed only when touch is enabled; an unselected one
				// always does.
				if (action==MotionEvent.ACTION_DOWN) {
					if(!isSelectedState()){
						setPressedState(true);
					}else{
						if(isTouchEnabled()){
							setPressedState(true);
						}
					}
					
				}else if (action==MotionEvent.ACTION_UP) {
					// Only a press that began on ACTION_DOWN counts as a tap: the identity filter
					// is restored first, because setPressedState(false) does not remove the
					// highlight.
					if(pressed){
						getBackground().setColorFilter(new ColorMatrixColorFilter(normalMatrix));
						setBackgroundDrawable(getBackground());
						setPressedState(false);
						if(null != clickListener) {
							// The listener receives the configured viewId before the action
							// handler runs.
							clickListener.onClick(itemData.viewId);
						}
						actionHandler.perform();
					} else {
						setPressedState(false);
					}
				} else if (action==MotionEvent.ACTION_CANCEL) {
					// A cancelled gesture clears the highlight and the pressed icon without firing
					// any click.
					if(pressed){
						getBackground().setColorFilter(new ColorMatrixColorFilter(normalMatrix));
						setBackgroundDrawable(getBackground());
					}
					setPressedState(false);
				} 
				// Every event is consumed so this listener sees the whole gesture.
				return true;
			}
		});
		
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Intercepting every event keeps touches away from the inner button and badge, so the
		// frame's touch listener handles all taps.
		return true;
	}

	/**
	 * Merges JSON into the existing itemData and returns that same object; most absent keys keep
	 * their current value, so repeated calls layer settings. iconWidth and iconHeight are reset to
	 * 0 when absent.
	 */
	public ButtonConfig loadConfig (JSONObject json){
		ButtonConfig result = itemData;
		if(json != null){
			result.singleton = JsonHelper.optBoolean(json, "singleton", result.singleton);
			result.identifier = JsonHelper.optInt(json, "identifier", result.identifier);
			result.type = JsonHelper.optInt(json, "type", result.type);
			result.contextId = JsonHelper.optInt(json, "context", result.contextId);
			// A negative identifier is derived: e.g. identifier -1 with type 3 becomes 3; with
			// type -1 and context 8 it becomes 8.
			if(result.identifier<0){
				if(result.type >=0){
					result.identifier = result.type;
				}else{
					result.identifier = result.contextId;
				}
			}
			
			result.href = JsonHelper.optString(json, "href", result.href);
			result.onLeaveCallback = JsonHelper.optString(json, "onLeaveCallback", result.onLeaveCallback);
			result.target = JsonHelper.optString(json, "target", result.target);
			result.defaultTarget = JsonHelper.optString(json, "default_target", result.defaultTarget);
			result.onClickCallback = JsonHelper.optString(json, "onClickCallback", result.onClickCallback);
			result.buttonType = JsonHelper.optInt(json, "buttonType", result.buttonType);
			// Colours are only parsed when the key is present, so an absent key keeps the previous
			// colour.
			if (json.has("bgColor")) {
				result.bgColor = Constants.parseColor(JsonHelper.optString(json, "bgColor", null));
			}
			result.bgImg = JsonHelper.optString(json, "bgImg", result.bgImg);
			result.text = JsonHelper.optString(json, "text", result.text);
			if (result.text != null) {
				// 文字去除首尾空格
				result.text = result.text.trim();
			}
			if (json.has("textColor")) {
				result.textColor = Constants.parseColor(JsonHelper.optString(json, "textColor", null));
			}

			if (json.has("textActiveColor")) {
				result.textActiveColor = Constants.parseColor(JsonHelper.optString(json, "textActiveColor", null));
			}
			// -1 means no active colour, so the selected text colour falls back to the normal one.
			if (result.textActiveColor == -1) {
				result.textActiveColor = result.textColor;
			}
			result.textAlign = JsonHelper.optInt(json, "textAlign", result.textAlign);
			result.layout = JsonHelper.optInt(json, "layout", result.layout);
			result.viewId = JsonHelper.optInt(json, "viewId", result.viewId);
			result.visible = JsonHelper.optBoolean(json, "visible", result.visible);
			result.icon = JsonHelper.optString(json, "icon", result.icon);
			result.toggleIcon = JsonHelper.optString(json, "toggleIcon", result.toggleIcon);
			// When "clickIcon" is absent the value comes from toggleIcon, which was just read on
			// the line above.
			result.clickIcon = JsonHelper.optString(json, "clickIcon", result.toggleIcon);
			result.foreColor  = JsonHelper.optBoolean(json, "foreColor", result.foreColor);
			result.foreImg = JsonHelper.optString(json, "foreImg", result.bgImg);
			// A fore image that is null or shorter than four characters after trimming falls back
			// to the background image.
			if (result.foreImg == null || result.foreImg.trim().length() < 4) {
				result.foreImg = result.bgImg;
			}
			result.maxEms = JsonHelper.optInt(json, "maxEms", result.maxEms);
			
			// Insets use the order top, right, bottom, left and are converted from dip to pixels;
			// the array needs at least four entries.
			if(json.has("padding")){
				JSONArray padding = json.optJSONArray("padding");
				int [] intPadding = JsonHelper.toIntArray(padding);
				if(intPadding!=null){
					result.padding = new ButtonConfig.Insets();
					result.padding.top = DisplayUtils.dipToPx(intPadding[0]);
					result.padding.right = DisplayUtils.dipToPx(intPadding[1]);
					result.padding.bottom = DisplayUtils.dipToPx(intPadding[2]);
					result.padding.left = DisplayUtils.dipToPx(intPadding[3]);
				}
			}
			if(json.has("margin")){
				JSONArray margin = json.optJSONArray("margin");
				int [] intMargin = JsonHelper.toIntArray(margin);
				if(intMargin!=null){
					result.margin = new ButtonConfig.Insets();
					result.margin.top = DisplayUtils.dipToPx(intMargin[0]);
					result.margin.right = DisplayUtils.dipToPx(intMargin[1]);
					result.margin.bottom = DisplayUtils.dipToPx(intMargin[2]);
					result.margin.left = DisplayUtils.dipToPx(intMargin[3]);
				}
			}
			// Shadow arrays hold the colour string at index 0, then dx, dy and radius at indexes 1
			// to 3.
			if (json.has("textShadow")) {
				JSONArray textShadow = JsonHelper.optArray(json, "textShadow", null);
				if (textShadow != null) {
					result.textShadow = result.new TextShadow();
					result.textShadow.radius = JsonHelper.numberAt(textShadow, 3);
					result.textShadow.dx = JsonHelper.numberAt(textShadow, 1);
					result.textShadow.dy = JsonHelper.numberAt(textShadow, 2);
					result.textShadow.color = Constants.parseColor(JsonHelper.firstString(textShadow));
				}
			}

			if (json.has("boxShadow")) {
				JSONArray boxShadow = JsonHelper.optArray(json, "boxShadow", null);
				if (boxShadow != null) {
					result.boxShadow = new ButtonConfig.BoxShadow();
					result.boxShadow.radius = JsonHelper.numberAt(boxShadow, 3);
					result.boxShadow.dx = JsonHelper.numberAt(boxShadow, 1);
					result.boxShadow.dy = JsonHelper.numberAt(boxShadow, 2);
					result.boxShadow.color = Constants.parseColor(JsonHelper.firstString(boxShadow));
				}
			}
			result.iconHeight = DisplayUtils.dipToPx(JsonHelper.optInt(json, "iconHeight", 0));
			result.iconWidth = DisplayUtils.dipToPx(JsonHelper.optInt(json, "iconWidth", 0));
			
			// Font array: family at index 0, size at index 1 (default 12), style at index 2
			// (default Typeface.NORMAL).
			if(json.has("font")){
				JSONArray font = JsonHelper.optArray(json, "font", null);
				
				if (font != null) {
					result.font = new ButtonConfig.Font();
					result.font.family = JsonHelper.firstString(font);
					result.font.size = JsonHelper.intAt(font, 1, 12);
					result.font.style = JsonHelper.intAt(font, 2, Typeface.NORMAL);
				}
				
			}
			
			if(json.has("border")){
				JSONArray border = JsonHelper.optArray(json, "border", null);
				
				if (border != null) {
					result.border = new ButtonConfig.Border();
					result.border.width = DisplayUtils.dipToPx(JsonHelper.intAt(border, 0, 0));
					result.border.radius = DisplayUtils.dipToPx(JsonHelper.intAt(border, 1, 12));
					
					// Border array: width at 0, radius at 1 (default 12), and at index 2 an object
					// whose "color" array needs four entries.
					JSONObject colorObj = (JSONObject) border.opt(2);
					JSONArray color = colorObj.optJSONArray("color");
					
					int[] borderColor = JsonHelper.toIntArray(color);
					result.border.color = new ButtonConfig.Insets();
					result.border.color.top = DisplayUtils.dipToPx(borderColor[0]);
					result.border.color.right = DisplayUtils.dipToPx(borderColor[1]);
					result.border.color.bottom = DisplayUtils.dipToPx(borderColor[2]);
					result.border.color.left = DisplayUtils.dipToPx(borderColor[3]);
					
				}
			}
			// minHeight is only replaced when the key is present; refresh() and
			// setBackgroundBitmap only use values above 0.
			if (json.has("minHeight")) {
				result.minHeight = JsonHelper.optInt(json, "minHeight", -1);
				result.minHeight = DisplayUtils.dipToPx(result.minHeight);
			}
		}
		return result;
	}

	/**
	 * 刷新 配置按钮的形式
	 */
	public void refresh() {
		Bitmap bgBitmap = null, fgBitmap = null;
		int bgImgCacheRet = Constants.CACHE_FRESH;
		int fgImgCacheRet = Constants.CACHE_FRESH;

		// Clears any previous background colour before the image branches below set a new one.
		setBackgroundColor(0);

		//----------------------------------------
		if (itemData.buttonType != 0 && (itemData.bgImg != null && itemData.bgImg.startsWith(Constants.LOCAL_PREFIX)) && !this.selected) {
			// A local background for an unselected button is loaded directly, and the whole cache
			// and download path, fore image included, is skipped.
			String src = itemData.bgImg.substring(Constants.LOCAL_PREFIX.length());
			setBackgroundDrawable(DrawableLoader.load(context, src));
		} else {
			if (itemData.buttonType != 0 && (itemData.bgImg != null && itemData.bgImg.length() > 0)) {
				bgImgCacheRet = ImageCache.getInstance().getStatus(itemData.bgImg);
				bgBitmap = BitmapStore.get(context).getBitmap(itemData.bgImg);
				// Cached bitmaps are shown at once; a download below may replace them later.
				if (!this.selected) { // 预设置
					setBackgroundBitmap(bgBitmap);
				}
			}

			//----------------------------------------

			if (itemData.buttonType != 0 && (itemData.foreImg != null && itemData.foreImg.startsWith(Constants.LOCAL_PREFIX)) && this.selected) {

				// A local fore image is used only while selected.
				String src = itemData.foreImg.substring(Constants.LOCAL_PREFIX.length());
				setBackgroundDrawable(DrawableLoader.load(context, src));
			} else {
				if (itemData.buttonType != 0 && (itemData.foreImg != null && itemData.foreImg.length() > 0)) {
					fgImgCacheRet = ImageCache.getInstance().getStatus(itemData.foreImg);
					fgBitmap = BitmapStore.get(context).getBitmap(itemData.foreImg);
					if (this.selected) { // 预设置
						setBackgroundBitmap(fgBitmap);
					}
				}
				
				// Downloads when the background is missing from BitmapStore or its cache status is
				// not CACHE_FRESH; with buttonType 0 neither holds, so nothing is fetched.
				if ((itemData.buttonType != 0 && bgBitmap == null) || bgImgCacheRet  != Constants.CACHE_FRESH) {
				
					ImageDownloadTask bgImgDown = new ImageDownloadTask(context, null, true, 0, 0, false, new BaseTask.Callback() {

						@Override
						public void onComplete(Object ret, Object reason) {
							Bitmap bgImgBit = (Bitmap) ret;
							// The state is checked again on completion because the button may have
							// become selected or pressed while downloading.
							if (!selected && !pressed) {
								if (bgImgBit != null) {
									setBackgroundBitmap(bgImgBit);
									button.setTextColor(itemData.textColor);
									loadIcons();
								}
							}
						}
					});
					
					bgImgDown.start(new String[] { itemData.bgImg });
				}
				
				if ((itemData.buttonType != 0 && fgBitmap == null) || fgImgCacheRet  != Constants.CACHE_FRESH) {
					ImageDownloadTask fgImgDown = new ImageDownloadTask(context, null, true, 0, 0, false, new BaseTask.Callback() {

						@Override
						public void onComplete(Object ret, Object reason) {
							Bitmap fgImgBit = (Bitmap) ret;
							// The fore image is applied only if the button is still selected;
							// icons are reloaded either way.
							if (fgImgBit != null && selected) {
								setBackgroundBitmap(fgImgBit);
							}
							loadIcons();
						}
					});
					fgImgDown.start(new String[] { itemData.foreImg });
				}
			}
		}

		// Runs on every path, including the local-background path that skips downloads.
		loadIcons();

		button.setEllipsize(TextUtils.TruncateAt.END);
		// Selected state maps to textActiveColor and every other state to textColor;
		// setSelectedState drives it through button.setSelected.
		int[] colors = {itemData.textActiveColor, itemData.textColor};
		int[][] states = {new int[] {android.R.attr.state_selected}, new int[] {}};
		button.setTextColor(new ColorStateList(states, colors));

		if (itemData.textShadow != null) {
			button.setShadowLayer(itemData.textShadow.radius, itemData.textShadow.dx, itemData.textShadow.dy, itemData.textShadow.color);
		}

		if (itemData.font != null) {
			button.setTextSize(itemData.font.size);
			button.setTypeface(Typeface.create(itemData.font.family, itemData.font.style));
		}

		button.setSingleLine();
		// maxEms is given one extra em, the same +1 that measureWidth uses.
		button.setMaxEms(itemData.maxEms + 1);
		if (itemData.text != null) {
			button.setText(itemData.text);			
		}

		button.setCompoundDrawablePadding(itemData.drawablePadding);
		// Inner padding is zeroed; configured padding goes on the frame at the end of refresh.
		button.setPadding(0, 0, 0, 0);

		button.setGravity(Gravity.CENTER);
		if (itemData.minHeight > 0) {
			button.setMinHeight(itemData.minHeight);
		}
		// Only these buttons set RelativeLayout params, so their parent must be a RelativeLayout.
		if (itemData.identifier == 1 || itemData.buttonType == 2) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			switch (itemData.layout) {
			case 1:
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				break;
			case 2:
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				break;
			case 3:
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				break;
			case 4:
				// Layout 4 with no anchor falls through to case 5: e.g. anchorId -1 and siblingId
				// 7 gives RIGHT_OF 7.
				if (-1 != anchorId) {
					layoutParams.addRule(RelativeLayout.RIGHT_OF, anchorId);
					break;
				}
			case 5:
				if (-1 != siblingId) {
					layoutParams.addRule(RelativeLayout.RIGHT_OF, siblingId);
				}
				break;
			default:
				break;
			}
		
			if(itemData.margin!=null){
				layoutParams.setMargins(itemData.margin.left, itemData.margin.top, itemData.margin.right, itemData.margin.bottom);
			}
			
			// Vertical centring is added for every layout value, including 0 and unknown ones.
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			setLayoutParams(layoutParams);
		}

		// The view id comes from config so other buttons can use it as their anchorId or
		// siblingId.
		setId(itemData.viewId);

		// 是否可见
		setVisibility(itemData.visible ? View.VISIBLE: View.GONE);
		
		
		// A null padding leaves the frame's current padding unchanged.
		if(itemData.padding != null)
			this.setPadding(itemData.padding.left,itemData.padding.top, itemData.padding.right, itemData.padding.bottom);
		
	
	}

	/**
	 * 计算 配置按钮宽度
	 */
	public int measureWidth() {

		// 左右缩进
		int ret = 0;
		// Width is one reference character's width times (maxEms + 1) plus horizontal padding,
		// e.g. 20 × 5 + 10 + 10 = 120; side icons (alignments other than 1 and 3) add iconHeight,
		// e.g. 30 more gives 150. Needs font and padding set.
		if(itemData.textAlign == 1 || itemData.textAlign == 3){
			
		    ret += (DisplayUtils.textWidth("汗", itemData.font.size) * (itemData.maxEms + 1));

			ret += itemData.padding.left + itemData.padding.right;
		} else{
		    ret += itemData.iconHeight;
			ret += (DisplayUtils.textWidth("汗", itemData.font.size) * (itemData.maxEms + 1) + itemData.padding.left + itemData.padding.right);
		}
		
		return ret;
	}

	/**
	 * 计算 配置按钮高度
	 */
    private int measureHeight()
    {
        int height;
        if(itemData.textAlign != 1 && itemData.textAlign != 3) {
        	int lineHeight = DisplayUtils.lineHeight(itemData.font.size);
            height = itemData.padding.top + itemData.padding.bottom + (itemData.iconHeight + lineHeight / 2);
        } else {
            int lineHeight = DisplayUtils.lineHeight(itemData.font.size);
            height = itemData.iconHeight + lineHeight + itemData.padding.top + itemData.padding.bottom;
        }
        return height;
    }


	/**
	 * 设定 配置按钮的 背景
	 * @param bm 背景图
	 */
	public void setBackgroundBitmap(final Bitmap bm) {

		// The colour is applied only for a non-zero buttonType with bgColor other than -2, or when
		// foreColor is true.
		if((-2 != itemData.bgColor && itemData.buttonType != 0) || itemData.foreColor){
			setBackgroundColor(itemData.bgColor);
		}

		Bitmap newBitmap = null;
		// The tiled identifier scales to the measured width and height; others pass width 0 and a
		// height taken from minHeight, or measureHeight() when minHeight is 0 or less.
		if (itemData.identifier == Constants.TILED_IDENTIFIER) {

			int height = measureHeight();

			newBitmap = DisplayUtils.scaleBitmap(bm, measureWidth(), height);
			
			
		} else {
			int height = itemData.minHeight;

			if (height <= 0) { // 未设置最小高度时使用计算高度
				height = measureHeight();
			}

			newBitmap = DisplayUtils.fitBitmap(bm, 0, height);

		}
		BitmapDrawable bgd = new BitmapDrawable(context.getResources(), newBitmap);
		
		setBackgroundDrawable(bgd);		
	}

	/**
	 * 加载图标
	 */
	private void loadIcons() {
		// Icon choice: icon when neither pressed nor selected, clickIcon when pressed, toggleIcon
		// when selected and not pressed. Each status starts as CACHE_FRESH so an unset image
		// triggers no refetch by status alone.
		int iconCacheRet = Constants.CACHE_FRESH, iconClickCacheRet = Constants.CACHE_FRESH, iconToggleCacheRet = Constants.CACHE_FRESH;
		// A local normal icon is loaded directly, and the click and toggle icons and all downloads
		// are then skipped.
		if (itemData.icon != null && itemData.icon.startsWith(Constants.LOCAL_PREFIX)) {
			String src = itemData.icon.substring(Constants.LOCAL_PREFIX.length());
			Drawable d = DrawableLoader.load(context, src);
			if (d != null && !this.pressed && !this.selected) {
				applyIconDrawable(d);
			}
		} else {
			Bitmap iconBitmap = null;
			Bitmap iconClickBitmap = null;
			Bitmap iconToggleBitmap = null;
			if (itemData.icon != null && itemData.icon.length() > 0) {
				iconBitmap = BitmapStore.get(context).getBitmap(itemData.icon);
				iconCacheRet = ImageCache.getInstance().getStatus(itemData.icon);
				if (!this.selected && !this.pressed && iconBitmap != null) {
					setIconBitmap(iconBitmap);
				}
			}

			// A local click icon likewise skips the toggle icon and every download below.
			if (itemData.clickIcon != null && itemData.clickIcon.startsWith(Constants.LOCAL_PREFIX)) {
				String src = itemData.clickIcon.substring(Constants.LOCAL_PREFIX.length());
				Drawable d = DrawableLoader.load(context, src);
				if (d != null && this.pressed) {
					applyIconDrawable(d);
				}
			} else {
				if (itemData.clickIcon != null && itemData.clickIcon.length() > 0) {
					iconClickBitmap = BitmapStore.get(context).getBitmap(itemData.clickIcon);
					iconClickCacheRet = ImageCache.getInstance().getStatus(itemData.clickIcon);
					if (this.pressed && iconClickBitmap != null) {
						setIconBitmap(iconClickBitmap);
					}
				}

				// 选中时的切换图标
				if (itemData.toggleIcon != null && itemData.toggleIcon.startsWith(Constants.LOCAL_PREFIX)) {
					String src = itemData.toggleIcon.substring(Constants.LOCAL_PREFIX.length());
					Drawable d = DrawableLoader.load(context, src);
					if (d != null && !this.pressed && this.selected) {
						applyIconDrawable(d);
					}
				} else {
					if (itemData.toggleIcon != null && itemData.toggleIcon.length() > 0) {
						iconToggleBitmap = BitmapStore.get(context).getBitmap(itemData.toggleIcon);
						iconToggleCacheRet = ImageCache.getInstance().getStatus(itemData.toggleIcon);
						if (!this.pressed && this.selected &&  iconToggleBitmap != null) {
							setIconBitmap(iconToggleBitmap);
						}
					}

					// The third argument is true only when no cached bitmap was found.
					if (iconBitmap == null || iconCacheRet != Constants.CACHE_FRESH) {
						ImageDownloadTask iconDown = new ImageDownloadTask(context, null, iconBitmap == null, 0, 0, false, new BaseTask.Callback() {

							@Override
							public void onComplete(Object ret, Object reason) {
								Bitmap iconGreyBitmap = (Bitmap) ret;
								// Completion re-checks pressed and selected, since the state may
								// have changed during the download.
								if (iconGreyBitmap != null && !pressed && !isSelectedState()) {
									setIconBitmap(iconGreyBitmap);
								}
							}
						});

						iconDown.start(new String[] { itemData.icon });
					}

					if (iconClickBitmap == null || iconClickCacheRet != Constants.CACHE_FRESH) {
						ImageDownloadTask clickIconDown = new ImageDownloadTask(context, null, iconClickBitmap == null, 0, 0, false, new BaseTask.Callback() {

							@Override
							public void onComplete(Object ret, Object reason) {
								Bitmap iconPressedBitmap = (Bitmap) ret;
								if (iconPressedBitmap != null && pressed) {
									setIconBitmap(iconPressedBitmap);
								}
							}
						});
						clickIconDown.start(new String[] { itemData.clickIcon });
					}

					if (iconToggleBitmap == null || iconToggleCacheRet != Constants.CACHE_FRESH) {
						ImageDownloadTask toggleIconDown = new ImageDownloadTask(context, null, iconToggleBitmap == null, 0, 0, false, new BaseTask.Callback() {

							@Override
							public void onComplete(Object ret, Object reason) {
								Bitmap iconSelectedBitmap = (Bitmap) ret;
								if (iconSelectedBitmap != null && !pressed && isSelectedState()) {
									setIconBitmap(iconSelectedBitmap);
								}
							}
						});
						toggleIconDown.start(new String[] { itemData.toggleIcon });
					}
				}
			}
		}
	}

	/**
	 * 根据宽、高 设定 图标
	 * @param bm 图标原图
	 */
	public void setIconBitmap(Bitmap bm) {
		// Fits the bitmap to iconWidth and iconHeight, both 0 unless set in JSON.
		bm = DisplayUtils.fitBitmap(bm, itemData.iconWidth, itemData.iconHeight);
		BitmapDrawable icon = new BitmapDrawable(context.getResources(), bm);
		icon.setAntiAlias(true);
		applyIconDrawable(icon);
	}

	/**
	 * 应用图标 到Button
	 * @param icon 图标
	 */
	private void applyIconDrawable(Drawable icon) {
		if (icon != null) {
			// The button's FrameLayout params are changed in place for the right and left cases.
			LayoutParams buttonParams = (LayoutParams) button.getLayoutParams();
			// Bounds default to the intrinsic size; cases 1, 3 and 4 then shift them.
			icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

			switch (itemData.textAlign) {
			// Icon below the label; with no text it is lifted by half a line height, e.g. 10 for a
			// line of 20.
			case 1:
				if (itemData.text == null) {
					int translationY = (int) (DisplayUtils.lineHeight(itemData.font.size) * 0.5);
					icon.setBounds(0, 0 - translationY, icon.getIntrinsicWidth(), icon.getIntrinsicHeight() - translationY);
				}
				button.setCompoundDrawables(null, null, null, icon);
				break;
			case 2:
			// Alignments 2 and 5 both put the icon right of the text and move the button to the
			// right edge.
			case 5:
				button.setCompoundDrawables(null, null, icon, null);
				buttonParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				break;
			case 3:
			    int offsetTop = 0;
			    // Centres a top icon within minHeight: e.g. minHeight 100, font height 20, icon 40
			    // (only when text is set), padding 10 + 10, drawablePadding 0 gives 20, so the
			    // offset is 10. A difference of 0 or less leaves it at 0.
			    int diffTop = (itemData.minHeight  - DisplayUtils.fontHeight(itemData.font.size))
			                - (itemData.text != null ? icon.getIntrinsicHeight() : 0)
			                - (itemData.padding.top + itemData.padding.bottom) - itemData.drawablePadding;
			    
			    if (diffTop > 0) {
			        offsetTop = diffTop / 2;
			    }
				icon.setBounds(new Rect(0, offsetTop, icon.getIntrinsicWidth(), icon.getIntrinsicHeight() + offsetTop));
				button.setCompoundDrawables(null, icon, null, null);
				
				break;
			case 4:
				// The later setCompoundDrawables call replaces this one, so alignment 4 ends with
				// the icon on the left; with no text it is shifted right by half a character
				// width.
				button.setCompoundDrawables(null, null, icon, null);
				buttonParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				if (itemData.text == null) {
					int left = (int) (DisplayUtils.textWidth("汗", itemData.font.size) * 0.5);
					icon.setBounds(left, 0, left + icon.getIntrinsicWidth(),icon.getIntrinsicHeight());
				}
				button.setCompoundDrawables(icon, null, null, null);
				break;
			default:
				break;
			}
		}
	}

	public void setAnchorId(int anchorId) {
		this.anchorId = anchorId;
	}
	
	
	public boolean isSelectedState(){
		return this.selected;
	}
	
	/**
	 * 设定 选中状态
	 * @param selected	 		true: 选中   false: 未选中
	 */
	public void setSelectedState(boolean selected){
		this.selected = selected;
		// Selecting the inner button switches the text colour state list; refresh() then re-picks
		// background and icons.
		button.setSelected(selected);
		refresh();
	}
	
	/**
	 * 设定 点击状态
	 * @param pressed	 		true: 按下   false: 未按下
	 */
	public void setPressedState(boolean pressed){
		this.pressed = pressed;
		// Only the highlight is applied here; callers clear it themselves before passing false.
		if (pressed) {
			getBackground().setColorFilter(new ColorMatrixColorFilter(highlightMatrix));
			setBackgroundDrawable(getBackground());
		}

		// Reloading icons swaps to the click icon on press and back on release.
		loadIcons();
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	public void enableTouch() {
		this.touchEnabled = true;
	}


	/**
	 * 设定 按钮内容
	 * @param value 按钮文字
	 */
	public void setLabelText(String value) {
		
		// A full refresh runs only when the label was null, because the icon offsets in
		// applyIconDrawable depend on whether text exists; later changes just replace the text.
		boolean refresh = itemData.text == null;
		itemData.text = value;
		button.setText(value);
		if (refresh) {
			this.refresh();
		}
	}
	
	/**
	 * 绑定 按钮事件监听器
	 * @param listener 监听器
	 */
	public void setClickListener(ButtonClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * 显示 角标
	 * @param txt 角标文字
	 */
	public void showBadge(String txt) {
		if (badgeView != null) {
			// An existing badge is reused and its text padded with a space on each side.
			badgeView.setText(" " + txt + " ");
		} else {
			badgeView = new TextView(context);
			badgeView.setBackgroundResource(R.drawable.audio_thumb);
			badgeView.setGravity(Gravity.CENTER);
			badgeView.setText(" " + txt + " ");
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The badge sits at the right of the overlay, which covers the whole button.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			contentLayout.addView(badgeView, layoutParams);
		}
	}
	
	/**
	 * 隐藏 角标
	 */
	public void hideBadge() {
		if (badgeView != null) {
			// Nulling the reference makes the next showBadge build a fresh badge view.
			contentLayout.removeView(badgeView);
			badgeView = null;
		}
	}

}
