/*
 * Shows the signed-in user's avatar, name and address on a profile page, and links four rows to
 * other screens. onCreateView inflates the layout and wires the rows and header views through
 * init. It then fills the header from values cached in preferences under "photo", "name" and
 * "address". Each onResume calls getPersonal, which posts the stored "sid" cookie and, on success,
 * overwrites the header with server values and caches the photo path. The static instance() hands
 * out one shared fragment object.
 */
package com.zt.proverty.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zt.proverty.ChangePasswordActivity;
import com.zt.proverty.MyApplication;
import com.zt.proverty.R;
import com.zt.proverty.activity.AboutActivity;
import com.zt.proverty.activity.PersonalActivity;
import com.zt.proverty.utils.GjsonUtil;
import com.zt.proverty.utils.PreferenceUtils;
import com.zt.proverty.utils.ToStrUtil;
import com.zt.proverty.view.RoundImageView;
import com.zt.proverty.wxapi.SetSetActivity;

import java.util.Map;

import org.json.JSONException;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyFragment extends Fragment implements View.OnClickListener {
    private View view;
    private Context context; // 应用的 context：请求回来时页面可能已离开，getActivity() 为 null
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private RoundImageView head;
    private TextView name, position;
    private String photo, Name, address;

    /**
     * Creates the fragment lazily on the first call; every later call returns that same object.
     */
    public static MyFragment instance() {
        if (instance == null) {
            instance = new MyFragment();
        }
        return instance;
    }

    private static MyFragment instance;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_my, null);
        context = getActivity().getApplicationContext();
        // init has to run after view is assigned, because it looks up every child inside it.
        init();
        // Cached values fill the header at once, so it is not blank while the profile request is
        // still pending.
        photo = ToStrUtil.toStr(PreferenceUtils.getPrefString(getActivity(), "photo", null));
        Name = ToStrUtil.toStr(PreferenceUtils.getPrefString(getActivity(), "name", null));
        address = ToStrUtil.toStr(PreferenceUtils.getPrefString(getActivity(), "address", null));
        imageLoader.displayImage(photo, head);
        name.setText(Name);
        position.setText(address);
        return view;
    }

    private void init() {
        view.findViewById(R.id.my_personal).setOnClickListener(this);
        view.findViewById(R.id.my_password).setOnClickListener(this);
        view.findViewById(R.id.my_set).setOnClickListener(this);
        view.findViewById(R.id.my_about).setOnClickListener(this);
        head = (RoundImageView) view.findViewById(R.id.my_head);
        name = (TextView) view.findViewById(R.id.fragment_my_name);
        position = (TextView) view.findViewById(R.id.fragment_my_posotion);
    }

    @Override
    public void onClick(View v) {
        // Any id not listed falls through and does nothing.
        switch (v.getId()) {
            case R.id.my_personal:
                startActivity(new Intent(getActivity(), PersonalActivity.class));
                break;
            case R.id.my_password:
                startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
                break;
            case R.id.my_set:
                startActivity(new Intent(getActivity(), SetSetActivity.class));
                break;
            case R.id.my_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
        }
    }
    /**
     * Sends the session id as a cookie header, falling back to an empty string if none is stored,
     * with a 60 second connect timeout. The JSON reply becomes a map: "backup8" is appended to the
     * image path prefix for the avatar and cached as "photo", "username" goes to the name, and
     * "backup1" goes to the position text.
     */
    private void getPersonal() {
        RequestParams params = new RequestParams("https://fp.example/fp-web/fp/user/admin/userInfo.do?");
        params.setConnectTimeout(60000);
        params.addHeader("cookie", PreferenceUtils.getPrefString(getActivity(), "sid", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("--------->", result);
                try {
                    Map map = GjsonUtil.toMap(result);
                    imageLoader.displayImage("https://fp.example/sqfs/group1/" + ToStrUtil.toStr(map.get("backup8")), head);
                    PreferenceUtils.setPrefString(context, "photo", ToStrUtil.toStr(map.get("backup8")));
                    name.setText(ToStrUtil.toStr(map.get("username")));
                    position.setText(ToStrUtil.toStr(map.get("backup1")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors, cancellation and finish are ignored, so a failed request leaves the cached
            // header in place.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.initImageLoader();
        // Runs on every resume, so the profile is fetched again each time the page comes back into
        // view.
        getPersonal();
    }
}
