/*
 * Round-trips Message values through a binary-protocol TSerializer and ThriftUtils.getMessage,
 * which must decode with the same protocol. A PAYLOAD message keeps its type and value, and an
 * EMPTY message serialized without a value decodes with a null value.
 */
package com.evdatra.util;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertNull;

import com.evdatra.thrift.message.Message;
import com.evdatra.thrift.message.MessageType;

import org.apache.thrift.TSerializer;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.testng.annotations.Test;

public class ThriftUtilsTest {

    @Test
    public void decodesEachMessageType() throws Exception {
        TSerializer serializer = new TSerializer(new TBinaryProtocol.Factory());

        Message payload = ThriftUtils.getMessage(
                serializer.serialize(new Message().setMType(MessageType.PAYLOAD).setValue("AQID")));
        assertEquals(payload.getMType(), MessageType.PAYLOAD);
        assertEquals(payload.getValue(), "AQID");

        // No value is set here, so none is serialized and getValue() stays null after decoding.
        Message empty = ThriftUtils.getMessage(serializer.serialize(new Message().setMType(MessageType.EMPTY)));
        assertEquals(empty.getMType(), MessageType.EMPTY);
        assertNull(empty.getValue());
    }
}
