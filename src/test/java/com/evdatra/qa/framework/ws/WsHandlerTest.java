/*
 * Checks that WsHandler decodes binary answers into the prototype Message it is built with. A
 * WsBackend is started once on a port chosen by briefly opening a ServerSocket on port 0. exchange
 * connects a handler, sends each request, waits until one binary answer per request has been
 * handled, and returns handler.getMessage(); the tests expect each serialized payload to come back
 * as sent. A zero-length answer resets the prototype to an empty Message, and a later payload
 * still decodes.
 */
package com.evdatra.qa.framework.ws;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.evdatra.stubs.WsBackend;
import com.evdatra.thrift.message.Message;
import com.evdatra.thrift.message.MessageType;
import com.neovisionaries.ws.client.WebSocket;

import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
            // Port 0 lets the system pick a free port; the socket is closed so the backend can
            // bind it.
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

    /** Sends the requests in order and returns the handler's response once every answer is taken. */
    private Object exchange(Message prototype, byte[]... requests) throws Exception {
        // One count per request; the override counts down only after super has handled the bytes,
        // so when await returns the message already reflects the last answer.
        CountDownLatch answered = new CountDownLatch(requests.length);
        WsHandler<Message> handler = new WsHandler<Message>(prototype) {
            @Override
            public void onBinaryMessage(WebSocket websocket, byte[] binary) throws Exception {
                super.onBinaryMessage(websocket, binary);
                answered.countDown();
            }
        };
        WebSocket ws = null;
        // The backend may not accept connections right after start, so connecting is retried 100
        // ms apart; the failure of attempt 20, the 21st try, is rethrown.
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
        for (byte[] request : requests) {
            ws.sendBinary(request);
        }
        // Fails if fewer answers than requests arrive within 5 seconds.
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        ws.disconnect();
        return handler.getMessage();
    }

    private static byte[] payload(String value) throws Exception {
        return new TSerializer(new TBinaryProtocol.Factory())
                .serialize(new Message().setMType(MessageType.PAYLOAD).setValue(value));
    }

    @Test
    public void payloadIsDeserializedIntoPrototype() throws Exception {
        Message response = (Message) exchange(new Message(), payload("AP01 online"));
        assertEquals(response.getMType(), MessageType.PAYLOAD);
        assertEquals(response.getValue(), "AP01 online");
    }

    @Test
    public void emptyAnswerClearsThePrototypeForTheNextPayload() throws Exception {
        Message stale = new Message().setMType(MessageType.PAYLOAD).setValue("stale");
        // The stale PAYLOAD prototype comes back equal to a fresh Message after an empty answer;
        // then an empty answer followed by a payload yields just that payload.
        assertEquals(exchange(stale, new byte[0]), new Message());
        assertEquals(exchange(new Message(), new byte[0], payload("AP02 offline")),
                new Message().setMType(MessageType.PAYLOAD).setValue("AP02 offline"));
    }
}
