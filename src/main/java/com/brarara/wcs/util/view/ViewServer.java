/*
 * Tracks the app's activities as windows and, once started, answers one-line text commands about
 * them on a local socket. get creates the single instance and starts a daemon thread running run
 * only for a debuggable build. addWindow and removeWindow, called by the screens, and the server
 * thread all use mWindows, so every access locks on it. run serves one client at a time: serve
 * reads a line, splits it at the first space and either answers directly or passes it to
 * windowCommand, which finds a window by its hex identity hash and hands the rest to ViewDebug
 * through reflection.
 */
package com.brarara.wcs.util.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewDebug;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the view hierarchy tools look at the app's windows. Every screen registers its window when
 * it is created and removes it when it is destroyed (BaseWebViewActivity).
 *
 * In a debuggable build the windows are served on the local port 4939 with the window manager's
 * view server protocol, one command per connection: PROTOCOL and SERVER (version), LIST (one
 * "hash title" line per window, then DONE.), GET_FOCUS (the newest window) and the view commands
 * "DUMP hash", "CAPTURE hash view"... which the platform's ViewDebug answers for the window's
 * views. In other builds nothing is served.
 */
public class ViewServer implements Runnable {

    private static final String TAG = "ViewServer";

    private static final int VIEW_SERVER_DEFAULT_PORT = 4939;

    private static final String VALUE_PROTOCOL_VERSION = "4";
    private static final String VALUE_SERVER_VERSION = "4";

    private static final String COMMAND_PROTOCOL_VERSION = "PROTOCOL";
    private static final String COMMAND_SERVER_VERSION = "SERVER";
    private static final String COMMAND_WINDOW_MANAGER_LIST = "LIST";
    private static final String COMMAND_WINDOW_MANAGER_GET_FOCUS = "GET_FOCUS";

    /**
     * Created lazily by get under the class lock and shared by every caller.
     */
    private static ViewServer sServer;

    /**
     * Activity of each window, newest last, with its title. The window's views are looked up only
     * when a command asks for them.
     */
    private final Map<Activity, String> mWindows = new LinkedHashMap<Activity, String>();

    private final int mPort;

    /**
     * Set only on the server thread; stays null when binding fails.
     */
    private ServerSocket mServer;

    private ViewServer(int port) {
        mPort = port;
    }

    /**
     * The one view server of the process. The first call of a debuggable build starts serving.
     */
    public static synchronized ViewServer get(Context context) {
        if (sServer == null) {
            sServer = new ViewServer(VIEW_SERVER_DEFAULT_PORT);
            // The debuggable flag is checked on the first call only; later calls return the same
            // instance whatever context they pass.
            ApplicationInfo info = context.getApplicationInfo();
            if ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                sServer.start();
            }
        }
        return sServer;
    }

    public void addWindow(Activity activity) {
        String title = activity.getTitle().toString();
        // An untitled activity is named by its class and identity hash; a titled one gets its
        // class name appended in parentheses.
        if (title.length() == 0) {
            title = activity.getClass().getCanonicalName() + "/0x" + System.identityHashCode(activity);
        } else {
            title += "(" + activity.getClass().getCanonicalName() + ")";
        }
        synchronized (mWindows) {
            // Putting an activity that is already present keeps its place in the LinkedHashMap, so
            // re-adding updates the title but does not make it the newest for GET_FOCUS.
            mWindows.put(activity, title);
        }
    }

    public void removeWindow(Activity activity) {
        synchronized (mWindows) {
            mWindows.remove(activity);
        }
    }

    private void start() {
        Thread thread = new Thread(this, "Local View Server [port=" + mPort + "]");
        // Daemon, so the endless accept loop never keeps the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        try {
            // Backlog of 10, bound to loopback so only connections from the device itself arrive.
            // If binding fails, for example because the port is taken, the thread logs and ends
            // while windows are still tracked.
            mServer = new ServerSocket(mPort, 10, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            Log.w(TAG, "Starting ServerSocket error: ", e);
            return;
        }
        // An exception from one connection is logged and the loop goes on to accept the next
        // client.
        while (true) {
            try {
                Socket client = mServer.accept();
                try {
                    serve(client);
                } finally {
                    // Closing in finally releases the socket even when the command throws.
                    client.close();
                }
            } catch (Exception e) {
                Log.w(TAG, "Connection error: ", e);
            }
        }
    }

    private void serve(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()), 1024);
        // Only the first line counts; null means the client closed without sending anything.
        String request = in.readLine();
        if (request == null) {
            return;
        }
        String command;
        String parameters;
        // For example "DUMP 1a2b3c" gives command "DUMP" and parameters "1a2b3c", while "LIST"
        // gives empty parameters.
        int index = request.indexOf(' ');
        if (index == -1) {
            command = request;
            parameters = "";
        } else {
            command = request.substring(0, index);
            parameters = request.substring(index + 1);
        }

        if (COMMAND_PROTOCOL_VERSION.equalsIgnoreCase(command)) {
            writeValue(client, VALUE_PROTOCOL_VERSION);
        } else if (COMMAND_SERVER_VERSION.equalsIgnoreCase(command)) {
            writeValue(client, VALUE_SERVER_VERSION);
        } else if (COMMAND_WINDOW_MANAGER_LIST.equalsIgnoreCase(command)) {
            listWindows(client);
        } else if (COMMAND_WINDOW_MANAGER_GET_FOCUS.equalsIgnoreCase(command)) {
            getFocusedWindow(client);
        } else {
            // Any other word, including unknown ones, goes to windowCommand, which answers FAILED
            // when no window matches.
            windowCommand(client, command, parameters);
        }
    }

    private static void writeValue(Socket client, String value) throws IOException {
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(client.getOutputStream()), 8192);
        out.write(value);
        out.write("\n");
        out.flush();
    }

    private void listWindows(Socket client) throws IOException {
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(client.getOutputStream()), 8192);
        synchronized (mWindows) {
            for (Map.Entry<Activity, String> entry : mWindows.entrySet()) {
                // This hex identity hash is the id that clients send back and findWindow parses.
                out.write(Integer.toHexString(System.identityHashCode(entry.getKey())));
                out.write(' ');
                out.append(entry.getValue());
                out.write('\n');
            }
        }
        // The terminator is written even when there are no windows.
        out.write("DONE.\n");
        out.flush();
    }

    private void getFocusedWindow(Socket client) throws IOException {
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(client.getOutputStream()), 8192);
        synchronized (mWindows) {
            // The last key is the most recently first-added activity; with no windows only a
            // newline is sent.
            List<Activity> activities = new ArrayList<Activity>(mWindows.keySet());
            if (!activities.isEmpty()) {
                Activity focused = activities.get(activities.size() - 1);
                out.write(Integer.toHexString(System.identityHashCode(focused)));
                out.write(' ');
                out.append(mWindows.get(focused));
            }
        }
        out.write('\n');
        out.flush();
    }

    /**
     * "COMMAND hash [params]": the platform's ViewDebug runs the command on the views of the
     * window with that hash.
     */
    private void windowCommand(Socket client, String command, String parameters) throws IOException {
        // For parameters "1a2b3c x y" the hash is "1a2b3c" and viewParameters is "x y"; for
        // "1a2b3c" alone index becomes the length and viewParameters is empty.
        int index = parameters.indexOf(' ');
        if (index == -1) {
            index = parameters.length();
        }
        Activity activity = findWindow(parameters.substring(0, index));
        // A window whose decor view does not exist yet also answers FAILED.
        View window = activity == null ? null : activity.getWindow().peekDecorView();
        if (window == null) {
            writeValue(client, "FAILED");
            return;
        }
        String viewParameters = index < parameters.length() ? parameters.substring(index + 1) : "";
        try {
            // Looked up on every command; any failure, whether the method is missing or the
            // command throws, is logged and answered with FAILED.
            Method dispatch = ViewDebug.class.getDeclaredMethod("dispatchCommand", View.class, String.class,
                    String.class, OutputStream.class);
            dispatch.setAccessible(true);
            // The method is static, hence the null receiver; its reply is written straight onto
            // the socket stream.
            dispatch.invoke(null, window, command, viewParameters, client.getOutputStream());
        } catch (Exception e) {
            Log.w(TAG, "Could not send command " + command + " with parameters " + parameters, e);
            writeValue(client, "FAILED");
        }
    }

    private Activity findWindow(String hashCode) {
        int hash;
        try {
            // Parsing as long and then casting lets ids with the top bit set work: "80000000"
            // overflows an int parse, but as a long it is 2147483648, which casts to -2147483648,
            // the identity hash it was printed from.
            hash = (int) Long.parseLong(hashCode, 16);
        } catch (NumberFormatException e) {
            return null;
        }
        synchronized (mWindows) {
            // Linear scan; when two activities share an identity hash, the first one added is
            // returned.
            for (Activity activity : mWindows.keySet()) {
                if (System.identityHashCode(activity) == hash) {
                    return activity;
                }
            }
        }
        return null;
    }
}
