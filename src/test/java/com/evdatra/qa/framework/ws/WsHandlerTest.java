package com.evdatra.qa.framework.ws;

import static org.testng.Assert.assertEquals;

import com.evdatra.stubs.WsBackend;
import com.evdatra.thrift.message.Message;
import com.evdatra.thrift.message.MessageType;
import com.neovisionaries.ws.client.WebSocket;

import java.net.ServerSocket;

import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * Receives answers from the WebSocket backend stand-in (stubs/ws), started here on a free port.
 */
public class WsHandlerTest {

    private WsBackend backend;
    private String address;

    @BeforeClass
    public void startBackend() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        backend = new WsBackend(port);
        backend.start();
        address = "ws://127.0.0.1:" + port;
    }

    @AfterClass(alwaysRun = true)
    public void stopBackend() throws Exception {
        backend.stop();
    }

    /** Sends the request and waits up to 5 s for the handler's response to replace the prototype. */
    private Object exchange(byte[] request) throws Exception {
        Message prototype = new Message();
        WsHandler<Message> handler = new WsHandler<Message>(prototype);
        WebSocket ws = null;
        for (int attempt = 0; ws == null || !ws.isOpen(); attempt++) {
            try {
                ws = handler.getWsConnection(address).addListener(handler).connect();
            } catch (Exception e) {
                if (attempt == 20) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        ws.sendBinary(request);
        for (int wait = 0; wait < 50 && prototype.getMType() == null && handler.getMessage() == prototype; wait++) {
            Thread.sleep(100);
        }
        ws.disconnect();
        return handler.getMessage();
    }

    @Test
    public void payloadIsDeserializedIntoPrototype() throws Exception {
        byte[] sent = new TSerializer(new TBinaryProtocol.Factory())
                .serialize(new Message().setMType(MessageType.PAYLOAD).setValue("AP01 online"));
        Message response = (Message) exchange(sent);
        assertEquals(response.getMType(), MessageType.PAYLOAD);
        assertEquals(response.getValue(), "AP01 online");
    }

    @Test
    public void emptyAnswerLeavesBareObject() throws Exception {
        assertEquals(exchange(new byte[0]).getClass(), Object.class);
    }
}
