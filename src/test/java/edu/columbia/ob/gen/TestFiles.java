package edu.columbia.ob.gen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * The tests run in a scratch working directory under target/ (see the pom). This copies the
 * shipped config/ and data/ there, so that config/pregen.properties resolves as it does from the
 * project's root, and writes and reads the small inputs and outputs of the programs.
 */
public class TestFiles {

	public interface Program {
		void run() throws Exception;
	}

	static {
		for (String dir : new String[] { "config", "data" }) {
			Path from = Paths.get(System.getProperty("project.root", "../.."), dir);
			try (Stream<Path> paths = Files.walk(from)) {
				for (Path path : (Iterable<Path>) paths::iterator) {
					Path to = Paths.get(dir).resolve(from.relativize(path).toString());
					if (Files.isDirectory(path)) Files.createDirectories(to);
					else Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public static File write(String path, String... lines) {
		File file = new File(path);
		file.getAbsoluteFile().getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return file;
	}

	public static List<String> read(String path) {
		try {
			return Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static List<String> sorted(List<String> lines) {
		List<String> sorted = new ArrayList<>(lines);
		sorted.sort(null);
		return sorted;
	}

	/**
	 * What the program prints to standard output.
	 */
	public static String output(Program program) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			program.run();
		} finally {
			System.setOut(out);
		}
		String printed = bytes.toString("UTF-8");
		out.print(printed);
		return printed;
	}

}
