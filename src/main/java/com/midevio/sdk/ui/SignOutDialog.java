/*
 * Builds the sign-out dialog: onCreate inflates the "dialog_sign_out" layout by name, then init
 * looks up four views, shows a logo and routes every click to onClick. The logo and the link
 * target both come from static fields on BaseGameSDKAppService. When either field is empty, a
 * default is used and the manager's getSDKSetting is called. The exit button defers to the
 * optional OnSignOutDialogListener if one was given. Without a listener, it either calls the
 * manager's recycle or ends the process, depending on the shared isLogin flag. The cancel button
 * always dismisses the dialog.
 */
package com.midevio.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.midevio.sdk.BaseGameSDKAppService;
import com.midevio.sdk.BaseGameSDKManager;
import com.midevio.sdk.R;
import com.midevio.sdk.domain.OnSignOutDialogListener;
import com.midevio.sdk.util.MResource;

public class SignOutDialog extends AlertDialog implements View.OnClickListener {
    private Context context;
    private OnSignOutDialogListener signOutDialogListener;
    private TextView sign_out_gonglue,sign_out_gameout;
    private ImageView sign_out_cancle,sign_out_img;

    /**
     * With this constructor the listener stays null, so the exit button takes the recycle or
     * System.exit path, and cancel only dismisses.
     */
    public SignOutDialog(Context context) {
        super(context);
        this.context=context;
    }

    public SignOutDialog(Context context, OnSignOutDialogListener signOutDialogListener) {
        super(context);
        this.context = context;
        this.signOutDialogListener = signOutDialogListener;
    }
    /**
     * init has to run after setContentView, because findViewById searches the inflated content;
     * called any earlier, each lookup returns null and the setOnClickListener calls throw.
     */
    public void init(){

        sign_out_gonglue=findViewById(MResource.getIdByName(context,"id","sign_out_gonglue"));
        sign_out_gameout=findViewById(MResource.getIdByName(context,"id","sign_out_gameout"));

        sign_out_cancle=findViewById(MResource.getIdByName(context,"id","sign_out_cancle"));

        sign_out_img=findViewById(MResource.getIdByName(context,"id","sign_out_img"));

        // With no logo URL, the image keeps whatever the layout defines and only getSDKSetting is
        // called; this dialog does not reload the image afterwards.
        if (!TextUtils.isEmpty(BaseGameSDKAppService.signout_logo)){

            // The bundled wancms_signout drawable replaces the image if the load fails, and
            // DiskCacheStrategy.ALL keeps the fetched logo in Glide's disk cache.
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.wancms_signout)//失败提示

                    .diskCacheStrategy(DiskCacheStrategy.ALL);//缓存

            // The request is bound to the application context rather than the dialog's context, so
            // it is not tied to the lifetime of the dialog's host.
            Glide.with(context.getApplicationContext())
                    .load(BaseGameSDKAppService.signout_logo)
                    .apply(options)
                    .into(sign_out_img);
        }else{
            BaseGameSDKManager.getInstance(context).getSDKSetting();


        }
        sign_out_img.setOnClickListener(this);
        sign_out_cancle.setOnClickListener(this);
        sign_out_gameout.setOnClickListener(this);
        sign_out_gonglue.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // site_host is worked out on every click, including exit and cancel, so an empty value
        // triggers getSDKSetting whichever button is pressed.
        String site_host;
        if (!TextUtils.isEmpty(BaseGameSDKAppService.site_host)) {

            site_host = BaseGameSDKAppService.site_host;
        }else{
            site_host="http://sdk-home.example/";
            BaseGameSDKManager.getInstance(context).getSDKSetting();
        }


        // Views are matched by id, in separate if blocks, so each click runs the branch whose view
        // id equals the clicked one; the logo and gonglue branches open the same URL.
        if(sign_out_img.getId()==v.getId()){
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData( Uri.parse(site_host));
            context.startActivity( intent);
        }
        if(sign_out_gonglue.getId()==v.getId()){

            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData( Uri.parse(site_host));
            context.startActivity( intent);

        }
        if(sign_out_gameout.getId()==v.getId()){

            // When a listener is present it decides what exiting means, and the dialog is
            // dismissed after the callback returns.
            if (signOutDialogListener != null) {
                signOutDialogListener.onExitClick(this);
                dismiss();
            }else{

                // With no listener and isLogin true, recycle is called and the dialog is not
                // dismissed here; with isLogin false, System.exit(0) ends the whole process.
                if (BaseGameSDKAppService.isLogin){
                    BaseGameSDKManager.getInstance(context).recycle();
                }else{

                    System.exit(0);

                }

            }


        }
        if(sign_out_cancle.getId()==v.getId()){

            if (signOutDialogListener != null) {
                signOutDialogListener.onCloseClick(this);
            }
            // Cancel dismisses whether or not a listener exists; onCloseClick runs first, with the
            // dialog still showing.
            dismiss();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context,"layout","dialog_sign_out"), null);
        setContentView(view);
        init();
    }
}
