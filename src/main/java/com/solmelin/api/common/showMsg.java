/*
 * Shows a popup push as an alert dialog over a title-less, screen-on window, using the title,
 * message, image URL and icon that GCMIntentService put in the extras. Both buttons release the
 * wake lock taken before this activity started, then finish it. A timer also releases the lock
 * once the device's screen-off timeout has passed, even if the dialog is still open.
 */
package com.solmelin.api.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.solmelin.api.ImageDownloader;

import java.util.Timer;
import java.util.TimerTask;

public class showMsg extends Activity {
    String openActivityString = ".ILoveGameActivity";

    
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Lifts all StrictMode thread checks on this activity's main thread, where the image
        // download below is started.
        StrictMode.ThreadPolicy policy = 
                new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
            
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        
        //전체화면용은 아래처럼 잡음
        Bundle bun = getIntent().getExtras();
        String dtitle = bun.getString("title");
        String dmsg = bun.getString("msg");
        String dimage = bun.getString("image");
        int dicon = bun.getInt("icon");
                
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setPositiveButton("닫기", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PushWakeLock.releaseCpuLock();
                showMsg.this.finish();
            }
        });
           
        ad.setNegativeButton("보기", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the activity named by the package name plus openActivityString, so the app
                // must declare an activity with that class name.
                startActivity(new Intent().setClassName(getPackageName(), getPackageName() + openActivityString));
                PushWakeLock.releaseCpuLock();
                showMsg.this.finish();
            }
        });

        // Image strings of 10 characters or fewer count as absent, and the dialog then shows no
        // image view.
        if(dimage != null && dimage.length() > 10){
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundColor(Color.parseColor("#DCDCDC"));
            ImageDownloader imgd = new ImageDownloader();
            imgd.download(dimage, imageView);
            ad.setView(imageView);
        }
            
        ad.setTitle(dtitle);
        // An empty message leaves the dialog with only the title, icon and any image.
        if(dmsg.length() > 0)
            ad.setMessage(dmsg);
            
        ad.setIcon(dicon);
        ad.show();
            
        // Screen-off timeout in milliseconds, or 15000 if the setting cannot be read. For example,
        // with 30000 the lock is released 30 s after onCreate.
        int defTimeOut = Settings.System.getInt(getContentResolver(), 
                Settings.System.SCREEN_OFF_TIMEOUT, 15000);
        
        final Timer timer = new Timer( );
        TimerTask tasks = new TimerTask(){
            @Override
            public void run() {
                PushWakeLock.releaseCpuLock();
                timer.cancel();
            }   
        };
            
        // One-shot: the task cancels its own timer after releasing the lock.
        timer.schedule(tasks, defTimeOut);
    }
}
