/*
 * Opens an HTTP connection for a download and keeps it open for reading. open connects directly or
 * through a gateway host, sets the request headers and follows 302 responses. It keeps the
 * connection only on a 200 or 206 answer that is not WML. openStream must follow a successful open
 * before getLength reports a length, and close releases the connection and makes the object idle
 * again.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class DownloadConnection {

        /**
         * Held open after a successful open so openStream can read it; closed and replaced on each
         * new attempt.
         */
        private HttpConnection hc;

        private InputStream input;
        /**
         * 1 while open runs or after it succeeds, IDLE otherwise.
         */
        private int state;

        // State constants:
        private static final int IDLE = 2;

        public DownloadConnection() {
                state = IDLE;
        }

        // Opens the URL, following up to five 302 redirects; mode 2 goes through the proxy at 10.0.0.172 with the X-Online-Host header.
        public boolean open(final String url1, int networkMode, final KeyValuePair[] headerFields) {
                String url = url1;
                boolean success = false; state = 1;
                int redirectsFollowed = 0;
    
                url = MediaUtils.urlEncode(url);
    
                try {
                        // At most two attempts: a WML answer uses one up, while a 302 hands its
                        // attempt back, so redirects are bounded only by redirectsFollowed.
                        for(int redirects = 0; redirects < 2; redirects++) {
                                if (hc != null) {
			                        hc.close();
			                        hc = null;
			                    }
    		
        
                                switch(networkMode) {
                                case 1: 
                                        hc = (HttpConnection) Connector.open(url, Connector.READ);
					                    if(hc == null) { state = IDLE; return false; }
                                break;
                                case 2: 
                                        // Splits the URL after the scheme into host and path: the
                                        // path is requested from the gateway and the host goes in
                                        // X-Online-Host; a URL with no path gets a trailing slash
                                        // so the path is empty.
                                        int retMarker = url.indexOf("://") + 3;
					                    int subdomainMarker = url.indexOf('/', retMarker);
					                    if (subdomainMarker < 0) { url += "/"; subdomainMarker = url.length() - 1; }
                                        String subdomain = url.substring(retMarker, subdomainMarker);
                                        String withoutSubdomain = url.substring(subdomainMarker + 1);
                                        hc = (HttpConnection) Connector.open("http://" + DdongUrls.gateway + "/" + withoutSubdomain);
					                    if(hc == null) { state = IDLE; return false; }
                                        hc.setRequestProperty("X-Online-Host", subdomain);
                                        break;
                                }
            
                                if(headerFields != null) {
                                        for(int i = 0; i < headerFields.length; i++) {
                                                hc.setRequestProperty(headerFields[i].key, headerFields[i].value);
                                        }
                                }
            
                                // A networkMode other than 1 or 2 leaves hc null, so this call
                                // throws a NullPointerException that the catch below turns into a
                                // false result.
                                hc.setRequestProperty("Cache-Control", "no-cache");
                                hc.setRequestProperty("Accept", "*/*");
                                hc.setRequestProperty("Connection", "close");
            		
                                int respCode = 0;
                                respCode = hc.getResponseCode();
                                if(respCode == 200 || respCode == 206) {
                                		String contentType = null;
                                		// A WML response is discarded and the request is retried
		                                if(((contentType = hc.getHeaderField("Content-Type")) == null || !contentType.startsWith("text/vnd.wap.wml"))) { success = true; break; }
                    		            else {
                			                hc.close();
                			                hc = null;
			                            }
                                } else if(respCode == 302 && ++redirectsFollowed <= 5) {
				                    String redirUrl = hc.getHeaderField("location");
				                    // The Location value may be relative, so it is resolved
				                    // against the current URL before the next attempt.
				                    url = MediaUtils.resolveUrl(url, redirUrl);
				                    redirects--;
				                } else {
				                	hc.close();
                                	hc = null;
				                	break;
				                }
                        }
                } catch(ConnectionNotFoundException cnfe) { }
                catch(NullPointerException npe) { }
                catch(SecurityException se) { }
                catch(Throwable t) { }
    
                // Every exception above is swallowed, so any failure just returns false with the
                // state back at IDLE.
                state = (success) ? 1 : IDLE;


                return success;
        }

        /**
         * Stays -1 until openStream has set input, even after a successful open.
         */
        public final long getLength() { if(hc == null || input == null) return -1; return hc.getLength(); }
        
        public final InputStream openStream() {
        	if(hc != null) {
		            // On an IOException input keeps its previous value, which may be null or a
		            // stream from an earlier connection.
		            try { input = hc.openInputStream(); } catch(IOException ioe) { ioe.printStackTrace(); }
		        }
	        return input;
        }
        
        public boolean close() {
            if(hc != null) {
		        try { hc.close(); } catch(IOException ioe) { ioe.printStackTrace(); }
		        hc = null;
            }

            // input is not cleared here, so getLength relies on hc being null after close.
            state = IDLE;
        	return true;
        }
        
        /**
         * True before any open, after a failed open and after close.
         */
        public final boolean isIdle() {
        	if(state == IDLE) return true;
        	return false;
        }
}
