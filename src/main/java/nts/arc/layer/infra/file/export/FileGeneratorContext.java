/*
 * Collects the working files that generators create for one task, so the task can close their
 * output streams in one call and then dispose and forget them all.
 */
package nts.arc.layer.infra.file.export;

import java.util.ArrayList;
import java.util.List;

public class FileGeneratorContext {

	private String taskId;

	private final List<WorkingFile> workingFiles = new ArrayList<>();

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public void addWorkingFile(WorkingFile workingFile) {
		workingFiles.add(workingFile);
	}

	public void releaseWorkingFileOutputStreams() {
		workingFiles.stream().forEach(wf -> wf.getTempFile().closeOutputStream());
	}

	public void dispose() {
		workingFiles.stream().forEach(wf -> wf.dispose());
		workingFiles.clear();
	}

	public String getTaskId() {
		return taskId;
	}

	/**
	 * Returns the live list rather than a copy, so the container and the caller see and change the
	 * same entries.
	 */
	public List<WorkingFile> getWorkingFiles() {
		return workingFiles;
	}

}
