/*
 * Shows a list of menu strings in an AlertDialog and passes the text of the tapped item to an
 * optional callback. The dialog is built on the first ShowDiaLog and reused until SetMenuData
 * replaces the items, which clears the cached dialog so the next show rebuilds it.
 */
package com.SolriRen.lib.CommonDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

/**弹出 菜单式 模式窗口 类*/
public class PopMenuDialog {
    public interface OnMenuItemClickIF {
        void onMenuItemClick(String sMenuItem);
    }

    AlertDialog.Builder mDialogBuilder;

    /**设置菜单项*/
    public void SetMenuData(List<String> list) {
        mMenuItems = new CharSequence[list.size()];
        int i = 0;
        for (String item : list) {
            // Each string is copied into the CharSequence array that AlertDialog.Builder.setItems
            // takes.
            mMenuItems[i++] = item.subSequence(0, item.length());
        }
        // 菜单项变了，下次显示时重建对话框
        mDialog = null;
    }

    public PopMenuDialog(Activity owner) {
        mDialog = null;
        mIMenuClickCB = null;
        mOwnerAcivity = owner;

        mDialogBuilder = new AlertDialog.Builder(mOwnerAcivity);
        mDialogBuilder.setTitle("选择操作");
    }

    /**设置title*/
    public void SetTile(String sTile) {
        // The builder keeps the title for later rebuilds, and an existing dialog is updated
        // directly.
        mDialogBuilder.setTitle(sTile);
        if (mDialog != null) {
            mDialog.setTitle(sTile);
        }
    }

    /**设置 菜单单击回调*/
    public void SetOnMenuClick(OnMenuItemClickIF doMenuClick) {
        mIMenuClickCB = doMenuClick;
    }

    /**显示 对话框*/
    public void ShowDiaLog() {
        if (mDialog == null) {
            mDialogBuilder.setItems(mMenuItems,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // The callback field is read at click time, so a later SetOnMenuClick
                            // takes effect without rebuilding the dialog.
                            if (mIMenuClickCB != null) {
                                mIMenuClickCB.onMenuItemClick(mMenuItems[item]
                                        .toString());
                            }
                        }
                    });
            mDialog = mDialogBuilder.create();
        }

        mDialog.show();
    }

    /**关闭 对话框*/
    public void CloseDiaLog() {
        // Requires a built dialog, so calling it before any ShowDiaLog, or after SetMenuData,
        // throws NullPointerException.
        mDialog.dismiss();
    }

    private Activity mOwnerAcivity;
    private AlertDialog mDialog = null;
    private OnMenuItemClickIF mIMenuClickCB = null;
    private CharSequence[] mMenuItems;
}
