/*
 * Part of the stand-in for att.grappa, a graph viewer that no registry serves: reads a graph in
 * graphviz's dot language, as graphviz's layout programs write it (dot -Tdot, the default output):
 * quoted or bare ids, decimal coordinates in pos and bb attributes, subgraphs and attribute
 * defaults.
 */
package att.grappa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class Parser {
	private InputStream _in;
	private String _text;
	private int _at;
	/** The kind of the token read last: 'I' a bare id, 'Q' a quoted or HTML id, '>' an edge operator, else the punctuation itself; 0 at the end. */
	private char _kind;
	private String _token;
	private Graph _graph;

	public Parser(InputStream in) {
		_in = in;
	}

	/** Reads the whole stream and builds the graph; the stream is closed. */
	public void parse() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = _in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		_in.close();
		_text = bytes.toString("UTF-8");
		_at = 0;
		next();
		if (isKeyword("strict")) {
			next();
		}
		if (!isKeyword("graph") && !isKeyword("digraph")) {
			throw error("graph or digraph expected");
		}
		boolean directed = isKeyword("digraph");
		next();
		String name = "";
		if (_kind == 'I' || _kind == 'Q') {
			name = _token;
			next();
		}
		_graph = new Graph(name, directed);
		expect('{');
		statements(_graph);
		if (_kind != 0) {
			throw error("end of input expected");
		}
	}

	/** @return the graph that parse read, null before */
	public Graph getGraph() {
		return _graph;
	}

	/** Reads statements up to and including the closing brace. */
	private void statements(Subgraph sub) {
		while (_kind != '}') {
			if (_kind == 0) {
				throw error("} expected");
			}
			statement(sub);
			if (_kind == ';') {
				next();
			}
		}
		next();
	}

	private void statement(Subgraph sub) {
		if (isKeyword("graph") || isKeyword("node") || isKeyword("edge")) {
			String which = _token.toLowerCase();
			next();
			Hashtable target = which.equals("graph") ? sub._attributes : which.equals("node") ? sub._nodeDefaults : sub._edgeDefaults;
			target.putAll(attributes());
			return;
		}
		if ((_kind == 'I' || _kind == 'Q') && peek() == '=') {
			String key = _token;
			next();
			next();
			sub._attributes.put(key, id());
			return;
		}
		Vector tails = operand(sub);
		if (_kind != '>') {
			if (tails.size() == 1 && !(tails.get(0) instanceof Subgraph)) {
				((Node)tails.get(0))._attributes.putAll(attributes());
			}
			return;
		}
		Vector edges = new Vector();
		while (_kind == '>') {
			next();
			Vector heads = operand(sub);
			for (int t = 0; t < tails.size(); t++) {
				for (int h = 0; h < heads.size(); h++) {
					Edge edge = new Edge((Node)tails.get(t), (Node)heads.get(h), sub);
					edge._attributes.putAll(sub._edgeDefaults);
					_graph._edges.add(edge);
					edges.add(edge);
				}
			}
			tails = heads;
		}
		Hashtable attributes = attributes();
		for (int i = 0; i < edges.size(); i++) {
			((Edge)edges.get(i))._attributes.putAll(attributes);
		}
	}

	/**
	 * @return the nodes of a node id (one, with any port skipped) or of a subgraph; a lone node
	 *         statement gets a vector of its node, a lone subgraph one of its Subgraph
	 */
	private Vector operand(Subgraph sub) {
		Vector nodes = new Vector();
		if (isKeyword("subgraph") || _kind == '{') {
			String name = "";
			if (isKeyword("subgraph")) {
				next();
				if (_kind == 'I' || _kind == 'Q') {
					name = id();
				}
			}
			Subgraph child = new Subgraph(name, sub);
			_graph._subgraphs.add(child);
			expect('{');
			statements(child);
			addNodes(sub, child._nodes);
			if (_kind != '>') {
				nodes.add(child);
				return nodes;
			}
			return child._nodes;
		}
		String name = id();
		Node node = (Node)_graph._nodesByName.get(name);
		if (node == null) {
			node = new Node(name, sub);
			node._attributes.putAll(sub._nodeDefaults);
			_graph._nodesByName.put(name, node);
			_graph._allNodes.add(node);
		}
		nodes.add(node);
		addNodes(sub, nodes);
		while (_kind == ':') {
			next();
			id();
		}
		return nodes;
	}

	private static void addNodes(Subgraph sub, Vector nodes) {
		for (int i = 0; i < nodes.size(); i++) {
			if (!sub._nodes.contains(nodes.get(i))) {
				sub._nodes.add(nodes.get(i));
			}
		}
	}

	/** Reads any number of [key=value, ...] lists. */
	private Hashtable attributes() {
		Hashtable attributes = new Hashtable();
		while (_kind == '[') {
			next();
			while (_kind != ']') {
				String key = id();
				String value = "true";
				if (_kind == '=') {
					next();
					value = id();
				}
				attributes.put(key, value);
				if (_kind == ',' || _kind == ';') {
					next();
				}
			}
			next();
		}
		return attributes;
	}

	private String id() {
		if (_kind != 'I' && _kind != 'Q') {
			throw error("id expected");
		}
		String id = _token;
		next();
		return id;
	}

	private void expect(char kind) {
		if (_kind != kind) {
			throw error(kind + " expected");
		}
		next();
	}

	private boolean isKeyword(String word) {
		return _kind == 'I' && _token.equalsIgnoreCase(word);
	}

	private GraphParserException error(String message) {
		return new GraphParserException(message + " at offset " + _at + (_token == null ? "" : ", near '" + _token + "'"));
	}

	/** @return the first character of the next token, without reading it */
	private char peek() {
		int at = _at;
		char kind = _kind;
		String token = _token;
		next();
		char c = _kind;
		_at = at;
		_kind = kind;
		_token = token;
		return c;
	}

	/** Reads the next token into _kind and _token. */
	private void next() {
		skipBlanks();
		if (_at >= _text.length()) {
			_kind = 0;
			_token = null;
			return;
		}
		char c = _text.charAt(_at);
		if (_text.startsWith("->", _at) || _text.startsWith("--", _at)) {
			_kind = '>';
			_token = _text.substring(_at, _at + 2);
			_at += 2;
		} else if (c == '"') {
			StringBuffer sb = new StringBuffer();
			quoted(sb);
			skipBlanks();
			// "a" + "b" is one id
			while (_text.startsWith("+", _at) && nextNonBlank(_at + 1) == '"') {
				_at = _text.indexOf('"', _at);
				quoted(sb);
				skipBlanks();
			}
			_kind = 'Q';
			_token = sb.toString();
		} else if (c == '<') {
			int depth = 0, start = _at;
			do {
				char d = _text.charAt(_at++);
				depth += d == '<' ? 1 : d == '>' ? -1 : 0;
			} while (depth > 0);
			_kind = 'Q';
			_token = _text.substring(start + 1, _at - 1);
		} else if (Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '-' || c > 127) {
			int start = _at++;
			while (_at < _text.length() && (Character.isLetterOrDigit(c = _text.charAt(_at)) || c == '_' || c == '.' || c > 127)) {
				_at++;
			}
			_kind = 'I';
			_token = _text.substring(start, _at);
		} else {
			_kind = c;
			_token = String.valueOf(c);
			_at++;
		}
	}

	/** Appends the quoted string at _at, without its quotes, joining lines split with a backslash. */
	private void quoted(StringBuffer sb) {
		for (_at++; _at < _text.length(); _at++) {
			char c = _text.charAt(_at);
			if (c == '"') {
				_at++;
				return;
			}
			if (c == '\\' && _at + 1 < _text.length()) {
				char d = _text.charAt(++_at);
				if (d == '\n' || d == '\r') {
					if (d == '\r' && _text.startsWith("\n", _at + 1)) {
						_at++;
					}
					continue;
				}
				if (d != '"') {
					sb.append('\\');
				}
				c = d;
			}
			sb.append(c);
		}
		throw error("unterminated string");
	}

	private char nextNonBlank(int at) {
		while (at < _text.length() && Character.isWhitespace(_text.charAt(at))) {
			at++;
		}
		return at < _text.length() ? _text.charAt(at) : 0;
	}

	/** Skips white space, comments and # lines. */
	private void skipBlanks() {
		while (_at < _text.length()) {
			char c = _text.charAt(_at);
			if (Character.isWhitespace(c)) {
				_at++;
			} else if (_text.startsWith("//", _at) || (c == '#' && (_at == 0 || _text.charAt(_at - 1) == '\n'))) {
				int eol = _text.indexOf('\n', _at);
				_at = eol < 0 ? _text.length() : eol;
			} else if (_text.startsWith("/*", _at)) {
				int end = _text.indexOf("*/", _at + 2);
				_at = end < 0 ? _text.length() : end + 2;
			} else {
				return;
			}
		}
	}
}
