/*
 * As user 4, opens the map from the home tab, waits for the village markers and checks the bubble
 * text a marker tap shows, including a long description that is cut short. Clearing one village's
 * latitude leaves one marker fewer.
 */
package com.zt.proverty.activity;

import android.content.Intent;
import android.widget.Button;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.zt.proverty.AppTest;
import com.zt.proverty.MasterActivity;
import com.zt.proverty.MasterActivityTest;
import com.zt.proverty.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PovertyMapActivityTest extends AppTest {

    private static String bubble(BaiduMap map, int marker) {
        // Calls the map's own click listener with the marker at that overlay index, then reads the
        // bubble back as the info window's button text.
        map.getOnMarkerClickListener().onMarkerClick((Marker) map.getOverlays().get(marker));
        return ((Button) map.getInfoWindow().getBitmapDescriptor().getView()).getText().toString();
    }

    @Test
    public void villagesAreMarkedAndATapShowsTheirBubble() {
        server.store().find("countries", "2").addProperty("description", "丘陵村 发展养殖合作社 二〇二四年新建标准化猪舍十二栋 带动农户四十户");
        MasterActivity master = MasterActivityTest.open(this, "13800000004");
        click(master, R.id.home_map);
        Intent intent = nextStarted(master);
        PovertyMapActivity screen = start(PovertyMapActivity.class, intent);
        final BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
        waitUntil(() -> map.getOverlays().size() == 9);
        assertEquals("名称：东山村\n地址：东山县东山镇\n简介：山区村 以茶叶种植为主\n", bubble(map, 0));
        // The bubble keeps 20 characters of the description: "丘陵村 发展养殖合作社 二〇二四年新建标" is 20 long,
        // while 东山村's 11-character text shows whole.
        assertEquals("名称：南坡村\n地址：东山县东山镇\n简介：丘陵村 发展养殖合作社 二〇二四年新建标\n", bubble(map, 1));

        server.store().find("countries", "3").addProperty("latitude", ""); // a village without a place has no marker
        final BaiduMap again = ((MapView) start(PovertyMapActivity.class, intent).findViewById(R.id.bmapView)).getMap();
        waitUntil(() -> again.getOverlays().size() == 8);
    }
}
