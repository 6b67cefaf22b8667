/*
 * Shows a first-launch consent dialog and then hands off to AppActivity. If aabbcc's first-open
 * flag is not "0", it moves on at once. Otherwise the dialog offers two link buttons, start and
 * exit. Start records the flag and, on API 23 and up, checks three runtime permissions, then moves
 * on whatever the user grants. The jni_ methods and the start button both post through myHandler,
 * which onCreate creates only on the task-root path.
 */
package org.cocos2dx.javascript;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velrelia.cccandroid.fishdzz.huawei.R;

import java.util.ArrayList;
import java.util.List;

public class YhxyActivity extends Activity {

    View yhxy_layout;
    View yszc_layout;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread.
     */
    Handler myHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this activity is not the root of its task, it closes without inflating anything, so
        // the consent flow is never stacked on top of an existing task.
        if(!isTaskRoot()){
            finish();
        }
        else{
            setContentView(R.layout.yhxy_activity);
            myHandler = new Handler();
            show_yhxy_pop();
        }
    }

    /**
     * Finishing here means pressing back from AppActivity does not return to this screen.
     */
    public void goto_next(){
        startActivity(new Intent(this, AppActivity.class));
        finish();
    }

    public void show_yhxy_pop(){
        // Only the exact string "0" shows the dialog; any other value, including null, is treated
        // as already accepted.
        String flag = aabbcc.get_first_open_flag(this);
        if(!"0".equals(flag)){            // 已经接受了隐私协议了
            goto_next();
        }
        else{                       // 第一次安装启动, 弹出隐私政策弹框, 引导用户确认
            // Because the dialog is not cancelable, back and outside taps are ignored and the user
            // must press start or exit.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialogNoBg);
            View view = View.inflate(this, R.layout.yhxy_pop, null);
            builder.setView(view).setCancelable(false).create();
            AlertDialog alertDialog_pop = builder.show();
            Button btn_yhxy = view.findViewById(R.id.btn_yhxy);
            Button btn_yszc = view.findViewById(R.id.btn_yszc);
            Button btn_start = view.findViewById(R.id.btn_start);
            Button btn_exit = view.findViewById(R.id.btn_exit);

            Point screenSize = new Point();
            getWindowManager().getDefaultDisplay().getSize(screenSize);

            int devideWidth = screenSize.x;
            int devideHeight = screenSize.y;

            Window window = alertDialog_pop.getWindow();
            // Zeroing the decor padding together with MATCH_PARENT width lets the dialog span the
            // full screen width, while its height follows the content.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams  layoutParams = window.getAttributes();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT ;
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);

            // setFlags replaces the whole flag set rather than adding to it, so only underline
            // remains set on these two button paints.
            btn_yhxy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            btn_yszc.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            btn_yhxy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    open_yhxy();
                }
            });
            btn_yszc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    open_yszc();
                }
            });
            btn_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog_pop.dismiss();
                    // Below API 23, permissions are granted at install time, so there is nothing
                    // to request and the app goes straight on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        myHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkAndRequestPermission();
                            }
                        }, 100);      // 延时100毫秒后再检查权限
                    } else {
                        goto_next();
                    }
                    // This runs right after the delayed check is scheduled, so the flag is written
                    // before any permission prompt appears.
                    aabbcc.set_first_open_flag(YhxyActivity.this);
                }
            });
            btn_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog_pop.dismiss();
                    finish();       //退出应用
                }
            });
        }
    }

    //给js调用的打开用户协议接口
    public void jni_open_yhxy(){
        // Posting moves the call onto the handler's main-thread looper, whatever thread the call
        // arrives from.
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                open_yhxy();
            }
        });
    }

    //给js调用的打开隐私政策接口
    public void jni_open_yszc(){
        myHandler.post(new Runnable() {
            @Override
            public void run() {
                open_yszc();
            }
        });
    }

    public void open_yhxy(){
        // ACTION_VIEW hands the URI to whichever installed app handles it; startActivity throws
        // ActivityNotFoundException if no app can.
        Uri uri = Uri.parse("http://studio.example/yhxy.html" );
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }


    public void open_yszc(){
        Uri uri = Uri.parse("https://www.studio.example/yszc_hw.html" );
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }


    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission(){
        // For example, if only READ_EXTERNAL_STORAGE is already granted, the list ends up holding
        // READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE, and only those two are requested.
        List<String> lackedPermission = new ArrayList<String>();
        if (checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(android.Manifest.permission.READ_PHONE_STATE);
        }
        if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            lackedPermission.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        aabbcc.set_first_open_flag(this);   // 提前记录一下这个标志位
        if (lackedPermission.size() == 0) {
            // 权限都已经有了
            goto_next();
        } else {
            // 请求所缺少的权限
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // 1024 is the request code that onRequestPermissionsResult matches.
            requestPermissions(requestPermissions, 1024);
        }
    }


    /**
     * Returns false at the first denial. An empty array, as delivered when the request is
     * interrupted, yields true.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The system calls this once the permission prompt closes. Because goto_next follows
     * unconditionally, a denial only affects what AppActivity can do later.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,  int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1024 ) {
            hasAllPermissionsGranted(grantResults);
        }
        goto_next();     // 不管用户是否给权限, 都要进游戏
    }

}
