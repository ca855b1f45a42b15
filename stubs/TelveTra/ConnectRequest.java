// Stand-in for the connect request the SSH session engine takes (SshSession.connect); the sample shows none of its fields, so the engine connects with its own settings.
package TelveTra;

class ConnectRequest {
}
