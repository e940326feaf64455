/*
 * Holds directive, port and message strings. The no-argument constructor sets all three to empty
 * strings. The two-argument constructor sets directive and port and leaves message null until
 * clear or setMessage runs.
 */
package unnamed;

public final class ServerInfo {

	private String directive;

	private String port;

	private String message;

	public ServerInfo() {
		clear();
	}

	public ServerInfo(String directive, String port) {
		this.directive = directive;
		this.port = port;
	}

	public final void clear() {
		directive = "";
		port = "";
		message = "";
	}

	public final String getDirective() {
		return directive;
	}

	public final void setDirective(String string) {
		directive = string;
	}

	public final String getPort() {
		return port;
	}

	public final void setPort(String string) {
		port = string;
	}

	public final String getMessage() {
		return message;
	}

	public final void setMessage(String string) {
		message = string;
	}
}
