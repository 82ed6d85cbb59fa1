// Small working replacement for the stream-metadata library this app calls (not served): it reads
// the stream over HTTP with "Icy-MetaData: 1", follows icy-metaint, and hands each new StreamTitle
// to the listener on the main thread. A new start() replaces the reading before it.
package com.vodyasov.amr;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudiostreamMetadataManager {
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");
    private static AudiostreamMetadataManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Uri uri;
    private OnNewMetadataListener listener;
    private UserAgent userAgent = UserAgent.WINDOWS_MEDIA_PLAYER;
    private volatile Thread reader;

    public static synchronized AudiostreamMetadataManager getInstance() {
        if (instance == null) {
            instance = new AudiostreamMetadataManager();
        }
        return instance;
    }

    public AudiostreamMetadataManager setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public AudiostreamMetadataManager setOnNewMetadataListener(OnNewMetadataListener listener) {
        this.listener = listener;
        return this;
    }

    public AudiostreamMetadataManager setUserAgent(UserAgent userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    public synchronized void start() {
        final String address = uri.toString();
        final OnNewMetadataListener target = listener;
        final String agent = userAgent.value;
        reader = new Thread(new Runnable() {
            @Override
            public void run() {
                read(address, target, agent);
            }
        }, "icy-metadata");
        reader.setDaemon(true);
        reader.start();
    }

    private void read(final String address, final OnNewMetadataListener target, String agent) {
        final Thread self = Thread.currentThread();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setRequestProperty("User-Agent", agent);
            connection.setReadTimeout(15000);
            int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
            if (metaInt <= 0) {
                return;
            }
            DataInputStream in = new DataInputStream(connection.getInputStream());
            String last = null;
            byte[] audio = new byte[metaInt];
            while (reader == self) {
                in.readFully(audio);
                int length = in.read() * 16;
                if (length < 0) {
                    return;
                }
                byte[] block = new byte[length];
                in.readFully(block);
                Matcher matcher = STREAM_TITLE.matcher(new String(block, StandardCharsets.UTF_8));
                if (matcher.find() && !matcher.group(1).equals(last)) {
                    last = matcher.group(1);
                    final String title = last;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (reader == self && target != null) {
                                target.onNewStreamTitle(address, title);
                            }
                        }
                    });
                }
            }
        } catch (IOException e) {
            Log.d("AudiostreamMetadata", "stream ended: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
