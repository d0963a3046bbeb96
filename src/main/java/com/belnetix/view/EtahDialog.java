/*
 * Wraps an AlertDialog whose window shows a custom layout with a title, a content area and two
 * buttons, and exposes setters that change those widgets. The dialog is created and shown inside
 * the constructor, so every setter edits a dialog that is already on screen. Each button click
 * first runs the listener registered through the matching setter, if any, and then dismisses the
 * dialog.
 */
package com.belnetix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;

public class EtahDialog {
    String message;
    private OnClickListener onCancelClickListener;
    private OnClickListener onConfirmClickListener;
    Context context;
    AlertDialog alertDialog;
    TextView txtTitle;
    Button btnCancel;
    Button btnConfirm;
    RelativeLayout lyMessage;

    public EtahDialog(Context context) {
        this.context = context;
        alertDialog = new AlertDialog.Builder(context).create();
        // setContentView is called only after show(), so the layout set here is the one left in
        // the window once the dialog has built its default content; the findViewById lookups below
        // depend on that layout.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.view_etah_dialog);
        txtTitle = (TextView) window.findViewById(R.id.txtTitle);
        btnCancel = (Button) window.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener just means the button closes the dialog; for both buttons,
                // dismiss runs after the caller's listener has returned.
                if (onCancelClickListener != null)
                    onCancelClickListener.onClick(view);
                alertDialog.dismiss();
            }
        });
        btnConfirm = (Button) window.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onConfirmClickListener != null)
                    onConfirmClickListener.onClick(view);
                alertDialog.dismiss();
            }
        });
        lyMessage = (RelativeLayout) window.findViewById(R.id.lyMessage);
    }

    public void setTitle(int titleId) {
        txtTitle.setText(titleId);
    }

    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    public void disableTitle() {
        txtTitle.setVisibility(View.GONE);
    }

    public void setMessage(int messageId) {
        setMessage(context.getResources().getString(messageId));
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public void setView(int resourceId) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with a null parent leaves sizing to addView, which gives the view the full
        // width of the content area and a height that wraps its content.
        View view = layoutInflater.inflate(resourceId, null);
        setView(view);
    }

    public void setView(View view) {
        // Views are appended, so calling this more than once stacks them inside the content area
        // rather than replacing the earlier one.
        lyMessage.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setPositiveButton(String text, OnClickListener onClickListener) {
        this.btnConfirm.setText(text);
        // A later call replaces the previous listener, and passing null leaves the button as a
        // plain close button.
        onConfirmClickListener = onClickListener;
    }

    public void setPositiveButton(int textId, OnClickListener onClickListener) {
        setPositiveButton(context.getResources().getString(textId), onClickListener);
    }

    public void setNegativeButton(String text, OnClickListener onClickListener) {
        this.btnCancel.setText(text);
        onCancelClickListener = onClickListener;
    }

    public void setNegativeButton(int textId, OnClickListener onClickListener) {
        setNegativeButton(context.getResources().getString(textId), onClickListener);
    }
}
