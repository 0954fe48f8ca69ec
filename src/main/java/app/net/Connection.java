/*
 * Wraps a non-blocking socket channel registered with an event loop: it turns readable events into
 * upstream data callbacks and writes buffer lists back out. initialize builds the allocator and
 * transport, and attach supplies the event loop and selection key. Both must run before reading,
 * writing, pausing or resuming, since those methods dereference them. readData pulls one buffer
 * per call into writeBuffer and emits it upstream. write, pause and resume repost themselves onto
 * the event loop thread and toggle OP_WRITE or OP_READ on the key. End and close are reported
 * separately, each at most once, and the end report is held back while read data is still
 * buffered.
 */
package app.net;

import app.net.util.ByteBufferAllocator;
import app.net.callback.CompletedCallback;
import app.net.callback.DataCallback;
import app.net.callback.WriteCallback;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public class Connection implements DataSocket {
    /**
     * Both set by attach; null until then.
     */
    private EventLoop eventLoop;
    private SelectionKey key;

    private CompletedCallback endCallback;

    // 已读取但尚未分发到上游的数据
    private ByteBufferList writeBuffer = new ByteBufferList();

    /**
     * Supplies one read buffer per readData call and is told each positive read count through
     * track.
     */
    ByteBufferAllocator allocator;
    private Transport transport;
    WriteCallback writeCallback;
    DataCallback dataCallback;
    /**
     * Latched by reportClosed so closeCallback runs at most once, even if the close is reported
     * from several paths.
     */
    boolean closedFired;
    CompletedCallback closeCallback;
    /**
     * Exception saved by reportOrDefer while buffered data remained; resume hands it back to
     * reportOrDefer once the connection is no longer open.
     */
    Exception pendingException;
    /**
     * Latched by reportEnd so endCallback runs at most once.
     */
    boolean closeCalled;

    /**
     * While set, readData returns 0 without touching the transport, and OP_READ is off the key.
     */
    boolean paused = false;

    /**
     * 如果有数据，则先将IO 的缓冲区中的数据回调到上游
     */
    private void flushBuffer() {
        if (writeBuffer.hasRemaining()) {
            Util.emitAllData(this, writeBuffer);
        }
    }

    /**
     * An invalid key raises an IOException wrapping CancelledKeyException, which write's catch
     * turns into a disconnect plus end and close reports. For example, if 40 of 100 bytes stay
     * unwritten, OP_WRITE is added; at 0 it is removed.
     */
    private void setWriteInterest(int writeBufferLen) throws IOException {
        // 如果缓冲区中还有待写的数据，则修改key，保证下次有数据可写时有选择键
        if (!key.isValid()) {
            // 设置写状态时，发现该连接已经关闭了
            throw new IOException(new CancelledKeyException());
        }

        if (writeBufferLen > 0) {
            key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
        } else {
            key.interestOps(key.interestOps() & ~SelectionKey.OP_WRITE);
        }
    }

    public boolean isOpen() {
        return transport.isConnected() && key.isValid();
    }

    /**
     * OP_WRITE is cleared only once the transport has nothing pending, but writeCallback is told
     * either way so the writer can queue more data.
     */
    public void onWriteDrained() {
        if (!transport.hasPendingWrites()) {
            // 取消写事件的监听
            key.interestOps(key.interestOps() & ~SelectionKey.OP_WRITE);
        }
        if (writeCallback != null) {
            writeCallback.onWriteable();
        }
    }

    Connection() {
    }

    /**
     * 读取数据
     */
    int readData() {
        // 先将缓冲区中上次未读完的数据发送下去
        flushBuffer();

        // Stays 0 when paused or at end of stream, so callers see a count only for bytes actually
        // read.
        int total = 0;
        if (paused) {
            return total;
        }

        boolean closed = false;
        try {
            ByteBuffer b = allocator.allocate();
            long read = transport.read(b);
            // A negative count is handled as end of stream: the connection is disconnected, but
            // the end and close reports wait until the buffer below has been reclaimed.
            if (read < 0) {
                // 可能得连接被关闭
                disconnect();
                closed = true;
            } else {
                total += read;
            }
            // Only a buffer that received bytes is kept; flip makes it readable from 0 up to the
            // bytes read before it is queued and emitted.
            if (read > 0) {
                allocator.track(read);
                b.flip();
                writeBuffer.add(b);
                Util.emitAllData(this, writeBuffer);
            } else {
                ByteBufferList.reclaim(b);
            }
            // reportOrDefer may defer the end report if emitted data is still buffered, but
            // reportClosed fires now regardless.
            if (closed) {
                reportOrDefer(null);
                reportClosed(null);
            }
        } catch (Exception ex) {
            // Any failure in allocating, reading or emitting closes the socket and passes the
            // exception to both end and close callbacks.
            disconnect();
            reportOrDefer(ex);
            reportClosed(ex);
        }
        return total;
    }

    protected void reportClosed(final Exception ex) {
        if (closedFired) {
            return;
        }
        // The flag is set even when no callback is registered, so a callback set after the first
        // report never fires.
        closedFired = true;
        if (closeCallback != null) {
            closeCallback.onCompleted(ex);
            // 释放引用
            closeCallback = null;
        }
    }

    void reportEnd(Exception ex) {
        if (closeCalled) {
            return;
        }
        closeCalled = true;
        if (endCallback != null) {
            endCallback.onCompleted(ex);
        }
    }

    /**
     * Example: if 10 bytes are still buffered when the stream ends, the exception (or null) is
     * kept in pendingException and resume reports it later.
     */
    void reportOrDefer(Exception ex) {
        // 只有当缓冲区中没有待分发的数据时，才回调 end callback
        if (writeBuffer.hasRemaining()) {
            pendingException = ex;
        } else {
            reportEnd(ex);
        }
    }

    void attach(EventLoop eventLoop, SelectionKey key) {
        this.eventLoop = eventLoop;
        this.key = key;
    }

    @Override
    public EventLoop getEventLoop() {
        return this.eventLoop;
    }

    @Override
    public void resume() {
        // Calls from other threads are reposted, so key and paused are only changed on the event
        // loop thread.
        if (eventLoop.getThread() != Thread.currentThread()) {
            eventLoop.post(new Runnable() {
                @Override
                public void run() {
                    resume();
                }
            });
            return;
        }
        if (!paused) {
            return;
        }
        paused = false;
        // interestOps on a cancelled key throws; the exception is swallowed so the flush and end
        // check below still run.
        try {
            // 恢复读取
            key.interestOps(key.interestOps() | SelectionKey.OP_READ);
        } catch (Exception ex) {
        }
        flushBuffer();
        // Covers a stream that ended while paused; reportOrDefer defers again if the flush left
        // data buffered.
        if (!isOpen()) {
            reportOrDefer(pendingException);
        }
    }

    @Override
    public void close() {
        // Only the close callback is fired here; endCallback is not reported by this path.
        disconnect();
        reportClosed(null);
    }


    @Override
    public void flush() {
        transport.flush();
    }

    /**
     * Must run before any read or write, since both go through the allocator and transport created
     * here.
     */
    void initialize(SocketChannel socketChannel, InetSocketAddress attachment) throws IOException {
        allocator = new ByteBufferAllocator();
        transport = new SocketChannelTransport(socketChannel);
    }

    @Override
    public WriteCallback getWriteCallback() {
        return writeCallback;
    }

    @Override
    public String getRemoteAddress() {
        return null;
    }

    @Override
    public void write(final ByteBufferList bufferList) {
        // Reposted like resume; the final bufferList is captured so the same list is written on
        // the event loop thread.
        if (eventLoop.getThread() != Thread.currentThread()) {
            eventLoop.post(new Runnable() {
                @Override
                public void run() {
                    write(bufferList);
                }
            });
            return;
        }
        // A disconnected transport leaves bufferList untouched and reports nothing.
        if (!transport.isConnected()) {
            return;
        }
        try {
            final int toWrite = bufferList.remaining();
            final ByteBuffer[] buffers = bufferList.getAllArray();
            transport.write(buffers);
            // The buffers are put back into bufferList after the transport write, so remaining()
            // afterwards counts only the unwritten bytes.
            bufferList.addAll(buffers);
            // 如果有数据留下来，就需要一个write的回调
            setWriteInterest(bufferList.remaining());
            // Example: toWrite 100 with 40 left over reports 60 consumed bytes to the event loop.
            eventLoop.onBytesConsumed(toWrite - bufferList.remaining());
        } catch (IOException ex) {
            disconnect();
            reportOrDefer(ex);
            reportClosed(ex);
        }
    }

    @Override
    public void setEndCallback(CompletedCallback callback) {
        this.endCallback = callback;
    }

    @Override
    public void pause() {
        // Reposted to the event loop thread; a second pause while already paused does nothing.
        if (eventLoop.getThread() != Thread.currentThread()) {
            eventLoop.post(new Runnable() {
                @Override
                public void run() {
                    pause();
                }
            });
            return;
        }
        if (paused) return;
        paused = true;
        try {
            key.interestOps(key.interestOps() & ~SelectionKey.OP_READ);
        } catch (Exception ex) {
        }
    }

    @Override
    public void setDataCallback(DataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    /**
     * The key is cancelled before the transport is closed so the selector stops reporting it;
     * close errors are ignored, and no callbacks fire here.
     */
    public void disconnect() {
        key.cancel();
        try {
            transport.close();
        } catch (IOException e) {
        }
    }

    @Override
    public void setWriteCallback(WriteCallback writeCallback) {
        this.writeCallback = writeCallback;
    }

    @Override
    public void setClosedCallback(CompletedCallback closedCallback) {
        this.closeCallback = closedCallback;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public DataCallback getDataCallback() {
        return dataCallback;
    }
}
