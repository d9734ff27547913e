/*
 * Lets the user pick a province, then a city, then an area from lists fetched from the server, and
 * hands the joined name back to the caller. initView registers for event bus events and asks for
 * provinces. Each tap sends the request for the next level, and the ResponseSuccess handler
 * replaces the one adapter's rows and moves state on. A tap on an area puts the joined text in the
 * result intent with code 1000 and finishes. The three lists keep the server objects behind the
 * rows, so a tapped position indexes the list that matches state.
 */
package com.seldevo.nyg.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldevo.nyg.R;
import com.seldevo.nyg.activity.base.BaseActivity;
import com.seldevo.nyg.adapter.QBaseAdapter;
import com.seldevo.nyg.bean.address.bean.vo.AreaInfoVo;
import com.seldevo.nyg.bean.address.bean.vo.CityInfoVo;
import com.seldevo.nyg.bean.address.bean.vo.ProviceInfoVo;
import com.seldevo.nyg.http.entity.RequestAction;
import com.seldevo.nyg.http.entity.ResponseComplete;
import com.seldevo.nyg.http.entity.ResponseFailure;
import com.seldevo.nyg.http.entity.ResponseSuccess;
import com.seldevo.nyg.utils.SignUtils;

import java.util.ArrayList;
import java.util.Map;

public class ChooseAddressActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    private TextView tvChooseAddress;
    private ListView lvChooseAddressList;

    private DataAdapter mAdapter;

    /**
     * The server objects behind the rows on show; a row's position indexes straight into the list
     * for the current state, so the adapter strings must be added in this same order.
     */
    private ArrayList<ProviceInfoVo> proviceInfoVos = new ArrayList<ProviceInfoVo>();
    private ArrayList<CityInfoVo> cityInfoVos = new ArrayList<CityInfoVo>();
    private ArrayList<AreaInfoVo> areaInfoVos = new ArrayList<AreaInfoVo>();

    public enum State {
        province,//触发省列表

        city,//触发市列表

        area//触发地区列表
    }
    /**
     * Set only in the success handler, after the rows are replaced, so a tap always reads the list
     * that matches what is shown.
     */
    private State state = State.province;
    /**
     * Kept so that a city tap rebuilds the label as province plus city, instead of appending to
     * whatever the label already shows.
     */
    private String chooseProvince = "";

    private void assignViews() {
        tvChooseAddress = (TextView)findViewById(R.id.tv_choose_address);
        lvChooseAddressList = (ListView)findViewById(R.id.lv_choose_address_list);
        lvChooseAddressList.setOnItemClickListener(this);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.layout_choose_address);
    }

    @Override
    protected void initView() {
        setTitleText(res.getString(R.string.title_choose_address));
        assignViews();
        // Paired with unregister in onDestroy; without it the onEventMainThread handlers would
        // never receive the replies to the requests sent below.
        eventBus.register(this);

        mAdapter = new DataAdapter(this);
        lvChooseAddressList.setAdapter(mAdapter);

        loadProvinceDataFromServer();
    }

    @Override
    protected void initData() {

    }

    /**
     * Each load starts from a fresh SignUtils parameter map, adds its own key if it has one, and
     * sends the signed URL. The reply arrives as an event tagged with the RequestAction given
     * here.
     */
    private void loadProvinceDataFromServer() {
        Map<String, Object> signParams = SignUtils.getParameters();
        requester.sendDefaultRequest("http://203.0.113.10/Basics_ShopSite/shop/system/selectProvinceList.action"
                        + SignUtils.createEncryptionParam(signParams)
                , ProviceInfoVo.class, RequestAction.SELECT_PROVINCE_LIST);
    }

    private void loadCityDataFromServerByProvinceId(String provinceId) {
        Map<String , Object> signParams = SignUtils.getParameters();
        // The caller turns the numeric id into a string by appending an empty string.
        signParams.put("provinceId", provinceId);
        requester.sendDefaultRequest("http://203.0.113.10/Basics_ShopSite/shop/system/selectCityList.action"
                        + SignUtils.createEncryptionParam(signParams)
                , CityInfoVo.class, RequestAction.SELECT_CITY_LIST);
    }

    private void loadAreaDataFromServerByCityId(String cityId) {
        Map<String , Object> signParams = SignUtils.getParameters();
        signParams.put("cityId", cityId);
        requester.sendDefaultRequest("http://203.0.113.10/Basics_ShopSite/shop/system/selectAreaList.action"
                        + SignUtils.createEncryptionParam(signParams)
                , AreaInfoVo.class, RequestAction.SELECT_AREA_LIST);
    }

    /**
     * Handles all three list replies the same way: keep the parsed list, replace the adapter rows
     * with its names in the same order, redraw, then set state. Any other RequestAction matches no
     * case and changes nothing.
     */
    public void onEventMainThread(ResponseSuccess event) {
        switch (event.getRequestAction()) {
            case SELECT_PROVINCE_LIST:
                proviceInfoVos =  (ArrayList<ProviceInfoVo>) event.getResultContent();
                mAdapter.datas.clear();
                for (int i = 0; i < proviceInfoVos.size(); i++) {
                    mAdapter.addOneData(proviceInfoVos.get(i).getProvince());
                }
                mAdapter.notifyDataSetChanged();
                state = State.province;
                break;
            case SELECT_CITY_LIST:
                cityInfoVos = (ArrayList<CityInfoVo>) event.getResultContent();
                mAdapter.datas.clear();
                for (int i = 0; i < cityInfoVos.size(); i++) {
                    mAdapter.addOneData(cityInfoVos.get(i).getCity());
                }
                mAdapter.notifyDataSetChanged();
                state = State.city;
                break;
            case SELECT_AREA_LIST:
                areaInfoVos = (ArrayList<AreaInfoVo>) event.getResultContent();
                mAdapter.datas.clear();
                for (int i = 0; i < areaInfoVos.size(); i++) {
                    mAdapter.addOneData(areaInfoVos.get(i).getArea());
                }
                mAdapter.notifyDataSetChanged();
                state = State.area;
                break;
        }
    }

    /**
     * A failed request only shows its message. State and rows stay as they were, so the user can
     * tap the same list again.
     */
    public void onEventMainThread(ResponseFailure event) {
        showShortToast(event.getMessage());
    }

    public void onEventMainThread(ResponseComplete event) {

    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (state) {
            case province:
                // The label builds up province, city, area in order with no separator. State
                // moves on only in the success handler, when the new list arrives, so a tap
                // again on this list replaces the province rather than appending to it.
                chooseProvince = proviceInfoVos.get(position).getProvince();
                tvChooseAddress.setText(chooseProvince);
                loadCityDataFromServerByProvinceId(proviceInfoVos.get(position).getProvinceid() + "");
                break;
            case city:
                // Example: province A, then city B, gives the label AB. A second city tap, C, made
                // before the areas arrive, gives AC rather than ABC.
                tvChooseAddress.setText(chooseProvince + cityInfoVos.get(position).getCity());
                loadAreaDataFromServerByCityId(cityInfoVos.get(position).getCityId() + "");
                break;
            case area:
                // Unlike the city case, this appends to the label already shown. So with the label
                // AB and area C, the returned text is ABC.
                tvChooseAddress.setText(tvChooseAddress.getText().toString()
                        + areaInfoVos.get(position).getArea());
                Intent intent = new Intent();
                // The joined text goes back under this key with result code 1000, and finish then
                // returns to the caller.
                intent.putExtra        ("userDspt.dsptArea",
                        tvChooseAddress.getText().toString());
                setResult(1000, intent);
                finish();
                break;
        }
    }

    /**
     * Each data item is a plain string, shown as it is in a one-line row.
     */
    public class DataAdapter extends QBaseAdapter<String> {

        public DataAdapter(Context context) {
            super(context);
        }

        @Override
        public View getAdapterViewAtPosition(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when one is given, and a new row is inflated only
            // otherwise. The cast below requires the row layout's root to be a TextView.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_choise_address_item, null);
            }
            ((TextView)convertView).setText(datas.get(position));
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the bus from delivering replies that arrive after the activity is gone.
        eventBus.unregister(this);
    }
}
