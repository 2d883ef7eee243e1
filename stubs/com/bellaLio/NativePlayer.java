/*
 * Stand-in for the camera and its native P2P player library (JNI, not to be had here). No camera is
 * rebuilt: each camera, known by its DID, is a small record kept in this process, and every answer
 * comes from that record and from the call's inputs.
 * - Users: the phone whose UUID comes with the Wi-Fi setup (configDeviceWifi) becomes the camera's
 *   owner, named "admin"; a camera with no users yet takes the first user who logs in as its owner.
 *   Any other user gets LOGIN_USER_NO_VERIFY (-2) until doAuth brings a share code that the camera
 *   issued for that nickname (getAuthCode); a code serves once. Sharing and removing users need the
 *   owner or a session that passed adminLogin, and the owner can't be removed. The camera knows a
 *   phone by its UUID alone, as the screens log in with passwords of their own making.
 * - SD card: the folder <system property skycam.sdcard, default files/sdcard>/<DID>. Its day folders
 *   hold the recordings, named HHMMSS[_type].<ext>. No folder is no card; a file there is a card
 *   that needs formatting.
 * - Streams: 0 live video, 1 live audio, 2 talk, 3 recording playback. A frame goes every 40 ms; the
 *   first after video or playback starts calls gotIFrameCallback. Playback sends the file in CHUNK
 *   bytes a frame and calls recPlayOverCallback at its end. A live frame is one plain line of text,
 *   and startLocalRec writes the frames as they come (not an MP4). snap gives a plain black frame.
 * - Wi-Fi setup: the camera's own access point is named TOSEE_<DID>.
 * Callbacks come on the stand-in's own thread, as the native ones did.
 */
package com.bellaLio;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.Surface;

import com.zenlavik.skycam.utils.AppContext;
import com.zenlavik.skycam.utils.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativePlayer {
    /**
     * The Wi-Fi setup session that configInit opened; negative is none.
     */
    public static int socketHandler = -1;

    private static final int FRAME_MS = 40;
    private static final int CHUNK = 16 * 1024;
    private static final int MAX_USERS = 8;
    private static final int MAX_CLIENTS = 4;
    private static final String AP = "TOSEE_";
    // The settings by DoorBell's attribute keys, with the factory values that DeviceOpenHelper
    // gives the rows it upgrades.
    private static final int[] KEYS = {DoorBell.P2P_ATTR_LPM, DoorBell.P2P_ATTR_REC_ON, DoorBell.P2P_ATTR_LED_ON,
            DoorBell.P2P_ATTR_PIR_ON, DoorBell.P2P_ATTR_LIGHT_SENS, DoorBell.P2P_ATTR_RING_VOL,
            DoorBell.P2P_ATTR_INTERCOM_VOL, DoorBell.P2P_ATTR_SCENE, DoorBell.P2P_ATTR_UTN_OPEN};
    private static final List<String> NAMES = Arrays.asList("low_power_mode", "rec_on", "led_on",
            "pir_on", "light_sensitivity", "ring_volume", "intercom_volume", "scene", "utn_open");
    private static final int[] FACTORY = {1, 1, 1, 2, 8, 5, 5, 1, -1};

    private static final Map<String, Camera> cameras = new HashMap<>();
    private static final Map<Integer, Session> sessions = new HashMap<>();
    private static final Map<Integer, String> setups = new HashMap<>();
    private static int nextHandle = 1;
    private static final Random random = new Random();
    private static final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "NativePlayer");
        thread.setDaemon(true);
        return thread;
    });

    private static final class Camera {
        final String did;
        final int type = 1;
        final int width = 1280;
        final int height = 720;
        final String mac;
        String firmware = "V1.0.DB10.01";
        String tz = "";
        String adminPwd;
        String wifiSsid;
        String wifiPwd;
        final Map<String, Integer> settings = new HashMap<>();
        // UUID to nickname, and share code to the nickname it was issued for.
        final Map<String, String> users = new LinkedHashMap<>();
        final Map<String, String> codes = new HashMap<>();

        Camera(String did) {
            this.did = did;
            int h = did.hashCode();
            mac = String.format(Locale.US, "02:%02x:%02x:%02x:%02x:%02x", did.length() & 255,
                    h >>> 24, (h >> 16) & 255, (h >> 8) & 255, h & 255);
            for (int i = 0; i < KEYS.length; i++) {
                settings.put(NAMES.get(i), FACTORY[i]);
            }
        }

        File sd() {
            File files = AppContext.getContext().getFilesDir();
            return new File(System.getProperty("skycam.sdcard", new File(files, "sdcard").getPath()), did);
        }

        String upgradeTo() {
            String newest = System.getProperty("skycam.firmware", "");
            return newest.compareTo(firmware) > 0 ? newest : "";
        }
    }

    private static final class Session {
        final DoorBell owner;
        Camera cam;
        String user;
        boolean admin;
        boolean shown;
        int exitFlag;
        int frames;
        final boolean[] streams = new boolean[4];
        Surface surface;
        OutputStream rec;
        InputStream play;
        ScheduledFuture<?> ticks;
        float pitch = 1;
        ByteArrayOutputStream shifted;

        Session(DoorBell owner) {
            this.owner = owner;
        }
    }

    private static boolean wellFormed(String did) {
        return did != null && did.matches("[^-\\s]+-[^-\\s]+-[^-\\s]+");
    }

    private static Camera camera(String did) {
        Camera cam = cameras.get(did);
        if (cam == null) {
            cam = new Camera(did);
            cameras.put(did, cam);
        }
        return cam;
    }

    /**
     * 0 for a session logged in to a camera, -13 when not connected, -119 before login.
     */
    private static int state(Session s) {
        return s == null || s.cam == null ? -13 : s.user == null ? -119 : 0;
    }

    private static boolean others(Session s, int stream) {
        for (Session o : sessions.values()) {
            if (o != s && o.cam == s.cam && o.streams[stream]) {
                return true;
            }
        }
        return false;
    }

    private static boolean mayShare(Session s) {
        return s.admin || "admin".equals(s.cam.users.get(s.user));
    }

    /**
     * Writes text into a caller's zero-filled buffer, leaving at least one zero byte.
     */
    private static int reply(byte[] out, String text, int ok) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length >= out.length) {
            return -1;
        }
        Arrays.fill(out, (byte) 0);
        System.arraycopy(bytes, 0, out, 0, bytes.length);
        return ok;
    }

    private static long walk(File f, boolean delete) {
        long bytes = f.isFile() ? f.length() : 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                bytes += walk(child, delete);
            }
        }
        if (delete) {
            f.delete();
        }
        return bytes;
    }

    private static File day(Camera cam, String folder) {
        File dir = new File(cam.sd(), folder);
        return folder.matches("[\\w-]+") && dir.isDirectory() ? dir : null;
    }

    /**
     * A recording's time and, when named, its type: "093015_1.mp4" gives {"093015", "1"}.
     */
    private static String[] recName(File f) {
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        return (dot > 0 ? name.substring(0, dot) : name).split("_", 2);
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }

    private static void close(Session s) {
        Arrays.fill(s.streams, false);
        closeQuietly(s.rec);
        closeQuietly(s.play);
        if (s.ticks != null) {
            s.ticks.cancel(false);
        }
        s.rec = null;
        s.play = null;
        s.ticks = null;
        s.cam = null;
        s.user = null;
        s.admin = false;
        s.exitFlag = 0;
    }

    /**
     * Ends a session from the camera's side; its player hears of it unless it is on its way out.
     */
    private static void drop(Session s) {
        boolean report = s.exitFlag == 0;
        close(s);
        if (report) {
            clock.execute(s.owner::playAbnormalCallback);
        }
    }

    private static void run(Session s) {
        s.shown = false;
        if (s.ticks == null) {
            s.ticks = clock.scheduleAtFixedRate(() -> tick(s), FRAME_MS, FRAME_MS, TimeUnit.MILLISECONDS);
        }
    }

    private static synchronized void tick(Session s) {
        try {
            byte[] frame = null;
            if (s.streams[3]) {
                byte[] chunk = new byte[CHUNK];
                int n = s.play.read(chunk);
                if (n < 0) {
                    s.streams[3] = false;
                    closeQuietly(s.play);
                    s.play = null;
                    clock.execute(s.owner::recPlayOverCallback);
                } else {
                    frame = Arrays.copyOf(chunk, n);
                }
            }
            if (s.streams[0]) {
                frame = String.format(Locale.US, "frame %d %dx%d\n", ++s.frames, s.cam.width, s.cam.height)
                        .getBytes(StandardCharsets.US_ASCII);
            }
            if (frame != null) {
                if (!s.shown) {
                    s.shown = true;
                    paint(s.surface);
                    clock.execute(s.owner::gotIFrameCallback);
                }
                if (s.rec != null) {
                    s.rec.write(frame);
                }
            }
        } catch (IOException e) {
            drop(s);
            return;
        }
        if (!s.streams[0] && !s.streams[3] && s.ticks != null) {
            s.ticks.cancel(false);
            s.ticks = null;
        }
    }

    private static void paint(Surface surface) {
        try {
            if (surface != null && surface.isValid()) {
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawColor(Color.DKGRAY);
                surface.unlockCanvasAndPost(canvas);
            }
        } catch (RuntimeException ignored) {
            // a surface that went away meanwhile
        }
    }

    public static synchronized int createPlayer(DoorBell owner) {
        sessions.put(nextHandle, new Session(owner));
        return nextHandle++;
    }

    public static synchronized void destroy(int h) {
        Session s = sessions.remove(h);
        if (s != null) {
            close(s);
        }
    }

    public static synchronized int connectPlayer(int h, String did) {
        Session s = sessions.get(h);
        if (s == null || !wellFormed(did)) {
            return -1;
        }
        close(s);
        s.cam = camera(did);
        return 0;
    }

    /**
     * connectPlayer answers at once, so there is never a connect left to break.
     */
    public static synchronized int connectBreak(int h) {
        return sessions.containsKey(h) ? 0 : -1;
    }

    public static synchronized int disConnectPlayer(int h) {
        Session s = sessions.get(h);
        if (s == null) {
            return -1;
        }
        close(s);
        return 0;
    }

    /**
     * Any flag but 0 marks the session as closing, so a drop is not reported to it.
     */
    public static synchronized void setExitFlag(int h, int flag) {
        Session s = sessions.get(h);
        if (s != null && s.cam != null) {
            s.exitFlag = flag;
        }
    }

    /**
     * user2 repeats the user; the password is not the camera's to check (see the top).
     */
    public static synchronized int login(int h, String user, String pwd, String user2) {
        Session s = sessions.get(h);
        if (s == null || s.cam == null) {
            return -13;
        }
        if (user == null || user.isEmpty()) {
            return -1;
        }
        Camera cam = s.cam;
        if (cam.users.isEmpty()) {
            cam.users.put(user, "admin");
        }
        if (!cam.users.containsKey(user)) {
            return -2;
        }
        int clients = 0;
        for (Session o : sessions.values()) {
            clients += o != s && o.cam == cam && o.user != null ? 1 : 0;
        }
        if (clients >= MAX_CLIENTS) {
            return 1;
        }
        s.user = user;
        return 0;
    }

    public static synchronized int adminLogin(int h, String adminPwd) {
        Session s = sessions.get(h);
        if (s == null || s.cam == null) {
            return -13;
        }
        s.admin = s.cam.adminPwd != null && s.cam.adminPwd.equals(adminPwd);
        return s.admin ? 0 : -1;
    }

    /**
     * Called as (nickname, share code, UUID), the order LivePlayer and CloudVideoActivity pass.
     */
    public static synchronized int doAuth(int h, String nickname, String code, String uuid) {
        Session s = sessions.get(h);
        if (s == null || s.cam == null) {
            return -13;
        }
        Camera cam = s.cam;
        if (uuid == null || uuid.isEmpty()) {
            return -1;
        }
        if (cam.users.containsKey(uuid)) {
            s.user = uuid;
            return 1;
        }
        if (nickname == null || !nickname.equals(cam.codes.get(code))) {
            return -1;
        }
        if (cam.users.size() >= MAX_USERS) {
            return 2;
        }
        cam.codes.remove(code);
        cam.users.put(uuid, nickname);
        s.user = uuid;
        return 0;
    }

    public static synchronized int getAuthCode(int h, String nickname, byte[] out) {
        Session s = sessions.get(h);
        int err = state(s);
        if (err != 0 || !mayShare(s)) {
            return err != 0 ? err : -119;
        }
        if (nickname == null || nickname.trim().isEmpty()) {
            return -2;
        }
        if (s.cam.users.size() >= MAX_USERS) {
            return 1;
        }
        String code;
        do {
            code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        } while (s.cam.codes.containsKey(code));
        s.cam.codes.put(code, nickname);
        return reply(out, code, 0);
    }

    /**
     * [{"nickName":..,"userId":..},..], the owner first.
     */
    public static synchronized int getAuthUser(int h, byte[] out) {
        Session s = sessions.get(h);
        int err = state(s);
        if (err != 0) {
            return err;
        }
        List<Map<String, String>> users = new ArrayList<>();
        for (Map.Entry<String, String> user : s.cam.users.entrySet()) {
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("nickName", user.getValue());
            entry.put("userId", user.getKey());
            users.add(entry);
        }
        return reply(out, new JSONArray(users).toString(), 0);
    }

    /**
     * The removed user's open sessions drop.
     */
    public static synchronized int removeAuthUser(int h, String uuid) {
        Session s = sessions.get(h);
        int err = state(s);
        if (err != 0 || !mayShare(s)) {
            return err != 0 ? err : -119;
        }
        Camera cam = s.cam;
        String nickname = cam.users.get(uuid);
        if (nickname == null || nickname.equals("admin")) {
            return -1;
        }
        cam.users.remove(uuid);
        for (Session o : sessions.values()) {
            if (o.cam == cam && uuid.equals(o.user)) {
                drop(o);
            }
        }
        return 0;
    }

    public static synchronized int getStatus(int h, byte[] out) {
        Session s = sessions.get(h);
        int err = state(s);
        if (err != 0) {
            return err;
        }
        Camera cam = s.cam;
        File sd = cam.sd();
        Map<String, Object> status = new HashMap<>(cam.settings);
        status.put("low_power_mode", cam.settings.get("low_power_mode") != 0);
        status.put("led_on", cam.settings.get("led_on") != 0);
        status.put("sw_ver", cam.firmware);
        status.put("upg_ver", cam.upgradeTo());
        status.put("mac", cam.mac);
        status.put("tz", cam.tz);
        // sizes in KB
        status.put("sd_total", sd.isDirectory() ? (int) Math.min(sd.getTotalSpace() / 1024, Integer.MAX_VALUE) : 0);
        status.put("sd_used", sd.isDirectory() ? (int) (walk(sd, false) / 1024) : 0);
        status.put("sd_stat", sd.isFile() ? 1 : 0);
        return reply(out, new JSONObject(status).toString(), 0);
    }

    /**
     * {"attribute":key} gives {"<setting>":value}; key 17 gives the logged-in clients.
     */
    public static synchronized int getStatuByKey(int h, String request, byte[] out) {
        Session s = sessions.get(h);
        int err = state(s);
        if (err != 0) {
            return err;
        }
        int key;
        try {
            key = new JSONObject(request).getInt("attribute");
        } catch (JSONException e) {
            return -1;
        }
        if (key == DoorBell.P2P_ATTR_CLIENT) {
            int clients = 0;
            for (Session o : sessions.values()) {
                clients += o.cam == s.cam && o.user != null ? 1 : 0;
            }
            return reply(out, "{\"client\":" + clients + "}", 0);
        }
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i] == key) {
                String name = NAMES.get(i);
                return reply(out, new JSONObject(Collections.singletonMap(name, s.cam.settings.get(name))).toString(), 0);
            }
        }
        return -1;
    }

    /**
     * Takes settings as ints and "tz" as text; anything else leaves every setting as it was.
     */
    public static synchronized int setConfig(int h, String json) {
        Session s = sessions.get(h);
        int err = state(s);
        if (err != 0) {
            return err;
        }
        JSONObject request;
        try {
            request = new JSONObject(json);
        } catch (JSONException e) {
            return -1;
        }
        Map<String, Integer> values = new HashMap<>();
        String tz = null;
        for (Iterator<String> keys = request.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = request.opt(key);
            if (key.equals("tz") && value instanceof String) {
                tz = (String) value;
            } else if (NAMES.contains(key) && value instanceof Integer) {
                values.put(key, (Integer) value);
            } else {
                return -1;
            }
        }
        if (values.isEmpty() && tz == null) {
            return -1;
        }
        s.cam.settings.putAll(values);
        s.cam.tz = tz != null ? tz : s.cam.tz;
        return 0;
    }

    /**
     * {"sd_format":1} empties the SD card, or makes one of a card that needs formatting.
     */
    public static synchronized int sendCommand(int h, String json) {
        Session s = sessions.get(h);
        int err = state(s);
        if (err != 0) {
            return err;
        }
        try {
            if (new JSONObject(json).getInt("sd_format") != 1) {
                return -1;
            }
        } catch (JSONException e) {
            return -1;
        }
        File sd = s.cam.sd();
        if (!sd.exists()) {
            return -113;
        }
        walk(sd, true);
        return sd.mkdirs() ? 0 : -113;
    }

    /**
     * Installs the newer firmware on offer (system property skycam.firmware); the camera restarts,
     * so all its sessions drop.
     */
    public static synchronized int upgrade(int h) {
        Session s = sessions.get(h);
        int err = state(s);
        if (err != 0) {
            return err;
        }
        Camera cam = s.cam;
        String to = cam.upgradeTo();
        if (to.isEmpty()) {
            return -113;
        }
        cam.firmware = to;
        for (Session o : sessions.values()) {
            if (o.cam == cam) {
                drop(o);
            }
        }
        return 0;
    }

    public static synchronized void setSurface(int h, Surface surface) {
        Session s = sessions.get(h);
        if (s != null) {
            s.surface = surface;
        }
    }

    public static synchronized int startPlay(int h, int stream) {
        Session s = sessions.get(h);
        int err = state(s);
        if (err != 0 || stream < 0 || stream > 2) {
            return err != 0 ? err : -1;
        }
        if (stream == 0 && others(s, 3)) {
            return -115;
        }
        if (stream == 2 && others(s, 2)) {
            return -117;
        }
        if (stream == 0 && !s.streams[0]) {
            run(s);
        }
        s.streams[stream] = true;
        return 0;
    }

    public static synchronized int stopPlay(int h, int stream) {
        Session s = sessions.get(h);
        if (s == null || s.cam == null || stream < 0 || stream > 3) {
            return -1;
        }
        s.streams[stream] = false;
        if (stream == 3) {
            closeQuietly(s.play);
            s.play = null;
        }
        return 0;
    }

    public static synchronized int startRecPlay(int h, String folder, String file) {
        Session s = sessions.get(h);
        int err = state(s);
        if (err != 0) {
            return err;
        }
        if (others(s, 0)) {
            return -116;
        }
        if (others(s, 3)) {
            return -115;
        }
        File dir = day(s.cam, folder);
        File[] files = dir == null ? null : dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.isFile() && recName(f)[0].equals(file)) {
                try {
                    s.play = new FileInputStream(f);
                } catch (IOException e) {
                    return -1;
                }
                s.streams[3] = true;
                run(s);
                return 0;
            }
        }
        return -1;
    }

    /**
     * [{"folder":"20240101"},..], the SD card's day folders.
     */
    public static synchronized int getRecFolderList(int h, byte[] out) {
        Session s = sessions.get(h);
        int err = state(s);
        if (err != 0) {
            return err;
        }
        File[] days = s.cam.sd().listFiles();
        List<Map<String, String>> folders = new ArrayList<>();
        if (days != null) {
            Arrays.sort(days);
            for (File d : days) {
                if (day(s.cam, d.getName()) != null) {
                    folders.add(Collections.singletonMap("folder", d.getName()));
                }
            }
        }
        return reply(out, new JSONArray(folders).toString(), 0);
    }

    /**
     * [{"file":"093015","type":1,"last":"20"},..]: time, type when named, length in seconds at
     * the rate playback sends the file.
     */
    public static synchronized int getRecFileList(int h, String folder, byte[] out) {
        Session s = sessions.get(h);
        int err = state(s);
        if (err != 0) {
            return err;
        }
        File dir = day(s.cam, folder);
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return -1;
        }
        Arrays.sort(files);
        long perSecond = CHUNK * (1000L / FRAME_MS);
        List<Map<String, Object>> list = new ArrayList<>();
        for (File f : files) {
            if (f.isFile()) {
                String[] name = recName(f);
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("file", name[0]);
                if (name.length > 1 && name[1].matches("\\d+")) {
                    entry.put("type", Integer.parseInt(name[1]));
                }
                entry.put("last", String.valueOf((f.length() + perSecond - 1) / perSecond));
                list.add(entry);
            }
        }
        return reply(out, new JSONArray(list).toString(), 0);
    }

    public static synchronized byte[] snap(int h) {
        Session s = sessions.get(h);
        if (s == null || s.cam == null || !(s.streams[0] || s.streams[3])) {
            return null;
        }
        return new byte[s.cam.width * s.cam.height * 2];
    }

    public static synchronized int getVideoWidth(int h) {
        Session s = sessions.get(h);
        return s == null || s.cam == null ? 0 : s.cam.width;
    }

    public static synchronized int getVideoHeight(int h) {
        Session s = sessions.get(h);
        return s == null || s.cam == null ? 0 : s.cam.height;
    }

    public static synchronized void startLocalRec(int h, String path) {
        Session s = sessions.get(h);
        if (s != null && s.cam != null && s.rec == null) {
            try {
                s.rec = new FileOutputStream(path);
            } catch (IOException e) {
                s.rec = null;
            }
        }
    }

    public static synchronized void stopLocalRec(int h) {
        Session s = sessions.get(h);
        if (s != null) {
            closeQuietly(s.rec);
            s.rec = null;
        }
    }

    /**
     * The camera's speaker is not modelled: talk goes nowhere.
     */
    public static void putSpeakData(int h, byte[] pcm) {
    }

    /**
     * Frames are plain, so the part of them shown changes nothing.
     */
    public static void setViewport(int h, int x, int y, int left, int top, int right, int bottom) {
    }

    public static synchronized int soundTouchInit(int h) {
        Session s = sessions.get(h);
        if (s == null) {
            return -1;
        }
        s.pitch = 1;
        s.shifted = new ByteArrayOutputStream();
        return 0;
    }

    public static synchronized int soundTouchDeInit(int h) {
        Session s = sessions.get(h);
        if (s == null) {
            return -1;
        }
        s.shifted = null;
        return 0;
    }

    /**
     * The pitch is a factor: 2 is an octave up.
     */
    public static synchronized int setPitch(int h, float pitch) {
        Session s = sessions.get(h);
        if (s == null || s.shifted == null || !(pitch > 0)) {
            return -1;
        }
        s.pitch = pitch;
        return 0;
    }

    /**
     * Resamples 16-bit PCM by the pitch factor (so a higher voice is also a shorter one) and keeps
     * the result for receiveSamples; returns the bytes kept.
     */
    public static synchronized int shiftingPitch(int h, byte[] src, int length, int channels) {
        Session s = sessions.get(h);
        if (s == null || s.shifted == null || channels < 1) {
            return -1;
        }
        int frame = 2 * channels;
        int count = (int) (Math.min(length, src.length) / frame / s.pitch);
        for (int i = 0; i < count; i++) {
            s.shifted.write(src, (int) (i * s.pitch) * frame, frame);
        }
        return count * frame;
    }

    public static synchronized int receiveSamples(int h, byte[] data, int pcmSize) {
        Session s = sessions.get(h);
        if (s == null || s.shifted == null) {
            return 0;
        }
        byte[] kept = s.shifted.toByteArray();
        int n = Math.min(Math.min(pcmSize, data.length), kept.length);
        System.arraycopy(kept, 0, data, 0, n);
        s.shifted.reset();
        s.shifted.write(kept, n, kept.length - n);
        return n;
    }

    /**
     * Opens a setup session when the phone is on the camera's own access point.
     */
    public static synchronized int configInit() {
        String ssid = SystemUtils.getCurrentSsid();
        String did = ssid.startsWith(AP) ? ssid.substring(AP.length()) : "";
        if (!wellFormed(did)) {
            return -1;
        }
        setups.put(nextHandle, did);
        return nextHandle++;
    }

    /**
     * {"wifi_list":[{"ssid":..},..]} of the networks in the phone's scan results; returns their
     * count.
     */
    public static synchronized int getWifiList(int handle, byte[] out) {
        WifiManager wifi = (WifiManager) AppContext.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (!setups.containsKey(handle) || wifi == null) {
            return -1;
        }
        List<Map<String, String>> list = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (ScanResult result : wifi.getScanResults()) {
            String ssid = result.SSID;
            if (ssid != null && !ssid.isEmpty() && !ssid.startsWith(AP) && seen.add(ssid)) {
                list.add(Collections.singletonMap("ssid", ssid));
            }
        }
        String json = new JSONObject(Collections.singletonMap("wifi_list", new JSONArray(list))).toString();
        return reply(out, json, list.size());
    }

    /**
     * Takes {"ssid","pwd","admin_pwd","uuid","tz"} and answers {"did":..,"type":..}. Setup is a
     * reset: the phone that sets the camera up is its one user, the owner.
     */
    public static synchronized int configDeviceWifi(int handle, String json, byte[] out) {
        String did = setups.get(handle);
        JSONObject request;
        try {
            request = new JSONObject(json);
        } catch (JSONException e) {
            return -1;
        }
        String ssid = request.optString("ssid");
        String pwd = request.optString("pwd");
        String adminPwd = request.optString("admin_pwd");
        String uuid = request.optString("uuid");
        if (did == null || ssid.isEmpty() || pwd.length() < 8 || pwd.length() > 63 || adminPwd.isEmpty()
                || uuid.isEmpty()) {
            return -1;
        }
        Camera cam = camera(did);
        cam.wifiSsid = ssid;
        cam.wifiPwd = pwd;
        cam.adminPwd = adminPwd;
        cam.tz = request.optString("tz", cam.tz);
        cam.users.clear();
        cam.codes.clear();
        cam.users.put(uuid, "admin");
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("did", did);
        answer.put("type", cam.type);
        return reply(out, new JSONObject(answer).toString(), 0);
    }

    public static synchronized void configDeInit(int handle) {
        setups.remove(handle);
    }
}
