/*
 * Stand-in for the ESC/POS network printers, which cannot be had here: it listens on port 9100
 * and keeps what each connection sends in a file of its own, ticket-1.bin, ticket-2.bin, ... in
 * the folder it is given, and prints the readable text of each ticket on standard output.
 * Start: mvn -q compile exec:java -Dexec.mainClass=stubs.Printer -Dexec.args="target/tickets"
 */
package stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class Printer extends Thread {

    private final ServerSocket socket;
    private final Path folder;
    private int count = 0;

    public Printer(Path folder, int port) throws IOException {
        this.folder = Files.createDirectories(folder);
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        setDaemon(true);
    }

    public static void main(String[] args) throws IOException {
        Printer printer = new Printer(Paths.get(args.length > 0 ? args[0] : "target/tickets"), 9100);
        System.out.println("Printer stand-in listening on 127.0.0.1:9100");
        printer.run();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                byte[] bytes = client.getInputStream().readAllBytes();
                synchronized (this) {
                    // written whole under another name first, so a reader never sees half a ticket
                    Path part = Files.write(folder.resolve("part.tmp"), bytes);
                    Files.move(part, folder.resolve("ticket-" + (++count) + ".bin"), StandardCopyOption.ATOMIC_MOVE);
                }
                System.out.println(new String(bytes, StandardCharsets.ISO_8859_1).replaceAll("[\\x00-\\x09\\x0b-\\x1f]", ""));
            } catch (IOException e) {
                // closed
            }
        }
    }

    public void close() throws IOException {
        socket.close();
    }
}
