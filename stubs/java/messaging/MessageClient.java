// Stand-in for the client type of the outside messaging library that
// com.torvodor.librect.receiver.MessageReceiver uses (the library is not available here). The
// receiver only holds it in a field for its native code, so no member is declared.
package messaging;

public interface MessageClient {
}
