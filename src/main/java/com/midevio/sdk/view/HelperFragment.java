/*
 * Help page built in code as a single TextView: the service phone on the first line and the QQ
 * contact on the second, read when the view is created.
 */
package com.midevio.sdk.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.midevio.sdk.BaseGameSDKAppService;

/**
 * Help page: the customer service contacts (BaseGameSDKAppService.service_tel, service_qq).
 */
public class HelperFragment extends Fragment {

    public HelperFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        String tel = BaseGameSDKAppService.service_tel;
        String qq = BaseGameSDKAppService.service_qq;
        // A null contact prints as an empty line instead of the word null.
        view.setText((tel == null ? "" : tel) + "\n" + (qq == null ? "" : qq));
        return view;
    }
}
