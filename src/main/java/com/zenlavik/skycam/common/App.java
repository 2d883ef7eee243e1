/*
 * Initializes application-wide state in onCreate: it stores the context, a main-thread Handler,
 * the main thread and its id in static fields for other code to read, makes sure a persisted UUID
 * exists, registers a connectivity receiver, installs the default EventBus and initializes MobSDK.
 * The ISFCMOK boolean in the PUSH preferences decides the background path. While it is false,
 * Service1 starts ten seconds after launch. A moderate memory trim also schedules DPS_Service half
 * a second ahead before the process ends. getDaemonConfigurations returns two named processes,
 * each paired with a service and a receiver, to the base class.
 */
package com.zenlavik.skycam.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Process;

import com.dps.ppcs_api.DPS_API;
import com.dps.ppcs_api.DPS_Service;
import com.zenlavik.skycam.daemon.jni_daemon.Receiver1;
import com.zenlavik.skycam.daemon.jni_daemon.Receiver2;
import com.zenlavik.skycam.daemon.jni_daemon.Service1;
import com.zenlavik.skycam.daemon.jni_daemon.Service2;
import com.zenlavik.skycam.receiver.StateChangeReceiver;
import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.Logger;
import com.zenlavik.skycam.utils.MultiprocessShared;
import com.zenlavik.skycam.utils.PreferenceUtils;
import com.zenlavik.skycam.utils.SystemUtils;
import com.mob.MobSDK;
import com.ndt.ppcs_api.NDT_API;
import com.bellaLio.DoorBell;
import com.tocoding.daemon.DaemonApplication;
import com.tocoding.daemon.DaemonConfigurations;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;
import java.util.Random;

public class App extends DaemonApplication {
    /**
     * Set once in onCreate and read statically afterwards, so it is null until the Application has
     * been created.
     */
    public static Context appContext=null;
    public static Handler mainHandler=null;
    public static Thread mainThread=null;
    /**
     * Kernel thread id from Process.myTid, not the Java Thread id.
     */
    public static int mainThreadId=0;
    public static DoorBell doorBell=null;
    /**
     * The ISFCMOK boolean in this PUSH preferences file decides whether the keep-alive services
     * are started.
     */
    private SharedPreferences pushPrefs;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext=getApplicationContext();
        // A Handler built with no Looper argument binds to the current thread's Looper, which is
        // the main thread here, so posted work runs on the main thread.
        mainHandler=new Handler();
        mainThread=Thread.currentThread();
        mainThreadId= Process.myTid();

        // Runs before the UUID check below, which reads through PreferenceUtils.
        AppInitializer.getInstance().init(getApplicationContext());
        String uuid= PreferenceUtils.getString("UUID");
        // Null and empty both count as missing. Once a value is stored, later launches skip this
        // block, so the UUID is generated only once.
        if(uuid==null||uuid.equals("")){
            String mUuid = SystemUtils.getDeviceId();
            if(mUuid==null||mUuid.equals("")){
                // Fall back to a random identifier when the device provides none
                StringBuilder builder=new StringBuilder();
                Random rand=new Random();
                // Joins four values in 0..9999999 with colons, for example 4821:93010:7:1234567.
                // There is no padding, so the length varies.
                builder.append(rand.nextInt(10000000)).append(":").append(rand.nextInt(10000000)).append(":")
                        .append(rand.nextInt(10000000)).append(":").append(rand.nextInt(10000000));
                mUuid=builder.toString();
            }
            PreferenceUtils.putString("UUID",mUuid);
        }



        stateChangeReceiver = new StateChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Gives this filter the highest possible priority value.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(stateChangeReceiver, filter);


        try{
            // Runs only for one manufacturer on KitKat through Lollipop inclusive. It reflectively
            // fetches that vendor's clipboard manager instance with the application context.
            // Catching Throwable means a missing class or method only prints a stack trace.
            if ("samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Class<?> sem = Class.forName("android.sec.clipboard.ClipboardUIManager");
                Method m = sem.getDeclaredMethod("getInstance", Context.class);
                m.setAccessible(true);
                Object iclipboard = m.invoke(null, getApplicationContext());
                Logger.log("APP","samsung bug : "+iclipboard.toString(),false);
            }
            }catch (Throwable e){
            e.printStackTrace();
        }

        // With throwSubscriberException(false), subscriber exceptions are not rethrown to the
        // poster. installDefaultEventBus makes EventBus.getDefault() return this instance and
        // throws if a default bus already exists.
        EventBus.builder().throwSubscriberException(false).installDefaultEventBus();

        MobSDK.init(this);



        pushPrefs = MultiprocessShared.getSharedPreferences(appContext, "PUSH", Context.MODE_PRIVATE);

        // If the flag is false, Service1 is started after 10000 ms. Any failure to start is
        // swallowed.
        if(!pushPrefs.getBoolean("ISFCMOK",false)) {
            mainHandler.postDelayed(() -> {
                try {
                    startService(new Intent(appContext, Service1.class));
                }catch (Exception e){}

            }, 10000);
        }
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_MODERATE triggers the shutdown below; other levels just reach super.
        if (level == ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
            // Both native libraries are deinitialized before the process ends.
            DPS_API.DPS_DeInitialize();

            NDT_API.NDT_PPCS_DeInitialize();

            // Reads the same PUSH flag as onCreate, through App.appContext, which onCreate sets.
            SharedPreferences fcmPrefs = MultiprocessShared.getSharedPreferences(App.appContext, "PUSH", Context.MODE_PRIVATE);
            if(!fcmPrefs.getBoolean("ISFCMOK",false)) {
                AlarmManager mgr = (AlarmManager) AppContext.getContext().getSystemService(Context.ALARM_SERVICE);
                try {
                    Intent intent = new Intent(AppContext.getContext(), DPS_Service.class);
                    // Uses request code 0 and FLAG_ONE_SHOT. The non-wakeup RTC alarm fires 500 ms
                    // later, or at the next wake if the device is asleep.
                    PendingIntent pendingIntent = PendingIntent.getService(AppContext.getContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, pendingIntent);
                } catch (Exception e) {
                    Logger.log("CrashHandler", "first class error:" + e, false);
                }
            }


            // Ends this process right after the alarm is set, so the alarm above is what starts
            // DPS_Service again.
            Process.killProcess(Process.myPid());
            System.exit(1);
            System.gc();
        }
    }

    /**
     * Receiver registered in onCreate for connectivity changes.
     */
    private StateChangeReceiver stateChangeReceiver;

    @Override
    public void attachBaseContextByDaemon(Context base) {
        super.attachBaseContextByDaemon(base);
    }

    @Override
    protected DaemonConfigurations getDaemonConfigurations() {
        // Each configuration gives a process name under the package, then a service and a receiver
        // by canonical class name. The third DaemonConfigurations argument is null.
        final DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
                "com.zenlavik.skycam:process1",
                Service1.class.getCanonicalName(),
                Receiver1.class.getCanonicalName());
        final DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
                "com.zenlavik.skycam:process2",
                Service2.class.getCanonicalName(),
                Receiver2.class.getCanonicalName());
        return new DaemonConfigurations(configuration1, configuration2, null);
    }
}
