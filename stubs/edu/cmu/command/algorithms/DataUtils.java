/*
 * Stand-in for edu.cmu.command.algorithms.DataUtils of a conversation analysis program that no registry serves; a plain stand-in that lets nlk.code.dme run.
 */
package edu.cmu.command.algorithms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class DataUtils {

	/**
	 * Reads a data set as nlk.code.inst.ManageInstances exports it: a header block naming the
	 * columns of the actors (ACTOR_VARIABLES, the writer first), topics (TOPIC_VARIABLES) and date
	 * (DATE_VARIABLE) between BEGIN_HEADER and END_HEADER, a line of column names, then a line a
	 * message.
	 */
	public static ConversationData loadConversationDataCsv(URL url) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
		ConversationData data = new ConversationData();
		List actorCols = null, topicCols = null, columns = null;
		String dateCol = null;
		try {
			for (String line; (line = in.readLine()) != null;) {
				if (line.trim().length() == 0) {
					continue;
				}
				List cells = Arrays.asList(line.split(",", -1));
				String first = (String)cells.get(0);
				if (first.equals("BEGIN_HEADER") || first.equals("END_HEADER")) {
					continue;
				} else if (first.equals("ACTOR_VARIABLES")) {
					actorCols = cells.subList(1, cells.size());
				} else if (first.equals("TOPIC_VARIABLES")) {
					topicCols = cells.subList(1, cells.size());
				} else if (first.equals("DATE_VARIABLE")) {
					dateCol = (String)cells.get(1);
				} else if (columns == null) {
					if (actorCols == null || actorCols.size() < 2) {
						throw new IOException("The header names no writer and reader columns: " + url);
					}
					columns = cells;
				} else {
					String from = cell(cells, columns, (String)actorCols.get(0));
					String topic = topicCols == null ? "" : cell(cells, columns, (String)topicCols.get(0));
					String date = dateCol == null ? "" : cell(cells, columns, dateCol);
					add(data._actors, from);
					add(data._topics, topic);
					for (int i = 1; i < actorCols.size(); i++) {
						String to = cell(cells, columns, (String)actorCols.get(i));
						add(data._actors, to);
						data._messages.add(new String[] { from, to, topic, date });
					}
				}
			}
		} finally {
			in.close();
		}
		return data;
	}

	private static String cell(List cells, List columns, String column) throws IOException {
		int i = columns.indexOf(column);
		if (i < 0 || i >= cells.size()) {
			throw new IOException("No column " + column + " in " + cells);
		}
		return ((String)cells.get(i)).trim();
	}

	private static void add(List names, String name) {
		if (name.length() > 0 && !names.contains(name)) {
			names.add(name);
		}
	}
}
