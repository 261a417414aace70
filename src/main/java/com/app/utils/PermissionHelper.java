/*
 * Builder-style helper: with stores the fragment, permissions and callback store their arguments,
 * and request checks each permission against the fragment's activity. Permissions already granted
 * are dropped, and if none remain onGranted runs at once. Otherwise a headless RequestFragment
 * holding only the missing permissions is added to the activity under TAG and asks the system
 * itself. Its result handler decides between granted and denied once, clears its callback and
 * removes itself.
 */
package com.app.utils;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限：PermissionHelper.with(fragment).permissions(...).callback(...).request()。
 * 权限都已有时马上回调 onGranted；否则向用户申请（经 ActivityCompat），全部允许回调 onGranted，
 * 有一个被拒回调 onDenied。申请结果由挂在页面上的一个无界面 Fragment 接收
 */
public class PermissionHelper {
    private static final String TAG = "com.app.utils.PermissionHelper";

    private final Fragment fragment;
    private String[] permissions = new String[0];
    private PermissionCallback callback;

    private PermissionHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    public static PermissionHelper with(Fragment fragment) {
        return new PermissionHelper(fragment);
    }

    public PermissionHelper permissions(String... permissions) {
        // A null argument becomes an empty array, and request then reports onGranted straight away
        // because nothing is missing.
        this.permissions = permissions == null ? new String[0] : permissions;
        return this;
    }

    public PermissionHelper callback(PermissionCallback callback) {
        this.callback = callback;
        return this;
    }

    /** 检查并在需要时申请；页面已不在时不做任何事 */
    public void request() {
        FragmentActivity activity = fragment == null ? null : fragment.getActivity();
        // A null activity means the fragment is detached, and a finishing activity cannot host the
        // request fragment.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        RequestFragment request = new RequestFragment();
        request.permissions = missing.toArray(new String[0]);
        request.callback = callback;
        FragmentManager manager = activity.getSupportFragmentManager();
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state, where commit would throw.
        manager.beginTransaction().add(request, TAG).commitAllowingStateLoss();
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /** 无界面的 Fragment：加到页面上后申请权限，收到结果后回调并把自己移除 */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 0x3f1;
        String[] permissions;
        PermissionCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // These are plain fields set before the add, not saved arguments, so a fragment
            // restored after recreation has them null.
            if (permissions == null || callback == null) {
                // 页面重建后恢复出来的，原来的申请已无人等待
                remove();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An empty result array, which the system can deliver when the request is interrupted,
            // counts as denied, as does a length mismatch.
            boolean granted = grantResults.length > 0 && grantResults.length == names.length;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            PermissionCallback target = callback;
            // The callback is cleared before removal so that it fires at most once per request.
            callback = null;
            remove();
            if (target != null) {
                // Every permission asked for must also appear among the returned names. For
                // example, two requested and both granted gives onGranted, while one refusal gives
                // onDenied.
                if (granted && Arrays.asList(names).containsAll(Arrays.asList(permissions))) {
                    target.onGranted();
                } else {
                    target.onDenied();
                }
            }
        }

        private void remove() {
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                manager.beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
