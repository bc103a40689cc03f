/*
 * Creates TLS sockets for the Apache HTTP client's connection layer and checks each socket's
 * certificate against the host name before returning it. One lazily built instance wraps the
 * socket factory of a TLS context. Sockets come either fresh from connectSocket, which uses the
 * timeouts in HttpParams, or layered over an existing connected socket by createSocket(Socket,
 * ...).
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PermissiveSslSocketFactory implements LayeredSocketFactory, SocketFactory {
    private SSLSocketFactory sslFactory;
    private static SocketFactory instance;

    protected PermissiveSslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // An empty KeyManager array offers no client certificate, and null trust managers make
            // the context use the installed default trust managers.
            sslContext.init(new KeyManager[0], null, new SecureRandom());
            sslFactory = sslContext.getSocketFactory();


        } catch (Throwable t) {
            // Any failure, checked or not, is rethrown unchanged and undeclared. The throw keyword
            // only satisfies the compiler, because sneakyThrow itself throws and never returns.
            throw sneakyThrow(t);
        }
    }

    public static final SocketFactory getInstance() {
        if (instance == null) {
            instance = new PermissiveSslSocketFactory();
        }
        return instance;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslFactory.createSocket();
    }

    @Override
    public Socket connectSocket(Socket socket, String remoteHost, int remotePort, InetAddress localAddress, int localPort, HttpParams httpParams) throws IOException {
        int timeout = HttpConnectionParams.getConnectionTimeout(httpParams);
        int soTimeout = HttpConnectionParams.getSoTimeout(httpParams);

        InetSocketAddress remoteAddress = new InetSocketAddress(remoteHost, remotePort);
        SSLSocket sslSocket = (SSLSocket) ((socket != null) ? socket : createSocket());

        // Binding happens only when a local address or a positive port is given. For example, a
        // null address with port -1 skips binding, while an address with port -1 binds to that
        // address on port 0, meaning any free port.
        if ((localAddress != null) || (localPort > 0)) {
            // we need to bind explicitly
            if (localPort < 0) {
                localPort = 0; // indicates "any"
            }
            InetSocketAddress isaddr = new InetSocketAddress(localAddress,
                    localPort);
            sslSocket.bind(isaddr);
        }
        sslSocket.connect(remoteAddress, timeout);
        sslSocket.setSoTimeout(soTimeout);
        // Runs after connect and throws an IOException if the certificate does not match
        // remoteHost, so any socket returned has passed this check.
        new BrowserCompatHostnameVerifier().verify(remoteHost, sslSocket);
        return sslSocket;
    }

    @Override
    public boolean isSecure(Socket socket) {
        return true;
    }

    @Override
    public Socket createSocket(Socket socket, String remoteHost, int remotePort, boolean autoClose) throws IOException {
        SSLSocket sslSocket = (SSLSocket) sslFactory.createSocket(socket, remoteHost, remotePort, autoClose);
        new BrowserCompatHostnameVerifier().verify(remoteHost, sslSocket);
        return sslSocket;
    }

    /**
     * Rethrows the given throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
