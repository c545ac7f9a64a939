// Build step run by Maven (generate-test-resources): makes, once, the backend stand-in's TLS key (target/stub-tls/
// server.p12, with every https host name of the app and stubs/hosts as a SAN) and the trust store the test JVM is given.
import java.nio.file.*;
import java.util.*;

public class StubTls {
    public static void main(String[] args) throws Exception {
        Path dir = Paths.get("target/stub-tls");
        if (Files.exists(dir.resolve("trust.p12"))) return;
        Files.createDirectories(dir);
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String line : Files.readAllLines(Paths.get("stubs/hosts")))
            if (!line.startsWith("#"))
                for (String host : line.trim().split("\\s+")) if (!host.startsWith("127.")) san.append(",dns:").append(host);
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        run(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=backend stand-in", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", dir.resolve("server.p12").toString(), "-storepass", "changeit");
        run(keytool, "-exportcert", "-alias", "stub", "-keystore", dir.resolve("server.p12").toString(),
                "-storepass", "changeit", "-file", dir.resolve("stub.crt").toString());
        run(keytool, "-importcert", "-noprompt", "-alias", "stub", "-file", dir.resolve("stub.crt").toString(),
                "-storetype", "PKCS12", "-keystore", dir.resolve("trust.p12").toString(), "-storepass", "changeit");
    }

    static void run(String... command) throws Exception {
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0)
            throw new IllegalStateException("keytool failed: " + Arrays.toString(command));
    }
}
