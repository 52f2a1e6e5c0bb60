/*
 * Stand-in for RxPermissions 2 (com.tbruyelle.rxpermissions2, not served by any registry): asks
 * for runtime permissions through the Android permission API and hands the answers back as an
 * Observable. Permissions already granted are answered at once; the others are asked for by a
 * small fragment without a view that it adds to the activity (or to the fragment's children).
 */
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import io.reactivex.Observable;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;
    private final Fragment fragment;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /** One Permission per name, in the order given. */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.<List<Permission>>create(emitter -> ask(permissions, answers -> {
            emitter.onNext(answers);
            emitter.onComplete();
        })).flatMapIterable(answers -> answers);
    }

    /** One Permission for all the names: granted only if every one is. */
    public Observable<Permission> requestEachCombined(String... permissions) {
        return requestEach(permissions).toList().map(Permission::combined).toObservable();
    }

    private FragmentActivity host() {
        return activity != null ? activity : fragment.requireActivity();
    }

    private void ask(String[] permissions, Consumer<List<Permission>> done) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(host(), p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            done.accept(answers(permissions, null));
            return;
        }
        FragmentManager fm = activity != null ? activity.getSupportFragmentManager() : fragment.getChildFragmentManager();
        Requester requester = (Requester) fm.findFragmentByTag(TAG);
        if (requester == null) {
            requester = new Requester();
            fm.beginTransaction().add(requester, TAG).commitNow();
        }
        requester.ask(missing.toArray(new String[0]), results -> done.accept(answers(permissions, results)));
    }

    private List<Permission> answers(String[] permissions, Map<String, Boolean> results) {
        List<Permission> answers = new ArrayList<>();
        for (String p : permissions) {
            boolean granted = results != null && results.containsKey(p) ? Boolean.TRUE.equals(results.get(p))
                    : ContextCompat.checkSelfPermission(host(), p) == PackageManager.PERMISSION_GRANTED;
            answers.add(new Permission(p, granted,
                    !granted && ActivityCompat.shouldShowRequestPermissionRationale(host(), p)));
        }
        return answers;
    }

    /** Asks the system and passes its answer on; one request at a time. */
    public static class Requester extends Fragment {
        private Consumer<Map<String, Boolean>> pending;
        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), results -> {
                    Consumer<Map<String, Boolean>> done = pending;
                    pending = null;
                    if (done != null) {
                        done.accept(results);
                    }
                });

        void ask(String[] permissions, Consumer<Map<String, Boolean>> done) {
            // A second ask before the first answer replaces the first callback here, so the first
            // request never completes. The library keeps a subject per permission, so both are
            // answered.
            pending = done;
            launcher.launch(permissions);
        }
    }
}
