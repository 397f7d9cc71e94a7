/*
 * Shows a full-screen, bottom-anchored dialog with a title, up to four text tabs and a ViewPager
 * of product pages, or an empty-state message when there are no products. Each ProductItem is one
 * page, and its tab name labels the matching tab. An indicator bar screenWidth / count wide sits
 * under the tabs. Three paths keep the tab highlight, the indicator position and currentTab in
 * step: scrolling moves the indicator, page selection recolors the tabs and records currentTab,
 * and tab clicks jump the pager and place the indicator directly.
 */
package com.qiyukf.unicorn.ui.productlist;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.basesdk.log.LogUtil;
import com.qiyukf.basesdk.util.ui.ScreenUtil;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.model.data.product.ProductItem;
import com.qiyukf.unicorn.model.data.product.ProductParams;
import com.qiyukf.unicorn.widget.ViewPagerFixed;

import java.util.List;

/**
 * 商品弹窗，包括商品列表，以及订单列表
 */
public final class ProductListDialog extends Dialog implements View.OnClickListener {
    private View contentView;
    private LinearLayout contentLayout;
    private TextView titleView;
    private ImageView closeView;
    /**
     * The four tab labels, one per page. Products beyond the fourth get no tab.
     */
    TextView tab1;
    TextView tab2;
    TextView tab3;
    TextView tab4;
    private ViewPagerFixed viewPager;
    private TextView emptyView;
    /* 标题 */
    private String title;
    /* 列表为空时的提示 */
    private String emptyText;
    /* 商品列表 */
    private List<ProductItem> products;
    Context context;
    private LinearLayout tabParent;
    /* 底部指示线 */
    ImageView indicator;
    /* 屏幕宽度 */
    int screenWidth;
    /**
     * Number of products, fixed in the constructor. The indicator width and every indicator offset
     * are derived from screenWidth / count.
     */
    int count = 0;
    /* 当前页码 */
    int currentTab = 0;
    /* 商品列表弹窗列表页 */
    private ProductPagerAdapter pagerAdapter;

    public ProductListDialog(@NonNull Context context, List<ProductItem> products, String title, String emptyText) {
        super(context, R.style.ysf_popup_dialog_style);
        this.products = products;
        count = products.size();
        this.title = title;
        this.emptyText = emptyText;
        this.context = context;
        final ProductParams params = new ProductParams();
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.ysf_dialog_product_and_order_list, null);
        setContentView(contentView);
        setCancelable(false);
        contentLayout = ((LinearLayout) contentView.findViewById(R.id.ysf_ll_dialog_product_list_content));
        titleView = (TextView) contentView.findViewById(R.id.ysf_tv_dialog_product_list_title);
        closeView = (ImageView) contentView.findViewById(R.id.ysf_iv_dialog_product_list_close);
        tab1 = (TextView) contentView.findViewById(R.id.ysf_tv_dialog_product_list_tab1);
        tab2 = (TextView) contentView.findViewById(R.id.ysf_tv_dialog_product_list_tab2);
        tab3 = (TextView) contentView.findViewById(R.id.ysf_tv_dialog_product_list_tab3);
        tab4 = (TextView) contentView.findViewById(R.id.ysf_tv_dialog_product_list_tab4);
        indicator = (ImageView) contentView.findViewById(R.id.ysf_im_dialog_product_list_line);
        screenWidth = ScreenUtil.getScreenWidth();
        LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) indicator.getLayoutParams();
        // For example, a 1080 px screen with 3 products gives a 360 px indicator. With no products
        // the width keeps its layout value.
        if (count != 0) {
            indicatorParams.width = screenWidth / count;
        }
        indicator.setLayoutParams(indicatorParams);
        viewPager = (ViewPagerFixed) contentView.findViewById(R.id.ysf_vp_dialog_product_list);
        emptyView = (TextView) contentView.findViewById(R.id.ysf_tv_dialog_product_list_empty);
        tabParent = (LinearLayout) contentView.findViewById(R.id.ysf_ll_dialog_product_list_tab_parent);
        closeView.setOnClickListener(this);
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The position is the left page of the visible pair. When it equals currentTab,
                // the drag goes right and the margin is currentTab*w + offset*w. When it is
                // currentTab - 1, the drag goes left and the margin is currentTab*w - (1 -
                // offset)*w. With w = 360, tab 0 at offset 0.5 gives 180, and tab 1 dragged left
                // at offset 0.7 gives 360 - 108 = 252. Pairs outside the listed cases leave the
                // margin unchanged.
                LogUtil.debug("test", "position:" + position + "currentIndex:" + currentTab + "offset" + positionOffset);
                //页面出现偏移的时候执行。
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();

                // positionOffset偏移量的依据
                if (currentTab == 0 && position == 0) {
                    //标题1到标题2的。
                    params.leftMargin = (int) (currentTab * (screenWidth / count) + (positionOffset * ((double) screenWidth / count)));
                } else if (currentTab == 1 && position == 0) {
                    //标题2到标题1的。
                    params.leftMargin = (int) (currentTab * (screenWidth / count) - ((1 - positionOffset) * ((double) screenWidth / count)));

                } else if (currentTab == 1 && position == 1) {
                    //标题2到标题3的。
                    params.leftMargin = (int) (currentTab * (screenWidth / count) + (positionOffset * ((double) screenWidth / count)));

                } else if (currentTab == 2 && position == 1) {
                    //标题3到标题2的。
                    params.leftMargin = (int) (currentTab * (screenWidth / count) - ((1 - positionOffset) * ((double) screenWidth / count)));

                } else if (currentTab == 2 && position == 2) {
                    //标题3到标题4的。
                    params.leftMargin = (int) (currentTab * (screenWidth / count) + (positionOffset * ((double) screenWidth / count)));

                } else if (currentTab == 3 && position == 2) {
                    //标题4到标题3的。
                    params.leftMargin = (int) (currentTab * (screenWidth / count) - ((1 - positionOffset) * ((double) screenWidth / count)));

                }
                // Setting the params again is what makes the layout apply the new margin.
                indicator.setLayoutParams(params);
            }

            // Tabs are recolored first, and currentTab is updated last so that the next drag is
            // measured from the new page.
            @Override
            public void onPageSelected(int position) {
                //重置颜色
                resetTabColors();
                //重新设置Tab的颜色
                switch (position) {
                    case 0:
                        tab1.setTextColor(context.getResources().getColor(R.color.ysf_blue_337EFF));
                        break;
                    case 1:
                        tab2.setTextColor(context.getResources().getColor(R.color.ysf_blue_337EFF));
                        break;
                    case 2:
                        tab3.setTextColor(context.getResources().getColor(R.color.ysf_blue_337EFF));
                        break;
                    case 3:
                        tab4.setTextColor(context.getResources().getColor(R.color.ysf_blue_337EFF));
                        break;
                    default:
                        break;
                }
                //记录当前页码
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        titleView.setText(title);
        // Empty state: only the message shows, and the pager gets no adapter.
        if (products == null || products.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(emptyText);
            indicator.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
        } else {
            // The tab row depends only on the first product's tab name; the names of the other
            // products are not checked.
            if (products.size() > 0 && !TextUtils.isEmpty(products.get(0).getTabName())) {
                tabParent.setVisibility(View.VISIBLE);
            } else {
                tabParent.setVisibility(View.GONE);
            }
            if (products.size() > 0) {
                tab1.setVisibility(View.VISIBLE);
                tab1.setText(products.get(0).getTabName());
            } else {
                tab1.setVisibility(View.GONE);
            }
            // Tabs 2 to 4 are only ever made visible here. Their starting visibility comes from
            // the layout.
            if (products.size() >= 2) {
                tab2.setVisibility(View.VISIBLE);
                tab2.setText(products.get(1).getTabName());
            }
            if (products.size() >= 3) {
                tab3.setVisibility(View.VISIBLE);
                tab3.setText(products.get(2).getTabName());
            }
            if (products.size() >= 4) {
                tab4.setVisibility(View.VISIBLE);
                tab4.setText(products.get(3).getTabName());
            }
            // A single page needs no indicator.
            if (count <= 1) {
                indicator.setVisibility(View.GONE);
            } else {
                indicator.setVisibility(View.VISIBLE);
            }

            // The adapter is created only in this branch, so pagerAdapter stays null for an empty
            // list.
            pagerAdapter = new ProductPagerAdapter(this.context, products, this.emptyText);
            viewPager.setAdapter(pagerAdapter);

            // Tab 1 is highlighted directly rather than through onPageSelected.
            resetTabColors();
            tab1.setTextColor(this.context.getResources().getColor(R.color.ysf_blue_337EFF));
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Sets all four tabs to the default color before the caller highlights one.
     */
    final void resetTabColors() {
        tab1.setTextColor(context.getResources().getColor(R.color.ysf_black_333333));
        tab2.setTextColor(context.getResources().getColor(R.color.ysf_black_333333));
        tab3.setTextColor(context.getResources().getColor(R.color.ysf_black_333333));
        tab4.setTextColor(context.getResources().getColor(R.color.ysf_black_333333));
    }

    /**
     * Needs a non-empty product list, since only that creates pagerAdapter.
     */
    public void setPhotoHolder(ProductViewHolders.PhotoHolder photoHolder) {
        pagerAdapter.setPhotoHolder(photoHolder);
    }

    /**
     * Because setCancelable(false) is set, the back key does not reach this method; the close
     * button does. The adapter is marked inactive before the dialog is dismissed.
     */
    @Override
    public void cancel() {
        if (pagerAdapter != null) {
            pagerAdapter.setActive(false);
        }
        dismiss();
    }

    @Override
    public void onClick(View view) {
        // Each tab click moves the pager, sets the margin to index * (screenWidth / count) and
        // records currentTab, so later scroll callbacks start from that tab. With w = 360, tab 3
        // gives 720.
        if (view.getId() == R.id.ysf_iv_dialog_product_list_close) {
            cancel();
        } else if (view.getId() == R.id.ysf_tv_dialog_product_list_tab1) {
            viewPager.setCurrentItem(0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
            params.leftMargin = 0;
            indicator.setLayoutParams(params);
            currentTab = 0;
        } else if (view.getId() == R.id.ysf_tv_dialog_product_list_tab2) {
            viewPager.setCurrentItem(1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
            params.leftMargin = screenWidth / count;
            indicator.setLayoutParams(params);
            currentTab = 1;
        } else if (view.getId() == R.id.ysf_tv_dialog_product_list_tab3) {
            viewPager.setCurrentItem(2);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
            params.leftMargin = (screenWidth / count) * 2;
            indicator.setLayoutParams(params);
            currentTab = 2;
        } else if (view.getId() == R.id.ysf_tv_dialog_product_list_tab4) {
            viewPager.setCurrentItem(3);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicator.getLayoutParams();
            params.leftMargin = (screenWidth / count) * 3;
            indicator.setLayoutParams(params);
            currentTab = 3;
        }
    }

    /**
     * The content view is already set in the constructor. Here the window is stretched to fill the
     * screen, anchored at the bottom and given its enter and exit animation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
        getWindow().setWindowAnimations(R.style.ysf_product_dialogWindowAnim);
    }
}
