/*
 * Builds the customer home screen in code as a vertical stack inside the `containt`
 * RelativeLayout: an advertising banner, a four-column grid of function apps, then two three-item
 * sections titled 便民业务 and 快捷入口. Each block is positioned with `RelativeLayout.BELOW` against the
 * id of the block above, so the draw methods hand a running id counter to one another; the banner
 * gets 1, the grid 2, the line under it 3, and the two sections 4 and 5. Each clickable item
 * carries its `App` as its view tag, and one shared listener forwards the click to that `App`.
 * Banner data is read once while building and replaced whenever the advertising bean reports
 * completion through `BeanListener`.
 */
package com.teltalio.customer.customer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltalio.bean.AdvertisingBean;
import com.teltalio.bean.BeanListener;
import com.teltalio.customer.App;
import com.teltalio.customer.BaseApplication;
import com.teltalio.customer.Config;
import com.teltalio.customer.account.detial.AccountDetialActivity;
import com.teltalio.customer.account.expensehistory.ExpenseHistoryActivity;
import com.teltalio.customer.account.paymenthistory.PaymentHistoryActivity;
import com.teltalio.customer.controller.FunctionController;
import com.teltalio.customer.customer.fragment.ProductsActivity;
import com.teltalio.customer.login.LoginActivity;
import com.teltalio.customer.tools.gamecharge.GameComListActivity;
import com.teltalio.customer.zykj.R;
import com.teltalio.model.Advertising;
import com.teltalio.payplugin.view.AdvertisingView;
import com.teltalio.systemdefine.Define;
import com.teltalio.util.BMapUtil;
import com.teltalio.util.LogUtil;

import java.util.List;

/**
 * Is also the `BeanListener` for its own `AdvertisingBean`, so `onCompelete` runs on this activity
 * when advertising data arrives.
 */
public class CustomerActivity extends WeijinBaseActivity implements BeanListener {

    private RelativeLayout containt;

    /**
     * Banner data: first filled synchronously in `initView`, then replaced by each `onCompelete`
     * callback.
     */
    private List<Advertising> ads = null;
    private AdvertisingView adsViewGroup;
    private AdvertisingBean mAdvertisingBean;

    private int item_text_icon_padding = 0;

    /**
     * Text colours for grid item names and section titles, and the colour of every 2px divider
     * line drawn on this screen.
     */
    private int COLOR_FUNC_NAME = Color.parseColor("#5f6472");
    private int COLOR_FUNC_TITLE = Color.parseColor("#808080");
    private int COLOR_LINE_TITLE = Color.parseColor("#e1e1e1");
    /**
     * Icon edge length for the grid, in pixels; 0 means not yet computed, and `initAppItem` sets
     * it once from the first item's width.
     */
    private int FUNC_AREA_1_ICON_W = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this instance with the application singleton before the layout is inflated, so
        // the application holds a reference to the home activity.
        BaseApplication.getInstance().setCustomerActivity(this);
        setContentView(R.layout.customer_activity);

        // Root container that every generated block is added to; `initView` depends on it being
        // set first.
        containt = (RelativeLayout) findViewById(R.id.containt);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.log("Application", "view is show ....");
    }

    /**
     * Draw order matters: each block is placed below the id returned by the previous block, so the
     * banner must come first, then area 1, area 2 and area 3.
     */
    private void initView() {
        adsViewGroup = new AdvertisingView(this);

        try {

            // Passes this activity as listener and the advertisement handler URL built from
            // `BaseApplication.serverIP`; a constructor exception is only printed.
            mAdvertisingBean = new AdvertisingBean(this, this, "",
                    BaseApplication.serverIP + "/advertisementHandle.ashx?");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Reads the customer-type ads available now so the banner has content before any
        // asynchronous result arrives in `onCompelete`.
        ads = mAdvertisingBean.getAdvertising(Define.AdvertisingType.Customer);
        adsViewGroup.setmAdvertisings(ads);
        adsViewGroup.notifyDataChanged();

        int id = 1;
        int w = Config._ScreenWidth;
        // Keeps the banner at a 640:286 aspect ratio; for example a 720px screen gives 720*286/640
        // = 321px in integer division.
        int h = w * 286 / 640;
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w, h);
        adsViewGroup.setLayoutParams(param);
        // The banner takes id 1 and the counter moves to 2, which becomes the grid's id in
        // `drawFuncArea1`.
        adsViewGroup.setId(id++);
        containt.addView(adsViewGroup);

        // Each draw method returns the next free id so the following block can anchor below the
        // one just added.
        id = drawFuncArea1(id, containt);

        id = drawFuncArea2(id, containt);

        drawFuncArea3(id, containt);

    }

    /**
     * Grid of the function apps, four per row.
     * 
     * @return the next free id in containt
     */
    private int drawFuncArea1(int id, ViewGroup containt) {
        // Grid geometry: each cell is a square one quarter of the screen wide; for example 720px
        // gives 180px cells.
        int w = Config._ScreenWidth;

        int cols = 4;
        int appWidth = Config._ScreenWidth / cols;

        RelativeLayout func2ViewGroup = new RelativeLayout(this);

        // Child ids inside the grid are i + 1, so the first app is 1 and `initAppItem` can find
        // the previous item and the item one row up by arithmetic on that id.
        List<App> mApps = FunctionController.getApps();
        int appCount = mApps.size();
        for (int i = 0; i < appCount; i++) {
            App mApp = mApps.get(i);
            // ids of the items inside the grid start at 1
            initAppItem(i, i + 1, appWidth, mApp, func2ViewGroup);
        }

        // Height is full rows times the cell size plus a gap of one fifth of a cell between rows,
        // plus one more row and gap if a partial row remains; for example 6 apps at 180px gives
        // row = 1, h = 180, then 180 + 180 + 36 = 396, and after padding 396 + 90 = 486.
        int h = 0;
        int row = appCount / cols;
        h = row * appWidth + (row - 1) * appWidth / 5; // item高度 + 行距
        if (appCount % cols > 0) { // 当有时更新高度
            h = h + appWidth + appWidth / 5;
        }
        // Top and bottom padding are a quarter of a cell (45px for 180px cells), added twice to
        // the height so the rows are not clipped.
        int padding = appWidth / cols;
        h += padding * 2;
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w, h);
        // Grid sits below the banner (id 1) and takes the incoming id, normally 2.
        param.addRule(RelativeLayout.BELOW, id - 1);
        func2ViewGroup.setLayoutParams(param);
        func2ViewGroup.setPadding(0, padding, 0, padding);
        func2ViewGroup.setBackgroundColor(Color.WHITE);

        func2ViewGroup.setId(id++);

        // A 2px divider placed below the grid and given the next id (normally 3); area 2 anchors
        // below this divider, not below the grid.
        View view = new View(this);
        view.setBackgroundColor(COLOR_LINE_TITLE);
        param = new RelativeLayout.LayoutParams(w, 2);
        param.addRule(RelativeLayout.BELOW, id - 1);
        view.setLayoutParams(param);
        view.setId(id++);
        containt.addView(view);

        // Views are added in divider-then-grid order, but positions come only from the BELOW
        // rules, so the order of addition does not affect the layout.
        containt.addView(func2ViewGroup);

        // Returns the id after the divider, normally 4.
        return id;
    }

    /***
     * 便民业务
     * 
     * @return the next free id in containt
     */
    private int drawFuncArea2(int i, final ViewGroup containt) {
        // Incoming id (normally 4) becomes this section's id; after the increment, id - 2 is the
        // divider under the grid (normally 3), which the section is placed below.
        int id = i;
        int w, h;
        RelativeLayout.LayoutParams param;

        RelativeLayout func2ViewGroup = new RelativeLayout(this);
        func2ViewGroup.setBackgroundColor(Color.WHITE);

        w = Config._ScreenWidth;
        h = 0;
        // Height starts at 0 and is set near the end once item and title heights are known.
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(w, h);
        param2.topMargin = getResources().getDimensionPixelSize(R.dimen.customer_main_funcarea_funcarea2_margin_top);
        func2ViewGroup.setId(id++);
        param2.addRule(RelativeLayout.BELOW, id - 2);

        // ids of the child views restart at 1 inside this group
        int nextId = id;
        id = 1;

        View view = new View(this);
        view.setId(id++);
        view.setBackgroundColor(COLOR_LINE_TITLE);
        param = new RelativeLayout.LayoutParams(param2.width, 2);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        view.setLayoutParams(param);
        func2ViewGroup.addView(view);

        // Title row height in pixels comes from a dimension resource and is also added to the
        // section height below.
        int id_title = getResources().getDimensionPixelSize(R.dimen.customer_main_bianmin_title_height);
        // Title takes id 2 and is placed below the top line (id 1) by `getFuncAreaTitle`.
        View view_titleview = getFuncAreaTitle(id++, w, id_title, "便民业务");
        func2ViewGroup.addView(view_titleview);

        view = new View(this);
        view.setBackgroundColor(COLOR_LINE_TITLE);
        param = new RelativeLayout.LayoutParams(param2.width, 2);
        param.addRule(RelativeLayout.BELOW, id - 1);
        view.setLayoutParams(param);
        view.setId(id++);
        func2ViewGroup.addView(view);

        // Each item here is an anonymous `App` whose click opens its target when logged in,
        // otherwise it goes through `LoginActivity.lanuch` with the target class and the same
        // extras, presumably to reach the target after login.
        App phoneApp = new App(R.drawable.bg_item_15, R.drawable.icon_tools_charge_phone, "手机充值") {
            @Override
            public void onClick(Context context) {
                super.onClick(context);
                if (BaseApplication.isLogin()) {
                    // Product category code "4" plus the display name select what
                    // `ProductsActivity` shows; the not-logged-in branch puts these two values in
                    // the bundle under "code" and "content".
                    ProductsActivity.open(context, "4", name);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("code", "4");
                    bundle.putString("content", name);
                    LoginActivity.lanuch(context, ProductsActivity.class, bundle);
                }
            }
        };

        App gameApp = new App(R.drawable.bg_item_15, R.drawable.icon_tools_game, "游戏充值") {
            @Override
            public void onClick(Context context) {
                super.onClick(context);
                if (BaseApplication.isLogin()) {
                    Intent intent = new Intent(context, GameComListActivity.class);
                    context.startActivity(intent);
                } else {
                    LoginActivity.lanuch(context, GameComListActivity.class, null);
                }
            }
        };

        App lifeThingsApp = new App(R.drawable.bg_item_14, R.drawable.icon_tools_jiaofei, "水电煤") {
            @Override
            public void onClick(Context context) {
                super.onClick(context);
                if (BaseApplication.isLogin()) {
                    // Same flow as phone top-up but with product code "11".
                    ProductsActivity.open(context, "11", name);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("code", "11");
                    bundle.putString("content", name);
                    LoginActivity.lanuch(context, ProductsActivity.class, bundle);
                }
            }
        };


        // Three equal items share the width minus 40px of margin, each half as tall as wide; for
        // example 720px gives (720 - 40) / 3 = 226 wide and 113 high.
        int item_w = (param2.width - 40) / 3;
        int item_h = item_w / 2;

        // First item (id 4) is the leftmost, so it aligns left with the title (id 2) and goes
        // below the title line (id 3) with a 20px top margin.
        View v = getFuncArea2Item(id, item_w, item_h, phoneApp, "便捷优惠\n自动充值", true);
        v.setId(id++);
        func2ViewGroup.addView(v);

        view = new View(this);
        view.setBackgroundColor(COLOR_LINE_TITLE);
        // A 2px vertical divider as tall as an item, pinned right of the item just added and
        // matched to its top and bottom.
        param = new RelativeLayout.LayoutParams(2, item_h);
        param.addRule(RelativeLayout.ALIGN_TOP, id - 1);
        param.addRule(RelativeLayout.ALIGN_BOTTOM, id - 1);
        param.addRule(RelativeLayout.RIGHT_OF, id - 1);
        view.setLayoutParams(param);
        view.setId(id++);
        func2ViewGroup.addView(view);

        // Non-leftmost items are placed right of the divider before them (id - 1) and copy its top
        // and bottom.
        v = getFuncArea2Item(id, item_w, item_h, gameApp, "充值点券\n驰骋游戏", false);
        v.setId(id++);
        func2ViewGroup.addView(v);

        view = new View(this);
        view.setBackgroundColor(COLOR_LINE_TITLE);
        param = new RelativeLayout.LayoutParams(2, item_h);
        param.addRule(RelativeLayout.ALIGN_TOP, id - 1);
        param.addRule(RelativeLayout.ALIGN_BOTTOM, id - 1);
        param.addRule(RelativeLayout.RIGHT_OF, id - 1);
        view.setLayoutParams(param);
        view.setId(id++);
        func2ViewGroup.addView(view);

        v = getFuncArea2Item(id, item_w, item_h, lifeThingsApp, "轻松缴费\n何须排队", false);
        v.setId(id++);
        func2ViewGroup.addView(v);

        view = new View(this);
        view.setBackgroundColor(COLOR_LINE_TITLE);
        // Bottom line has no id because nothing anchors to it; it sticks to the group's bottom
        // edge.
        param = new RelativeLayout.LayoutParams(param2.width, 2);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view.setLayoutParams(param);
        func2ViewGroup.addView(view);


        // item 33% 40margin
        param2.height = item_h + 20 * 2 + id_title;
        // Height is one item plus 20px above and below plus the title; 113 + 40 + title height in
        // the 720px example.
        func2ViewGroup.setLayoutParams(param2);

        containt.addView(func2ViewGroup);

        // Returns this section's own id + 1 (normally 5), not the local child counter, so area 3
        // can anchor below this section.
        return nextId;
    }

    /***
     * 快捷入口
     * 
     * @return the next free id in containt
     */
    private int drawFuncArea3(int i, final ViewGroup containt) {
        // Same structure as `drawFuncArea2`: incoming id (normally 5) is this section's id and id
        // - 2 after the increment (normally 4) is area 2, which it is placed below.
        int id = i;
        int w, h;
        RelativeLayout.LayoutParams param;

        RelativeLayout func2ViewGroup = new RelativeLayout(this);
        func2ViewGroup.setBackgroundColor(Color.WHITE);

        w = Config._ScreenWidth;
        h = 0;
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(w, h);
        param2.topMargin = getResources().getDimensionPixelSize(R.dimen.customer_main_funcarea_funcarea2_margin_top);
        func2ViewGroup.setId(id++);
        param2.addRule(RelativeLayout.BELOW, id - 2);

        // ids of the child views restart at 1 inside this group
        int nextId = id;
        id = 1;

        View view = new View(this);
        view.setId(id++);
        view.setBackgroundColor(COLOR_LINE_TITLE);
        param = new RelativeLayout.LayoutParams(param2.width, 2);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        view.setLayoutParams(param);
        func2ViewGroup.addView(view);

        int id_title = getResources().getDimensionPixelSize(R.dimen.customer_main_bianmin_title_height);
        View view_titleview = getFuncAreaTitle(id++, w, id_title, "快捷入口");
        func2ViewGroup.addView(view_titleview);

        view = new View(this);
        view.setBackgroundColor(COLOR_LINE_TITLE);
        param = new RelativeLayout.LayoutParams(param2.width, 2);
        param.addRule(RelativeLayout.BELOW, id - 1);
        view.setLayoutParams(param);
        view.setId(id++);
        func2ViewGroup.addView(view);

        // Record and account items open their history screen when logged in; otherwise login is
        // launched with that screen as target and no extras.
        App billApp = new App(R.drawable.bg_item_15, R.drawable.customer_icon_pay_recoder, "收款记录") {
            @Override
            public void onClick(Context context) {
                super.onClick(context);

                if (BaseApplication.isLogin()) {
                    Intent intent = new Intent(context, PaymentHistoryActivity.class);
                    startActivity(intent);
                } else {
                    LoginActivity.lanuch(context, PaymentHistoryActivity.class, null);
                }
            }
        };

        App recodeApp = new App(R.drawable.bg_item_15, R.drawable.customer_icon_consume_recoder, "消费记录") {
            @Override
            public void onClick(Context context) {
                super.onClick(context);

                if (BaseApplication.isLogin()) {
                    Intent intent = new Intent(context, ExpenseHistoryActivity.class);
                    startActivity(intent);
                } else {
                    LoginActivity.lanuch(context, ExpenseHistoryActivity.class, null);
                }
            }
        };

        App accountApp = new App(R.drawable.bg_item_14, R.drawable.customer_icon_account_flow, "账户明细") {
            @Override
            public void onClick(Context context) {
                super.onClick(context);
                if (BaseApplication.isLogin()) {
                    Intent intent = new Intent(context, AccountDetialActivity.class);
                    startActivity(intent);
                } else {
                    LoginActivity.lanuch(context, AccountDetialActivity.class, null);
                }
            }
        };


        // Same three-column sizing as area 2: (width - 40) / 3 wide and half that high.
        int item_w = (param2.width - 40) / 3;
        int item_h = item_w / 2;

        // Leftmost item uses the 20px top margin and title alignment; the next two are chained to
        // the right through the dividers.
        View v = getFuncArea3Item(id, item_w, item_h, billApp, true);
        v.setId(id++);
        func2ViewGroup.addView(v);

        view = new View(this);
        view.setBackgroundColor(COLOR_LINE_TITLE);
        param = new RelativeLayout.LayoutParams(2, item_h);
        param.addRule(RelativeLayout.ALIGN_TOP, id - 1);
        param.addRule(RelativeLayout.ALIGN_BOTTOM, id - 1);
        param.addRule(RelativeLayout.RIGHT_OF, id - 1);
        view.setLayoutParams(param);
        view.setId(id++);
        func2ViewGroup.addView(view);

        v = getFuncArea3Item(id, item_w, item_h, recodeApp, false);
        v.setId(id++);
        func2ViewGroup.addView(v);

        view = new View(this);
        view.setBackgroundColor(COLOR_LINE_TITLE);
        param = new RelativeLayout.LayoutParams(2, item_h);
        param.addRule(RelativeLayout.ALIGN_TOP, id - 1);
        param.addRule(RelativeLayout.ALIGN_BOTTOM, id - 1);
        param.addRule(RelativeLayout.RIGHT_OF, id - 1);
        view.setLayoutParams(param);
        view.setId(id++);
        func2ViewGroup.addView(view);

        v = getFuncArea3Item(id, item_w, item_h, accountApp, false);
        v.setId(id++);
        func2ViewGroup.addView(v);

        view = new View(this);
        view.setBackgroundColor(COLOR_LINE_TITLE);
        param = new RelativeLayout.LayoutParams(param2.width, 2);
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        view.setLayoutParams(param);
        func2ViewGroup.addView(view);


        // item 33% 40margin
        param2.height = item_h + 20 * 2 + id_title;
        // Unlike area 2, this last section repeats its top margin as a bottom margin so it does
        // not end flush with the container's bottom edge.
        param2.bottomMargin = param2.topMargin;
        func2ViewGroup.setLayoutParams(param2);

        containt.addView(func2ViewGroup);

        // The returned id is not used by `initView`, since nothing is drawn below this section.
        return nextId;
    }

    private View getFuncArea2Item(int i, int w, int h, App mApp, String text, boolean leftest) {
        // Parameter i is the id the caller assigns to the returned view, so id - 1 is the view to
        // its left and, for the leftmost item, id - 2 is the title and id - 1 the line under it.
        int id = i;

        LinearLayout lly = new LinearLayout(this);

        // Icon box is two fifths of the item width rounded down by integer division; for 226px
        // that is 226 / 5 * 2 = 90.
        int icon_w = w / 5 * 2;

        lly.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        lly.setBackgroundResource(R.drawable.bg_item_all);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w, h);
        if (!leftest) {
            param.addRule(RelativeLayout.RIGHT_OF, id - 1);
            param.addRule(RelativeLayout.ALIGN_TOP, id - 1);
            param.addRule(RelativeLayout.ALIGN_BOTTOM, id - 1);
        } else {
            param.setMargins(0, 20, 0, 0);
            param.addRule(RelativeLayout.ALIGN_LEFT, id - 2);
            param.addRule(RelativeLayout.BELOW, id - 1);
        }
        // Vertical padding centres the icon box in the item height; (113 - 90) / 2 = 11px top and
        // bottom in the 720px example.
        lly.setPadding(10, (h - icon_w) / 2, 10, (h - icon_w) / 2);
        lly.setLayoutParams(param);

        RelativeLayout llyRoot = new RelativeLayout(this);
        // Ids inside the inner layout are local: icon 1, name 2, description 3.
        int rid = 1;

        ImageView iv = new ImageView(this);
        iv.setBackgroundResource(mApp.backgroundId);

        RelativeLayout.LayoutParams ivParam = new RelativeLayout.LayoutParams(icon_w, icon_w);
        ivParam.addRule(RelativeLayout.CENTER_VERTICAL);
        iv.setLayoutParams(ivParam);

        // The cast requires `mApp.iconId` to resolve to a `BitmapDrawable`; the bitmap is passed
        // through `BMapUtil.getBitmapResize` with half the icon box width.
        Bitmap bm = ((BitmapDrawable) getResources().getDrawable(mApp.iconId)).getBitmap();
        bm = BMapUtil.getBitmapResize(bm, icon_w / 2);
        iv.setImageBitmap(bm);

        // CENTER keeps the resized bitmap at its own size in the middle of the coloured background
        // instead of stretching it to the box.
        iv.setScaleType(ImageView.ScaleType.CENTER);

        iv.setId(rid++);
        llyRoot.addView(iv);

        TextView tv = new TextView(this);
        tv.setText(mApp.name);
        tv.setTextColor(Color.parseColor("#676767"));

        tv.setId(rid++);
        RelativeLayout.LayoutParams tvParam1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // After the increment rid is 3, so rid - 2 is the icon: the name sits right of the icon,
        // level with its top.
        tvParam1.addRule(RelativeLayout.RIGHT_OF, rid - 2);
        tvParam1.addRule(RelativeLayout.ALIGN_TOP, rid - 2);
        int tvSize = 12;

        tv.setTextSize(tvSize);
        tvParam1.leftMargin = 10;
        tv.setLayoutParams(tvParam1);

        setTypeface(tv);
        llyRoot.addView(tv);


        TextView tvDes = new TextView(this);
        tvDes.setText(text);
        tvDes.setTextColor(Color.parseColor("#aaaaaa"));
        tvDes.setTextSize(11);
        tvDes.setId(rid++);
        RelativeLayout.LayoutParams tvDesParam1 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // After the increment rid is 4, so rid - 2 is the name and rid - 3 the icon: the
        // description lines up left with the name and bottom with the icon.
        tvDesParam1.addRule(RelativeLayout.ALIGN_LEFT, rid - 2);
        tvDesParam1.addRule(RelativeLayout.ALIGN_BOTTOM, rid - 3);

        tvDes.setLayoutParams(tvDesParam1);

        setTypeface(tvDes);
        llyRoot.addView(tvDes);

        lly.addView(llyRoot);

        // The tag is what `mAppClickListener` reads, so every item that uses that listener must
        // carry its `App` as tag.
        lly.setTag(mApp);
        lly.setOnClickListener(mAppClickListener);

        return lly;
    }

    private View getFuncArea3Item(int i, int w, int h, App mApp, boolean leftest) {
        // Uses the same id convention as `getFuncArea2Item`; `icon_w` is computed but not passed
        // to the icon here, which keeps its intrinsic drawable size.
        int id = i;
        int icon_w = w / 5 * 2;

        LinearLayout lly = new LinearLayout(this);

        lly.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        lly.setOrientation(LinearLayout.HORIZONTAL);
        lly.setBackgroundResource(R.drawable.bg_item_all);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w, h);
        // Same placement rules as area 2 items: right of the preceding divider, or for the
        // leftmost item, under the title line with a 20px top margin.
        if (!leftest) {
            param.addRule(RelativeLayout.RIGHT_OF, id - 1);
            param.addRule(RelativeLayout.ALIGN_TOP, id - 1);
            param.addRule(RelativeLayout.ALIGN_BOTTOM, id - 1);
        } else {
            param.setMargins(0, 20, 0, 0);
            param.addRule(RelativeLayout.ALIGN_LEFT, id - 2);
            param.addRule(RelativeLayout.BELOW, id - 1);
        }
        lly.setLayoutParams(param);

        ImageView mImageView = new ImageView(this);
        mImageView.setImageResource(mApp.iconId);
        lly.addView(mImageView);

        TextView tv = new TextView(this);
        tv.setText(mApp.name);
        tv.setTextColor(Color.parseColor("#676767"));
        tv.setTextSize(14);

        // A 6px left padding separates the name from the icon in the horizontal row.
        tv.setPadding(6, 0, 0, 0);
        tv.setGravity(Gravity.CENTER);
        setTypeface(tv);

        lly.setTag(mApp);
        lly.setOnClickListener(mAppClickListener);
        lly.addView(tv);

        return lly;
    }

    /**
     * Returns a title row whose id is the given id, placed below id - 1 (the section's top line)
     * and inset 20px on both sides.
     */
    private View getFuncAreaTitle(int id, int w, int h, String text) {

        LinearLayout lly = new LinearLayout(this);
        lly.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w, h);
        param.setMargins(20, 0, 20, 0);
        param.addRule(RelativeLayout.BELOW, id - 1);

        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(16);
        setTypeface(tv);
        tv.setTextColor(COLOR_FUNC_TITLE);
        tv.setGravity(Gravity.CENTER_VERTICAL);

        // calculate with height.
        int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        tv.measure(wSpec, hSpec);
        int tvH = tv.getMeasuredHeight();
        int tvW = tv.getMeasuredWidth();

        Drawable drawable = getResources().getDrawable(R.drawable.customer_funcarea_title);
        // `setCompoundDrawables` uses the bounds already set on the drawable, so they must be set
        // first; the marker keeps its own width but takes the text's height.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), tvH);

        tv.setCompoundDrawablePadding(20);
        tv.setCompoundDrawables(drawable, null, null, null);


        lly.addView(tv);

        // Id is set on the outer row, the view other children anchor to; the inner TextView keeps
        // no id.
        lly.setId(id);

        lly.setLayoutParams(param);

        return lly;
    }


    /**
     * Places grid item index i with view id i + 1: index 0 is anchored below id 0, which no item
     * has; indices 4, 8 and so on start a new row below the item four ids back; others sit right
     * of the previous item.
     */
    private int initAppItem(int i, int id, int itemWidth, App mApp, ViewGroup viewGroup) {
        TextView textView = new TextView(this);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(0, 0);
        param.width = itemWidth;
        param.height = param.width;
        if (i != 0) {
            if (i % 4 == 0) {
                param.addRule(RelativeLayout.BELOW, id - 4);
                // A new row gets a gap of one fifth of a cell, the same gap `drawFuncArea1` adds
                // into the grid height; for 180px cells that is 36px.
                param.topMargin = param.height / 5;
            } else {
                // Aligning top and bottom with the previous item keeps every cell in a row on the
                // same line.
                param.addRule(RelativeLayout.ALIGN_TOP, id - 1);
                param.addRule(RelativeLayout.ALIGN_BOTTOM, id - 1);
                param.addRule(RelativeLayout.RIGHT_OF, id - 1);
            }
        } else {
            param.addRule(RelativeLayout.BELOW, id - 1);
        }
        textView.setBackgroundResource(R.drawable.bg_item_all);
        textView.setId(id++);

        Drawable bd = getResources().getDrawable(mApp.iconId);
        // Icon size is fixed from the first item and reused for all, as 4/7 of the cell width
        // after integer division; 180 / 7 * 4 = 100px.
        if (FUNC_AREA_1_ICON_W == 0) {
            FUNC_AREA_1_ICON_W = param.width / 7 * 4;
        }
        bd.setBounds(0, 0, FUNC_AREA_1_ICON_W, FUNC_AREA_1_ICON_W);

        // Icon goes above the text; the bounds were set just before because `setCompoundDrawables`
        // does not set them.
        textView.setCompoundDrawables(null, bd, null, null);
        // Vertical padding of 1/20 of the cell (9px for 180px) keeps icon and text off the cell
        // edges.
        textView.setPadding(0, param.width / 20, 0, param.width / 20);
        textView.setText(mApp.name);
        textView.setTextColor(COLOR_FUNC_NAME);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(12);
        setTypeface(textView);

        textView.setLayoutParams(param);
        textView.setTag(mApp);

        textView.setOnClickListener(mAppClickListener);

        viewGroup.addView(textView);

        // Returns the id after this item's id; `drawFuncArea1` does not use it because it computes
        // each id from the index.
        return id;
    }

    /**
     * One listener for every item on the screen: it takes the `App` from the view tag and runs its
     * `onClick` with this activity as context, which triggers the login check or navigation
     * defined in that `App`.
     */
    private View.OnClickListener mAppClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            App app = (App) view.getTag();
            app.onClick(CustomerActivity.this);
        }
    };

    /**
     * Routes all generated TextViews through the application's typeface helper so the generated
     * views share one font setting.
     */
    private void setTypeface(TextView txt) {
        BaseApplication.setTypeface(this, txt);
    }


    @Override
    public void onStart(String key) {

    }


    @SuppressWarnings("unchecked")
    @Override
    public void onCompelete(String key, Object object) {
        // The result is cast without checking, so the bean must deliver a `List<Advertising>`; the
        // key is ignored, so every completion replaces the banner list and refreshes the view.
        ads = (List<Advertising>) object;
        adsViewGroup.setmAdvertisings(ads);
        adsViewGroup.notifyDataChanged();
    }

    @Override
    public void onError(String key, String errorCode, String errorMesage) {
    }

}
