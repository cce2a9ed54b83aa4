// Stand-in for the popupbuttonlibrary's PopupButton (com.popupbuttonlibrary, not served by any
// registry here): a button that shows the view given to setPopupView in a popup below itself when
// clicked, and hides it again on hidePopup.
package com.popupbuttonlibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

public class PopupButton extends Button {

    private PopupWindow popupWindow;

    public PopupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPopupView(View view) {
        hidePopup();
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a touch outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
    }

    public void hidePopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAsDropDown(this);
            }
            handled = true;
        }
        return handled;
    }
}
