/*
 * Village-level step of the organisation drill-down. It keeps County1Activity's screen and flow
 * and overrides only two things: the heading, set to 选择村 after the inherited onCreate has run, and
 * the list adapter.
 */
package com.zt.proverty.funding;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zt.proverty.R;
import com.zt.proverty.funding.adapter.County3Adapter;

import java.util.List;
import java.util.Map;

/**
 * 资金项目：组织逐级选择，与 County1Activity 相同，只是列表换成本级的
 */
public class County3Activity extends County1Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText("选择村");
    }

    @Override
    protected BaseAdapter newAdapter(List<Map<String, Object>> list) {
        // Wraps the rows it is given in County3Adapter; everything else about the list comes from
        // the parent class.
        return new County3Adapter(this, list);
    }
}
