/*
 * Base fragment giving subclasses a userInfo field, which it never assigns itself.
 */
package com.jallano.app.view;

import androidx.fragment.app.Fragment;

import com.jallano.app.utils.UserInfo;

/**
 * 页面 Fragment 的基类
 */
public class HfyFragment extends Fragment {
    protected UserInfo userInfo;//用户信息
}
