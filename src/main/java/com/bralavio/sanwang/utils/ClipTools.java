/*
 * Installs a long-press listener that copies a fixed string to the system clipboard and toasts a
 * confirmation naming what was copied.
 */
package com.bralavio.sanwang.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.raldato.core.helper.ToastHelper;

public class ClipTools {

    //长按复制
    public static void addLongClickClip(View v, final String clipValue, final String toastName, final Context context){
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Lable",clipValue);
                clipboard.setPrimaryClip(clip);
                ToastHelper.toastShow(context, "复制"+toastName+"成功");
                // Returning true consumes the long press, so no further long-click handling runs.
                return true;
            }
        });
    }


}
