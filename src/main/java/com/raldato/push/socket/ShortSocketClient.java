/*
 * Sends one request over a short-lived socket to the report host and reads back one framed reply.
 * connectAndSend queues the work on a single-thread executor. That task creates a plain or SSL
 * socket according to CommonUtil.isSslEnabled, connects to AddressConfig.reportHost and
 * reportPort, then calls sendRequest and readResponse in that order. The socket field is shared by
 * these steps and replaced on each call, and readResponse closes it in its finally block. Parsed
 * replies go to the listener together with the caller's model value.
 */
package com.raldato.push.socket;

import android.content.Context;

import com.raldato.push.common.constant.Constants;
import com.raldato.push.datahandle.PushDataHandler;
import com.raldato.push.model.PushRequest;
import com.raldato.push.socket.codec.PacketEncoder;
import com.raldato.push.socket.ssl.SslSetupException;
import com.raldato.push.socket.ssl.SslSocketFactory;
import com.raldato.push.util.ByteUtil;
import com.raldato.push.util.CommonUtil;
import com.raldato.push.util.LogUtils2;
import com.raldato.push.util.PushMessageUtil;
import com.raldato.push.util.TimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocket;

public final class ShortSocketClient {
    /**对外接口*/
    public interface ResponseListener {
    }

    /**实例*/
    public static ShortSocketClient instance;


    /**短连接socket*/
    public Socket socket;

    /**
     * readResponse casts this to PushDataHandler before calling handleResponse; while it is null,
     * replies are still read and logged but not delivered.
     */
    public ResponseListener listener;

    /**核心线程数为1的线程*/
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**单例实例*/
    public static ShortSocketClient getInstance() {
        // The instance is created on the first call and the same one is returned on every later
        // call.
        if(instance == null) {
            instance = new ShortSocketClient();
        }
        return instance;
    }

    /**连接短连接服务, 发送请求报并读取返回, 之后关掉socket*/
    public final void connectAndSend(final Context context, final PushRequest message, final int model) {
        if (context == null) {
            LogUtils2.getInstance().error("d", "未传人context");
            return;
        }
        // The socket work runs on the single-thread executor, so requests are handled one at a
        // time in submission order and the caller returns at once.
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    // SSL is checked on every call, so a change to the setting applies to the next
                    // request.
                    if (!CommonUtil.isSslEnabled(context)) {
                        socket = new Socket();
                    }else{
                        // A SslSetupException is logged and reported to the SDK receiver here
                        // rather than rethrown.
                        try {
                            socket = SslSocketFactory.createSocket();
                        }catch (SslSetupException e) {
                            LogUtils2.getInstance().error("d", "短连接创建失败" + e);
                            PushMessageUtil.sendToSdkReceiver(context, "短连接创建失败" + e);
                        }
                    }

                    //connect
                    LogUtils2.getInstance().errorFormat("AddressManager", "短链接保存地址,host:%s,port:%s", AddressConfig.reportHost, AddressConfig.reportPort);
                    // Host and port are read from the AddressConfig statics at this moment, so
                    // changing those fields affects later requests.
                    InetSocketAddress socketAddress = new InetSocketAddress(AddressConfig.reportHost, AddressConfig.reportPort);

                    if (!CommonUtil.isSslEnabled(context)) {
                        // Plain sockets use Constants.PUSH_CONNECT_TIMEOUT as the connect timeout
                        // in milliseconds.
                        socket.connect(socketAddress, Constants.PUSH_CONNECT_TIMEOUT);
                    }else {
                        try {
                            SslSocketFactory.connect((SSLSocket)socket, socketAddress, AddressConfig.reportHost);
                        }catch (Exception e) {
                            LogUtils2.getInstance().error("d", "短连接连接失败" + e);
                            PushMessageUtil.sendToSdkReceiver(context, "短连接连接失败" + e);
                            e.printStackTrace();
                        }
                    }

                    // readResponse expects the request to be written already and closes the socket
                    // when it finishes, so these two calls cannot be swapped.
                    sendRequest(context, message);
                    readResponse(context, model);
                } catch (Exception e) {
                    // Any exception that escapes the steps above, including an IOException from
                    // sendRequest, is logged and sent to the SDK receiver as text.
                    LogUtils2.getInstance().error("d", "短连接发送失败" + e);
                    PushMessageUtil.sendToSdkReceiver(context, "短连接发送失败" + e);
                }
            }
        });
    }

    /**
     * Encodes the request with PacketEncoder and sends it as one write followed by a flush. If the
     * output stream cannot be obtained, the error is reported, nothing is written and the method
     * still returns normally; write errors propagate as IOException.
     */
    public final void sendRequest(Context context, PushRequest message) throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            LogUtils2.getInstance().error("d", "短连接发送失败" + e);
            PushMessageUtil.sendToSdkReceiver(context, "短连接发送失败" + e);
        }
        byte[] bytes = PacketEncoder.encode(message);
        if(outputStream != null) {
            outputStream.write(bytes);
            outputStream.flush();
        }
        LogUtils2.getInstance().error("d", "socketClient --- "+ socket.getInetAddress());
        LogUtils2.getInstance().errorFormat("d", "发送请求 command：%s,data：%s，time：%s", message.command, message.body, TimeUtil.now());
    }

    /**读取消息, 转发给监听者处理*/
    public final void readResponse(Context context, int model) {

        // 这里默认短连接已经连到了, 所以这里负责创建输入流, 读取返回的报文
        LogUtils2 logger = LogUtils2.getInstance();
        try {
            // When no socket exists the method returns at once, and the finally block sees the
            // null and closes nothing.
            if (socket == null) {
                return;
            }
            InputStream inputStream = socket.getInputStream();

            //存放包长度
            byte[] headBytes = new byte[2];
            // Frame layout: 2-byte total length including the 4 header bytes, then a 2-byte
            // command, then the UTF-8 body. headBytes holds the length and commandBytes holds the
            // command.
            int len = inputStream.read(headBytes, 0, headBytes.length);
            // Only end of stream is checked; any other count goes on to parse a frame from the
            // bytes read.
            if (len != -1) {
                PushRequest response = new PushRequest();

                //存放指令
                byte[] commandBytes = new byte[2];
                try {
                    // A failure here is only printed, so commandBytes stays all zeros when the
                    // command is parsed.
                    inputStream.read(commandBytes);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // 这一步是解析出command, 现在command在commandBytes里
                // 报文先是长度, 然后是命令, 然后是具体数据
                // 所以现在长度读出来了, 接着读命令
                response.command = ByteUtil.readShort(commandBytes);

                // 这里这个read, 把一个命令所有的数据全读出来
                // 现在读进bodyBytes
                byte[] bodyBytes = new byte[0];
                try {
                    // Body length is the total minus the 4 header bytes. For example, a total of
                    // 10 gives a 6-byte body, and a total of 4 or less leaves bodyBytes empty.
                    short bodyLength = (short) (ByteUtil.readShort(headBytes) - 4);
                    if (bodyLength > 0) {
                        bodyBytes = new byte[bodyLength];
                        int readCount = 0;
                        // InputStream.read may return fewer bytes than requested, so the loop
                        // keeps filling the rest of bodyBytes until the whole body length has been
                        // read.
                        while (readCount < bodyLength) {
                            readCount += inputStream.read(bodyBytes, readCount, bodyLength - readCount);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // With bodyBytes set to null, the String constructor below throws and the
                    // outer catch reports the read failure.
                    bodyBytes = null;
                }

                response.body = new String(bodyBytes, StandardCharsets.UTF_8);
                LogUtils2.getInstance().errorFormat("d", "收到返回 command：%s，data：%s ，time：", response.command, response.body, TimeUtil.now());
                // The model argument is passed to the handler unchanged.
                if (listener != null) {
                    ((PushDataHandler)listener).handleResponse(context, response, model);
                }
            }
        } catch (Exception e) {
            logger.error("d", e);
            PushMessageUtil.sendToSdkReceiver(context, "短连接读取失败: " + e);
        } finally {
            // The socket is closed whether or not reading succeeded, so each connectAndSend call
            // works on a new socket.
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                logger.error("d", "短连接关闭失败: " + e);
                PushMessageUtil.sendToSdkReceiver(context, "短连接关闭失败: " + e);
            }
        }
    }
}
