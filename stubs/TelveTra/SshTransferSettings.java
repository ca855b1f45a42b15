// Stand-in for the transfer settings of the SSH session engine (SshSession.getTransferSettings): it keeps the values it is given.
package TelveTra;

class SshTransferSettings {
	int permissions;
	String remoteDir = "";
	String remoteFile = "";
	String localDir = "";
	int priority;
	String passphrase = "";

	public void setPermissions(int value) { permissions = value; }
	public void setRemoteDir(String value) { remoteDir = value; }
	public void setRemoteFile(String value) { remoteFile = value; }
	public void setLocalDir(String value) { localDir = value; }
	public void setPriority(int value) { priority = value; }
	public void setPassphrase(String value) { passphrase = value; }
}
