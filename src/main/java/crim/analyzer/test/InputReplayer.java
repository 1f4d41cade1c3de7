package crim.analyzer.test;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Allows to replay an execution with a program input found as the result of a previous execution
 */
public class InputReplayer {
	
	/** The testharness creator for the target file */
	TestHarnessCreator thc;
	
	/**
	 * Instantiates a new input replayer.
	 *
	 * @param fileName the file name
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public InputReplayer(String fileName) throws IOException {
		thc = new TestHarnessCreator(fileName);
	}
	
	/**
	 * The main method.
	 *
	 * @param args the arguments
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static void main(String[] args) throws IOException {
		// The first argument is the target file name; running without arguments throws
		// ArrayIndexOutOfBoundsException.
		InputReplayer ir = new InputReplayer(args[0]);
		ir.run();
	}
	
	/**
	 * Compiles and runs the target file.
	 *
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void run() throws IOException {
		File currentDir = new File(".");
		String current = currentDir.getCanonicalPath();
		
		System.out.println("Current dir:" + current);
		
		System.out.println("Building the C file with the computed inputs ...");
		// The harness is generated before compiling, and its returned path must contain ".c" for
		// compile and run to derive the executable name.
		String cFilePath = thc.run();
		System.out.println("C File built at location " + cFilePath);
		
		System.out.println("Compiling the file using GCC ...");
		
		if (compile(cFilePath)) {
			System.out.println("Compiling succeded.");
			System.out.println("Running the compiled version ...");
			// The program output list returned here is discarded; it is only echoed to the
			// console.
			run(cFilePath);
		}
		else {
			System.out.println("Compiling failed.");
		}
	}

	/**
	 * Runs the targeted program.
	 *
	 * @param fileName the file name
	 * @return the output of the program
	 */
	private ArrayList<String> run(String fileName) {
		// The last ".c" is cut, so "dir/a.c" becomes "dir/a.exe"; without ".c" the index is -1 and
		// substring throws.
		int cut = fileName.lastIndexOf(".c");
		String cmd = fileName.substring(0, cut) + ".exe";
		ProcessBuilder p = new ProcessBuilder(cmd);
		ArrayList<String> executionResult = new ArrayList<>();
		
		try {
			Process execution = p.start();
			String line;
			
			BufferedReader stdOutReader = new BufferedReader(new InputStreamReader(execution.getInputStream()));
			BufferedReader stdErrReader = new BufferedReader(new InputStreamReader(execution.getErrorStream()));
			
			// Standard error is relayed on its own thread while standard output is read, so a
			// program that fills the error pipe first cannot block both sides.
			Thread errors = new Thread(() -> stdErrReader.lines()
					.forEach(l -> System.err.println("Error from Execution : " + l)));
			errors.start();
			while ((line = stdOutReader.readLine()) != null) {
				System.out.println("Execution outputs : " + line);
				executionResult.add(line);
			}
			
			stdOutReader.close();
			errors.join();
			stdErrReader.close();
			
			execution.waitFor();
			return executionResult;
			
		} catch (IOException e) {
			e.printStackTrace();
			// An I/O failure while starting or reading the process ends the whole JVM.
			System.exit(1);
		} catch (InterruptedException e) {
			// An interrupt is printed and the partial output is still returned, without restoring
			// the interrupt flag.
			e.printStackTrace();
		}
		
		return executionResult;
	}

	/**
	 * Compiles the target C file.
	 *
	 * @param fileName the file name
	 * @return true, if files compiled without error
	 */
	private boolean compile(String fileName) {
		int cut = fileName.lastIndexOf(".c");
		boolean ok = true;
		// Builds with C99 into the same ".exe" name that run() later starts.
		ProcessBuilder p = new ProcessBuilder("gcc", "-std=c99", fileName, "-o", fileName.substring(0, cut) + ".exe") ;
		ArrayList<String> gccResults = new ArrayList<>();
		
		try {
			Process gccProcess = p.start();
			String line;
			
			BufferedReader stdOutReader = new BufferedReader(new InputStreamReader(gccProcess.getInputStream()));
			BufferedReader stdErrReader = new BufferedReader(new InputStreamReader(gccProcess.getErrorStream()));
			
			// Lines on standard error, warnings included, are relayed; gcc's exit code decides.
			while ((line = stdErrReader.readLine()) != null) {
				System.err.println("Error from GCC : " + line);
			}
			
			stdErrReader.close();
			
			while ((line = stdOutReader.readLine()) != null) {
				System.err.println("GCC outputs : " + line);
				gccResults.add(line);
			}
			
			stdOutReader.close();
			
			ok = gccProcess.waitFor() == 0;
			return ok;
			
		} catch (IOException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		return ok;
	}
	
}
