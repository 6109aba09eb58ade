/*
 * Checks, when the user asks, whether the running process shows traces of a hooking framework, and
 * shows the verdict. onCreate starts the ad SDK, binds the views and sets up the button. An
 * accepted click hides the button and posts scan two seconds later. scan runs three detectors in
 * turn, each of which may set installed and add text to reasons, and then showResult displays what
 * they found. Nothing in this class resets installed or reasons, and the button stays hidden after
 * the first accepted click, so a scan runs once per activity instance.
 */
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
    /**
     * Any detector may set this to true, and no code sets it back to false.
     */
    boolean installed = false;
    boolean loaded = false;
    /**
     * Because this is a set, a message added by two detectors, such as the EdXposed line from
     * checkMappedFiles and checkMapsForEdxp, is shown once.
     */
    Set<String> reasons = new HashSet<>();
    /**
     * setUpButton fills these before it attaches the listener that reads them.
     */
    String pack,wait,refusal,init,pu;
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
        // If decoding throws, the stack trace is printed and the button never gets a click
        // listener, so clicking it does nothing.
        try {
            setUpButton();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }


    private void setUpButton () throws UnsupportedEncodingException {
        pack = Const.deco("");
        wait = Const.deco("");
        refusal = Const.deco("");
        init = Const.deco("");
        pu = Const.deco("");
        button.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // If the running package name differs from pack, only a toast with refusal appears
                // and no scan is posted.
                if (getApplicationContext().getPackageName().equals(pack)) {
                    result.setText(wait);
                    findViewById(R.id.button).setVisibility(View.GONE);
                    // The delay lets the wait text appear before scan does its file reads on the
                    // main thread.
                    handler.postDelayed(scan, 2000);
                } else {
                    Toast.makeText(check.this, refusal, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * The handler is created while the activity is being constructed, so scan runs on the main
     * thread, where it may update the views.
     */
    final Handler handler = new Handler();
    /**
     * showResult runs last because it reads the installed flag and the reasons that the three
     * checks fill in.
     */
    final Runnable scan = new Runnable() {
        public void run() {
            checkMappedFiles();
            checkMapsForEdxp();
            checkStackTrace();
            showResult();
        }
    };

    private void showResult(){
        if(installed){
            result.setText(getResources().getString(R.string.installed));
            result.setTextColor(getResources().getColor(R.color.red));
            // For the set {"Substrate found\n"}, toString gives "[Substrate found\n]". Removing
            // the brackets leaves the messages joined by ", ".
            reason.setText(reasons.toString().replace("[", "").replace("]", ""));
        } else{
            result.setText(getResources().getString(R.string.uninstalled));
            result.setTextColor(getResources().getColor(R.color.green));
        }
    }

    /**
     * Keeps the text after the last space of each maps line that ends in .so or .jar, which is the
     * mapped file's path. For example, a line ending in " /system/framework/XposedBridge.jar"
     * yields that path. Any exception ends the check quietly and keeps earlier findings.
     */
    private void checkMappedFiles(){
        Set<String> modules = new HashSet<String>();
        final int pid = android.os.Process.myPid();
        final String name = "/proc/" + pid + "/maps";

        try {
            BufferedReader reader = new BufferedReader(new FileReader(name));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.endsWith(".so") || line.endsWith(".jar")) {
                    int n = line.lastIndexOf(" ");
                    modules.add(line.substring(n + 1));
                }
            }
            for (String module : modules) {
                if (module.contains("com.saurik.substrate")) {
                    installed = true;
                    reasons.add("Substrate found\n");
                }
                if (module.contains("XposedBridge.jar")) {
                    installed = true;
                    reasons.add("Xposed JAR found\n");
                }
                if (module.contains("EdHooker")) {
                    installed = true;
                    reasons.add("EdXposed JAR found\n");
                }
            }
            reader.close();
        } catch (Exception e) {
        }
    }

    /**
     * Unlike checkMappedFiles, this matches whole maps lines of any kind, flagging every mapping
     * whose line contains the lowercase text "edxp".
     */
    private void checkMapsForEdxp(){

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
                    installed = true;
                    reasons.add("EdXposed JAR found\n");
                }
            }
            reader.close();
        }catch(Exception e){
        }
    }


    /**
     * Throwing and catching an exception captures the current call stack without any extra API.
     * The code treats a second ZygoteInit frame as a sign of hooking. Because the test is == 2,
     * that message is added at most once.
     */
    private void checkStackTrace(){
        // Inspect the own stack trace for frames left by hooking frameworks
        try {
            throw new Exception("Deteck hook");
        } catch (Exception e) {
            int zygoteInitCount = 0;
            for(StackTraceElement stackTraceElement : e.getStackTrace()) {
                if(stackTraceElement.getClassName().equals("com.android.internal.os.ZygoteInit")) {
                    zygoteInitCount++;
                    if(zygoteInitCount == 2) {
                        installed = true;
                        reasons.add("Substrate is active on the device.\n");
                    }
                }
                // Each of these class and method pairs is treated as a frame that a hooking
                // framework placed around a hooked call.
                if(stackTraceElement.getClassName().equals("com.saurik.substrate.MS$2") &&
                        stackTraceElement.getMethodName().equals("invoke")) {
                    installed = true;
                    reasons.add("Method stacktrace has been hooked using Substrate\n");
                }
                if(stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge") &&
                        stackTraceElement.getMethodName().equals("main")) {
                    installed = true;
                    reasons.add("Xposed Activated on this Devices");
                }
                if(stackTraceElement.getClassName().equals("de.robv.android.xposed.XposedBridge") &&
                        stackTraceElement.getMethodName().equals("handleHookedMethod")) {
                    installed = true;
                    reasons.add("Method stacktrace has been hooked using Xposed\n");
                }
                if(stackTraceElement.getClassName().contains("swift.sandhook") &&
                        stackTraceElement.getMethodName().equals("hookBridge")) {
                    installed = true;
                    reasons.add("Method stacktrace has been hooked using EdXposed\n");
                }

            }
        }
    }

}
