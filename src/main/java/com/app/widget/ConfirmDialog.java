/*
 * Builds confirmation, input, tag-picking and sign-in dialogs entirely in code through one shared
 * instance. Each show method resolves an activity with host, stacks text and controls in a
 * vertical LinearLayout and wraps it with builder. It then hands the result to open, which closes
 * any dialog this instance still shows, shows the new one and forwards its dismissal to the
 * listener. The cancelable flag lives on the shared instance, so it applies to every dialog built
 * after setCancelable until it is changed again. When no live activity is found, the methods
 * return without showing anything or calling the listener.
 */
package com.app.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.app.model.RuntimeData;
import com.app.model.protocol.SignInResultP;
import com.app.ui.ToastManager;
import com.app.utils.CommonUtils;
import com.app.views.FlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 各种确认框，界面用代码拼出来（不用布局文件）：
 * - show / showDialog / showConfirm / showConfirmDialog：标题、内容、取消和确认两个按钮，结果交给 ConfirmListener；
 * - show(context, payType, payUrl)：余额不足时问要不要去充值，确认就打开充值页 payUrl；
 * - showInputDialog / showEditDialog：带一个输入框（inputType 0 是密码，其他是普通文字），确认时把输入的字交给监听；
 * - showTagDialog：从标签里选两个（创建房间用），确认时按选的先后交给 TagSelectListener；
 * - showSignIn：签到结果。
 * 按钮文字给空时用“取消”“确定”；setCancelable 定下之后的框能不能按返回键或点外面关掉
 */
public class ConfirmDialog {
    private static final String DEFAULT_CANCEL = "取消";
    private static final String DEFAULT_CONFIRM = "确定";
    /** 建房间时选的标签数 */
    private static final int TAG_COUNT = 2;

    /**
     * Created lazily by getInstance. All callers share its dialog and cancelable fields, so at
     * most one of its dialogs is open at a time.
     */
    private static ConfirmDialog instance;
    private boolean cancelable = true;
    private AlertDialog dialog;

    /**
     * 确认框的结果。各方法都有空的默认实现，只写用得到的：按确认先 onConfirm()，带输入框的再把输入的字
     * （空的时候是 null）交给 onConfirm(Object)、onInput、onConfirmInput、onResult 和 onDataReceived；
     * 按取消是 onCancel；框关掉（不管怎么关的）是 onDismiss
     */
    public interface ConfirmListener {
        default void onConfirm() {
        }

        default void onConfirm(Object result) {
        }

        default void onCancel() {
        }

        default void onDismiss() {
        }

        default void onResult(Object result) {
        }

        default void onInput(Object input) {
        }

        default void onConfirmInput(Object input) {
        }

        default void onDataReceived(Object data) {
        }
    }

    /** 选好的标签，按选的先后 */
    public interface TagSelectListener {
        void onTagsSelected(List<String> tags);
    }

    public static synchronized ConfirmDialog getInstance() {
        if (instance == null) {
            instance = new ConfirmDialog();
        }
        return instance;
    }

    private ConfirmDialog() {
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void show(Context context, String title, String message, String cancelText, String confirmText,
                     ConfirmListener listener) {
        show(context, title, message, cancelText, confirmText, null, listener);
    }

    /** tip 是内容下面的一行小字，空的不显示 */
    public void show(Context context, String title, String message, String cancelText, String confirmText,
                     String tip, final ConfirmListener listener) {
        Context host = host(context);
        // Without a usable activity nothing is shown and the listener is never called.
        if (host == null) {
            return;
        }
        LinearLayout content = column(host);
        if (!TextUtils.isEmpty(message)) {
            content.addView(text(host, message, 16, Color.parseColor("#333333")));
        }
        if (!TextUtils.isEmpty(tip)) {
            content.addView(text(host, tip, 13, Color.parseColor("#999999")));
        }
        AlertDialog.Builder builder = builder(host, title, content);
        builder.setNegativeButton(orDefault(cancelText, DEFAULT_CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        builder.setPositiveButton(orDefault(confirmText, DEFAULT_CONFIRM), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        // AlertDialog closes itself after a button's click handler runs, so onCancel or onConfirm
        // is followed by onDismiss.
        open(builder, listener);
    }

    public void showDialog(Context context, String title, String message, String cancelText, String confirmText,
                           String tip, ConfirmListener listener) {
        show(context, title, message, cancelText, confirmText, tip, listener);
    }

    public void showConfirm(Context context, String title, String message, String cancelText, String confirmText,
                            ConfirmListener listener) {
        show(context, title, message, cancelText, confirmText, null, listener);
    }

    public void showConfirmDialog(Context context, String title, String message, String cancelText,
                                  String confirmText, ConfirmListener listener) {
        show(context, title, message, cancelText, confirmText, null, listener);
    }

    /** 余额不足：payType 是 gold（金币）或 diamond（钻石），确认就去充值页 payUrl */
    public void show(Context context, String payType, String payUrl) {
        show(context, null, payType, payUrl);
    }

    /** 同上，message 给空时按 payType 说哪种余额不足 */
    public void show(final Context context, String message, String payType, final String payUrl) {
        if (TextUtils.isEmpty(message)) {
            // An unknown payType gives an empty currency name, so the message only says the
            // balance is short.
            message = currencyName(payType) + "余额不足，是否去充值？";
        }
        // Only onConfirm is overridden, so cancelling or closing this prompt does nothing more.
        show(context, "提示", message, DEFAULT_CANCEL, "去充值", null, new ConfirmListener() {
            @Override
            public void onConfirm() {
                openPayPage(context, payUrl);
            }
        });
    }

    public void showInputDialog(Context context, String title, String label, String hint, int inputType,
                                String cancelText, String confirmText, ConfirmListener listener) {
        showInputDialog(context, title, label, hint, inputType, cancelText, confirmText, listener, null);
    }

    /** label 是输入框前的说明，hint 是框里的提示字，watcher 看着输入的变化 */
    public void showInputDialog(Context context, String title, String label, String hint, int inputType,
                                String cancelText, String confirmText, final ConfirmListener listener,
                                TextWatcher watcher) {
        Context host = host(context);
        if (host == null) {
            return;
        }
        LinearLayout content = column(host);
        if (!TextUtils.isEmpty(label)) {
            content.addView(text(host, label, 15, Color.parseColor("#333333")));
        }
        final EditText input = new EditText(host);
        // The fixed id lets the field be found with findViewById in the dialog's view tree.
        input.setId(com.yougeng.main.R.id.edt_dialog_input);
        input.setSingleLine(true);
        input.setHint(hint);
        // inputType 0 gives a masked password field; any other value gives plain single-line text.
        if (inputType == 0) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            input.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        if (watcher != null) {
            input.addTextChangedListener(watcher);
        }
        content.addView(input);
        AlertDialog.Builder builder = builder(host, title, content);
        builder.setNegativeButton(orDefault(cancelText, DEFAULT_CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        builder.setPositiveButton(orDefault(confirmText, DEFAULT_CONFIRM), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener == null) {
                    return;
                }
                String text = input.getText().toString();
                // An empty field is reported as null, never as an empty string. The plain
                // onConfirm runs first, then the five result callbacks in this order, so a
                // listener implementing several of them receives the same value several times.
                Object result = text.length() == 0 ? null : text;
                listener.onConfirm();
                listener.onConfirm(result);
                listener.onInput(result);
                listener.onConfirmInput(result);
                listener.onResult(result);
                listener.onDataReceived(result);
            }
        });
        open(builder, listener);
    }

    public void showEditDialog(Context context, String title, String label, String hint, int inputType,
                               String cancelText, String confirmText, ConfirmListener listener, TextWatcher watcher) {
        showInputDialog(context, title, label, hint, inputType, cancelText, confirmText, listener, watcher);
    }

    /**
     * 从 tags 里选两个，selected 是一开始就选上的；message 是标签上面的一行字，空的不显示。
     * 没选够两个时确认不关框，提示再选
     */
    public void showTagDialog(Context context, List<String> tags, List<String> selected, String title,
                              String confirmText, String message, final TagSelectListener listener) {
        final Context host = host(context);
        // A null tag list shows nothing, while a null selected list just starts with no tag
        // chosen.
        if (host == null || tags == null) {
            return;
        }
        LinearLayout content = column(host);
        if (!TextUtils.isEmpty(message)) {
            content.addView(text(host, message, 15, Color.parseColor("#333333")));
        }
        content.addView(text(host, "选择" + TAG_COUNT + "个标签", 13, Color.parseColor("#999999")));
        // chosen holds the selected tags oldest first. buttons and listeners share indexes, so a
        // button's own listener can be put back after it is unchecked from code.
        final List<String> chosen = new ArrayList<>();
        final List<ToggleButton> buttons = new ArrayList<>();
        final List<CompoundButton.OnCheckedChangeListener> listeners = new ArrayList<>();
        FlowLayout flow = new FlowLayout(host);
        for (final String tag : tags) {
            final ToggleButton button = new ToggleButton(host);
            button.setText(tag);
            button.setTextOn(tag);
            button.setTextOff(tag);
            button.setTag(tag);
            // Preselection stops at two: if selected holds three of the tags, only the first two
            // met in tags order start checked. setChecked runs before the listener is attached, so
            // it doesn't change chosen a second time.
            boolean on = selected != null && selected.contains(tag) && chosen.size() < TAG_COUNT;
            if (on) {
                chosen.add(tag);
            }
            button.setChecked(on);
            final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    if (isChecked) {
                        // Example: chosen is [A, B] and C gets checked, so A is taken out, its
                        // button is unchecked and chosen ends as [B, C].
                        if (chosen.size() >= TAG_COUNT) {
                            // 已经选够了：最早选的那个让出来
                            String first = chosen.remove(0);
                            for (ToggleButton other : buttons) {
                                if (first.equals(other.getTag())) {
                                    // The listener is detached while unchecking, so the displaced
                                    // button's own listener doesn't run while this one is still
                                    // changing chosen.
                                    other.setOnCheckedChangeListener(null);
                                    other.setChecked(false);
                                    other.setOnCheckedChangeListener(listeners.get(buttons.indexOf(other)));
                                }
                            }
                        }
                        chosen.add(tag);
                    } else {
                        // Unchecking removes the tag by value, wherever it sits in the order.
                        chosen.remove(tag);
                    }
                }
            };
            button.setOnCheckedChangeListener(checkListener);
            listeners.add(checkListener);
            buttons.add(button);
            flow.addView(button);
        }
        content.addView(flow);
        AlertDialog.Builder builder = builder(host, title, content);
        // With null listeners both buttons simply close the dialog. The positive button's handling
        // is replaced once the dialog is shown.
        builder.setNegativeButton(DEFAULT_CANCEL, null);
        builder.setPositiveButton(orDefault(confirmText, DEFAULT_CONFIRM), null);
        final AlertDialog shown = open(builder, null);
        if (shown == null) {
            return;
        }
        // Replacing the button's click listener after show keeps the dialog open when fewer than
        // two tags are chosen; the builder's button handling would close it on any click.
        // getButton only returns the button once the dialog has been shown.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chosen.size() < TAG_COUNT) {
                    ToastManager.getInstance().showToast(host, "请选择" + TAG_COUNT + "个标签");
                    return;
                }
                shown.dismiss();
                if (listener != null) {
                    // The listener gets its own copy of the chosen tags, still in the order they
                    // were picked.
                    listener.onTagsSelected(new ArrayList<>(chosen));
                }
            }
        });
    }

    /** 签到结果：签到的消息和得到的金币，确认交给 onConfirm */
    public void showSignIn(Context context, final SignInResultP result, final ConfirmListener listener) {
        Context host = host(context);
        if (host == null || result == null) {
            return;
        }
        LinearLayout content = column(host);
        String message = result.getSign_in_message();
        if (TextUtils.isEmpty(message)) {
            // Status 1 gives the already-signed-in text; any other status falls back to the
            // success text.
            message = result.getSign_in_status() == 1 ? "今天已经签到过了" : "签到成功";
        }
        content.addView(text(host, message, 16, Color.parseColor("#333333")));
        if (result.getGold() > 0) {
            content.addView(text(host, "获得 " + result.getGold() + " 金币", 15, Color.parseColor("#FF9900")));
        }
        AlertDialog.Builder builder = builder(host, "每日签到", content);
        builder.setPositiveButton(DEFAULT_CONFIRM, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onConfirm();
                    // After onConfirm, the sign-in result itself is passed to onResult.
                    listener.onResult(result);
                }
            }
        });
        // There is no cancel button, so the back key or a tap outside closes this dialog only
        // while cancelable is true.
        open(builder, listener);
    }

    private AlertDialog.Builder builder(Context host, String title, View content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(host);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setView(content);
        builder.setCancelable(cancelable);
        return builder;
    }

    /** 关掉上一个还开着的框，弹出这个 */
    private AlertDialog open(AlertDialog.Builder builder, final ConfirmListener listener) {
        // Dismissing the previous dialog runs its own dismiss listener, which clears dialog and
        // informs its listener before the new dialog is stored.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog created = builder.create();
        created.setCanceledOnTouchOutside(cancelable);
        created.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The identity check keeps a late dismiss of an older dialog from clearing the
                // reference to a newer one.
                if (dialog == d) {
                    dialog = null;
                }
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        dialog = created;
        created.show();
        return created;
    }

    /** 弹框要用页面的 context；给的不是页面时用当前页面 */
    private static Context host(Context context) {
        Context c = context;
        // Walks down through wrapper contexts to an activity, so a wrapped activity context still
        // works. An application context ends the walk with no activity, and the current activity
        // from RuntimeData is used instead.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        Activity activity = c instanceof Activity ? (Activity) c : RuntimeData.getInstance().getCurrentActivity();
        // A finishing activity counts as no host, so the dialog is skipped.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    private static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(context, 20);
        layout.setPadding(padding, dp(context, 12), padding, 0);
        return layout;
    }

    private static TextView text(Context context, String text, int sizeSp, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setPadding(0, dp(context, 4), 0, dp(context, 4));
        return view;
    }

    private static int dp(Context context, int dp) {
        // Rounds to whole pixels: 20 dp at density 2.75 gives 55 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private static String orDefault(String text, String fallback) {
        return TextUtils.isEmpty(text) ? fallback : text;
    }

    private static String currencyName(String payType) {
        if ("gold".equals(payType)) {
            return "金币";
        }
        if ("diamond".equals(payType)) {
            return "钻石";
        }
        return "";
    }

    /**
     * 打开充值页：经应用的路由打开（接口服务器上的路径在网页页面里带着登录打开）
     */
    private static void openPayPage(Context context, String payUrl) {
        // The activity is looked up again when confirm is pressed; if no live one remains, nothing
        // opens.
        Context host = host(context);
        if (host == null) {
            return;
        }
        // An empty payUrl shows a toast instead of opening anything.
        if (TextUtils.isEmpty(payUrl)) {
            ToastManager.getInstance().showToast(host, "暂时无法充值，请稍后再试");
            return;
        }
        CommonUtils.openUrl(payUrl, true);
    }
}
