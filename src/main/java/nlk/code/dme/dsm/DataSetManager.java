package nlk.code.dme.dsm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

/**
 * Makes a data set of conversations (the CSV that the instance manager exports: a header from
 * BEGIN_HEADER to END_HEADER, a row of column names, a row a message) into the one an experiment
 * runs on: each row goes through the rules in the order they were added.
 */
public class DataSetManager {
	private String _dataFile;
	private Vector _actions = new Vector();

	/** @param dataFile the data set, a URL or a file name */
	public DataSetManager(String dataFile) {
		_dataFile = dataFile;
	}

	public void addAcceptanceAction(SelectAction action) {
		_actions.addElement(action);
	}

	/**
	 * @return the URL of a new file holding the header and the column names as they were and
	 *         the rows the rules keep, as they leave them
	 * @throws FileNotFoundException when the data set cannot be read
	 */
	public URL process() throws FileNotFoundException {
		try {
			URL in = _dataFile.indexOf(":/") > 0 ? new URL(_dataFile) : new File(_dataFile).toURI().toURL();
			BufferedReader br = new BufferedReader(new InputStreamReader(in.openStream(), "UTF-8"));
			File out = File.createTempFile("dataset", ".csv");
			out.deleteOnExit();
			FileWriter fw = new FileWriter(out);
			boolean inHeader = false, columns = true;
			for (String line; (line = br.readLine()) != null;) {
				if (line.startsWith("BEGIN_HEADER")) inHeader = true;
				if (inHeader || columns || line.trim().length() == 0) {
					fw.write(line + "\n");
					if (line.startsWith("END_HEADER")) inHeader = false;
					else if (!inHeader && line.trim().length() > 0) columns = false;
					continue;
				}
				String[] row = line.split(",", -1);
				for (int i = 0; i < _actions.size() && row != null; i++)
					row = ((SelectAction)_actions.elementAt(i)).accept(row);
				if (row != null) fw.write(String.join(",", row) + "\n");
			}
			br.close();
			fw.close();
			return out.toURI().toURL();
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw new FileNotFoundException(_dataFile + ": " + e.getMessage());
		}
	}
}
