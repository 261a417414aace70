/*
 * Runs a pick-one-of-three treasure box dialog. The user taps one of three boxes, the caller's
 * listener is told which one, and the dialog can then play an opening animation or show a second
 * prompt. Builder holds the single dialog instance and moves it between phases by toggling three
 * layouts: selection, opening and second prompt. show resets the selection phase. A box tap stores
 * its index in selectedBox and locks the other two boxes, and playOpenAnimation reads selectedBox
 * to choose a scale animation. The dialog closes when the SVGA finishes, or on the close, confirm
 * or opening-layout taps.
 */
package com.app.yuewangame.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.hx.R;
import com.app.util.LogUtil;
import com.app.utils.CommonUtils;
import com.app.widget.GiftManager;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;

/**
 * 宝箱
 */
public class DialogTreasureBox extends Dialog implements View.OnClickListener {

    private View boxView1;
    private View boxView2;
    private View boxView3;
    private View closeView;
    private View openLayout;
    private View close2View;
    private View openTitleView;
    private TextView promptView;
    private TextView prompt2View;
    private SVGAImageView svgaImageView;
    private View boxDialogLayout;
    private View boxPrompt2Layout;

    private RelativeLayout dialogBoxLayout;

    /**
     * The value is 0 until a box is tapped, then 1, 2 or 3 for boxView1, boxView2 or boxView3.
     */
    private int selectedBox;    //选中的宝箱

    private DialogTreasureBox(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(com.yougeng.main.R.layout.layout_dialog_treasure_box);
        initViews();
    }

    private void initViews() {
        dialogBoxLayout = (RelativeLayout) findViewById(com.yougeng.main.R.id.layout_dialog_box);
        boxView1 = findViewById(com.yougeng.main.R.id.v_box_1);
        boxView2 = findViewById(com.yougeng.main.R.id.v_box_2);
        boxView3 = findViewById(com.yougeng.main.R.id.v_box_3);
        closeView = findViewById(com.yougeng.main.R.id.v_close);
        boxDialogLayout = findViewById(com.yougeng.main.R.id.rl_dialog_box);
        svgaImageView = (SVGAImageView) findViewById(com.yougeng.main.R.id.imgView_SVGA);
        dialogBoxLayout= (RelativeLayout) findViewById(com.yougeng.main.R.id.layout_dialog_box);

        boxPrompt2Layout=  findViewById(com.yougeng.main.R.id.layout_box_prompt2);
        close2View =    findViewById(com.yougeng.main.R.id.v_close2);
        closeView.setOnClickListener(this);
        close2View.setOnClickListener(this);

        // The confirm control dismisses the dialog without notifying any listener.
        findViewById(com.yougeng.main.R.id.txt_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });

        // With one loop, onFinished fires after a single play, and that callback dismisses the
        // whole dialog.
        svgaImageView.setLoops(1);
        SVGACallback callback = new SVGACallback() {
            @Override
            public void onPause() {
            }

            @Override
            public void onFinished() {
                LogUtil.e("XX","SVGA礼物播放完了");
                dismiss();
            }

            @Override
            public void onRepeat() {
            }

            @Override
            public void onStep(int frame, double percentage) {
            }
        };
        svgaImageView.setCallback(callback);


        openLayout = findViewById(com.yougeng.main.R.id.rl_dialog_box_open);
        prompt2View = (TextView) findViewById(com.yougeng.main.R.id.tv_box_prompt2);
        promptView = (TextView) findViewById(com.yougeng.main.R.id.tv_box_prompt);
        openTitleView = findViewById(com.yougeng.main.R.id.v_box_open_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.yougeng.main.R.id.v_close2:
                dismiss();
                break;
            case com.yougeng.main.R.id.v_close:
                dismiss();
                break;

            default:
                break;
        }
    }

    public static class Builder {

        DialogTreasureBox dialog;

        public Builder(Context context) {
            dialog = new DialogTreasureBox(context);
        }

        /**
         * Each handler first calls the listener with prompt2View, so the caller can fill in the
         * result text. It then records the index and disables the other two boxes. The tapped box
         * stays enabled, so tapping it again calls the listener again.
         */
        public Builder setOnBoxSelectedListener(final OnBoxSelectedListener listener) {
            dialog.boxView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBoxSelected(dialog.prompt2View, 1);
                    dialog.selectedBox = 1;
                    dialog.boxView2.setEnabled(false);
                    dialog.boxView3.setEnabled(false);
                }
            });
            dialog.boxView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBoxSelected(dialog.prompt2View, 2);
                    dialog.selectedBox = 2;
                    dialog.boxView1.setEnabled(false);
                    dialog.boxView3.setEnabled(false);
                }
            });
            dialog.boxView3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBoxSelected(dialog.prompt2View, 3);
                    dialog.selectedBox = 3;
                    dialog.boxView1.setEnabled(false);
                    dialog.boxView2.setEnabled(false);
                }
            });
            return this;
        }

        /**
         * Swaps the selection layout for the opening layout, then animates the view that shows the
         * SVGA asset.
         */
        public Builder playOpenAnimation() {
            dialog.boxDialogLayout.setVisibility(View.GONE);
            dialog.openLayout.setVisibility(View.VISIBLE);


            Animation anim = null;
            // Box 1 maps to the left-bottom scale animation, box 2 to the center one and box 3 to
            // the right-bottom one.
            switch (dialog.selectedBox) {
                case 1: {
                    anim = AnimationUtils.loadAnimation(dialog.getContext(), com.yougeng.main.R.anim.anim_scale_left_bttom);
                }
                break;

                case 2: {
                    anim = AnimationUtils.loadAnimation(dialog.getContext(), com.yougeng.main.R.anim.anim_scale_center);
                }
                break;

                case 3: {
                    anim = AnimationUtils.loadAnimation(dialog.getContext(), com.yougeng.main.R.anim.anim_scale_right_bttom);
                }
                break;
            }

            // The asset is loaded into the same view that the scale animation moves. When it
            // finishes playing, the callback set in initViews closes the dialog.
            GiftManager.getIntance().showLocalGiftFromAssets(dialog.svgaImageView,"baoxiang.svga",null,null,false);
            dialog.svgaImageView.startAnimation(anim);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The title and second close control appear only after the scale ends. show
                    // leaves them INVISIBLE, so they keep their layout space until then.
                    dialog.openTitleView.setVisibility(View.VISIBLE);
                    dialog.close2View.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return this;
        }

        public Builder setPrompt(String prompt) {
            // If the prompt view is missing, view lookup runs again, which also re-registers the
            // click handlers and the SVGA callback.
            if (CommonUtils.isNull(dialog.promptView)) {
                dialog.initViews();
            }
            dialog.promptView.setText(prompt);
            return this;
        }

        public Builder setPrompt2(String prompt2) {
            if (CommonUtils.isNull(dialog.prompt2View)) {
                dialog.initViews();
            }

            // From here on, a tap anywhere on the opening layout closes the dialog.
            dialog.openLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The selection layout is hidden and the second-prompt layout shown in its place, so
            // the boxes are no longer visible.
            dialog.dialogBoxLayout.setVisibility(View.GONE);
            dialog.boxPrompt2Layout.setVisibility(View.VISIBLE);
            dialog.prompt2View.setText(prompt2);
            return this;
        }

        /**
         * Views are reset after showing, so each display starts in the selection phase: boxes with
         * their normal background, the opening layout gone, and the title and second close control
         * hidden.
         */
        public void show() {
            if (!CommonUtils.isNull(dialog)) {
                dialog.show();

                dialog.boxView1.setBackgroundResource(com.yougeng.main.R.drawable.img_dialog_box_normal);
                dialog.boxView2.setBackgroundResource(com.yougeng.main.R.drawable.img_dialog_box_normal);
                dialog.boxView3.setBackgroundResource(com.yougeng.main.R.drawable.img_dialog_box_normal);
                dialog.boxDialogLayout.setVisibility(View.VISIBLE);

                dialog.openLayout.setVisibility(View.GONE);
                dialog.openTitleView.setVisibility(View.INVISIBLE);
                dialog.close2View.setVisibility(View.INVISIBLE);


                LogUtil.log("XX","展示签到宝箱");
            }
        }

        /**
         * Logs after closing. The dialog's own close paths call dismiss directly and skip this
         * log.
         */
        public void dismiss() {
            if (!CommonUtils.isNull(dialog)) {
                dialog.dismiss();

                LogUtil.log("XX","已经签到,不展示签到宝箱");
            }
        }

        /**
         * Returns the same dialog instance that show and dismiss act on.
         */
        public Dialog getDialog() {
            return dialog;
        }
    }

    /**
     * selected is the tapped box's 1-based index, and prompt is the view that shows the second
     * prompt text.
     */
    public interface OnBoxSelectedListener {
        void onBoxSelected(TextView prompt, int selected);
    }
}
