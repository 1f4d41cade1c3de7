package crim.analyzer;

import crim.analyzer.cycle.chunkPreComp.ChunkPreComp;
import crim.analyzer.statefinder.Z3DecodeInputFinder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Shared steps of the tests: output capture, configurations over the example, and the jobs that
 * later jobs need first.
 */
public class TestSupport {

	public interface Job {
		void run() throws Exception;
	}

	/** Runs the job and returns what it printed on the standard output. */
	public static String capture(Job job) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush sends each print to the buffer at once. The finally block restores the real
		// output even when the job throws.
		System.setOut(new PrintStream(buffer, true));
		try {
			job.run();
		} finally {
			System.setOut(out);
		}
		// The captured text is echoed only when the job succeeded.
		out.print(buffer);
		return buffer.toString();
	}

	public static File write(File file, String text) throws IOException {
		Files.writeString(file.toPath(), text);
		return file;
	}

	/**
	 * The example's configuration with its outputs in the folder, changed by the given
	 * key=value pairs.
	 */
	public static String exampleConfig(File folder, String... changes) throws IOException {
		Properties p = new Properties();
		try (FileReader in = new FileReader("example/config.properties")) {
			p.load(in);
		}
		// Only the file names are kept, so the outputs go into the folder and not next to the
		// example.
		for (String key : new String[] { "SerializationFileNoDNF", "GeneratedInputFile", "GeneratedGlobalVarFile",
				"NewGlobalVarFile" })
			p.setProperty(key, new File(folder, new File(p.getProperty(key)).getName()).getPath());
		for (String change : changes)
			p.setProperty(change.substring(0, change.indexOf('=')), change.substring(change.indexOf('=') + 1));
		File config = new File(folder, "config.properties");
		try (FileWriter w = new FileWriter(config)) {
			p.store(w, null);
		}
		return config.getPath();
	}

	/** Runs the summaries and the input search with the configuration. */
	public static void precomputeAndSearch(String config) throws Exception {
		capture(() -> {
			ChunkPreComp.main(new String[] { config });
			// The search reads the summaries that the first step writes.
			Z3DecodeInputFinder.main(new String[] { config });
		});
	}
}
