package com.global.sdk.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.global.sdk.R;
import com.global.sdk.ui.dialog.DialogPresenter;

/**
 * Host of every BaseFragment. Fragments are shown in R.id.content_guaimao; the "goback" extra
 * ("1") marks a screen the user opened and may close with Back.
 */
public class BaseActivity extends FragmentActivity {

    /** Value of the "goback" extra, null when the screen was opened by the SDK itself. */
    protected String goback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set, so subclasses may call canGoBack() in their own onCreate
        // right after super.onCreate.
        goback = getIntent().getStringExtra("goback");
        setContentView(R.layout.gm_activity_base);
    }

    /**
     * Shows the first fragment. The commit stays asynchronous, because
     * BaseFragment.redirectFragment sets arguments right after its own commit.
     */
    public void initFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content_guaimao, fragment)
                .commitAllowingStateLoss();
    }

    public void showLoading() {
        DialogPresenter.showLoadingLogin(this);
    }

    public void dismissLoading() {
        DialogPresenter.dismissLoadingLogin();
    }

    /**
     * Goes through finish(), so the loading dialog is closed as well.
     */
    public void dofinish() {
        finish();
    }

    /**
     * Whether Back may close the screen once no fragment is left on the back stack.
     */
    protected boolean canGoBack() {
        return "1".equals(goback);
    }

    @Override
    public void onBackPressed() {
        // Screens opened by the SDK (forced login) stay open on their first fragment.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && !canGoBack()) {
            return;
        }
        // With back-stack entries this pops the top fragment. Otherwise it closes the activity,
        // which is reached only when canGoBack() is true.
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // The loading dialog belongs to this window; close it while the activity is still alive.
        dismissLoading();
        super.finish();
    }
}
