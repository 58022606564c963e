package com.evdatra.util;

import com.evdatra.thrift.message.Message;

import org.apache.thrift.TDeserializer;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;

/**
 * Thrift helpers for the WebSocket message envelope.
 */
public class ThriftUtils {

    /**
     * Decodes Thrift-binary bytes into a Message.
     */
    public static Message getMessage(byte[] bytes) throws TException {
        Message message = new Message();
        new TDeserializer(new TBinaryProtocol.Factory()).deserialize(message, bytes);
        return message;
    }
}
