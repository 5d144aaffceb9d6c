// Stand-in for the logger type of the outside messaging library that
// com.torvodor.librect.receiver.MessageReceiver uses (the library is not available here). The
// receiver only holds it in fields and passes it to native code, so no member is declared.
package logging;

public interface Logger {
}
