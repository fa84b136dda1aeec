/*
 * Themed dialog assembled by a fluent Builder. The setters only store the title, message, custom
 * view and up to two buttons; create() then inflates dialog_base and fills it. Parts left unset
 * are hidden: a null message hides the message view, and a null button text hides that button. A
 * button click calls its listener with the dialog and the BUTTON_POSITIVE or BUTTON_NEGATIVE code
 * but never dismisses the dialog, so listeners must dismiss it themselves.
 */
package com.SolriRen.lib.CommonDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SolriRen.HomeAccount.Activity.R;

/**统一样式的对话框，按钮点击只回调，不自动关闭*/
public class DialogBase extends Dialog {

    /**
     * Builder.create passes R.style.Theme_Dialog here.
     */
    public DialogBase(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context mContext;
        private String mTitle;
        private String mMessage;
        private View mContentView;
        private String mPositiveText;
        private String mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Looks the resource up immediately, using the Context given to the Builder.
         */
        public Builder setTitle(int iTitle) {
            mTitle = mContext.getString(iTitle);
            return this;
        }

        public Builder setTitle(String sTitle) {
            mTitle = sTitle;
            return this;
        }

        /**
         * Left null, the message view is hidden in create().
         */
        public Builder setMessage(String sMessage) {
            mMessage = sMessage;
            return this;
        }

        /**
         * Added inside the content container; null adds nothing.
         */
        public Builder setView(View view) {
            mContentView = view;
            return this;
        }

        /**
         * Null text hides the button; text with a null listener shows a button whose clicks do
         * nothing.
         */
        public Builder setPositiveButton(String sText, DialogInterface.OnClickListener listener) {
            mPositiveText = sText;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String sText, DialogInterface.OnClickListener listener) {
            mNegativeText = sText;
            mNegativeListener = listener;
            return this;
        }

        /**
         * Every call inflates a fresh layout and builds a new dialog from the stored fields.
         */
        public DialogBase create() {
            final DialogBase dialog = new DialogBase(mContext, R.style.Theme_Dialog);
            View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_base, null);
            dialog.setContentView(layout);
            ((TextView) layout.findViewById(R.id.title)).setText(mTitle);
            TextView tvMessage = (TextView) layout.findViewById(R.id.message);
            if (mMessage != null) {
                tvMessage.setText(mMessage);
            } else {
                tvMessage.setVisibility(View.GONE);
            }
            if (mContentView != null) {
                ((LinearLayout) layout.findViewById(R.id.content)).addView(mContentView);
            }
            // The DialogInterface codes let one listener tell the two buttons apart.
            SetButton(dialog, (Button) layout.findViewById(R.id.positiveButton), mPositiveText,
                    mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            SetButton(dialog, (Button) layout.findViewById(R.id.negativeButton), mNegativeText,
                    mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        /**
         * Hides the button when there is no text; otherwise a click only forwards to the listener,
         * with this dialog and the which code.
         */
        private void SetButton(final DialogBase dialog, Button button, String sText,
                               final DialogInterface.OnClickListener listener, final int which) {
            if (sText == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(sText);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
