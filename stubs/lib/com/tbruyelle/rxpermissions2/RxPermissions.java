/*
 * Stand-in for RxPermissions 0.x (com.tbruyelle.rxpermissions2; not served by any registry):
 * permissions already held are answered at once; the others are asked of the system through a
 * headless fragment, and answered when its result arrives. Only the members the app calls.
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private static final String TAG = "RxPermissionsStandIn";

    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(@NonNull Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    private FragmentActivity activity() {
        return activity != null ? activity : fragment.requireActivity();
    }

    /** One Permission per name, in the order given. */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.create(emitter -> {
            FragmentActivity a = activity();
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(a, p) == PackageManager.PERMISSION_GRANTED) {
                    emitter.onNext(new Permission(p, true, false));
                } else {
                    missing.add(p);
                }
            }
            if (missing.isEmpty()) {
                emitter.onComplete();
            } else {
                requestFragment(a.getSupportFragmentManager()).ask(missing.toArray(new String[0]), emitter);
            }
        });
    }

    /** One Permission for all names: granted if all are, rationale if any asks for one. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return requestEach(permissions).toList().map(list -> {
            StringBuilder names = new StringBuilder();
            boolean granted = true;
            boolean rationale = false;
            for (Permission p : list) {
                names.append(names.length() == 0 ? "" : ", ").append(p.name);
                granted &= p.granted;
                rationale |= !p.granted && p.shouldShowRequestPermissionRationale;
            }
            return new Permission(names.toString(), granted, rationale);
        }).toObservable();
    }

    private static RequestFragment requestFragment(FragmentManager fm) {
        Fragment f = fm.findFragmentByTag(TAG);
        if (f instanceof RequestFragment) {
            return (RequestFragment) f;
        }
        RequestFragment created = new RequestFragment();
        fm.beginTransaction().add(created, TAG).commitNow();
        return created;
    }

    public static class RequestFragment extends Fragment {
        private final List<ObservableEmitter<Permission>> waiting = new ArrayList<>();

        @SuppressWarnings("deprecation")
        void ask(String[] permissions, ObservableEmitter<Permission> emitter) {
            waiting.add(emitter);
            requestPermissions(permissions, 42 + waiting.size());
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            int index = requestCode - 43;
            if (index < 0 || index >= waiting.size() || waiting.get(index) == null) {
                return;
            }
            ObservableEmitter<Permission> emitter = waiting.set(index, null);
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                emitter.onNext(new Permission(permissions[i], granted, !granted && shouldShowRequestPermissionRationale(permissions[i])));
            }
            emitter.onComplete();
        }
    }
}
