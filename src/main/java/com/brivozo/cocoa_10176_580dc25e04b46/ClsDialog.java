/*
 * Wraps a title-less, non-cancelable Dialog built from custom_dialog, with a title, a body and two
 * buttons whose labels default to ClsLang's "dialog_cancel" and "dialog_confirm". The constructor
 * builds and sizes everything, and the setters only change text or visibility. No click handling
 * is set here; the buttons are public fields. The dialog stays up until closeDialog dismisses it.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 사용법 (onDestroy 또는 종료될때 dialog.closeDialog()실행해줄것) </br>
 * dialog = new ClsDialog(MainActivity.this); </br>
 * dialog.setTitle(strTitle); </br>
 * dialog.setBody(strBody); </br>
 * dialog.setBtnConfirmText(strBtnConfirm); </br>
 * dialog.setBtnCancelText(strBtnCancel); </br>
 * dialog.showDialog(); </br>
 */

public class ClsDialog {

    private TextView txtTitle   =   null;
    private TextView txtBody    =   null;
    public TextView btnCancel  =   null;
    public TextView btnConfirm =   null;
    private Context dialogCon = null;
    private Dialog dialog;


    public ClsDialog(Context con){

        if(dialogCon== null){
            dialogCon = con;
        }

        // Each instance creates its own Dialog and inflates its own view, so the views found below
        // belong only to this instance.
        dialog = new Dialog(dialogCon);
        LayoutInflater inflater = (LayoutInflater)dialogCon.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.custom_dialog, new LinearLayout(dialogCon),false);

        if(txtTitle==null) {
            txtTitle = v.findViewById(R.id.txt_title);
        }

        if(txtBody == null){
            txtBody = v.findViewById(R.id.txt_body);
        }

        if(btnCancel == null){
            btnCancel = v.findViewById(R.id.btn_cancel);
        }

        if(btnConfirm == null){
            btnConfirm = v.findViewById(R.id.btn_confirm);
        }

        ClsLang clsLang = new ClsLang(dialogCon);
        btnCancel.setText(clsLang.getLang("dialog_cancel"));
        btnConfirm.setText(clsLang.getLang("dialog_confirm"));

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(v);
        // The window is resized after setContentView to span the full width and wrap its content's
        // height.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(params.width,params.height );
    }

    public void setBtnConfirmText(String str){
        btnConfirm.setText(str);
    }

    public void setBtnCancelText(String str){
        btnCancel.setText(str);
    }

    public void setTitle(String str){
        txtTitle.setText(str);
    }

    public void setBody(String str){
        txtBody.setText(str);
    }

    public void showDialog(){
        dialog.show();
    }

    /**
     * Does nothing when the dialog is not showing.
     */
    public void closeDialog(){
        if(dialog != null ){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        }

    }

    /**
     * Passing true lets the back key close it; outside touches stay disabled by
     * setCanceledOnTouchOutside(false) in the constructor.
     */
    public void setCancelable(boolean type){
        dialog.setCancelable(type);
    }


    public void hideCancelBtn(){
        btnCancel.setVisibility(View.GONE);
    }

    public void hideTitle(){
        txtTitle.setVisibility(View.GONE);
    }
}
