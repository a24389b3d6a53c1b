/*
 * Sends byte payloads to a peer over a fresh TCP connection per call, and runs a background
 * listener that accepts one connection at a time, reads its text until the sender closes, and
 * passes the trimmed text to a callback. The sender marks the end of a message by closing the
 * socket, which is what ends the listener's read loop. talktoslave uses the target address in
 * slaveip, which release clears to empty. release also flags the listener thread to stop and
 * closes the shared server socket so a blocked accept returns. slavelisten starts only one
 * listener until release resets the listening flag.
 */
package com.welvabex.serversync;

import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.welvabex.utils.LogDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class MasterSlave {
    private final String TAG = "MasterSlave";

    /**
     * Client connection; non-null only during a talktoslave call and reset to null at its end, so
     * every call opens a new connection.
     */
    private Socket socket;
    /**
     * Volatile so that release, called from another thread, sees and closes the instance the
     * listener thread is blocked on.
     */
    private volatile ServerSocket serversocket;
    private String slaveip;
    private InputStream in;
    private OutputStream out;
    private byte[] buffer;

    /**
     * Port last passed to slavelisten; 0 until it is called.
     */
    private int masterPort = 0;

    /**
     * Set by release and checked at the top of the listener loop; the listener thread clears it
     * again as it exits.
     */
    private volatile boolean releaseme = false;
    private volatile boolean listening = false;

    public MasterSlave(String slaveip) {
        this.slaveip = slaveip;
    }


    /**
     * Only fills an address that is unset (null or empty); an address already set is never
     * replaced. For example, with slaveip "a", setslaveip("b") leaves "a", but after release sets
     * slaveip to "" the same call stores "b".
     */
    public void setslaveip(String ip) {
        if (ip == null) return;
        if (ip.equals("")) return;
        if (this.slaveip == null) this.slaveip = ip;
        if (this.slaveip != null && this.slaveip.equals("")) this.slaveip = ip;
    }

    /**
     * Stops the listener by flagging it, then closing the server socket so a pending accept throws
     * and the loop re-checks the flag; clearing slaveip makes later talktoslave calls return
     * early.
     */
    public void release() {
        releaseme = true;
        listening = false;
        slaveip = "";
        ServerSocket ss = serversocket;
        if (ss != null) {
            try {
                ss.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Functions for client code
     * client send message to server
     */

    public void talktoslave(final byte[] byteArray, final int port) {
        // A null or empty address means no target is set, so the method returns without any
        // network access.
        if (slaveip == null) {
            Log.w(TAG, "Slave IP Not Setup");
            return;
        }
        if (slaveip.equals("")) {
            Log.w(TAG, "Slave IP Not Setup");
            return;
        }


        InetAddress serverAddr = null;

        // serverAddr stays null when the name lookup fails, and then no connection is tried.
        if (socket == null) {
            try {
                serverAddr = InetAddress.getByName(slaveip);
                Log.d(TAG, "server address:" + slaveip);
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
                Log.d(TAG, "Unknown Host");
            }
            if (serverAddr != null) {
                Log.d(TAG, "connection to server");
                try {
                    socket = new Socket(serverAddr, port);
                } catch (IOException e) {
                    e.printStackTrace();
                    LogDevice.code(172, true, slaveip, "" + port);
                    Log.d(TAG, "error with server address connection");
                } catch (NetworkOnMainThreadException ne) {
                    ne.printStackTrace();
                    Log.d(TAG, "error with NetworkOnMain");
                }
            }
        }

        // socket is non-null only if the connect succeeded. The whole array is written and
        // flushed, and then the stream and socket are closed. The close is what ends the
        // receiver's readLine loop in slavelisten, so each call delivers exactly one message.
        if (socket != null) {
            out = null;
            try {
                out = socket.getOutputStream();
                Log.d(TAG, "gotten output stream");
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "failed to get output stream");
            }

            try {
                out.write(byteArray);
                Log.i(TAG, "writing to buffer");
            } catch (IOException e) {
                e.printStackTrace();
                Log.w(TAG, "failed to write to buffer");
            }

            if (out != null) {
                try {
                    out.flush();
                    Log.d(TAG, "flushed output buffer");
                    Log.d(TAG, "Network communication sent to other TV");
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "failed to flush buffer");
                }
                try {
                    out.close();
                    Log.d(TAG, "Closed output buffer");
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, "failed to close output buffer");
                }
                out = null;

            }
            try {
                socket.close();
                Log.d(TAG, "Closed socket");
            } catch (IOException e) {
                e.printStackTrace();
                Log.i(TAG, "Error closing socket");
            }
            // Cleared so the next call connects again.
            socket = null;
            Log.d(TAG, "client done");
        }
    }

    /**
     * Receives each complete message as text; it is called on the listener thread.
     */
    public interface OnAccepting {
        public void message(String data);
    }

    public int getListenedPort() {
        return masterPort;
    }

    /**
     * Starts a background thread that repeatedly accepts one connection,
     * reads its whole text and hands it to the callback, until released.
     */
    public void slavelisten(final int port, final OnAccepting accepting) {

        // Stored before the listening check, so it holds the most recent argument even when no new
        // thread is started.
        masterPort = port;

        // Only one listener thread runs; further calls return here until release resets the flag.
        if (listening) return;
        listening = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!releaseme) {
                    // serversocket is closed and nulled after every connection, so each round of
                    // the loop binds the port anew.
                    if (serversocket == null) {
                        try {
                            serversocket = new ServerSocket(port);
                            Log.d(TAG, "server socket created at port:" + port);
                        } catch (IOException e) {
                            LogDevice.code(173, true, slaveip, "" + port);
                            e.printStackTrace();
                            Log.d(TAG, "server socket failed to create at port:" + port);
                        }
                        if (serversocket == null) {
                            // The port is taken: try again in a second.
                            try {
                                // The one-second pause stops a failed bind from retrying in a
                                // tight loop.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                            continue;
                        }

                        Socket socket = null;
                        if (socket == null) {
                            Log.d(TAG, "Accepting on socket");
                            try {
                                // Blocks until a peer connects; if release closes serversocket
                                // meanwhile, accept throws and socket stays null.
                                socket = serversocket.accept();
                                Log.d(TAG, "socket accepted");
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.d(TAG, "failed to accept socket");

                            }
                            // A failed accept discards the server socket and restarts the loop,
                            // where a pending release ends the thread.
                            if (socket == null) {
                                try {
                                    serversocket.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                serversocket = null;
                                continue;
                            }


                            in = null;
                            try {
                                in = socket.getInputStream();
                                Log.d(TAG, "Input stream received");
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.d(TAG, "failed to connect input stream");

                            }

                            if (in != null) {
                                try {
                                    // readLine returns null only when the sender closes its side,
                                    // so the whole message is collected first. Each line gets "\n"
                                    // appended, and trim removes the last one along with any outer
                                    // whitespace. For example, bytes "a\r\nb" become "a\nb\n" and
                                    // are delivered as "a\nb".
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                                    StringBuilder sb = new StringBuilder();

                                    String line;
                                    while ((line = reader.readLine()) != null) {
                                        sb.append(line + "\n");
                                    }
                                    reader.close();
                                    // The callback runs on this thread, so the next connection is
                                    // not accepted until it returns.
                                    accepting.message(sb.toString().trim());
                                    Log.d(TAG, "read from buffer");

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Log.d(TAG, "failed to read from buffer");
                                }
                                try {
                                    in.close();
                                    Log.d(TAG, "closed input stream");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Log.d(TAG, "failed to close input stream");
                                }
                                in = null;
                            }
                            try {
                                socket.close();
                                Log.d(TAG, "closed socket");
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.d(TAG, "failed to close socket");
                            }
                            socket = null;
                            try {
                                serversocket.close();
                                Log.d(TAG, "serversocket closed");

                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.d(TAG, "failed to close server socket");
                            }
                            serversocket = null;
                            Log.d(TAG, "end of server");
                        }
                    }
                }
                // Reset so that the flag no longer reads as released once this thread has stopped.
                releaseme = false;
            }
        }).start();
    }


}
