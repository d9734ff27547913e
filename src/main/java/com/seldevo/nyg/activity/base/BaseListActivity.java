/*
 * Base for list screens built on an AlmightyRecyclerView, with pull-to-refresh and an optional
 * load-more footer. initView, which BaseActivity.onCreate runs after setContentView, builds a
 * GeneralAdapter over the data list and wires up the refresh header. When load-more is enabled, it
 * also inflates the footer whose progress bar and hint text loadMore and disableLoadMore switch.
 * Subclasses supply item layouts, view holders and binding through abstract methods that the inner
 * adapter calls back into. The adapter holds the same data list object, so addOne and addAll
 * change what it shows once notifyDataChange runs. isMaxPage gates the footer: onRefresh clears
 * it, and subclasses set it when the last page arrives.
 */
package com.seldevo.nyg.activity.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.adapter.base.BaseAdapter;
import com.seldevo.nyg.adapter.base.BaseViewHolder;
import com.seldevo.nyg.view.AlmightyRecyclerView;
import com.seldevo.nyg.view.CustomPtrHeader;
import com.seldevo.nyg.view.jumpingbeans.JumpingBeans;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装RecyclerView,里面有索引头,有加载更多尾,有下拉刷新
 * 适配器千呼万唤始出来,强大的BaseAdapter,BaseViewHolder
 */
public abstract class BaseListActivity extends BaseActivity implements UltimateRecyclerView.OnLoadMoreListener {
    /**
     * 封装的RecyclerView
     */
    protected AlmightyRecyclerView recyclerView;
    /**
     * 布局管理器
     */
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * 适配器
     */
    protected GeneralAdapter mGeneralAdapter;
    /**
     * 数据源
     */
    protected List<Object> data = new ArrayList<>();
    /**
     * 是不是到最后的一页,在请求更多接口时用到,没有更多发修改为true
     */
    protected boolean isMaxPage = false;

    /**
     * 加载更多的ProgressBar
     */
    private ProgressBar bottom_progress_bar;

    /**
     * 加载更多的TextView
     */
    private TextView tv_load_more_hint;

    /**
     * 初始化控件
     */
    @Override
    protected void initView() {
        // Called before the adapter and views exist; subclasses override getLayoutManager for a
        // grid or another layout.
        layoutManager = getLayoutManager();
        // The adapter receives the data list object itself, so changes made to data show up after
        // a notify.
        mGeneralAdapter = new GeneralAdapter(data);

        // The subclass layout must contain a view with id generalRecyclerView.
        recyclerView = (AlmightyRecyclerView) findViewById(R.id.generalRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setCustomSwipeToRefresh();
        CustomPtrHeader customPtrHeader = new CustomPtrHeader(BaseListActivity.this);
        // The same header object is both the UI handler and the header view, so it follows the
        // pull progress it displays.
        recyclerView.mPtrFrameLayout.addPtrUIHandler(customPtrHeader);
        recyclerView.mPtrFrameLayout.setHeaderView(customPtrHeader);
        recyclerView.mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Each pull-to-refresh lands in onRefresh; a subclass override should call super
                // so isMaxPage and load-more are reset.
                onRefresh();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Swipe-back is allowed only while the list is idle, so a drag or fling in the
                // list is not taken as a swipe to close the page.
                setSwipeBackEnable(newState == RecyclerView.SCROLL_STATE_IDLE);
            }
        });

        // When this returns false, bottom_progress_bar and tv_load_more_hint stay null, so
        // loadMore and disableLoadMore require load-more to be enabled.
        if (isEnableLoadMore()) {
            // The footer layout must contain views with ids bottom_progress_bar and
            // tv_load_more_hint.
            View mLoadMoreView = inflater.inflate(getLoadMoreViewResId(), recyclerView, false);
            bottom_progress_bar = (ProgressBar) mLoadMoreView.findViewById(R.id.bottom_progress_bar);
            tv_load_more_hint = (TextView) mLoadMoreView.findViewById(R.id.tv_load_more_hint);
            JumpingBeans.with(tv_load_more_hint).appendJumpingDots().build();
            mGeneralAdapter.setCustomLoadMoreView(mLoadMoreView);
            recyclerView.setEnableLoadMore();
            recyclerView.setOnLoadMoreListener(this);
        }
        // The adapter is attached only after the footer view has been set on it.
        recyclerView.setAdapter(mGeneralAdapter);
    }

    /**
     * 初始化条目数据
     *
     * @param holder   BaseViewHolder
     * @param position int
     */
    protected abstract void initItemData(BaseViewHolder holder, int position);

    protected void addItemDecoration(RecyclerView.ItemDecoration decor) {
        recyclerView.addItemDecoration(decor);
    }

    protected void setAdapter(UltimateViewAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    protected void setNormalHeader(View header) {
        recyclerView.setNormalHeader(header);
    }

    /**
     * 下拉刷新
     */
    public void onRefresh() {
        // Clears the last-page flag and turns load-more back on, so the next scroll to the end can
        // fetch again.
        isMaxPage = false;
        recyclerView.setEnableLoadMore();
    }

    /**
     * 加载更多
     *
     * @param itemsCount             数量
     * @param maxLastVisiblePosition 位置
     */
    @Override
    public void loadMore(int itemsCount, int maxLastVisiblePosition) {
        // Only switches the footer to its loading state; a subclass override fetches the next page
        // and calls super to show it.
        if (!isMaxPage) {
            bottom_progress_bar.setVisibility(View.VISIBLE);
            tv_load_more_hint.setText(res.getString(R.string.lab_load_more_hint_loading));
        }
    }

    protected void setEmptyView(int layout_id) {
        recyclerView.setEmptyView(layout_id);
    }

    /**
     * 禁用加载更多
     *
     * @param loadMoreHint 提醒文字,若为空Default R.string.lab_load_more_hint_no_more
     */
    protected void disableLoadMore(String loadMoreHint) {
        if (TextUtils.isEmpty(loadMoreHint)) {
            loadMoreHint = res.getString(R.string.lab_load_more_hint_no_more);
        }
        // Only changes the footer once isMaxPage is true, so set the flag before calling; an empty
        // loadMoreHint uses the no-more string.
        if (isMaxPage) {
            bottom_progress_bar.setVisibility(View.GONE);
            tv_load_more_hint.setText(loadMoreHint);
        }
    }

    /**
     * get LinearLayoutManager
     *
     * @return RecyclerView.LayoutManager
     */
    protected RecyclerView.LayoutManager getLayoutManager() {
        // Default is a vertical list; getItemType and the holders do not depend on the layout
        // manager.
        return new LinearLayoutManager(this);
    }

    /**
     * get isEnableLoad
     *
     * @return boolean
     */
    protected boolean isEnableLoadMore() {
        // Subclasses return false to build the list without a footer.
        return true;
    }

    /**
     * get CustomLoadMoreViewResId
     * 如果要显示自定义的加载更多的View,返回自定义的resId
     *
     * @return int loadMoreViewResId
     */
    protected int getLoadMoreViewResId() {
        // A replacement layout needs the same two ids that initView looks up.
        return R.layout.layout_custom_bottom_progressbar;
    }

    /**
     * 如果要显示自定义的索引View,返回自定义ViewHodler
     *
     * @param parent ViewGroup
     * @return RecyclerView.ViewHolder
     */
    protected RecyclerView.ViewHolder getHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    /**
     * 给自定义的索引View设置数据
     *
     * @param holder   RecyclerView.ViewHolder
     * @param position int
     */
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    /**
     * 设置条目的Layout,BaseViewHolder,initItemData三者联动
     *
     * @param viewType int
     * @return int itemLayoutId
     */
    protected abstract int getItemLayoutResId(int viewType);

    /**
     * 设置BaseViewHolder,BaseViewHolder,initItemData三者联动
     *
     * @param itemView View
     * @param viewType int
     * @return BaseViewHolder
     */
    protected abstract BaseViewHolder getViewHolder(View itemView, int viewType);

    /**
     * 设置条目类型
     *
     * @param position int 下标
     * @return int viewType
     */
    protected int getItemType(int position) {
        // Every position gets type 0 by default; the value returned here reaches
        // getItemLayoutResId and getViewHolder.
        return 0;
    }

    /**
     * 点击事件
     *
     * @param parent   RecyclerView
     * @param itemView 条目
     * @param position 位置
     */
    protected void onItemClick(RecyclerView parent, View itemView, int position) {
    }


    /*
     * 在子类可以使用方法
     */

    /**
     * add一个数据
     *
     * @param object Object
     */
    protected void addOne(Object object) {
        // Only appends to the list; nothing is redrawn until notifyDataChange.
        data.add(object);
    }

    /**
     * add一个List
     *
     * @param data the list
     */
    protected void addAll(List<?> data) {
        // The parameter shadows the field, hence this.data; the adapter still has to be notified
        // afterwards.
        this.data.addAll(data);
    }

    /**
     * 获取数量
     *
     * @return int 数量
     */
    protected int getCount() {
        // Counts data items only; GeneralAdapter.getItemCount adds the header and footer slots to
        // this.
        return data.size();
    }

    /**
     * 清空数据
     */
    protected void clearAllData() {
        // Goes through the adapter, not the list directly.
        mGeneralAdapter.clearData();
    }

    /**
     * 设置mGeneralAdapter
     */
    protected void resetAdapter() {
        // Puts mGeneralAdapter back, for example after setAdapter installed a different adapter.
        recyclerView.setAdapter(mGeneralAdapter);
    }

    /**
     * 刷新数据
     */
    protected void notifyDataChange() {
        // Ends the pull-to-refresh animation before redrawing, so it should follow every load,
        // including one started by a refresh.
        recyclerView.mPtrFrameLayout.refreshComplete();
        mGeneralAdapter.notifyDataSetChanged();
    }

    /**
     * 插入一个数据
     *
     * @param object   data
     * @param position int
     */
    protected void insertOne(Object object, int position) {
        // Both insertOne and removeOne hand the shared data list to the adapter, which changes it
        // and the display together.
        mGeneralAdapter.insert(data, object, position);
    }

    /**
     * 删除一个数据
     *
     * @param position int index
     */
    protected void removeOne(int position) {
        mGeneralAdapter.remove(data, position);
    }


    /**
     * 通用的适配器,内部封装了ViewType,不用再设置
     */
    public class GeneralAdapter extends BaseAdapter<Object> {

        /**
         * 构造传递数据
         */
        public GeneralAdapter(List<Object> data) {
            super(data);
        }

        @Override
        public BaseViewHolder getViewHolder(View view) {
            // This path passes viewType -1, so a subclass's getViewHolder can tell it apart from
            // real item types.
            return BaseListActivity.this.getViewHolder(view, -1);
        }

        @Override
        public void onBindDataForItem(BaseViewHolder holder, int position) {
            // A new listener per bind, holding the position as it was at bind time; initItemData
            // then fills the row.
            holder.itemView.setOnClickListener(new onClickListener(position));
            initItemData(holder, position);
        }

        @Override
        public BaseViewHolder onCreateViewHolderItem(ViewGroup parent, int viewType) {
            // Inflates against the parent without attaching, so the row's layout params come from
            // the RecyclerView; the subclass holder then wraps it.
            View itemView = inflater.inflate(getItemLayoutResId(viewType), parent, false);
            return BaseListActivity.this.getViewHolder(itemView, viewType);
        }

        @Override
        public int getItemCount() {
            // Header and footer each take one extra slot: e.g. 10 items with header and footer
            // give 12.
            int headerOrFooter = 0;
            if (customHeaderView != null) {
                headerOrFooter++;
            }
            if (customLoadMoreView != null) {
                headerOrFooter++;
            }
            return BaseListActivity.this.getCount() + headerOrFooter;
        }

        @Override
        public int getItemType(int position) {
            // Item types, the header holder and header binding are all delegated to the activity's
            // overridable methods.
            return BaseListActivity.this.getItemType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return BaseListActivity.this.getHeaderViewHolder(parent);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            BaseListActivity.this.onBindHeaderViewHolder(holder, position);
        }
    }


    /**
     * 点击事件监听器
     */
    class onClickListener implements View.OnClickListener {
        /**
         * Position captured when the row was bound.
         */
        private int position;

        public onClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Reports the inner mRecyclerView as parent, not the AlmightyRecyclerView wrapper.
            BaseListActivity.this.onItemClick(recyclerView.mRecyclerView, v, position);
        }
    }

    /**
     * 设置是否可以下拉刷新
     *
     * @param isEnable 是否
     */
    public void setEnableSwipeRefresh(boolean isEnable) {
        // Turns the pull gesture off or on; the refresh header stays attached either way.
        recyclerView.mPtrFrameLayout.setEnabled(isEnable);
    }
}
