namespace java com.evdatra.thrift.message

enum MessageType {
  EMPTY = 0,
  PAYLOAD = 1
}

// A WebSocket frame: value holds the Base64 text of a Thrift-binary payload.
struct Message {
  1: MessageType mType,
  2: string value
}
