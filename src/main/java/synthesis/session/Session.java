/*
 * Manages one TCP connection to a host and port. connect() opens the socket on a background thread
 * under a 5-second timeout, then starts a send thread that drains a shared packet queue and a
 * receive thread that reads framed packets. Each packet is an 8-byte header whose bytes from
 * offset 4 hold the total packet length, followed by the body; send() writes that length before
 * queueing. State changes go through setState to the StateListener, and received packets go to the
 * DataListener tagged with the session id. close() shuts the socket, stops both threads, reports
 * the closed state and drops both listeners.
 */
package synthesis.session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import data.DataListener;
import speech.synthesis.ByteUtils;
import speech.synthesis.SynthesisLog;
import speech.synthesis.SynthesisThread;
import state.StateListener;

/**
 * 基本会话
 */
public abstract class Session {
    public int sessionId;
    /**
     * Codes used in this class are 4 for closed (the start value), 3 for connected, 5 for timeout
     * and 6 for failure; connect() also passes through 1 and 2 without notifying anyone.
     */
    public int state;

    public Socket socket;
    public InputStream input;
    public OutputStream output;
    public String host;
    public int port;
    /**
     * Set by close(); connect() checks it after the socket opens, so a session closed during the
     * blocking connect releases its socket instead of starting threads.
     */
    public boolean closed;

    public SendThread sendThread;
    public ReceiveThread receiveThread;

    public DataListener dataListener;
    public StateListener stateListener;

    /**
     * The receive thread reuses this one array for every packet and passes it to the DataListener,
     * so its contents change with the next packet.
     */
    public byte[] header = new byte[8];
    /**
     * Bodies up to 10240 bytes are read straight into this array; larger bodies are read through
     * it in chunks.
     */
    public byte[] buffer = new byte[10240];

    /**
     * Serves as both queue and monitor: send() offers and notifies, and SendThread waits on it.
     */
    public Queue<byte[]> sendQueue = new LinkedList<byte[]>();

    public TimerTask timeoutTask;
    public Timer timer;

    /**
     * 初始化
     */
    public Session(int sessionId) {
        this.sessionId = sessionId;
        // 4 表示会话已关闭
        this.state = 4;
        // Created once per session; cancelTimeout() cancels and discards it.
        this.timer = new Timer("timer_session");
    }

    /**
     * 停止接收和发送数据的线程
     */
    public final synchronized void stopThreads() {
        // The stop flag is set before the interrupt, so a send thread woken from sendQueue.wait()
        // sees it and leaves its loop instead of waiting again.
        if (sendThread != null) {
            sendThread.setStopped(true);
            if (sendThread.isAlive()) {
                sendThread.interrupt();
            }
            sendThread = null;
        }
        // The receive thread is not interrupted; it ends when it sees the stop flag between
        // packets, or when a closed socket makes its read fail or return -1.
        if (receiveThread != null) {
            receiveThread.setStopped(true);
            receiveThread = null;
        }
    }

    /**
     * 关闭连接
     */
    public final synchronized void closeSocket() {
        // Output is shut down before input and the socket; each stream is nulled in finally so the
        // threads' null checks see it even if closing failed.
        if (output != null) {
            try {
                socket.shutdownOutput();
                output.close();
            } catch (IOException e) {

            } finally {
                output = null;
            }
        }
        if (input != null) {
            try {
                socket.shutdownInput();
                input.close();
            } catch (IOException e) {

            } finally {
                input = null;
            }
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                socket = null;
            }
        }
    }

    /**
     * 连接到服务器
     */
    public void connect() {
        // Runs on its own thread because new Socket(host, port) blocks until connected or failed.
        Thread connect = new Thread("connectThread") {
            public void run() {
                // Only a closed session (state 4) starts connecting, so a call made after the
                // thread has moved the state on does nothing.
                if (state == 4) {
                    try {
                        // 连接过程中的状态只记录，不通知监听器
                        state = 1;

                        // Scheduled before the blocking socket creation; if not cancelled within
                        // 5000 ms, TimeoutTask reports state 5.
                        scheduleTimeout();

                        state = 2;

                        socket = new Socket(host, port);
                        // close() may have run while the socket was opening; the new socket is
                        // then closed and no threads start.
                        if (closed) {
                            closeSocket();
                        } else {
                            // Socket buffers match the 10240-byte receive buffer.
                            socket.setSendBufferSize(10240);
                            socket.setReceiveBufferSize(10240);
                            input = socket.getInputStream();
                            output = socket.getOutputStream();
                            // Cancelled before the threads start, so the timeout cannot fire on a
                            // connected session.
                            cancelTimeout();
                            startSendThread();
                            startReceiveThread();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Failure is reported as 6 only while timeoutTask is still set; if
                        // TimeoutTask already ran and cleared it, the 5 it reported stands alone.
                        if (timeoutTask != null) {
                            setState(6);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (timeoutTask != null) {
                            setState(6);
                        }
                    } finally {
                        // Runs on every path, so the timer never outlives the connect attempt.
                        cancelTimeout();
                    }
                }
            }
        };
        connect.start();
    }

    /**
     * 设置状态
     */
    public final void setState(int state) {
        // The listener runs synchronously on whichever thread calls this: the connect, send or
        // close caller.
        this.state = state;
        if (stateListener != null) {
            stateListener.onStateChanged(this, state);
        }
    }

    /**
     * 发送数据
     */
    public void send(byte[] header, byte[] body) {
        // The header is changed in place and must hold at least 8 bytes, because the length is
        // written from offset 4.
        if (header == null) {
            return;
        }
        // Length counts the 8 header bytes plus the body: a 100-byte body gives 108, and a null
        // body gives 8.
        int size = 8;
        if (body != null) {
            size += body.length;
        }
        // 包头第4字节起写入整包长度
        byte[] sizeBytes = ByteUtils.intToBytes(size);
        System.arraycopy(sizeBytes, 0, header, 4, sizeBytes.length);
        byte[] packet = ByteUtils.concatAll(header, body);

        // The notify wakes the send thread if it is waiting on an empty queue.
        synchronized (this.sendQueue) {
            this.sendQueue.offer(packet);
            this.sendQueue.notify();
        }
    }

    /**
     * 关闭会话
     */
    public void close() {
        // The socket is closed before the threads stop, so a receive thread blocked in read is
        // released by the socket closing.
        closeSocket();
        stopThreads();
        // State 4 is reported only if not already closed; the listeners are cleared right after,
        // so this is the session's last state callback.
        if (state != 4) {
            setState(4);
        }
        closed = true;
        dataListener = null;
        stateListener = null;
    }

    /**
     * 倒计时
     */
    public final void scheduleTimeout() {
        timeoutTask = new TimeoutTask();
        // One-shot task, run once after 5000 ms.
        timer.schedule(timeoutTask, 5000L);
    }

    /**
     * 取消倒计时
     */
    public final void cancelTimeout() {
        // Cancels both the pending task and the whole timer.
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 开启接收线程
     */
    public final void startReceiveThread() {
        receiveThread = new ReceiveThread("ReceiveThread");
        receiveThread.start();
    }

    /**
     * 开启发送线程
     */
    public final void startSendThread() {
        sendThread = new SendThread("SendThread");
        sendThread.start();
    }

    /**
     * 设置数据监听器
     */
    public void setDataListener(DataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * 设置状态监听器
     */
    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * 获取状态
     */
    public int getState() {
        return state;
    }

    /**
     * 获取会话ID
     */
    public int getSessionId() {
        return sessionId;
    }

    /**
     * Reports 5 straight to the listener without changing the state field, then cancels the timer;
     * with no listener it does nothing and leaves the timer running.
     */
    public class TimeoutTask extends TimerTask {
        @Override
        public void run() {
            if (stateListener != null) {
                // 5 表示连接超时
                stateListener.onStateChanged(Session.this, 5);
                Session.this.cancelTimeout();
            }
        }

    }

    public class SendThread extends SynthesisThread {

        public SendThread(String threadName) {
            super(threadName);
        }

        @Override
        public void run() {
            // State 3 is reported as soon as the send thread runs, which is right after the socket
            // streams are ready.
            setActive(true);
            // 3 表示已连接
            setState(3);
            try {
                while (!isStopped()) {
                    synchronized (sendQueue) {
                        // The loop waits again on spurious wakeups, and an interrupt leaves it
                        // only once the thread is stopped.
                        while (sendQueue != null && sendQueue.isEmpty()) {
                            try {
                                sendQueue.wait();
                            } catch (InterruptedException e) {
                                if (isStopped()) {
                                    break;
                                }
                            }
                        }
                        // The packet is written while the queue lock is held, so a send() call
                        // blocks until the current write finishes.
                        if (sendQueue != null && !sendQueue.isEmpty()) {
                            byte[] packet = sendQueue.poll();
                            if (packet != null) {
                                output.write(packet, 0, packet.length);
                                output.flush();
                            }
                        }
                    }
                }
            } catch (NullPointerException | NoSuchElementException | IOException e) {
                e.printStackTrace();
                // 未被关闭的连接写入失败：6 表示连接失败，会话随之移除
                if (!isStopped() && output != null) {
                    setState(6);
                }
            } finally {
                // Packets still queued when the thread ends are discarded.
                if (sendQueue != null) {
                    sendQueue.clear();
                }
                setActive(false);
            }
        }
    }

    public class ReceiveThread extends SynthesisThread {
        public ReceiveThread(String threadName) {
            super(threadName);
        }

        @Override
        public void run() {
            setActive(true);
            try {
                while (!isStopped()) {
                    // Reads the 8 header bytes one at a time; end of stream partway through ends
                    // the thread.
                    int off = 0;
                    while (off < 8) {
                        if (null != input) {
                            int receivedHeader = input.read();
                            // 连接已被对端关闭
                            if (receivedHeader == -1) {
                                return;
                            }
                            header[off] = (byte) receivedHeader;
                            off++;
                        } else {
                            // closeSocket() has run between two reads
                            return;
                        }
                    }
                    SynthesisLog.verbose("语音合成--bytesToInt：" + ByteUtils.readInt(header, 4));
                    int receivedBody = 0;

                    // Body size is the length field minus 8: a field of 108 gives a 100-byte body.
                    // A field below 8 gives a negative size, so no body is read and the loop reads
                    // the next header.
                    int bodySize = ByteUtils.readInt(header, 4) - 8;
                    int bytesRead = 0;

                    SynthesisLog.verbose("语音合成--dataLen：" + bodySize);

                    if (bodySize >= 0) {

                        // Small bodies land in the shared buffer, and length limits the listener
                        // to the first bodySize bytes of it.
                        byte[] bytes = buffer;
                        int length = bodySize;

                        // For example, a 25000-byte body is read in chunks of at most 10240 bytes
                        // until 25000 are collected or the stream ends; length then becomes the
                        // number actually collected.
                        if (bodySize > buffer.length) {
                            // 包体大于缓冲区时按实际到达的数据逐块累积
                            ByteArrayOutputStream body = new ByteArrayOutputStream(buffer.length);
                            while (receivedBody != bodySize && bytesRead != -1 && null != input) {
                                bytesRead = input.read(buffer, 0, Math.min(buffer.length, bodySize - receivedBody));
                                if (bytesRead > 0) {
                                    body.write(buffer, 0, bytesRead);
                                    receivedBody += bytesRead;
                                }
                            }
                            bytes = body.toByteArray();
                            length = bytes.length;
                        } else {
                            // Fills the buffer at the running offset until bodySize bytes have
                            // arrived or the stream ends.
                            while (receivedBody != bodySize && bytesRead != -1 && null != input) {
                                bytesRead = input.read(bytes, receivedBody, bodySize - receivedBody);
                                receivedBody += bytesRead;
                            }
                        }

                        // Called on the receive thread; for small bodies the array is the shared
                        // buffer, which the next packet overwrites.
                        if (dataListener != null) {
                            dataListener.onData(header, bytes, 0, length, getSessionId());
                        }

                    }
                }
            } catch (NullPointerException | IOException e) {
                // An exception ends the thread without reporting any state.
                e.printStackTrace();
            } finally {
                setActive(false);
            }
        }
    }

}
