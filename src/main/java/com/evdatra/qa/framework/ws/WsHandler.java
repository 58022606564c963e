/*
 * Receives binary WebSocket frames that carry a Thrift Message envelope and keeps the decoded
 * payload in one Thrift object supplied to the constructor, which tests read back through
 * getMessage. For each binary frame, an EMPTY type clears that object, and any other type decodes
 * the envelope's Base64 value into it. getWsConnection only creates a socket with the timeout
 * field; it neither registers this handler nor connects.
 */
package com.evdatra.qa.framework.ws;

import com.evdatra.thrift.message.Message;
import com.evdatra.thrift.message.MessageType;
import com.evdatra.util.ThriftUtils;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;

import java.io.IOException;

import org.apache.commons.codec.binary.Base64;
import org.apache.thrift.TBase;
import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;

@SuppressWarnings("rawtypes")
public class WsHandler<T> extends WebSocketAdapter {
  /**
   * Passed to WebSocketFactory.createSocket as the connect timeout in milliseconds, so 5000 means
   * five seconds.
   */
  int timeout = 5000;
  T responseMsg;

  public WsHandler(T clazzInstance) {
    this.responseMsg = clazzInstance;
  }

  @SuppressWarnings("unchecked")
  public <T> T getMessage() {
    // Returns the same instance the constructor received, now holding the latest decoded frame.
    return (T) responseMsg;
  }

  @SuppressWarnings("unchecked")
  public <T> T getMessage(Class<T> type) {
    // The type argument is not read; the call casts the held object to the caller's chosen type.
    return (T) responseMsg;
  }

  @Override
  public void onBinaryMessage(WebSocket websocket, byte[] binary) throws Exception {
   
    // This call sits outside the try, so a frame that cannot be parsed as a Message makes
    // onBinaryMessage throw.
    Message resultMsg = ThriftUtils.getMessage(binary);

    try {
      System.out.println("* resultMsg: " + resultMsg.getMType());
      // An EMPTY message clears the prototype, which then takes the next payload.
      if (resultMsg.getMType().equals(MessageType.EMPTY)) {
        ((TBase) responseMsg).clear();
      } else {
        // Payload is Base64-encoded Thrift binary, deserialized into the prototype instance
        responseMsg = deserializeMessageObject(Base64.decodeBase64(resultMsg.getValue()), responseMsg);
      }
    } catch (Exception e) {
      // Errors while clearing or decoding are printed rather than thrown, and responseMsg keeps
      // whatever it held.
      e.printStackTrace();
    }
  };

  @SuppressWarnings("unchecked")
  private static <T> T deserializeMessageObject(byte[] bytes, Object message) throws TException, IllegalAccessException,
      InstantiationException {

    TDeserializer deserializer = new TDeserializer(new TBinaryProtocol.Factory());
    // Reads the bytes into the given object itself, so the returned reference is the one passed
    // in.
    deserializer.deserialize((TBase) message, bytes);
    return (T) message;
  }

  public WebSocket getWsConnection(String wsAddress) throws IOException {
    return new WebSocketFactory().createSocket(wsAddress, timeout);
  
  }

}
