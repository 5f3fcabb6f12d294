// A plain stand-in for the game's server, not the real one. It listens on TCP port 50000 of this
// machine, prints each line that it receives, answers each line by sending it back, and ends that
// connection on "0". It runs without a build: java stubs/GameServer.java

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class GameServer {

    public static void main(String[] args) throws IOException {
        try (ServerSocket server = new ServerSocket(50000, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("GameServer listening on 127.0.0.1:50000");
            while (true) {
                Socket socket = server.accept();
                new Thread(() -> serve(socket)).start();
            }
        }
    }

    static void serve(Socket socket) {
        System.out.println("connected: " + socket.getRemoteSocketAddress());
        try (socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8), true)) {
            String line;
            while ((line = in.readLine()) != null) {
                System.out.println(socket.getRemoteSocketAddress() + ": " + line);
                out.println(line);
                if (line.equals("0")) break;
            }
        } catch (IOException e) {
            System.out.println(e);
        }
    }
}
