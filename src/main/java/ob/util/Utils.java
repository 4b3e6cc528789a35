package ob.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public class Utils {

	/**
	 * A new list that the caller may change.
	 */
	@SafeVarargs
	public static <T> List<T> list(T... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	@SafeVarargs
	public static <T> Set<T> set(T... items) {
		return new LinkedHashSet<>(Arrays.asList(items));
	}

	/**
	 * All lines of a UTF-8 file.
	 */
	public static List<String> readLines(String path) {
		try {
			return Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The lines of a UTF-8 file, read one at a time as they are iterated, so that a large file is
	 * never held whole. The file is closed at its end.
	 */
	public static Iterable<String> readLinesDynamically(final String path) {
		return () -> {
			final BufferedReader reader;
			try {
				reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return new Iterator<String>() {
				private String _next = readLine(reader);

				public boolean hasNext() {
					return _next != null;
				}

				public String next() {
					if (_next == null) throw new NoSuchElementException();
					String line = _next;
					_next = readLine(reader);
					return line;
				}
			};
		};
	}

	private static String readLine(BufferedReader reader) {
		try {
			String line = reader.readLine();
			if (line == null) reader.close();
			return line;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void writeLinesToFile(String path, Collection<String> lines) {
		try {
			Files.write(Paths.get(path), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The heap in use, for example "118 MB".
	 */
	public static String usedMemory() {
		Runtime runtime = Runtime.getRuntime();
		return (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024) + " MB";
	}

	public static String ucFirst(String string) {
		return string.isEmpty() ? string : Character.toUpperCase(string.charAt(0)) + string.substring(1);
	}

	public static Date parseDate(String string, DateFormat format) {
		try {
			return format.parse(string);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

}
