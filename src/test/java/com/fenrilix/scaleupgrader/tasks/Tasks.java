package com.fenrilix.scaleupgrader.tasks;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Runs process definitions the way the command line does: read from a file, started on TaskManager, waited for.
 */
public final class Tasks {

	private Tasks() {
	}

	public static File write(File dir, String name, String xml) throws Exception {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static TaskHandle start(File file) throws Exception {
		// The definition is read from the file's path, as the command line does.
		return TaskManager.startTask(TaskPackage.createTaskFromSingleFile(file.getPath(), null));
	}

	public static ITask.TASK_STATE await(TaskHandle handle) throws Exception {
		// Polls every 100 ms up to 1200 times, about 2 minutes. It then returns the current state
		// even if the task has not finished.
		for (int i = 0; i < 1200 && !TaskManager.isTaskComplete(handle); i++) {
			Thread.sleep(100);
		}
		return TaskManager.getTaskState(handle);
	}

	/**
	 * @return the state of the task with that name in the task log.
	 */
	public static String state(String log, String name) {
		// Takes the first state after a matching opening tag, so task names must be unique within
		// one log.
		java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("name=\"" + name + "\"[^>]*>\\s*<state>(\\w+)").matcher(log);
		return matcher.find() ? matcher.group(1) : null;
	}

	public static String log(TaskHandle handle) throws Exception {
		return new String(Files.readAllBytes(TaskManager.logTask(handle, true).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Runs a process definition and returns its task log.
	 */
	public static String runLog(File dir, String xml) throws Exception {
		// Each call overwrites dir/task.xml.
		TaskHandle handle = start(write(dir, "task.xml", xml));
		await(handle);
		return log(handle);
	}

	/**
	 * @return the XML of a task with the given parameters, name after value.
	 */
	public static String task(String element, String name, boolean cleanup, String... parameters) {
		// Names and values go inside single quotes unescaped, so they must not contain a quote, an
		// ampersand or a less-than sign.
		StringBuilder xml = new StringBuilder("<" + element + " name='" + name + "' cleanup='" + cleanup + "'><parameters>");
		// Parameters come as name and value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < parameters.length; i += 2) {
			xml.append("<parameter name='").append(parameters[i]).append("' value='").append(parameters[i + 1]).append("'/>");
		}
		return xml.append("</parameters></").append(element).append(">").toString();
	}


	public static String command(String name, boolean cleanup, String table, String action, String value) {
		return task("taskDriverCommand", name, cleanup, "TABLE_ID", table, "ACTION_ID", action, "value", value);
	}

	public static ITask.TASK_STATE run(File dir, String xml) throws Exception {
		return await(start(write(dir, "task.xml", xml)));
	}

	/**
	 * Runs a program's main() in a JVM of its own, in the given working directory.
	 * @return its exit code; its output is in dir/out.txt.
	 */
	public static int runMain(File dir, Class<?> main, String... args) throws Exception {
		// Uses the same java binary and class path as the test JVM. Relative paths in the child
		// resolve against dir, stderr is merged into out.txt, and waitFor blocks until the child
		// exits.
		java.util.List<String> command = new java.util.ArrayList<>(java.util.Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), main.getName()));
		command.addAll(java.util.Arrays.asList(args));
		return new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "out.txt")).start().waitFor();
	}
}
