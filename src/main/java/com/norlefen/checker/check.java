package com.norlefen.checker;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.norlefen.Const;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;

public class check extends AppCompatActivity {
    boolean instal = false;
    boolean loaded = false;
    Set<String> asker = new HashSet<>();
    String pack,wait,catc,init,pu;
    TextView result, reason;
    View button;
    TextView buttext;

    String stat1;
    String stat2;
    String stat3;
    String stat4;
    String stat5;
    String stat6;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        StartAppSDK.init(this, getString(R.string.pub_id), false);
        StartAppAd.disableSplash();

        // initialize UI items
        result = findViewById(R.id.result);
        reason = findViewById(R.id.reason);
        button = findViewById(R.id.button);
        buttext = findViewById(R.id.buttext);
        try {
            tryme();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }


    private void tryme () throws UnsupportedEncodingException {
        pack = Const.deco("");
        wait = Const.deco("");
        catc = Const.deco("");
        init = Const.deco("");
        pu = Const.deco("");
        button.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (getApplicationContext().getPackageName().equals(pack)) {
                    result.setText(wait);
                    findViewById(R.id.button).setVisibility(View.GONE);
                    handler.postDelayed(r, 2000);
                } else {
                    Toast.makeText(check.this, catc, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    final Handler handler = new Handler();
    final Runnable r = new Runnable() {
        public void run() {
            checkStatus();
            checkStatus2();
            thrower();
            gameOver();
        }
    };

    private void gameOver(){
        if(instal){
            result.setText(getResources().getString(R.string.installed));
            result.setTextColor(getResources().getColor(R.color.red));
            reason.setText(asker.toString().replace("[", "").replace("]", ""));
        } else{
            result.setText(getResources().getString(R.string.uninstalled));
            result.setTextColor(getResources().getColor(R.color.green));
        }
    }

    private void checkStatus(){
        Set<String> moduless = new HashSet<String>();
        final int pid = android.os.Process.myPid();
        final String name = "/proc/" + pid + "/maps";

        try {
            BufferedReader reader = new BufferedReader(new FileReader(name));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.endsWith(".so") || line.endsWith(".jar")) {
                    int n = line.lastIndexOf(" ");
                    moduless.add(line.substring(n + 1));
                }
            }
            for (String module : moduless) {
                if (module.contains("com.saurik.substrate")) {
                    instal = true;
                    asker.add("Substrate found\n");
                }
                if (module.contains("XposedBridge.jar")) {
                    instal = true;
                    asker.add("Xposed JAR found\n");
                }
                if (module.contains("EdHooker")) {
                    instal = true;
                    asker.add("EdXposed JAR found\n");
                }
            }
            reader.close();
        } catch (Exception e) {
        }
    }

    private void checkStatus2(){

        String line;
        Set<String> allModules = new HashSet<String>();
        final int pid = android.os.Process.myPid();
        final String maps_filename = "/proc/" + pid + "/maps";

        try {
            BufferedReader reader = new BufferedReader( new FileReader(maps_filename));
            while ((line = reader.readLine()) != null) {
                allModules.add(line);
            }

            for (String module : allModules) {
                if (module.contains("edxp")) {
                    instal = true;
                    asker.add("EdXposed JAR found\n");
                }
            }
            reader.close();
        }catch(Exception e){
        }
    }


    private void thrower(){
        // Inspect the own stack trace for frames left by hooking frameworks
        try {
            throw new Exception("Deteck hook");
        } catch (Exception e) {
            int zygoteInitCount = 0;
            for(StackTraceElement stackTraceElement : e.getStackTrace()) {
                if(stackTraceElement.getClassName().equals("com.android.internal.os.ZygoteInit")) {
                    zygoteInitCount++;
                    if(zygoteInitCount == 2) {
                        instal = true;
                        asker.add("Substrate is active on the device.\n");
                    }
                }
                if(stackTraceElement.getClassName().equals("com.saurik.substrate.MS$2") &&
                        stackTraceElement.getMethodName().equals("invoke")) {
                    instal = true;
                    asker.add("Method stacktrace has been hooked using Substrate\n");
                }
                if(stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge") &&
                        stackTraceElement.getMethodName().equals("main")) {
                    instal = true;
                    asker.add("Xposed Activated on this Devices");
                }
                if(stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge") &&
                        stackTraceElement.getMethodName().equals("handleHookedMethod")) {
                    instal = true;
                    asker.add("Method stacktrace has been hooked using Xposed\n");
                }
                if(stackTraceElement.getClassName().contains("swift.sandhook") &&
                        stackTraceElement.getMethodName().equals("hookBridge")) {
                    instal = true;
                    asker.add("Method stacktrace has been hooked using EdXposed\n");
                }

            }
        }
    }

}
