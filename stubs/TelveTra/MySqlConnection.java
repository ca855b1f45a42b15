// Stand-in for the MySQL server connection that MySqlCdcResultSet asks to run SYS_COM_BINLOG_DUMP: the "server's" binary logs are the files of a local folder, and a dump copies the named one into download_folder.
package TelveTra;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class MySqlConnection {
	private final String logFolder;
	private final List<String> messages = new ArrayList<String>();

	/** logFolder holds the binary logs the stand-in serves. */
	public MySqlConnection(String logFolder) {
		this.logFolder = logFolder;
	}

	/** query is the statement's text as toString gives it; only SYS_COM_BINLOG_DUMP is run. */
	public PlanNode execute(Object query, PlanOptions options, int flags) throws Exception {
		String text = String.valueOf(query);
		if (!text.toUpperCase().contains("SYS_COM_BINLOG_DUMP")) {
			throw new Exception("The stand-in runs only SYS_COM_BINLOG_DUMP, not " + text + ".");
		}
		String name = String.valueOf(options.get("binlog_filename").getValue());
		String folder = String.valueOf(options.get("download_folder").getValue());
		File source = new File(logFolder, name);
		if (!source.isFile()) {
			throw new Exception("Could not find first log file name in binary log index file: " + name);
		}
		Files.copy(source.toPath(), new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		messages.add("SYS_COM_BINLOG_DUMP " + name + " from " + options.get("binlog_pos").getValue());
		return null;
	}

	public void log(String message, int level) {
		messages.add(message);
	}

	public List<String> getMessages() {
		return messages;
	}
}
