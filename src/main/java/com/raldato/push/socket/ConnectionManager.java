package com.raldato.push.socket;

import android.content.Context;

import com.raldato.push.common.constant.Constants;
import com.raldato.push.datahandle.CommandCodes;
import com.raldato.push.datahandle.MessageHandler;
import com.raldato.push.model.PushRequest;
import com.raldato.push.socket.codec.PacketEncoder;
import com.raldato.push.socket.ssl.SslSocketFactory;
import com.raldato.push.util.ByteUtil;
import com.raldato.push.util.CommonUtil;
import com.raldato.push.util.LogUtils2;
import com.raldato.push.util.NetworkUtils;
import com.raldato.push.util.PushMessageUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocket;

/**
 * The long connection to AddressConfig.pushHost:pushPort. connect(Context) opens it (closing an
 * earlier one) and authenticates (2001); a reader thread hands every frame from the server to the
 * listener (MessageHandler); frames are written on the single executor thread, in order. A
 * connection lost while the network is up is opened again after a delay that doubles up to the
 * default heartbeat interval.
 */
public final class ConnectionManager {

    public interface ConnectionListener {
        void handleCommand(Context context, short command, String body);
    }

    public static ConnectionManager instance;

    /** 长连接socket */
    public static Socket socket;

    public ConnectionListener listener;

    public final LogUtils2 logger = LogUtils2.getInstance();

    public final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

    /** true from the 2002 reply until the connection is lost or the server refuses the auth */
    public volatile boolean authenticated;

    /** true while the socket is open */
    public volatile boolean connected;

    public long reconnectDelayMillis = 3000;

    public static synchronized ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }
        return instance;
    }

    /** Opens (or re-opens) the long connection and authenticates. */
    public void connect(Context context) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // wires MessageHandler as the listener
        MessageHandler.getInstance();
        executor.execute(() -> open(appContext));
    }

    /** Writes one frame on the open long connection (run on the executor, see ConnectTask). */
    public static void connect(ConnectionManager owner, Context context, PushRequest message) {
        Socket current = socket;
        if (current == null || !owner.connected) {
            owner.logger.error("ConnectionManager", "长连接未连接，丢弃指令：" + message.command);
            return;
        }
        try {
            OutputStream out = current.getOutputStream();
            out.write(PacketEncoder.encode(message));
            out.flush();
            owner.logger.errorFormat("ConnectionManager", "长连接发送 command：%s,data：%s", message.command, message.body);
        } catch (IOException e) {
            owner.logger.error("ConnectionManager", "长连接发送失败：" + e);
            PushMessageUtil.sendToSdkReceiver(context, "长连接发送失败：" + e);
            // the reader thread sees the close and schedules the reconnect
            closeQuietly(current);
        }
    }

    private void open(Context context) {
        Socket old = socket;
        socket = null;
        connected = false;
        authenticated = false;
        closeQuietly(old);
        Socket s = null;
        try {
            InetSocketAddress address = new InetSocketAddress(AddressConfig.pushHost, AddressConfig.pushPort);
            if (CommonUtil.isSslEnabled(context)) {
                s = SslSocketFactory.createSocket();
                SslSocketFactory.connect((SSLSocket) s, address, AddressConfig.pushHost);
            } else {
                s = new Socket();
                s.connect(address, Constants.PUSH_CONNECT_TIMEOUT);
            }
        } catch (Exception e) {
            logger.error("ConnectionManager", "长连接连接失败：" + e);
            PushMessageUtil.sendToSdkReceiver(context, "长连接连接失败：" + e);
            closeQuietly(s);
            scheduleReconnect(context);
            return;
        }
        socket = s;
        connected = true;
        final Socket readSocket = s;
        new Thread(() -> read(context, readSocket), "push-long-connection").start();
        MessageHandler.getInstance().sendCommand(context, CommandCodes.CMD_AUTH, null);
    }

    private void read(Context context, Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] head = new byte[2];
            while (true) {
                in.readFully(head);
                int length = ByteUtil.readShort(head) & 0xffff;
                in.readFully(head);
                short command = ByteUtil.readShort(head);
                byte[] bodyBytes = new byte[Math.max(length - 4, 0)];
                in.readFully(bodyBytes);
                String body = new String(bodyBytes, StandardCharsets.UTF_8);
                logger.errorFormat("ConnectionManager", "长连接收到 command：%s,data：%s", command, body);
                if (command == CommandCodes.CMD_AUTH_RESPONSE) {
                    authenticated = true;
                    reconnectDelayMillis = 3000;
                }
                if (listener != null) {
                    listener.handleCommand(context, command, body);
                }
            }
        } catch (Exception e) {
            logger.error("ConnectionManager", "长连接断开：" + e);
        }
        closeQuietly(s);
        if (s == socket) {
            socket = null;
            connected = false;
            authenticated = false;
            scheduleReconnect(context);
        }
    }

    private void scheduleReconnect(Context context) {
        if (!NetworkUtils.isConnected(context)) {
            // PushBroadcastReceiver connects when the network comes back
            return;
        }
        long delay = reconnectDelayMillis;
        reconnectDelayMillis = Math.min(delay * 2, 70 * 1000);
        try {
            executor.schedule(() -> {
                if (!connected && this == instance) {
                    open(context);
                }
            }, delay, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            logger.error("ConnectionManager", "长连接重连失败：" + e);
        }
    }

    private static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
