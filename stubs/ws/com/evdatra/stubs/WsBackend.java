// Stand-in for the WebSocket backend, for tests and the README example: see the class comment.
package com.evdatra.stubs;

import com.evdatra.thrift.message.Message;
import com.evdatra.thrift.message.MessageType;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import org.apache.commons.codec.binary.Base64;
import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * WebSocket backend stand-in on 127.0.0.1. It answers each binary request with a Thrift-binary
 * Message: EMPTY for an empty request, otherwise PAYLOAD with the request's bytes in Base64 as its
 * value. Start: mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=com.evdatra.stubs.WsBackend [-Dexec.args=PORT] (default port 8887).
 */
public class WsBackend extends WebSocketServer {

    public WsBackend(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer request) {
        byte[] bytes = new byte[request.remaining()];
        request.get(bytes);
        Message answer = bytes.length == 0 ? new Message().setMType(MessageType.EMPTY)
                : new Message().setMType(MessageType.PAYLOAD).setValue(Base64.encodeBase64String(bytes));
        try {
            conn.send(new TSerializer(new TBinaryProtocol.Factory()).serialize(answer));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
        System.out.println("WebSocket backend on ws://127.0.0.1:" + getPort());
    }

    public static void main(String[] args) {
        new WsBackend(args.length > 0 ? Integer.parseInt(args[0]) : 8887).start();
    }
}
