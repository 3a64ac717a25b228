/*
 * Builds a blocking notice for a closed account that shows the remark text passed to the
 * constructor. The dialog cannot be cancelled by touching outside or by the back key. One button
 * opens the support screen, KeFuActivity. The other dismisses the dialog, finishes the SDK
 * activity and ends the process. show() sizes the window width from the screen width and the
 * current orientation.
 */
package com.global.sdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.global.sdk.GMSDK;
import com.global.sdk.R;
import com.global.sdk.ui.kf.KeFuActivity;
import com.global.sdk.util.ScreenUtils;

public class CloseDownNoticeDialog extends Dialog {
    private Context context;

    private TextView tvPremissionsNoticesKf;
    private TextView outGame;
    private TextView gmCloseAccountInfoTips;
    private String remark;
    public CloseDownNoticeDialog(Context context, String remark) {
        super(context, R.style.gm_dialog_bg_large);
        this.context = context;
        this.remark = remark;
        // The views are built in the constructor, so the content already exists when show()
        // adjusts the window.
        initView();
    }


    private void initView() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.gm_close_down_notice_dialog, null);
        tvPremissionsNoticesKf = view.findViewById(R.id.tv_premissions_notices_kf);
        outGame = view.findViewById(R.id.tv_out_game_gm);
        gmCloseAccountInfoTips = view.findViewById(R.id.gm_close_account_info_tips);
        setContentView(view);

        // The remark is shown after four leading spaces.
        gmCloseAccountInfoTips.setText("    "+remark);


        tvPremissionsNoticesKf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, KeFuActivity.class);
                // KeFuActivity receives the "goback" extra with the value "1".
                intent.putExtra("goback","1");
                context.startActivity(intent);
            }
        });

        outGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                try {
                    // The SDK activity is finished only when it exists and is not already
                    // finishing. System.exit(0) then ends the process either way.
                    if(GMSDK.getActivity() != null && !GMSDK.getActivity().isFinishing()){
                        GMSDK.getActivity().finish();
                    }

                    System.exit(0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    @Override
    public void show() {
        if(getWindow() != null){
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            int orientation = getContext().getResources().getConfiguration().orientation;
            // Landscape uses 65% of the screen width and portrait 80%; for example, 1920 px gives
            // 1248 and 1080 px gives 864. Any other orientation value leaves the width unchanged.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE){
                // 横屏
                params.width = (int) ((ScreenUtils.getWidth(getContext()) * 0.65));
            }else if (orientation == Configuration.ORIENTATION_PORTRAIT){
                // 竖屏
                params.width = (int) ((ScreenUtils.getWidth(getContext()) * 0.8));
            }
            // The attributes are applied before super.show(), so the dialog opens at the computed
            // width.
            getWindow().setAttributes(params);
        }
        super.show();
    }



}
