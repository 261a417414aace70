/*
 * Shows a small popup near the top of the screen with one copy action for a piece of text. Tapping
 * the action puts the text on the clipboard, shows a success toast and closes the popup. All the
 * work happens in the constructor, so creating an instance is what shows it.
 */
package com.app.jokes.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.app.ui.ToastManager;
import com.example.funnyjokeprojects.R;

public class CopyContentPopup {
    public CopyContentPopup(final Context context, final String content, View view) {
        View contextView = View.inflate(context, R.layout.pop_copy_content, null);
        final PopupWindow popupWindow = new PopupWindow(contextView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        contextView.findViewById(R.id.layout_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the older android.text ClipboardManager, whose setText stores plain
                // text.
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(content);
                ToastManager.getInstance().showToast(context.getApplicationContext(), "复制成功");
                popupWindow.dismiss();
            }
        });
        // A background drawable is set so that, together with setOutsideTouchable, a touch outside
        // the popup dismisses it on platform versions that need one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        // Placed at the top of the window, 300 pixels down, whatever the position of the anchor
        // view passed in.
        popupWindow.showAtLocation(view, Gravity.TOP, 0, 300);
    }
}
