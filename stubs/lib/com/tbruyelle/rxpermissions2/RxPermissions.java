/*
 * Stand-in for RxPermissions 0.x (not served by any registry): asks Android for runtime
 * permissions through a headless fragment and emits the answers. Permissions already granted are
 * answered at once without asking.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final Supplier<FragmentManager> fragmentManager;

    public RxPermissions(FragmentActivity activity) {
        fragmentManager = activity::getSupportFragmentManager;
    }

    public RxPermissions(Fragment fragment) {
        fragmentManager = fragment::getChildFragmentManager;
    }

    /** One Permission per name. */
    public Observable<Permission> requestEach(String... permissions) {
        return request(permissions).flatMap(Observable::fromIterable);
    }

    /** One Permission for all the names: granted if every one is. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return request(permissions).map(list -> {
            List<String> names = new ArrayList<>();
            boolean granted = true;
            boolean rationale = false;
            for (Permission p : list) {
                names.add(p.name);
                granted &= p.granted;
                rationale |= p.shouldShowRequestPermissionRationale;
            }
            return new Permission(TextUtils.join(", ", names), granted, rationale);
        });
    }

    private Observable<List<Permission>> request(String... permissions) {
        return Observable.defer(() -> {
            PermissionsFragment fragment = fragment();
            boolean all = true;
            for (String permission : permissions) {
                all &= ContextCompat.checkSelfPermission(fragment.requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
            }
            if (all) {
                List<Permission> list = new ArrayList<>();
                for (String permission : permissions) {
                    list.add(new Permission(permission, true, false));
                }
                return Observable.just(list);
            }
            return fragment.ask(permissions);
        });
    }

    private PermissionsFragment fragment() {
        FragmentManager manager = fragmentManager.get();
        PermissionsFragment fragment = (PermissionsFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /** Headless fragment that receives the system's answer. */
    public static class PermissionsFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private final List<PublishSubject<List<Permission>>> waiting = new ArrayList<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        Observable<List<Permission>> ask(String[] permissions) {
            PublishSubject<List<Permission>> subject = PublishSubject.create();
            waiting.add(subject);
            requestPermissions(permissions, REQUEST_CODE);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || waiting.isEmpty()) {
                return;
            }
            List<Permission> list = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                list.add(new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED,
                        shouldShowRequestPermissionRationale(permissions[i])));
            }
            PublishSubject<List<Permission>> subject = waiting.remove(0);
            subject.onNext(list);
            subject.onComplete();
        }
    }
}
